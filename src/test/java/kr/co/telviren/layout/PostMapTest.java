/*
 * Exercises the post map, the first screen of the post tab. `openMap` opens tab 2 and stores the
 * map activity, its `MapView` and the pin overlay (overlay 0). The tests also read overlay 1 for
 * course points and overlay 2 as the `MyLocationOverlay`. A typical test sends a location with
 * `fix` and then waits until pins arrive. The tests then tap pins, balloons or dialogs and check
 * the `Intent` that `next()` returns or the server state seen through `api`. `openMap` must run
 * before any field is read.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.map.CourseItemizedOverlay;
import kr.co.telviren.map.PostBalloonOverlayView;
import kr.co.telviren.map.PostItemizedOverlay;
import kr.co.telviren.map.PostOverlayItem;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** 게시글 지도 (글 탭의 첫 화면) */
public class PostMapTest extends PostTestBase {

	MapPostListActivity map;
	MapView mv;
	PostItemizedOverlay<?> pins;

	void openMap() {
		startMain(2);
		map = child(PostActivityGroup.group, MapPostListActivity.class);
		mv = (MapView) map.findViewById(R.id.map_post_list_mv_map);
		// The cast assumes the post pins are the first overlay; reordering overlays in the screen
		// breaks every test here.
		pins = (PostItemizedOverlay<?>) mv.getOverlays().get(0);
	}

	/** 첫 위치에서 주변 글이 핀으로 보이고, 겹친 핀의 목록에서 글 상세로 간다. */
	@Test
	public void nearbyPostsAsPinsOpenPostInfo() {
		loginAs("tester");
		openMap();
		// Pins load asynchronously after the fix, so each test waits on `pins.size()` before
		// touching them.
		fix(map, 37.4979, 127.0277);
		waitUntil(() -> pins.size() > 0);

		// 겹친 핀: 목록의 한 줄을 누르면 글 상세
		PostOverlayItem cluster = null;
		// Keeps the last clustered pin found; the test only needs one and asserts that there is at
		// least one.
		for (int i = 0; i < pins.size(); i++)
			if (pins.getItem(i).isClustered()) cluster = pins.getItem(i);
		assertNotNull(cluster);
		tap(mv, cluster.getPoint());
		// The cluster's row list is looked up inside the `MapView`, where the tap put it.
		ListView rows = (ListView) mv.findViewById(R.id.cluster_list);
		assertEquals(cluster.getClusteredItemList().size(), rows.getCount());
		rows.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(PostInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(cluster.getClusteredItemList().get(0).getPost().getPostID(), i.getStringExtra("postID"));
		assertEquals("MapPost", i.getStringExtra("activityName"));
		// A default of -1 makes a missing extra fail the check rather than pass as 0.
		assertEquals(2, i.getIntExtra("tabIndex", -1));
	}

	/** 실제 MyLocationOverlay 는 첫 위치의 할 일을 자기 스레드에서 돌린다: 지도는 UI 스레드에서 그리로 가 주변 글을 핀으로 띄운다. */
	@Test
	public void firstFixFromTheOverlayThreadShowsPosts() throws Exception {
		openMap();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.4979);
		here.setLongitude(127.0277);
		// Calls the overlay's callback on a plain thread, as the real overlay would. `get()` then
		// blocks until it ends and rethrows anything it threw, wrapped in `ExecutionException`.
		FutureTask<Void> fromOverlay = new FutureTask<Void>(() -> ((MyLocationOverlay) mv.getOverlays().get(2)).onLocationChanged(here), null);
		new Thread(fromOverlay).start();
		fromOverlay.get();
		waitUntil(() -> pins.size() > 0);
		// The center is in microdegrees, so dividing by 1e6 gives degrees. The 1e-5 tolerance
		// shows the map moved to the fix.
		assertEquals(37.4979, mv.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
	}

	/** 끌지 않고 지도를 줄이기만 해도 넓어진 화면의 반경으로 글을 다시 받는다. */
	@Test
	public void zoomOutWithoutPanFetchesTheWidenedArea() {
		openMap();
		// At zoom 19 the visible radius is small enough that no post falls inside it.
		mv.getController().setZoom(19);
		fix(map, 37.5010, 127.0277); // 글들에서 300 m 넘게 북쪽: 이 화면의 반경에는 글이 없다
		waitUntil(() -> str(R.string.no_nearby_post_info).equals(toast()));
		// Down and up at the same point with no move between them is a touch without a pan. After
		// the zoom change, only the widened view can explain the new fetch.
		touch(mv, MotionEvent.ACTION_DOWN, 10, 10);
		touch(mv, MotionEvent.ACTION_UP, 10, 10);
		mv.getController().setZoom(15);
		touch(mv, MotionEvent.ACTION_DOWN, 10, 10);
		touch(mv, MotionEvent.ACTION_UP, 10, 10);
		waitUntil(() -> pins.size() > 0);
	}

	/** 분류를 코스로 고르면 코스 글 핀만 남고, 핀을 누르면 코스 세 지점과 말풍선이 뜨고, 말풍선에서 글 상세로 간다. */
	@Test
	public void courseCategoryShowsCourse() {
		loginAs("tester");
		openMap();
		fix(map, 37.4979, 127.0277);
		waitUntil(() -> pins.size() > 0);
		map.findViewById(R.id.post_bottom_menu_ib_menu1).performClick();
		inDialog(R.id.dialog_post_category_ib_course).performClick();
		// Choosing the course category leaves exactly one pin, whose post type is 5.
		waitUntil(() -> pins.size() == 1);
		PostOverlayItem course = pins.getItem(0);
		assertEquals(5, course.getPost().getPostType());

		tap(mv, course.getPoint());
		CourseItemizedOverlay<?> coursePins = (CourseItemizedOverlay<?>) mv.getOverlays().get(1);
		assertEquals(3, coursePins.size());
		PostBalloonOverlayView<?> balloon = null;
		// The last balloon child wins. If none is found, `balloon` stays null and the next line
		// throws.
		for (int i = 0; i < mv.getChildCount(); i++)
			if (mv.getChildAt(i) instanceof PostBalloonOverlayView) balloon = (PostBalloonOverlayView<?>) mv.getChildAt(i);
		assertEquals("friend2", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		balloon.performClick();
		Intent i = next();
		assertEquals(course.getPost().getPostID(), i.getStringExtra("postID"));
		assertEquals("friend2", i.getStringExtra("postUserID"));
	}

	/** 손님은 친구 공개 글을 못 보고, 글쓰기/즐겨찾는 위치/길게 눌러 글쓰기에서 로그인하라는 창을 본다. */
	@Test
	public void guestIsAskedToLogIn() {
		openMap();
		fix(map, 37.4979, 127.0277);
		waitUntil(() -> pins.size() > 0);
		int shown = 0;
		for (int i = 0; i < pins.size(); i++) {
			PostOverlayItem it = pins.getItem(i);
			// A clustered pin stands for several posts, so its members are counted. This gives the
			// 4 posts a guest may see, each checked not to be the friend-only one.
			shown += it.isClustered() ? it.getClusteredItemList().size() : 1;
			for (PostOverlayItem p : it.isClustered() ? it.getClusteredItemList() : Collections.singletonList(it))
				assertNotEquals("친구 공개 글입니다", p.getPost().getContent());
		}
		assertEquals(4, shown);

		for (int id : new int[] { R.id.title_bar_ib_right, R.id.post_bottom_menu_ib_menu3 }) {
			map.findViewById(id).performClick();
			assertEquals(str(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Each dialog is dismissed before the next button is pressed, so the following check
			// reads the dialog that press opened.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		longPress();
		map.findViewById(R.id.map_ib_longpress_add_fing).performClick();
		assertEquals(str(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	void longPress() {
		touch(mv, MotionEvent.ACTION_DOWN, 100, 100);
		// 화면은 실제 시계(System.currentTimeMillis)로 2초를 잰다
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// After the real wait, the main looper's clock is advanced too, so delayed handlers that
		// the long press queued actually run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** 로그인하면 길게 누른 곳(지도 중심)에서 글쓰기가 열린다. */
	@Test
	public void longPressOpensPostAddAtPoint() {
		loginAs("tester");
		openMap();
		fix(map, 37.4979, 127.0277);
		waitUntil(() -> pins.size() > 0);
		longPress();
		map.findViewById(R.id.map_ib_longpress_add_fing).performClick();
		Intent i = next();
		assertEquals(PostAddActivity.class.getName(), i.getComponent().getClassName());
		// The write screen receives the map center as integer microdegrees in `latiKey` and
		// `longiKey`.
		assertEquals(mv.getMapCenter().getLatitudeE6(), i.getIntExtra("latiKey", 0));
		assertEquals(mv.getMapCenter().getLongitudeE6(), i.getIntExtra("longiKey", 0));
		assertEquals("regist", i.getStringExtra("titleName"));

		// 글을 올리고 "등록했습니다" 의 확인을 누르면 지도로 돌아간다
		PostAddActivity add = open(PostAddActivity.class, i);
		((EditText) add.findViewById(R.id.post_add_et_content)).setText("길게 눌러 쓴 글");
		add.findViewById(R.id.title_bar_ib_right).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		// The success dialog appears only after the post request returns, hence the wait before
		// reading it.
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_add_post_success), dialogText(R.id.dialog_txt_my_default));
		inDialog(R.id.dialog_btn_my_default).performClick();
		// Confirming the success dialog must finish the write screen, which returns the user to
		// the map.
		assertTrue(add.isFinishing());
	}

	/** 즐겨찾는 위치: 목록을 보고, 이름 없이는 못 더하고, 지도 중심을 더하고, 길게 눌러 지운다. */
	@Test
	public void favouritePositions() {
		loginAs("tester");
		openMap();
		map.findViewById(R.id.post_bottom_menu_ib_menu3).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && inDialog(R.id.dialog_my_place_tv_name_3) != null);
		assertEquals("회사", dialogText(R.id.dialog_my_place_tv_name_3));
		// An empty slot shows the add label instead of a name.
		assertEquals(str(R.string.add), dialogText(R.id.dialog_my_place_tv_name_4));

		inDialog(R.id.dialog_my_place_ib_4).performClick();
		inDialog(R.id.dialog_add_my_place_bt_submit).performClick();
		// Submitting with no name is refused with a toast, and no request is made.
		assertEquals(str(R.string.dialog_required_place_name), toast());
		((EditText) inDialog(R.id.dialog_add_my_place_et_name)).setText("집");
		inDialog(R.id.dialog_add_my_place_bt_submit).performClick();
		waitUntil(() -> inDialog(R.id.dialog_my_place_tv_name_4) != null && dialogText(R.id.dialog_my_place_tv_name_4).equals("집"));
		JsonArray l = api("user/1/listPosition", "userID", "tester").getAsJsonArray("positionList");
		// The new position is the second in the server's list; its stored latitude matches the map
		// center to within 1e-6 degrees.
		assertEquals(mv.getMapCenter().getLatitudeE6() / 1E6, l.get(1).getAsJsonObject().get("positionLati").getAsDouble(), 1E-6);

		inDialog(R.id.dialog_my_place_ib_3).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> inDialog(R.id.dialog_success_delete_ok) != null);
		inDialog(R.id.dialog_success_delete_ok).performClick();
		// Deleting slot 3's position shifts the remaining one up, so the new name appears in slot
		// 3 and the server holds one position.
		waitUntil(() -> inDialog(R.id.dialog_my_place_tv_name_3) != null && dialogText(R.id.dialog_my_place_tv_name_3).equals("집"));
		assertEquals(1, api("user/1/listPosition", "userID", "tester").getAsJsonArray("positionList").size());

		inDialog(R.id.dialog_my_place_ib_3).performClick();
		// Tapping a saved slot recenters the map on that position's longitude.
		assertEquals(l.get(1).getAsJsonObject().get("positionLongi").getAsDouble(), mv.getMapCenter().getLongitudeE6() / 1E6, 1E-6);
	}

	/** 로그인이 만료된 채 위치를 올려도 Application 에 로그아웃 대화상자를 띄우지 않는다 (그 확인 단추는 화면을 열지 못한다). */
	@Test
	public void locationUpdateWithExpiredLogin() {
		loginAs("tester");
		MyPreferenceData mpd = new MyPreferenceData(app());
		// GPS is switched on so that the fix uploads the location, which then hits the expired
		// token.
		mpd.setIsGps(true);
		mpd.commit();
		StubServer.expireToken("tester");
		openMap();
		fix(map, 37.4979, 127.0277);
		// Waits for pending requests so that a late logout dialog would have appeared before the
		// null check.
		ajaxDone();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 가입 직후(chkSsn) 글 탭을 열면 다시 로그인하고 설정을 보낸 뒤, 14세 이상이면 푸시/위치 동의를 묻는다. */
	@Test
	public void settingsAndConsentAfterSignUp() {
		loginAs("tester");
		MyPreferenceData mpd = new MyPreferenceData(app());
		mpd.setChkSsn(true);
		mpd.setIsChat(false);
		mpd.setIsPush(true);
		mpd.setIsGps(true);
		mpd.commit();
		// Clearing the login flag makes opening the map log in again, which is checked right
		// after.
		Fing.IS_LOGIN = false;
		openMap();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && inDialog(R.id.dialog_txt_my_delete_cancel) != null);
		assertTrue(Fing.IS_LOGIN);
		// 설정 요청은 로그인 응답을 기다리지 않고 따로 간다
		waitUntil(() -> api("user/1/login", "userID", "tester", "userPWD", "test1234").get("isChat").getAsInt() == 1);
		JsonObject me = api("user/1/login", "userID", "tester", "userPWD", "test1234");
		// Before the prompts are answered, the server reports 2 for both push and GPS.
		assertEquals(2, me.get("isPush").getAsInt());
		assertEquals(2, me.get("isGPS").getAsInt());

		assertEquals(str(R.string.dialog_auth_user_push_msg), dialogText(R.id.dialog_txt_my_delete_cancel));
		inDialog(R.id.dialog_btn_my_cancel).performClick();
		assertEquals(str(R.string.dialog_auth_user_location_msg), dialogText(R.id.dialog_txt_my_delete_cancel));
		inDialog(R.id.dialog_btn_my_cancel).performClick();
		mpd = new MyPreferenceData(app());
		assertFalse(mpd.getIsPush());
		assertFalse(mpd.getIsGps());
		// Cancelling both prompts turns push and GPS off locally and clears the sign-up flag.
		assertFalse(mpd.getChkSsn());
		// 두 답이 서버 설정에도 간다
		waitUntil(() -> api("user/1/login", "userID", "tester", "userPWD", "test1234").get("isGPS").getAsInt() == 1);
		assertEquals(1, api("user/1/login", "userID", "tester", "userPWD", "test1234").get("isPush").getAsInt());

		// 마지막으로 실명 확인: 이름과 주민번호를 보내면 서버에 확인된 사용자로 남는다
		((EditText) inDialog(R.id.et_dialog_auth_user_ssn1)).setText("홍길동");
		((EditText) inDialog(R.id.et_dialog_auth_user_ssn2)).setText("9001011234567");
		inDialog(R.id.btn_dialog_auth_user_ssn).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_auth_user_success), dialogText(R.id.dialog_txt_my_default));
		// After the name check succeeds, the server reports `isOKName` as 2 for this user.
		assertEquals(2, api("user/1/login", "userID", "tester", "userPWD", "test1234").get("isOKName").getAsInt());
	}
}
