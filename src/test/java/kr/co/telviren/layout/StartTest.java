/*
 * Robolectric tests that run LoadActivity against StubServer and check what it leaves behind:
 * files copied under Fing's WRM base, the notice date, login state and token in MyPreferenceData,
 * toasts and dialogs, and the MainActivity intent it starts. Before each test, storage is reported
 * mounted and a new MyPreferenceData is made on the test application. Each test then seeds a login
 * with saveLogin, builds LoadActivity, and calls next to drive the main looper until the next
 * screen starts. Fing.IS_LOGIN, the shown-dialog list and StubServer's down paths are static, so a
 * test resets them where a later start must not see an earlier one.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 시작 순서: LoadActivity -> MainActivity */
public class StartTest extends AppTestBase {

	/**
	 * Preference store that saveLogin writes before a start and that the assertions read after it.
	 */
	MyPreferenceData mpd;

	@Before
	public void mounted() {
		// Every test begins with storage mounted; startWithoutStorageOrSavedLogin switches it to
		// removed for its first part only.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mpd = new MyPreferenceData(app());
	}

	void saveLogin(String pw, boolean auto) {
		mpd.setUserId("tester");
		mpd.setUserPw(pw);
		mpd.setIsAutoLogin(auto);
		// Callers run this before building a LoadActivity, so the id, password and auto-login flag
		// are committed before the start.
		mpd.commit();
	}

	/** 시계를 돌리며 a가 다음 화면을 열 때까지 기다려 그 인텐트를 돌려준다. */
	static Intent next(Activity a) {
		// The deadline is 20 seconds of wall-clock time, while the looper clock below is
		// simulated; once the deadline passes, the loop fails the test with "timed out".
		long end = System.currentTimeMillis() + 20000;
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs main-looper work due within the next 200 ms of simulated time; the short real
			// sleep after it gives other threads time before the next check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		return i;
	}

	static boolean downloadShown() {
		// This looks at every dialog shown since the last ShadowDialog.reset, so a ProgressDialog
		// from an earlier start in the same test also makes the result true.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				return true;
		return false;
	}

	/** 저장소 확인, 실내 목록, 실내 지도 파일 받기, 자동 로그인, 메인 화면(게시글 탭). */
	@Test
	public void startFetchesIndoorMapsLogsInAndOpensMain() {
		saveLogin("test1234", true);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(Fing.mVersionName, ((TextView) load.findViewById(R.id.version_textview)).getText().toString());
		Intent main = next(load);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// LoadActivity finishes itself once it has started MainActivity.
		assertTrue(load.isFinishing());

		// 실내 지도 화면이 읽는 곳(사이트 폴더)과 선택/보정 화면이 읽는 곳(WRM 루트)에 같은 파일이 있다
		File[] files = new File("stubs/server/data/gangnam_sta").listFiles();
		// Guards the loop below, which would check nothing if no files were served.
		assertTrue(files.length > 0);
		for (File f : files) {
			// File.length gives 0 for a missing file, so a copy absent from either place fails
			// unless the served file is empty.
			assertEquals(f.getName(), f.length(), new File(Fing.getExternalStorageWRMBase() + "gangnam_sta/" + f.getName()).length());
			assertEquals(f.getName(), f.length(), new File(Fing.getExternalStorageWRMBase() + f.getName()).length());
		}
		assertTrue(downloadShown());
		assertEquals(Util.getCurrentDate(), mpd.getWRM_LastNoticeDate());

		assertTrue(Fing.IS_LOGIN);
		assertEquals(StubServer.token("tester"), mpd.getAccessToken());
		assertTrue(mpd.getIsChat());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.dialog_login_success)));
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(2, m.getTabHost().getCurrentTab());
	}

	/** 저장소가 없으면 알리고 닫는다. 자동 로그인이 아니거나 로그인이 거절되면 로그인 정보를 지우고 시작한다. */
	@Test
	public void startWithoutStorageOrSavedLogin() {
		// Overrides the mounted state set in mounted(); with no storage the no-media alert shows
		// instead of a start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_error_no_external_media_exist_title), shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the activity has finished
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(load.isFinishing());
		assertNull(shadowOf(load).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// First pass: a saved login without auto-login. Second pass: auto-login with a password
		// the stub rejects. Both must end logged out, with id and password cleared.
		for (boolean auto : new boolean[] { false, true }) {
			saveLogin(auto ? "wrongpw" : "test1234", auto);
			next(Robolectric.buildActivity(LoadActivity.class).setup().get());
			assertFalse(Fing.IS_LOGIN);
			assertNull(mpd.getUserId());
			assertNull(mpd.getUserPw());
		}
		// 오늘 이미 받았으면 새로 받을 파일이 없다
		ShadowDialog.reset();
		next(Robolectric.buildActivity(LoadActivity.class).setup().get());
		assertFalse(downloadShown());
	}

	/** 서버가 답하지 않을 때: 지도 목록이면 알리고 자동 로그인 없이 시작한다, 파일이면 날짜를 남기지 않는다, 실내 목록이면 그대로 받고 시작한다. */
	@Test
	public void startWhenServerDoesNotAnswer() {
		StubServer.down("app/1/viewAppWRM");
		saveLogin("test1234", true);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The network alert does not exist right after setup, so the test waits for it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_error_network), shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the alert is confirmed, LoadActivity still opens the next screen.
		next(load);
		assertFalse(Fing.IS_LOGIN);
		// Unlike a rejected login, an unanswered map list keeps the saved id; only auto-login is
		// skipped.
		assertEquals("tester", mpd.getUserId());

		// reset brings every path back before the next one is taken down, so each part fails only
		// one request.
		StubServer.reset();
		StubServer.down("wrm/");
		next(Robolectric.buildActivity(LoadActivity.class).setup().get());
		assertTrue(downloadShown());
		// With the file downloads unanswered, the notice date stays empty, yet login still
		// succeeds.
		assertEquals("", mpd.getWRM_LastNoticeDate());
		assertTrue(Fing.IS_LOGIN);

		StubServer.reset();
		StubServer.down("app/1/listAppIndoor");
		next(Robolectric.buildActivity(LoadActivity.class).setup().get());
		// An unanswered indoor list does not stop the downloads; the notice date is still set to
		// today.
		assertEquals(Util.getCurrentDate(), mpd.getWRM_LastNoticeDate());
	}
}
