/*
 * Checks the post detail screen for another user's post, for a question post's reply list, for
 * your own post, and for a guest. Buttons start background tasks, so press() waits for the result
 * toast. Effects are then checked on the server with view(), which finds a post by keyword and
 * fetches it as a given user. The info field holds the screen under test, and text() and press()
 * act on it.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import kr.co.telviren.R;
import kr.co.telviren.model.Post;
import kr.co.telviren.model.PostReply;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** 글 상세 (PostInfoActivity) */
public class PostInfoTest extends PostTestBase {

	/**
	 * Each test sets this before it uses text or press.
	 */
	PostInfoActivity info;

	String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/** 누르고 작업(AsyncTask)의 결과 알림을 기다린다. */
	void press(int id, int toastRes) {
		// Toasts are not reset here, so a press right after one that gave the same text would
		// match at once. The consecutive presses in this file expect different texts.
		info.findViewById(id).performClick();
		waitUntil(() -> str(toastRes).equals(toast()));
	}

	static JsonObject view(String userID, String content) {
		JsonObject p = api("post/1/keywordSearch", "searchWord", content).getAsJsonArray("postList").get(0).getAsJsonObject();
		// The first keyword match is fetched as userID, so per-user fields such as isFavorite are
		// for that user.
		return api("post/1/viewPost", "userID", userID, "postID", p.get("postID").getAsString());
	}

	/** 남의 글: 글쓴이와 글, 댓글을 보이고 추천/즐겨찾기/신고가 서버에 남으며 두 번째는 거절된다. 프로필과 댓글로 간다. */
	@Test
	public void othersPostViewAndActions() {
		loginAs("tester");
		info = openPostInfo("강남 산책 코스");
		assertEquals("friend2", text(R.id.post_info_tv_nick));
		assertTrue(text(R.id.post_info_tv_info).startsWith(str(R.string.woman) + "/"));
		assertEquals("반가워요", text(R.id.post_info_tv_intro));
		assertEquals(str(R.string.dialog_post_category_course), text(R.id.post_info_header_category));
		assertEquals(str(R.string.recommend) + "(0)", text(R.id.post_info_header_tv_recommend));
		// On someone else's post the reader's bottom bar is shown and the writer's bar is hidden.
		assertEquals(View.VISIBLE, info.findViewById(R.id.post_info_ll_bottom).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.post_info_ll_bottom2).getVisibility());

		press(R.id.post_info_ib_recommend, R.string.dialog_recommend_post_success);
		press(R.id.post_info_ib_recommend, R.string.dialog_recommend_post_fail_2);
		// The second recommendation is refused, and a count of 1 on the server confirms that only
		// the first one counted.
		assertEquals(1, view("tester", "산책").get("recommendCnt").getAsInt());
		press(R.id.post_info_ib_favorite, R.string.dialog_add_favorite_post_success);
		press(R.id.post_info_ib_favorite, R.string.dialog_add_favorite_post_fail_2);
		// The repeat-favourite toast must be the post message, not one that mentions a place.
		assertFalse(toast().contains("장소"));
		assertEquals(1, view("tester", "산책").get("isFavorite").getAsInt());

		info.findViewById(R.id.post_info_ib_report).performClick();
		inDialog(R.id.dialog_post_report_bt_submit).performClick();
		assertEquals(str(R.string.dialog_required_report_content), toast());
		((EditText) inDialog(R.id.dialog_post_report_et_content)).setText("광고 글");
		inDialog(R.id.dialog_post_report_bt_submit).performClick();
		waitUntil(() -> str(R.string.dialog_report_post_success).equals(toast()));
		// A second report of the same post is refused with the fail_2 toast.
		info.findViewById(R.id.post_info_ib_report).performClick();
		((EditText) inDialog(R.id.dialog_post_report_et_content)).setText("광고 글");
		inDialog(R.id.dialog_post_report_bt_submit).performClick();
		waitUntil(() -> str(R.string.dialog_report_post_fail_2).equals(toast()));

		info.findViewById(R.id.post_info_rl_profile).performClick();
		Intent i = next();
		assertEquals(MyOtherProfileActivity.class.getName(), i.getComponent().getClassName());
		// Tapping the profile opens the writer's profile and passes their userID.
		assertEquals("friend2", i.getStringExtra("otherUserID"));
	}

	/** 질문 글의 댓글 목록: 줄을 누르면 댓글 화면이 베스트 선택에 필요한 값을 받는다. */
	@Test
	public void replyRowsOpenReply() {
		loginAs("tester");
		info = openPostInfo("강남역 근처 조용한");
		assertEquals(str(R.string.reply) + "(2)", text(R.id.post_info_header_tv_reply));
		ListView lv = (ListView) info.findViewById(R.id.post_info_lv_list);
		// Two replies give three rows, and position 2 is the second reply, written by friend2.
		assertEquals(3, lv.getCount());
		PostReply r = (PostReply) lv.getItemAtPosition(2);
		assertEquals("friend2", r.getUserID());
		lv.performItemClick(null, 2, 0);
		IntentForResult f = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(PostReplyActivity.class.getName(), f.intent.getComponent().getClassName());
		assertEquals(r.getPostReplyID(), f.intent.getStringExtra("postReplyID"));
		assertEquals("friend2", f.intent.getStringExtra("replyUserID"));
		assertEquals("friend1", f.intent.getStringExtra("postUserID"));
		// This post is a question, so the postType extra arrives as true.
		assertTrue(f.intent.getBooleanExtra("postType", false));
	}

	/** 내 글: 글쓴이 메뉴가 보이고, 지우면 서버에서 사라지고 이전 화면으로 돌아간다. */
	@Test
	public void ownPostDelete() {
		loginAs("tester");
		info = openPostInfo("강남역 맛집");
		// On your own post the bars swap: the writer's bar is shown and the reader's is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.post_info_ll_bottom).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.post_info_ll_bottom2).getVisibility());
		String postID = view("tester", "맛집").get("postID").getAsString();
		info.findViewById(R.id.post_info_ib_delete2).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> str(R.string.dialog_post_del_succeed).equals(toast()));
		assertTrue(info.isFinishing());
		// Once deleted, viewPost returns resultCode -1 for the saved postID.
		assertEquals(-1, api("post/1/viewPost", "userID", "tester", "postID", postID).get("resultCode").getAsInt());
	}

	/** 손님: 글은 보이지만 추천/즐겨찾기/신고/댓글은 로그인하라고 한다. 목록에 있던 글이 사라졌으면 작업 오류 */
	@Test
	public void guestAndMissingPost() {
		// No login here, so the screen is opened as a guest.
		info = openPostInfo("강남 산책 코스");
		// Each of the four buttons raises the login-required alert, which is dismissed before the
		// next button is pressed.
		for (int id : new int[] { R.id.post_info_ib_recommend, R.id.post_info_ib_favorite, R.id.post_info_ib_report, R.id.post_info_ib_reply }) {
			info.findViewById(id).performClick();
			assertEquals(str(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		info.findViewById(R.id.title_bar_ib_right).performClick();
		Intent home = next();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The right title-bar button goes home with tabIndex 2.
		assertEquals(2, home.getIntExtra("tabIndex", -1));

		// The post is deleted on the server while it is still shown in the list that was already
		// loaded.
		api("post/1/delPost", "userID", "tester", "postID", view("", "맛집").get("postID").getAsString());
		ListView lv = (ListView) child(PostActivityGroup.group, PostListActivity.class).findViewById(R.id.post_list_lv_list);
		for (int i = 0; i < lv.getCount(); i++)
			if (((Post) lv.getItemAtPosition(i)).getContent().startsWith("강남역 맛집"))
				lv.performItemClick(null, i, 0);
		// Opening the stale row leads to the task-error toast, because the post is gone.
		info = open(PostInfoActivity.class, next());
		waitUntil(() -> str(R.string.dialog_task_error).equals(toast()));
	}
}
