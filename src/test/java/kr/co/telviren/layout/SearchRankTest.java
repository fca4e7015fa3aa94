package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import kr.co.telviren.R;
import kr.co.telviren.model.Place;
import kr.co.telviren.model.Post;
import kr.co.telviren.model.UserRank;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** 키워드 검색 (KeywordSearchActivity) 과 순위 (RankActivity) */
public class SearchRankTest extends PostTestBase {

	/** 글 탭 지도의 검색 메뉴로 키워드 검색을 연다. */
	KeywordSearchActivity openSearch() {
		startMain(2);
		child(PostActivityGroup.group, MapPostListActivity.class).findViewById(R.id.post_bottom_menu_ib_menu2).performClick();
		return open(KeywordSearchActivity.class, next());
	}

	/** 정해 둔 검색어를 누르면 맞는 글이 보이고, 글을 누르면 글 상세로 간다. 없으면 알리고 빈 화면 */
	@Test
	public void keywordSearch() {
		KeywordSearchActivity s = openSearch();
		ListView words = (ListView) s.findViewById(R.id.keyword_search_lv_list1);
		ListView posts = (ListView) s.findViewById(R.id.keyword_search_lv_list2);
		assertEquals(str(R.string.kangnam_food), words.getItemAtPosition(0));
		words.performItemClick(null, 0, 0);
		waitUntil(() -> posts.getAdapter() != null);
		assertEquals(1, posts.getCount());
		Post p = (Post) posts.getItemAtPosition(0);
		assertEquals("강남역 맛집 추천해요", p.getContent());
		assertEquals(View.GONE, words.getVisibility());
		posts.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(PostInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(p.getPostID(), i.getStringExtra("postID"));

		s = openSearch();
		((ListView) s.findViewById(R.id.keyword_search_lv_list1)).performItemClick(null, 1, 0);
		waitUntil(() -> str(R.string.dialog_search_result_not_exist).equals(toast()));
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_place_search_empty).getVisibility());
	}

	/** 검색어를 치면 검색 버튼이 켜지고, 누르면 맞는 글이 보인다. */
	@Test
	public void typedSearch() {
		KeywordSearchActivity s = openSearch();
		ListView posts = (ListView) s.findViewById(R.id.keyword_search_lv_list2);
		((EditText) s.findViewById(R.id.keyword_search_et_search)).setText("강남 맛집");
		shadowOf((View) s.findViewById(R.id.keyword_search_ib_search)).checkedPerformClick();
		waitUntil(() -> posts.getAdapter() != null);
		assertEquals("강남역 맛집 추천해요", ((Post) posts.getItemAtPosition(0)).getContent());
	}

	/** 검색 화면의 순위 버튼: 글/공간/사용자 순위를 보고, 줄을 누르면 각 상세로 간다. 범위를 바꾸면 다시 불러온다. */
	@Test
	public void rankings() {
		loginAs("tester");
		openSearch().findViewById(R.id.title_bar_ib_right).performClick();
		RankActivity rank = open(RankActivity.class, next());
		ListView posts = (ListView) rank.findViewById(R.id.lv_rank_list1);
		waitUntil(() -> posts.getAdapter() != null && posts.getChildCount() > 0);
		Post top = (Post) posts.getItemAtPosition(0);
		assertEquals("강남역 맛집 추천해요", top.getContent());
		assertEquals("1", ((TextView) posts.getChildAt(0).findViewById(R.id.tv_rank1)).getText().toString());
		posts.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(top.getPostID(), i.getStringExtra("postID"));
		assertEquals("RankActivity", i.getStringExtra("activityName"));
		// 화면은 onCreate 와 onResume 에서 글 순위를 두 번 부른다: 늦게 온 답이 공간 목록을 가리지 않도록 둘 다 받은 뒤 탭을 바꾼다
		ajaxDone();

		rank.findViewById(R.id.ib_rank_tab_2).performClick();
		ListView places = (ListView) rank.findViewById(R.id.lv_rank_list2);
		waitUntil(() -> places.getAdapter() != null && places.getVisibility() == View.VISIBLE);
		assertEquals(5, places.getCount());
		rank.findViewById(R.id.ib_rank_right).performClick();
		inDialog(R.id.dialog_rank_option_bt_default).performClick();
		waitUntil(() -> places.getCount() == 4);
		places.performItemClick(null, 0, 0);
		assertEquals(((Place) places.getItemAtPosition(0)).getPlaceID(), next().getStringExtra("placeID"));

		rank.findViewById(R.id.ib_rank_tab_3).performClick();
		ListView users = (ListView) rank.findViewById(R.id.lv_rank_list3);
		waitUntil(() -> users.getAdapter() != null && users.getVisibility() == View.VISIBLE);
		UserRank u = (UserRank) users.getItemAtPosition(0);
		users.performItemClick(null, 0, 0);
		assertEquals(u.getUserID(), next().getStringExtra("otherUserID"));
	}

	/** 부산에서 기본 위치 범위로 본 공간 탭은 비어 있다: 거기서 전체 지역을 골라도 다시 불러와 공간을 보인다. */
	@Test
	public void rangeOnAnEmptyTab() {
		loginAs("friend2");
		KeywordSearchActivity s = openSearch();
		fix(child(PostActivityGroup.group, MapPostListActivity.class), 35.1796, 129.0756);
		s.findViewById(R.id.title_bar_ib_right).performClick();
		RankActivity rank = open(RankActivity.class, next());
		ajaxDone();
		rank.findViewById(R.id.ib_rank_right).performClick();
		inDialog(R.id.dialog_rank_option_bt_default).performClick();
		ajaxDone();
		rank.findViewById(R.id.ib_rank_tab_2).performClick();
		ajaxDone();
		ListView places = (ListView) rank.findViewById(R.id.lv_rank_list2);
		assertNull(places.getAdapter());
		assertEquals(View.VISIBLE, rank.findViewById(R.id.tv_rank_empty).getVisibility());

		rank.findViewById(R.id.ib_rank_right).performClick();
		inDialog(R.id.dialog_rank_option_bt_all).performClick();
		waitUntil(() -> places.getAdapter() != null && places.getVisibility() == View.VISIBLE);
		assertEquals(5, places.getCount());
	}

	/** 순위는 로그인이 필요하다: 손님에게는 서버가 -12 로 답하고 로그아웃 창이 뜬다. */
	@Test
	public void rankingsNeedLogin() {
		openSearch().findViewById(R.id.title_bar_ib_right).performClick();
		open(RankActivity.class, next());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(str(R.string.dialog_logout_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
