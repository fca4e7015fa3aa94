/*
 * Exercises the Me tab's post, place and favourite lists against the stub server. open logs in as
 * tester, starts tab 3 and presses a MeActivity button, and tab switches among sibling lists in
 * the same group. Both call settle before returning, so the lists have loaded. Rows are read with
 * row and text, deleted with a long press plus the dialog's delete button, or clicked to capture
 * the next started intent. count and api then check the server state that the screen changed.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MyListsTest extends MeTestBase {

	/** 나 탭 첫 화면에서 button 을 눌러 cls 화면을 연다. */
	private static <T extends Activity> T open(int button, Class<T> cls) {
		loginAs("tester");
		startMain(3);
		child(MeActivityGroup.group, MeActivity.class).findViewById(button).performClick();
		T a = current(cls);
		// settle runs after the screen becomes current, so its first load finishes before the
		// caller reads the list.
		settle();
		return a;
	}

	/** 같은 그룹 안의 다른 탭(tab 버튼)으로 옮겨 간다. */
	private static <T extends Activity> T tab(Activity from, int tab, Class<T> cls) {
		from.findViewById(tab).performClick();
		T a = current(cls);
		settle();
		return a;
	}

	/** 목록 각 줄의 id 글 */
	private static List<String> texts(Activity a, int list, int id) {
		ListView lv = a.findViewById(list);
		List<String> l = new ArrayList<String>();
		// Reads every row the adapter reports through row, not only the ones on screen.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(text(row(lv, i), id));
		return l;
	}

	/** position 줄을 길게 눌러 삭제를 확인한다. */
	private static void delete(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		// Calls the long-click listener directly, with the position also used as the row id, which
		// brings up the delete confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_my_delete).performClick();
		settle();
	}

	private static Intent clickRow(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		lv.performItemClick(row(lv, position), position, position);
		// Returns the next activity started since the last read, so each clickRow result is
		// checked before the next click.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static int count(String target, String key) {
		// Asks the server as tester and reads one integer field of the JSON reply, such as a list
		// count.
		return api("tester", target).get(key).getAsInt();
	}

	/** 내 핑: 내 글(열기, 삭제), 내가 댓글 단 글, 친구 글, 내 공간(삭제) */
	@Test
	public void myPostsRepliesFriendPostsAndPlaces() {
		int list = R.id.my_post_list_lv_list;
		MyPostListActivity posts = open(R.id.ib_me_fing_place, MyPostListActivity.class);
		assertEquals(List.of("강남역 지하상가 세일 중", "강남역 맛집 추천해요"), texts(posts, list, R.id.my_post_list_row_tv_content));
		Intent info = clickRow(posts, list, 1);
		assertEquals(PostInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("tester", info.getStringExtra("postUserID"));
		delete(posts, list, 0);
		assertEquals(List.of("강남역 맛집 추천해요"), texts(posts, list, R.id.my_post_list_row_tv_content));
		// Of the two posts listed above, one remains on the server after the delete.
		assertEquals(1, count("post/1/listMyPost", "postListCnt"));

		MyPostList2Activity replies = tab(posts, R.id.my_post_list2, MyPostList2Activity.class);
		List<String> l = texts(replies, list, R.id.post_list_row_tv_content);
		assertEquals(1, l.size());
		// Only the ending of the reply row's text is checked, leaving whatever comes before it
		// open.
		assertTrue(l.get(0).endsWith("강남역 근처 조용한 카페 있나요?"));
		MyPostList3Activity friends = tab(replies, R.id.my_post_list3, MyPostList3Activity.class);
		assertEquals(List.of("friend1", "friend1"), texts(friends, list, R.id.post_list_row_tv_nick));

		MyPostList4Activity places = tab(friends, R.id.my_post_list4, MyPostList4Activity.class);
		assertEquals(List.of("강남역 지하 커피", "강남 맛집"), texts(places, list, R.id.place_list_row_tv_place_name));
		// The place row passes which list opened it, here MyPostList4.
		assertEquals("MyPostList4", clickRow(places, list, 0).getStringExtra("activityName"));
		delete(places, list, 0);
		assertEquals(List.of("강남 맛집"), texts(places, list, R.id.place_list_row_tv_place_name));
	}

	/** 목록 끝 줄이 그려지면 다음 쪽을 이어 붙인다 (글, 공간) */
	@Test
	public void pagingAppendsNextPage() {
		// Eleven posts and eleven places are added on top of the tester's two of each, so each
		// complete list has 13 rows.
		for (int i = 0; i < 11; i++) {
			api("tester", "post/1/addPost", "postType", "1", "content", "글" + i);
			api("tester", "place/1/addPlace", "placeName", "공간" + i);
		}
		int list = R.id.my_post_list_lv_list;
		MyPostListActivity posts = open(R.id.ib_me_fing_place, MyPostListActivity.class);
		ListView lv = posts.findViewById(list);
		// Rendering row 9, the last row of the first page, makes the list fetch the next page;
		// settle lets it land, giving 13.
		row(lv, 9);
		settle();
		assertEquals(13, lv.getAdapter().getCount());
		MyPostList4Activity places = tab(posts, R.id.my_post_list4, MyPostList4Activity.class);
		lv = places.findViewById(list);
		row(lv, 9);
		settle();
		assertEquals(13, lv.getAdapter().getCount());
		// The seeded place ends up on the last row after paging, so the new places are listed
		// before it.
		assertEquals("강남 맛집", text(row(lv, 12), R.id.place_list_row_tv_place_name));
	}

	/** 내 찜: 글(삭제하면 찜에서만 빠진다), 공간(삭제), 경로(열기, 삭제) */
	@Test
	public void favouritePostsPlacesAndRoutes() {
		int list = R.id.my_favorite_list_lv_list;
		MyFavoriteListActivity posts = open(R.id.ib_me_my_interests, MyFavoriteListActivity.class);
		assertEquals(List.of("friend1"), texts(posts, list, R.id.post_list_row_tv_nick));
		// Removing a favourite only unlinks it: the favourite list becomes empty while friend1
		// still has both posts.
		delete(posts, list, 0);
		assertEquals(0, count("post/1/listFavoritePost", "postListCnt"));
		assertEquals(2, api("friend1", "post/1/listMyPost").get("postListCnt").getAsInt());

		MyFavoriteList2Activity places = tab(posts, R.id.my_favorite_list2, MyFavoriteList2Activity.class);
		assertEquals(List.of("강남역 서점"), texts(places, list, R.id.place_list_row_tv_place_name));
		delete(places, list, 0);
		assertEquals(0, count("place/1/listFavoritePlace", "placeListCnt"));

		MyFavoriteList3Activity routes = tab(places, R.id.my_favorite_list3, MyFavoriteList3Activity.class);
		assertEquals(List.of("강남역"), texts(routes, list, R.id.map_route_search_history_departure));
		Intent route = clickRow(routes, list, 0);
		assertEquals(MapRouteInfoActivity.class.getName(), route.getComponent().getClassName());
		// Route points travel as integer millionths of a degree in the intent extras read here.
		assertEquals(37497916, route.getIntExtra("dep_lati", 0));
		assertEquals(127036456, route.getIntExtra("arr_longi", 0));
		delete(routes, list, 0);
		assertEquals(0, count("user/1/listFavoriteLocation", "locationListCnt"));
		// With the last route deleted, the empty-list text is shown.
		assertEquals(android.view.View.VISIBLE, routes.findViewById(R.id.my_favorite_list_tv_empty).getVisibility());
	}
}
