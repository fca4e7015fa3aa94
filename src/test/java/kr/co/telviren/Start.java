/*
 * Runs the app's startup end to end under Robolectric and prints what each step shows. It starts
 * the stub server, marks external storage as mounted and, if asked, commits a saved auto-login. It
 * then builds the launcher activity and keeps idling the main looper. Each activity that the
 * current screen starts is built next and becomes the current screen, and every new dialog and
 * toast is printed along the way. The loop ends five seconds of looper time after a TabActivity
 * appears, or fails after sixty seconds of wall time. Finally it prints the indoor map files, the
 * login state and the first tab's text; texts and list flatten view and directory trees for
 * printing.
 */
package kr.co.telviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 앱을 사용자처럼 시작한다: 대역 서버를 띄우고 매니페스트의 런처 화면을 Fing 앱으로 열어 시작 순서
 * (실내 목록, 실내 지도 파일 받기, 저장된 자동 로그인)를 돌리며, 메인 화면과 첫 탭이 뜰 때까지 각 화면이
 * 보이는 것을 출력한다. 실행: mvn -B -o -q test -Dtest=Start [-Dstart.user=tester]
 * (start.user: 그 사용자가 자동 로그인을 저장해 둔 상태로 시작한다)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// 기기의 저장소(SD 카드)가 꽂혀 있다
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Fing app = (Fing) RuntimeEnvironment.getApplication();
		// With -Dstart.user set, the preferences are committed before any activity exists, so the
		// first screen already finds that user, the fixed password and auto-login turned on.
		String user = System.getProperty("start.user");
		if (user != null) {
			MyPreferenceData mpd = new MyPreferenceData(app);
			mpd.setUserId(user);
			mpd.setUserPw("test1234");
			mpd.setIsAutoLogin(true);
			mpd.commit();
		}
		// The first screen is whatever the manifest marks as launcher, read through the package
		// manager rather than named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
		say("화면 " + cls.getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));

		// Dialogs already printed, compared by identity (==), so each shown dialog object is
		// printed once even though getShownDialogs returns all of them on every pass.
		List<Dialog> dialogs = new ArrayList<Dialog>();
		// Number of toasts already printed; only the latest toast's text is read, so if two toasts
		// appear within one 100 ms step only the second is printed.
		int toasts = 0;
		// mainUp stays 0 until a TabActivity is built and then holds its uptime. end is a
		// wall-clock deadline 60 000 ms ahead, which covers real time spent in background work,
		// not looper time.
		long mainUp = 0, end = System.currentTimeMillis() + 60000;
		// Keeps going until main is up and 5000 ms of uptime have passed since; with 100 ms per
		// pass that is about 50 more passes.
		while (mainUp == 0 || SystemClock.uptimeMillis() - mainUp < 5000) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("60초 안에 메인 화면이 뜨지 않았다: " + screen.getClass().getSimpleName());
			// idleFor moves the paused looper's clock ahead 100 ms and runs what falls due; the
			// short real sleep gives work on other threads wall time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (dialogs.stream().noneMatch(x -> x == d) && dialogs.add(d))
					say("  대화상자 " + d.getClass().getSimpleName() + ": " + texts(d.getWindow().getDecorView()));
			if (toasts < ShadowToast.shownToastCount()) {
				toasts = ShadowToast.shownToastCount();
				say("  토스트: " + ShadowToast.getTextOfLatestToast());
			}
			// getNextStartedActivity removes the recorded intent, so each start is handled once,
			// and only starts made by the current screen are seen.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(c, next).setup().get();
				say("화면 " + c.getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
				// Each TabActivity built resets mainUp, which restarts the five-second window.
				if (screen instanceof TabActivity)
					mainUp = SystemClock.uptimeMillis();
			}
		}
		File wrm = new File(Fing.getExternalStorageWRMBase());
		say("실내 지도 파일 " + wrm + ": " + list(wrm, ""));
		say("로그인: " + Fing.IS_LOGIN + " " + new MyPreferenceData(app).getUserId());
		// screen is the last activity built; the cast expects it to be the main TabActivity.
		TabActivity main = (TabActivity) screen;
		// The selected tab holds an ActivityGroup, and that group's own current activity is the
		// page actually shown.
		ActivityGroup group = (ActivityGroup) main.getCurrentActivity();
		Activity tab = group.getCurrentActivity();
		say("첫 탭 " + main.getTabHost().getCurrentTab() + " " + group.getClass().getSimpleName() + " > " + tab.getClass().getSimpleName() + ": "
				+ texts(tab.getWindow().getDecorView()));
	}

	static void say(String s) {
		System.out.println(s);
	}

	/** 보이는 글자들 */
	static List<String> texts(View v) {
		// Depth first, in child order: a view that is not VISIBLE drops its whole subtree, and
		// empty TextViews (buttons included, since they are TextViews) add nothing.
		List<String> l = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE)
			return l;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/**
	 * Recurses with the path so far as prefix; a directory with a/b.wrm of 10 bytes gives
	 * "a/b.wrm(10) ". listFiles returns null for a missing path, which yields "".
	 */
	static String list(File dir, String prefix) {
		StringBuilder b = new StringBuilder();
		File[] fs = dir.listFiles();
		if (fs != null)
			for (File f : fs)
				b.append(f.isDirectory() ? list(f, prefix + f.getName() + "/") : prefix + f.getName() + "(" + f.length() + ") ");
		return b.toString();
	}
}
