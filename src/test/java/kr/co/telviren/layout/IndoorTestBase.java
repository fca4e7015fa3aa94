package kr.co.telviren.layout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 실내 지도와 길찾기 화면 테스트의 공통 부분: 실내 지도 파일, 로그인, WiFi 스캔, osmdroid 지도의 오버레이, 대화상자 */
public abstract class IndoorTestBase extends AppTestBase {
	/** 안내데스크 옆 (위치 id 2, (50,100)) 과 ATM 옆 (위치 id 15, (310,100)) 의 스캔 */
	static final int[] NEAR_DESK = { -69, -73, -84 }, NEAR_ATM = { 0, 0, 0, -87, -79, -64, -77, -85 };

	/** LoadActivity 가 내려받은 것처럼 실내 지도 파일을 사이트 폴더와 WRM 루트에 둔다. */
	static void installWrm() throws Exception {
		File[] src = new File("stubs/server/data/gangnam_sta").listFiles();
		for (String dir : new String[] { "gangnam_sta/", "" }) {
			File d = new File(Fing.getExternalStorageWRMBase() + dir);
			d.mkdirs();
			for (File f : src)
				Files.copy(f.toPath(), new File(d, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** 공간 탭의 지도 모드 버튼으로 실내 지도를 연다. */
	static IndoorMapActivity openIndoorMap() throws Exception {
		installWrm();
		startMain(0);
		child(PlaceActivityGroup.group, MapPlaceListActivity.class).findViewById(R.id.map_place_ib_mode).performClick();
		return Robolectric.buildActivity(IndoorMapActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
	}

	/** 0a:1b:2c:3d:4e:01.. 의 세기 (0 = 안 잡힘) 로 스캔 결과를 내고 알린다. */
	static void scan(int... levels) {
		List<ScanResult> l = new ArrayList<ScanResult>();
		for (int i = 0; i < levels.length; i++) {
			if (levels[i] == 0)
				continue;
			ScanResult r = new ScanResult();
			r.BSSID = "0a:1b:2c:3d:4e:0" + (i + 1);
			r.level = levels[i];
			l.add(r);
		}
		shadowOf(wifi()).setScanResults(l);
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	static MapView map(Activity a, int containerId) {
		return (MapView) ((ViewGroup) a.findViewById(containerId)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static ItemizedIconOverlay<OverlayItem> overlay(MapView mv, int index) {
		return (ItemizedIconOverlay<OverlayItem>) mv.getOverlays().get(index);
	}

	static List<String> titles(ItemizedIconOverlay<OverlayItem> o) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < o.size(); i++)
			l.add(o.getItem(i).getTitle());
		return l;
	}

	/** 도면 좌표 (x,y) 가 지도에 놓이는 곳 (강남역 설정: 기준점, 438.1x197.1, -26도, 104587.33) */
	static double[] geo(double x, double y) {
		double u = (x - 438.1 / 2) / 104587.33, v = -(y - 197.1 / 2) / 104587.33, a = Math.toRadians(-26);
		return new double[] { 37.497353 + u * Math.cos(a) - v * Math.sin(a), 127.028010 + u * Math.sin(a) + v * Math.cos(a) };
	}

	/** 지도를 p 로 끌어 옮기고, 화면처럼 한 번 그린 뒤 (그려야 표시 그림에 경계가 잡힌다) 그 점을 누른다. */
	static void tap(MapView mv, IGeoPoint p) {
		mv.getController().setCenter(p);
		mv.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		android.graphics.Point px = mv.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		// 핀 끝 바로 위, 표시 그림 안쪽을 누른다
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 3, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 3, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** 가장 최근 알림 대화상자의 버튼을 누른다. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
