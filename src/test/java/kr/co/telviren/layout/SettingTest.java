/*
 * Exercises the settings tab and the first-run guide. Toggling notifications, location sharing or
 * chat is sent to the server and stored both there and in MyPreferenceData. A guest is asked to
 * log in instead, and a failed request turns the checkbox back off. The login row logs out, and
 * the notice, guide and FAQ buttons open CommonWebviewActivity inside SettingActivityGroup.
 * setting(), row(), main() and s() come from LoginTest. serverUser reads the server's copy of the
 * settings by logging in again.
 */
package kr.co.telviren.layout;

import static kr.co.telviren.layout.LoginTest.main;
import static kr.co.telviren.layout.LoginTest.row;
import static kr.co.telviren.layout.LoginTest.s;
import static kr.co.telviren.layout.LoginTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.common.CommonWebviewActivity;
import kr.co.telviren.custom.GuideDialog;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 설정 탭(SettingActivity)과 처음 실행 안내 */
public class SettingTest extends AppTestBase {

	static CheckBox box(int id) {
		// The view is looked up in the current settings activity on each call, so it still works
		// after main() opens the tab again.
		return (CheckBox) setting().findViewById(id);
	}

	/** 서버가 가진 사용자 설정 (로그인 응답) */
	static JsonObject serverUser(String id) throws Exception {
		// The login response carries the user's settings. The password is fixed at test1234, so
		// this works only for accounts that use it.
		return JsonParser.parseString(post("user/1/login", "{\"userID\":\"" + id + "\",\"userPWD\":\"test1234\"}")).getAsJsonObject();
	}

	/** 알림/위치 공개/채팅 허용을 바꾸면 updMySetting으로 보내고, 서버와 앱이 그 값을 가진다. */
	@Test
	public void settingsAreSentAndStored() throws Exception {
		loginAs("tester");
		main(4);
		// When logged in, the login row shows the user ID followed by the logout title in
		// parentheses.
		assertEquals("tester (" + s(R.string.dialog_logout_title) + ")", row());
		assertEquals(Fing.mVersionName, ((TextView) setting().findViewById(R.id.text_current_version)).getText().toString());
		MyPreferenceData mpd = new MyPreferenceData(app());
		box(R.id.button_permit_notification).performClick();
		// The preference is updated only after the server answers, so the test polls it and does
		// not read it once.
		waitUntil(mpd::getIsPush);
		JsonObject u = serverUser("tester");
		// After notifications are turned on, the server holds 2 for push and 1 for the two
		// settings left off. In this test 2 means on and 1 means off.
		assertEquals(2, u.get("isPush").getAsInt());
		assertEquals(1, u.get("isGPS").getAsInt());
		assertEquals(1, u.get("isChat").getAsInt());

		box(R.id.button_permit_chat).performClick();
		waitUntil(mpd::getIsChat);
		box(R.id.button_permit_notification).performClick();
		waitUntil(() -> !mpd.getIsPush());
		u = serverUser("tester");
		assertEquals(1, u.get("isPush").getAsInt());
		// Chat is now 2 (on) and push is back to 1 (off).
		assertEquals(2, u.get("isChat").getAsInt());
	}

	/** 로그인 없이 설정을 누르면 로그인을 묻고, 서버가 답하지 않으면 되돌리며, 로그인 줄로 로그아웃한다. */
	@Test
	public void settingRowsWithoutLoginOnFailureAndLogout() {
		main(4);
		box(R.id.button_open_location).performClick();
		// Without a login the click does not leave the box checked.
		assertFalse(box(R.id.button_open_location).isChecked());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.dialog_required_login), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the dialog button, which starts LoginActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		loginAs("tester");
		main(4);
		// From here on the server gives no usable answer.
		StubServer.down("");
		box(R.id.button_open_location).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(s(R.string.dialog_net_error), ShadowToast.getTextOfLatestToast());
		// After the failure both the checkbox and the stored preference are off again.
		assertFalse(box(R.id.button_open_location).isChecked());
		assertFalse(new MyPreferenceData(app()).getIsGps());

		setting().findViewById(R.id.setting_row_0).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.dialog_logout_title), shadowOf(d).getTitle());
		assertEquals("로그아웃하시겠습니까?", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logging out takes effect after the posted work runs: the row shows the login label, the
		// login flag clears and the stored user ID is removed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(s(R.string.login), row());
		assertFalse(Fing.IS_LOGIN);
		assertNull(new MyPreferenceData(app()).getUserId());
	}

	/** 공지사항, 이용 안내(사용법 버튼 -> GuideDialog), 자주 묻는 질문을 설정 탭 안의 웹 화면으로 연다. */
	@Test
	public void settingPagesOpenInWebview() throws Exception {
		main(4);
		// Each pair is a button id and the title string its page must show. names gives the URL
		// ending expected for the same index.
		int[][] pages = { { R.id.button_notice, R.string.title_setting_notice }, { R.id.button_guide, R.string.title_setting_guide },
				{ R.id.button_qna, R.string.setting_qna } };
		String[] names = { "notice_list", "guide_list", "FAQ_list" };
		for (int n = 0; n < pages.length; n++) {
			setting().findViewById(pages[n][0]).performClick();
			CommonWebviewActivity web = child(SettingActivityGroup.group, CommonWebviewActivity.class);
			View title = web.findViewById(R.id.ic_title_bar);
			assertEquals(s(pages[n][1]), ((TextView) title.findViewById(R.id.title_bar_tv_name)).getText().toString());
			String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/wifl/web/" + names[n]));
			// The loaded URL is actually fetched, to prove the server serves the page and not
			// merely that the URL has the right shape.
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
			View usage = web.findViewById(R.id.ib_usage);
			// Only the guide page, n == 1, shows the usage button.
			assertEquals(n == 1, usage.getVisibility() == View.VISIBLE);
			if (n == 1) {
				usage.performClick();
				Dialog g = ShadowDialog.getLatestDialog();
				assertTrue(g instanceof GuideDialog && g.isShowing());
				// The guide opened from this button hides the "don't show again" checkbox, which
				// only the first-run guide uses.
				assertEquals(View.GONE, g.findViewById(R.id.cb_usage).getVisibility());
				g.findViewById(R.id.btn_usage_close).performClick();
				assertFalse(g.isShowing());
			}
			title.findViewById(R.id.title_bar_ib_left).performClick();
			// The title bar's back button brings the settings activity back as the group's current
			// activity, ready for the next page.
			assertEquals(SettingActivityGroup.group.getLocalActivityManager().getCurrentActivity(), setting());
		}
	}

	/** 처음 실행하면 메인 화면이 이용 안내를 띄우고, "다시 보지 않기"를 고르면 다음부터 띄우지 않는다. */
	@Test
	public void firstRunGuide() {
		// With no first-run flag stored, building MainActivity shows the GuideDialog at once.
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog g = ShadowDialog.getLatestDialog();
		assertTrue(g instanceof GuideDialog && g.isShowing());
		g.findViewById(R.id.ib_menu1).performClick();
		// menu1 switches the guide from its first page to its second.
		assertEquals(View.VISIBLE, g.findViewById(R.id.sv_main2).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.sv_main1).getVisibility());
		g.findViewById(R.id.cb_usage).performClick();
		// Ticking cb_usage before closing with menu7 is what stores the first-run flag as false.
		g.findViewById(R.id.ib_menu7).performClick();
		assertFalse(g.isShowing());
		assertFalse(new MyPreferenceData(app()).getChkFirstRun());

		// Resetting the dialog record means any dialog found next must come from the second build.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
