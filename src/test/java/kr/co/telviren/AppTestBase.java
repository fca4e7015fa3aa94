package kr.co.telviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.androidquery.callback.AbstractAjaxCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import kr.co.telviren.api.APIConfiguration;
import kr.co.telviren.layout.MainActivity;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * 앱 테스트의 공통 부분: 대역 서버를 띄우고, 서버 응답을 기다리고, 로그인 상태를 만든다.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetState() {
		StubServer.reset();
		Fing.IS_LOGIN = false;
	}

	protected static Fing app() {
		return (Fing) RuntimeEnvironment.getApplication();
	}

	/** 메인 루퍼를 돌리며 cond가 참이 될 때까지 기다린다 (최대 15초). */
	protected static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(20);
		}
	}

	/**
	 * AQuery 의 요청이 모두 끝나고 그 답이 화면에 닿을 때까지 기다린다. 아직 스레드를 얻지 못한 요청도 센다
	 * (AjaxCallback.getActiveCount 는 그런 요청을 세지 않아, 막 보낸 요청을 두고 0 을 돌려줄 수 있다).
	 */
	protected static void ajaxDone() {
		waitUntil(() -> {
			try {
				Field f = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
				f.setAccessible(true);
				ThreadPoolExecutor e = (ThreadPoolExecutor) f.get(null);
				return e == null || e.getTaskCount() == e.getCompletedTaskCount();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** LoginActivity가 로그인에 성공했을 때처럼 로그인 정보를 저장한다. */
	protected static void loginAs(String userID) {
		MyPreferenceData mpd = new MyPreferenceData(app());
		mpd.setUserId(userID);
		mpd.setUserPw("test1234");
		mpd.setAccessToken(StubServer.token(userID));
		mpd.setChkFirstRun(false);
		mpd.commit();
		Fing.IS_LOGIN = true;
	}

	/** tabIndex 탭이 보이는 메인 화면을 띄운다. */
	protected static MainActivity startMain(int tabIndex) {
		Intent intent = new Intent(app(), MainActivity.class).putExtra("tabIndex", tabIndex);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** 카메라 앱처럼 EXTRA_OUTPUT 파일에 사진을 쓰고, 자르기 화면처럼 같은 파일을 돌려준다. a는 결과를 받는 화면. */
	protected static void takePhoto(Activity a) throws IOException {
		ShadowActivity sa = shadowOf(a);
		IntentForResult camera = sa.getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** 대역 서버의 타깃에 JSON 을 보내고 응답 본문을 돌려준다 (테스트 준비와 서버 상태 확인용). */
	protected static String post(String target, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(APIConfiguration.DEFAULT_HOST + ":" + APIConfiguration.DEFAULT_PORT + "/wifl/" + target)
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes("UTF-8"));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 그룹 안에서 실행 중인 cls 화면 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T child(ActivityGroup group, Class<T> cls) {
		return (T) group.getLocalActivityManager().getActivity(cls.getSimpleName());
	}
}
