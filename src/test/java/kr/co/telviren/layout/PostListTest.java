/*
 * Drives the post list against the stub server. Posts are added through the API, and `showList`
 * opens the list and stores the activity and its `ListView` in the two fields. Rows are then read
 * back as `Post` objects from the adapter. `row` depends on `showList` having run and the adapter
 * having been set.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import kr.co.telviren.R;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** 게시글 목록 (지도에서 목록 버튼으로 간다) */
public class PostListTest extends PostTestBase {

	PostListActivity list;
	ListView lv;

	/**
	 * The wait matters because the adapter is only present after loading, so reading `lv` before
	 * it is set would fail.
	 */
	void showList() {
		list = openList();
		lv = (ListView) list.findViewById(R.id.post_list_lv_list);
		waitUntil(() -> lv.getAdapter() != null);
	}

	/**
	 * Asserting resultCode 0 here makes a rejected insert fail at once, not later as an
	 * unexplained row count.
	 */
	static void addPost(String userID, int type, String content, double lati, double longi) {
		assertEquals(0, api("post/1/addPost", "userID", userID, "postType", type, "content", content, "postLati", lati, "postLongi", longi)
				.get("resultCode").getAsInt());
	}

	/**
	 * Reads from the adapter, so it only sees rows already loaded; an index past the loaded count
	 * throws.
	 */
	Post row(int i) {
		return (Post) lv.getAdapter().getItem(i);
	}

	/** 최신 글부터 10개씩 보이고, 끝까지 내리면 다음 쪽이 붙고, 글을 누르면 글 상세로 간다. */
	@Test
	public void pagedListOpensPostInfo() {
		loginAs("tester");
		for (int i = 1; i <= 11; i++)
			addPost("friend2", 1, "새 글 " + i, 37.4979, 127.0277);
		showList();
		assertEquals(10, lv.getCount());
		assertEquals("새 글 11", row(0).getContent());
		// Selecting row 9, the last of the first page of 10, scrolls to the end and brings in the
		// next page. The user then sees 16 posts in all: the 11 added plus those the stub already
		// holds.
		lv.setSelection(9);
		waitUntil(() -> lv.getCount() == 16);

		lv.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(PostInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(row(0).getPostID(), i.getStringExtra("postID"));
		assertEquals("friend2", i.getStringExtra("postUserID"));
		assertEquals("PostListActivity", i.getStringExtra("activityName"));
	}

	/** 거리순 탭의 반경 막대, 분류 고르기, 빈 목록, 손님의 글쓰기, 지도로 돌아가기 */
	@Test
	public void radiusCategoryAndGuest() {
		// Placed far from the Gangnam coordinates so that the radius and distance-order checks
		// below can tell it apart.
		addPost("friend2", 1, "서울역 글", 37.5547, 126.9707);
		showList();
		assertEquals(5, lv.getCount());
		list.findViewById(R.id.post_list_ib_tab_2).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.post_list_sb_radius).getVisibility());
		waitUntil(() -> row(4).getContent().equals("서울역 글"));
		SeekBar sb = (SeekBar) list.findViewById(R.id.post_list_sb_radius);
		// Stopping the drag snaps 180 to 200. The saved radius then reads 500, so the bar value
		// and the stored radius are on different scales.
		sb.setProgress(180);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		assertEquals(200, sb.getProgress());
		waitUntil(() -> lv.getCount() == 4 && row(0).getContent().startsWith("강남"));
		assertEquals(500, new MyPreferenceData(app()).getRadius());

		list.findViewById(R.id.post_bottom_menu_ib_menu1).performClick();
		inDialog(R.id.dialog_post_category_ib_qna).performClick();
		waitUntil(() -> lv.getCount() == 1);
		assertEquals(2, row(0).getPostType());
		list.findViewById(R.id.post_bottom_menu_ib_menu1).performClick();
		inDialog(R.id.dialog_post_category_ib_item).performClick();
		// With no posts of the chosen category, the list is hidden rather than shown empty.
		waitUntil(() -> lv.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.findViewById(R.id.post_list_tv_empty).getVisibility());

		list.findViewById(R.id.post_list_ib_right).performClick();
		assertEquals(str(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		list.findViewById(R.id.post_list_ib_left).performClick();
		assertNotNull(child(PostActivityGroup.group, MapPostListActivity.class));
		// Returning to the map must put the map activity's decor view back as the group's content,
		// not just keep the activity alive.
		assertSame(child(PostActivityGroup.group, MapPostListActivity.class).getWindow().getDecorView(),
				((android.view.ViewGroup) PostActivityGroup.group.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0));
	}
}
