/*
 * Robolectric tests that drive LoginActivity against StubServer and check what login and logout
 * leave behind. After a successful login they check the toast, the OK result, the global login
 * flag, the auto-login choice and token in MyPreferenceData, and the id shown in the setting tab's
 * first row. The static helpers open MainActivity on a chosen tab with the first-run flag cleared,
 * fetch the SettingActivity child of the setting tab group, and fill in and submit the login form.
 * Another test expires the token so that the next request's -12 reply clears the stored login and
 * reopens the setting tab.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 로그인(LoginActivity)과 -12 응답에 의한 로그아웃 */
public class LoginTest extends AppTestBase {

	/**
	 * Clears the first-run flag and commits it before setup, so the flag is already stored when
	 * MainActivity starts. setup() runs create, start and resume, and the tabIndex extra picks the
	 * opening tab; the tests use 4 for the setting tab.
	 */
	static ActivityController<MainActivity> main(int tabIndex) {
		MyPreferenceData mpd = new MyPreferenceData(app());
		mpd.setChkFirstRun(false);
		mpd.commit();
		return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tabIndex", tabIndex)).setup();
	}

	static SettingActivity setting() {
		// Looked up on every call, so callers get whatever SettingActivity the group holds after a
		// resume or newIntent.
		return child(SettingActivityGroup.group, SettingActivity.class);
	}

	static String row() {
		// Shows the login label when logged out, and the id followed by the logout title in
		// parentheses when logged in.
		return ((TextView) setting().findViewById(R.id.setting_row_0)).getText().toString();
	}

	static void submit(LoginActivity login, String id, String pw) {
		((EditText) login.findViewById(R.id.login_et_id)).setText(id);
		((EditText) login.findViewById(R.id.login_et_pw)).setText(pw);
		// The click sends the request with whatever the two fields hold at that moment.
		login.findViewById(R.id.login_ib_submit).performClick();
	}

	static String s(int res) {
		return app().getString(res);
	}

	/** 설정 탭의 로그인 줄 -> 로그인 화면 -> 로그인되어 설정 탭에 아이디가 보인다. */
	@Test
	public void loginFromSettingTab() {
		ActivityController<MainActivity> main = main(4);
		// Before login, the first row shows the login label.
		assertEquals(s(R.string.login), row());
		setting().findViewById(R.id.setting_row_0).performClick();
		// The click only records the intent to start LoginActivity, so the test builds that
		// activity itself from the intent.
		Intent i = shadowOf(setting()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// Paused here and resumed after login, the way the main screen would be when returning
		// from the login screen.
		main.pause();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		((CheckBox) login.findViewById(R.id.login_cb_auto_login)).setChecked(true);
		submit(login, "tester", "test1234");
		// The login request is asynchronous, and the screen finishes only after the server's
		// answer is handled.
		waitUntil(login::isFinishing);
		assertEquals(s(R.string.dialog_login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		MyPreferenceData mpd = new MyPreferenceData(app());
		// Both the process-wide login flag and the stored auto-login choice from the checked box
		// must be set.
		assertTrue(Fing.IS_LOGIN && mpd.getIsAutoLogin());
		assertEquals(StubServer.token("tester"), mpd.getAccessToken());

		main.resume();
		// After resume the row reads, e.g., "tester (<logout title>)".
		assertEquals("tester (" + s(R.string.dialog_logout_title) + ")", row());
		// 서버의 채팅 설정(켜짐)도 저장되어 설정 탭에 보인다
		assertTrue(((CheckBox) setting().findViewById(R.id.button_permit_chat)).isChecked());
	}

	/** 아이디/비밀번호 길이 검사, 없는 아이디, 틀린 비밀번호, 답하지 않는 서버, 자동 로그인 저장값 채우기 */
	@Test
	public void loginChecksAndRefusals() {
		// Built without an intent, and reused for every case below.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case is id, password and the name of the string resource expected as the toast. A
		// three-letter id or password fails the length checks, while six-letter ids and
		// eight-letter passwords pass. An unknown id and a wrong password give different failure
		// strings.
		String[][] cases = { { "", "test1234", "dialog_required_id" }, { "abc", "test1234", "dialog_required_id" },
				{ "tester", "123", "dialog_required_pw" }, { "nobody", "test1234", "dialog_login_fail_1" },
				{ "tester", "wrong123", "dialog_login_fail_2" } };
		for (String[] c : cases) {
			// Reset so that shownToastCount reflects only this submit.
			ShadowToast.reset();
			submit(login, c[0], c[1]);
			waitUntil(() -> ShadowToast.shownToastCount() > 0);
			// Looks up the expected string by name; the id/password pair is the assertion message,
			// so a failure names its case.
			assertEquals(c[0] + "/" + c[1], s(app().getResources().getIdentifier(c[2], "string", app().getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// None of the refusals finishes the screen or logs in.
		assertFalse(login.isFinishing() || Fing.IS_LOGIN);

		// 서버가 답하지 않으면 로그만 남기고 화면에 머문다
		ShadowToast.reset();
		// From here the stub server gives no answer.
		StubServer.down("");
		submit(login, "tester", "test1234");
		// Waits for the dialog shown for the request to close; no toast means the failure was not
		// reported on screen.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing() || Fing.IS_LOGIN);

		// The stored id, password and auto-login flag are read when a LoginActivity is created, so
		// the next one starts with the box checked and the id filled in.
		MyPreferenceData mpd = new MyPreferenceData(app());
		mpd.setUserId("friend1");
		mpd.setUserPw("test1234");
		mpd.setIsAutoLogin(true);
		mpd.commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) login.findViewById(R.id.login_cb_auto_login)).isChecked());
		assertEquals("friend1", ((EditText) login.findViewById(R.id.login_et_id)).getText().toString());
	}

	/** 토큰이 만료되면 다음 요청의 -12 응답 대화상자에서 확인 -> 로그인 정보를 지우고 설정 탭을 연다. */
	@Test
	public void expiredTokenLogsOut() {
		loginAs("tester");
		ActivityController<MainActivity> main = main(4);
		// The stored token stays the same, but the server now rejects it.
		StubServer.expireToken("tester");
		CheckBox push = (CheckBox) setting().findViewById(R.id.button_permit_notification);
		// Toggling the notification box sends a request with the stale token, and the -12 reply
		// opens an alert.
		push.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The box springs back, so the refused change is not kept.
		assertFalse(push.isChecked());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.dialog_logout_msg), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the logout posted by the button before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		MyPreferenceData mpd = new MyPreferenceData(app());
		assertFalse(Fing.IS_LOGIN);
		assertNull(mpd.getUserId());
		assertNull(mpd.getAccessToken());
		// Logout starts MainActivity again. newIntent hands that intent to the existing
		// controller, which must land on tab 4 and show the login label again.
		Intent i = shadowOf((Activity) main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		main.newIntent(i);
		assertEquals(4, main.get().getTabHost().getCurrentTab());
		assertEquals(s(R.string.login), row());
	}
}
