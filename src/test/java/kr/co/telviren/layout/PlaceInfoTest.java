/*
 * Checks PlaceInfoActivity for three kinds of viewer of seeded places: another user, the owner,
 * and a guest or expired login. Each test opens a place by name through openInfo, clicks buttons
 * and reads the resulting toast, dialog or started intent. Server-side effects are confirmed
 * through viewPlace. Recommend and favourite succeed once, and a repeat gets the already-done
 * message.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import kr.co.telviren.R;
import kr.co.telviren.model.PlaceReply;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlaceInfoTest extends PlaceTestBase {

	/** 남의 공간: 내용, 이미지, 댓글을 보고, 추천/즐겨찾기/신고는 한 번만 되고, 전화를 걸고, 공유는 로그인하지 못해 실패로 끝난다. */
	@Test
	public void viewAndActOnAnotherUsersPlace() {
		loginAs("user3");
		PlaceInfoActivity info = openInfo("강남역 서점");
		// The seeded place starts with one recommendation; after user3 recommends it, the server
		// count checked below is 2.
		assertEquals(str(R.string.recommend) + "(1)", text(info, R.id.place_info_tv_recommend));
		assertEquals("강남대로 서점입니다", text(info, R.id.place_info_header_tv_content));
		// 이미지는 작업 스레드에서 받아 UI 스레드에서 붙인다
		waitUntil(() -> ((ImageButton) info.findViewById(R.id.place_info_header_ib_thumb1)).getDrawable() != null);
		ListView lv = (ListView) info.findViewById(R.id.place_info_lv_list);
		assertEquals("책이 많아요", ((PlaceReply) lv.getItemAtPosition(1)).getReplyContent());
		// Position 0 is the header holding the place's content, so clicking it must start nothing.
		lv.performItemClick(lv.getChildAt(0), 0, 0); // 머리(공간 내용)를 누르면 아무 화면도 열지 않는다
		assertNull(started());
		// The owner's bottom menu stays hidden for a visitor.
		assertEquals(View.GONE, info.findViewById(R.id.place_info_ll_bottom2).getVisibility());

		clickForToast(info, R.id.place_info_ib_recommend, R.string.dialog_recommend_place_success);
		// A second recommend by the same user is refused with the same message as a duplicate
		// favourite.
		clickForToast(info, R.id.place_info_ib_recommend, R.string.dialog_add_favorite_post_fail_2);
		clickForToast(info, R.id.place_info_ib_favorite, R.string.dialog_add_favorite_post_success);
		clickForToast(info, R.id.place_info_ib_favorite, R.string.dialog_add_favorite_post_fail_2);
		assertTrue(viewPlace(placeID(info)).contains("\"recommendCnt\":\"2\""));

		click(info, R.id.place_info_ib_report);
		Dialog report = dialog();
		report.findViewById(R.id.dialog_post_report_bt_submit).performClick();
		// An empty report is refused at once with a toast, and the dialog stays open for the
		// retry.
		assertEquals(str(R.string.dialog_required_report_content), toast());
		((EditText) report.findViewById(R.id.dialog_post_report_et_content)).setText("광고입니다");
		report.findViewById(R.id.dialog_post_report_bt_submit).performClick();
		waitUntil(() -> str(R.string.dialog_report_post_success).equals(toast()));

		click(info, R.id.ib_place_info_header_phone_detail);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the place's phone number as a tel URI.
		assertEquals("tel:0211112222", dial.getDataString());
		click(info, R.id.ib_place_info_header_address_detail);
		// The address button opens a geo URI with the place's coordinates and zoom 18.
		assertEquals("geo:37.4985,127.0276?z=18", started().getDataString());

		click(info, R.id.place_info_ib_share);
		clickDialog(R.id.btn_dialog_send_type_twitter);
		waitUntil(() -> dialog().findViewById(R.id.dialog_txt_my_default) != null);
		// Sharing to Twitter cannot log in here, so the flow ends in the failure dialog.
		assertEquals(str(R.string.dialog_send_to_twitter_failed), dialogText());
	}

	static String placeID(PlaceInfoActivity info) {
		// Info screens here receive the place id as a string extra, which the server checks reuse.
		return info.getIntent().getStringExtra("placeID");
	}

	/** 내 공간: 내 메뉴만 보이고, 지우면 서버에서 없어지고, 지도에서 왔으면 공간 탭을 새로 열고 다른 데서 왔으면 돌아간다. */
	@Test
	public void ownerDeletesOwnPlace() {
		loginAs("tester");
		PlaceInfoActivity info = openInfo("강남 맛집");
		assertEquals(View.VISIBLE, info.findViewById(R.id.place_info_ll_bottom2).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.place_info_ll_bottom1).getVisibility());
		click(info, R.id.place_info_ib_delete2);
		assertEquals(str(R.string.dialog_del_my_place), dialogText());
		clickDialog(R.id.dialog_btn_my_delete);
		waitUntil(() -> !viewPlace(placeID(info)).contains("강남 맛집"));
		// Opened from the map, deleting restarts the main screen on tab 0.
		assertEquals(0, awaitStarted().getIntExtra("tabIndex", -1));

		// 실내 지도(IndoorMapActivity)는 placeID 만 넘겨 연다
		String cafe = findPlace("강남역 지하 커피").get("placeID").getAsString();
		// Opened with only the placeID extra, the screen has to load the owner menu itself before
		// delete can be pressed.
		PlaceInfoActivity indoor = open(PlaceInfoActivity.class, new Intent(app(), PlaceInfoActivity.class).putExtra("placeID", cafe));
		waitUntil(() -> indoor.findViewById(R.id.place_info_ll_bottom2).getVisibility() == View.VISIBLE);
		click(indoor, R.id.place_info_ib_delete2);
		clickDialog(R.id.dialog_btn_my_delete);
		// On this path the screen finishes instead of starting the place tab.
		waitUntil(() -> indoor.isFinishing());
		// Looking up a deleted place returns resultCode -1.
		assertTrue(viewPlace(cafe).contains("\"resultCode\":-1"));
	}

	/** 손님은 추천하려면 로그인을 권받고, 로그인이 끝난(-12) 사용자는 로그아웃 안내를 받는다. */
	@Test
	public void guestIsAskedToLoginAndExpiredLoginIsLoggedOut() {
		// No loginAs call comes before this, so the viewer is a guest.
		PlaceInfoActivity info = openInfo("강남역 서점");
		click(info, R.id.place_info_ib_recommend);
		assertEquals(str(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		loginAs("user3");
		// The token is expired after login, so the next request gets the -12 reply from the stub
		// server.
		StubServer.expireToken("user3");
		clickForToast(info, R.id.place_info_ib_favorite, R.string.dialog_task_error);
		assertEquals(str(R.string.dialog_logout_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the logout notice restarts the main screen on tab 4.
		assertEquals(4, started().getIntExtra("tabIndex", -1));
	}
}
