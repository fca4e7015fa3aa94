/*
 * Covers writing and editing posts in PostAddActivity and picking a location in
 * MapSetLocationActivity. Tests fill the form and open the picker for a result. They touch or tap
 * its map, confirm, and pass the picker's result back to the writer screen. Then they submit
 * through a confirmation dialog and read the stored post back with a keyword search on the server.
 * Failure cases cover missing content or location, a post deleted on the server during an edit,
 * and an expired token.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import kr.co.telviren.R;
import kr.co.telviren.map.PlaceOverlayItem;
import kr.co.telviren.map.PostaddOnPlaceItemizedOverlay;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 글쓰기/글 수정 (PostAddActivity) 과 위치 고르기 (MapSetLocationActivity) */
public class PostAddTest extends PostTestBase {

	/** 글 탭 목록의 글쓰기 버튼으로 글쓰기 화면을 연다. */
	PostAddActivity openAdd() {
		// The list's right title-bar button opens the writer screen, which is built from the
		// intent it started.
		openList().findViewById(R.id.post_list_ib_right).performClick();
		return open(PostAddActivity.class, next());
	}

	/** 위치 고르기 화면에서 지도 가운데부터 n 곳을 누르고 확인해 결과를 글쓰기 화면에 돌려준다. */
	void pickLocation(PostAddActivity add, int n) {
		add.findViewById(R.id.post_add_ib_set_location).performClick();
		IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
		MapSetLocationActivity set = open(MapSetLocationActivity.class, req.intent);
		// The picker's MapView is found as the first child of map_container, not by its own id.
		MapView mv = (MapView) ((RelativeLayout) set.findViewById(R.id.map_container)).getChildAt(0);
		for (int i = 0; i < n; i++) {
			// Each point is 30 px right of the last, starting at the centre. With n = 3 the
			// touches land at x offsets 0, 30 and 60 at mid height.
			touch(mv, MotionEvent.ACTION_DOWN, mv.getWidth() / 2 + 30 * i, mv.getHeight() / 2);
			touch(mv, MotionEvent.ACTION_UP, mv.getWidth() / 2 + 30 * i, mv.getHeight() / 2);
		}
		// After confirming and calling yes(), the picker must have set RESULT_OK before its result
		// intent is passed back.
		set.findViewById(R.id.title_bar_ib_right).performClick();
		yes();
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
	}

	/** 질문 글: 분류, 내용, 지도에서 고른 위치로 올리면 서버에 그 글이 생긴다. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerPostWithLocation() throws IOException {
		loginAs("tester");
		PostAddActivity add = openAdd();
		// The type-2 button sets the type that the server check later expects to be 2.
		add.findViewById(R.id.post_add_ib_post_type_2).performClick();
		((EditText) add.findViewById(R.id.post_add_et_content)).setText("강남역 주차 어디가 싼가요?");
		pickLocation(add, 1);
		// 사진: 카메라가 찍은 파일을 자르기 화면이 같은 파일에 잘라 둔다.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		add.findViewById(R.id.post_add_ib_image_1).performClick();
		inDialog(R.id.dialog_select_image_bt_camera).performClick();
		takePhoto(add);
		add.findViewById(R.id.title_bar_ib_right).performClick();
		// On the confirmation dialog, the button with id dialog_btn_my_delete is the one that goes
		// ahead with the upload.
		inDialog(R.id.dialog_btn_my_delete).performClick();
		// The result dialog only appears after the upload task finishes.
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_add_post_success), dialogText(R.id.dialog_txt_my_default));
		// The search is limited to tester and the word in the content, and the first match is the
		// post just written.
		JsonObject p = api("post/1/keywordSearch", "userID", "tester", "searchWord", "주차").getAsJsonArray("postList").get(0).getAsJsonObject();
		assertEquals(2, p.get("postType").getAsInt());
		// One touch at the picker's centre is expected to store coordinates within 0.001 of the
		// map's fixed point.
		assertEquals(37.4979, p.get("postLati").getAsDouble(), 0.001);
		assertEquals(127.0277, p.get("postLongi").getAsDouble(), 0.001);
		assertTrue(p.get("postImgURL").getAsString().startsWith("http"));
		// Closing the success dialog finishes the writer screen.
		inDialog(R.id.dialog_btn_my_default).performClick();
		assertTrue(add.isFinishing());
	}

	/** 위치 고르기 지도에서 장소 핀을 고르면 그 장소(ID)의 글로 올라간다. */
	@Test
	public void registerPostOnPlacePin() {
		loginAs("tester");
		PostAddActivity add = openAdd();
		((EditText) add.findViewById(R.id.post_add_et_content)).setText("장소 핀 위의 글");
		add.findViewById(R.id.post_add_ib_set_location).performClick();
		IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
		MapSetLocationActivity set = open(MapSetLocationActivity.class, req.intent);
		MapView mv = (MapView) ((RelativeLayout) set.findViewById(R.id.map_container)).getChildAt(0);
		// The place pins are expected on the picker map's last overlay, and the test waits for
		// them to load.
		PostaddOnPlaceItemizedOverlay<?> places = (PostaddOnPlaceItemizedOverlay<?>) mv.getOverlays().get(mv.getOverlays().size() - 1);
		waitUntil(() -> places.size() > 0);
		PlaceOverlayItem place = places.getItem(0);
		// Tapping a place pin and answering yes() ends the picker without its title-bar confirm,
		// and its result carries the place.
		tap(mv, place.getPoint());
		yes();
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		add.findViewById(R.id.title_bar_ib_right).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		JsonObject p = api("post/1/keywordSearch", "userID", "tester", "searchWord", "핀 위의").getAsJsonArray("postList").get(0).getAsJsonObject();
		// The stored post's placeID must equal the ID of the tapped pin's place.
		assertEquals(place.getPlace().getPlaceID(), p.get("placeID").getAsString());
	}

	/** 코스 글: 세 지점을 고르면 지도 그림이 첫 이미지가 되고, 서버에 세 코스와 이미지가 생긴다. */
	@Test
	public void registerCourseWithMapImage() {
		loginAs("tester");
		PostAddActivity add = openAdd();
		// Type 5 is the course type. pickLocation(add, 3) then gives three course points.
		add.findViewById(R.id.post_add_ib_post_type_5).performClick();
		((EditText) add.findViewById(R.id.post_add_et_content)).setText("신논현까지 걷는 코스");
		pickLocation(add, 3);
		// The map drawing from the picker becomes the first image slot before anything is
		// submitted.
		assertNotNull(((ImageButton) add.findViewById(R.id.post_add_ib_image_1)).getDrawable());
		add.findViewById(R.id.title_bar_ib_right).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_add_post_success), dialogText(R.id.dialog_txt_my_default));
		JsonObject p = api("post/1/keywordSearch", "userID", "tester", "searchWord", "신논현").getAsJsonArray("postList").get(0).getAsJsonObject();
		assertEquals(5, p.get("postType").getAsInt());
		assertEquals(3, p.getAsJsonArray("courseList").size());
		assertTrue(p.get("postImgURL").getAsString().contains("/wifl/img/"));
	}

	/** 내 글 상세의 수정: 불러온 글을 고쳐 올리면 서버 글이 바뀌고 이미지는 그대로 남는다. */
	@Test
	public void modifyOwnPostFromInfo() {
		loginAs("tester");
		// The image URL is read before the edit so it can be compared afterwards.
		String img = api("post/1/keywordSearch", "searchWord", "맛집").getAsJsonArray("postList").get(0).getAsJsonObject().get("postImgURL").getAsString();
		PostInfoActivity info = openPostInfo("강남역 맛집");
		info.findViewById(R.id.post_info_ib_modify2).performClick();
		PostAddActivity add = open(PostAddActivity.class, next());
		EditText et = (EditText) add.findViewById(R.id.post_add_et_content);
		// Waiting for the loaded text makes sure the post's data has reached the form before it is
		// overwritten.
		waitUntil(() -> et.getText().toString().equals("강남역 맛집 추천해요"));
		assertNotNull(((ImageButton) add.findViewById(R.id.post_add_ib_image_1)).getDrawable());
		et.setText("강남역 맛집 다시 추천해요");
		add.findViewById(R.id.title_bar_ib_right).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_upd_post_success), dialogText(R.id.dialog_txt_my_default));
		JsonObject p = api("post/1/keywordSearch", "searchWord", "다시").getAsJsonArray("postList").get(0).getAsJsonObject();
		assertEquals(1, p.get("postType").getAsInt());
		// The image was not touched, so the stored URL must stay exactly the same.
		assertEquals(img, p.get("postImgURL").getAsString());
		inDialog(R.id.dialog_btn_my_default).performClick();
		assertTrue(add.isFinishing());
	}

	/** 내용이 없거나 (핀 없이 돌아와) 위치가 없으면 묻지 않고, 서버가 거절하면(-1) 실패, 토큰이 만료되면(-12) 작업 오류와 로그아웃 창 */
	@Test
	public void refusedPosts() {
		loginAs("tester");
		PostAddActivity add = openAdd();
		// With empty content the required-content dialog appears at once, without the confirmation
		// step.
		add.findViewById(R.id.title_bar_ib_right).performClick();
		assertEquals(str(R.string.dialog_required_content), dialogText(R.id.dialog_txt_my_default));
		((EditText) add.findViewById(R.id.post_add_et_content)).setText("위치 없는 글");
		// 핀 없이 확인하면 위치 없이 돌아갈지 묻고, 예를 누르면 좌표 없이 돌아온다
		pickLocation(add, 0);
		// The latest alert is kept, so the wait below can spot a newer one.
		AlertDialog noPin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("위치를 지정하지 않았습니다. 위치 없이 돌아가시겠습니까?", shadowOf(noPin).getMessage());
		add.findViewById(R.id.title_bar_ib_right).performClick();
		// Submitting with no location gives the need-location dialog, again without confirmation.
		assertEquals(str(R.string.dialog_need_location), dialogText(R.id.dialog_txt_my_default));

		PostInfoActivity info = openPostInfo("강남역 지하상가");
		info.findViewById(R.id.post_info_ib_modify2).performClick();
		PostAddActivity upd = open(PostAddActivity.class, next());
		EditText et = (EditText) upd.findViewById(R.id.post_add_et_content);
		waitUntil(() -> et.getText().length() > 0);
		String postID = api("post/1/keywordSearch", "searchWord", "지하상가").getAsJsonArray("postList").get(0).getAsJsonObject().get("postID").getAsString();
		// The post is deleted on the server while its edit screen is open, so the update is
		// refused. That refusal uses the same fail text as adding a post.
		api("post/1/delPost", "userID", "tester", "postID", postID);
		upd.findViewById(R.id.title_bar_ib_right).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_add_post_fail), dialogText(R.id.dialog_txt_my_default));

		// With the token expired, the task shows its error dialog and then a logout alert. That is
		// why the error dialog is the second-last one shown.
		StubServer.expireToken("tester");
		upd.findViewById(R.id.title_bar_ib_right).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noPin);
		assertEquals(str(R.string.dialog_logout_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(str(R.string.dialog_task_error),
				((TextView) shown.get(shown.size() - 2).findViewById(R.id.dialog_txt_my_default)).getText().toString());
	}
}
