package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** 긴급 메뉴: 대피 경로 (카메라 화면의 목록, 지도), 대피 가이드, SOS 친구, 비상 전화 */
public class EvacuationTest extends IndoorTestBase {

	/** 긴급 메뉴에서 버튼 하나를 누른다. */
	static void emergency(IndoorMapActivity indoor, int button) {
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu4).performClick();
		dialog().findViewById(button).performClick();
	}

	/** v 에 건 애니메이션이 끝났을 때 v 가 가로로 옮겨져 있는 정도 (v 너비의 몇 배) */
	static float slidTo(View v) {
		Animation a = v.getAnimation();
		a.initialize(100, 10, 100, 10);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(a.getDuration(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X] / 100;
	}

	/** v 가 그려진 자리 (v 와 조상에 걸린 애니메이션이 옮겨 놓은 곳) 의 가운데를 손가락으로 누른다. */
	static void tapWhereDrawn(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		for (Object p = v; p instanceof View; p = ((View) p).getParent())
			if (((View) p).getAnimation() != null)
				x += slidTo((View) p) * ((View) p).getWidth();
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 내 위치에서 대피구간을 누르면 카메라 화면 위에 출구까지의 경로가 나오고, 지도 버튼은 같은 경로를 지도에 그린다. */
	@Test
	public void evacuationLeadsFromMyPositionToAnExit() throws Exception {
		IndoorMapActivity indoor = IndoorMapTest.locatedNearDesk();
		emergency(indoor, R.id.emergency_exit);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals("KRSEL01B001A0301", i.getStringExtra("startPOI")); // 내 위치에서 가장 가까운 안내데스크
		assertEquals("KRSEL02B001H0288", i.getStringExtra("endPOI")); // 가장 먼 출구
		EvacuationActivity evac = Robolectric.buildActivity(EvacuationActivity.class, i).setup().get();

		ListView lv = evac.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int n = 0; n < lv.getAdapter().getCount(); n++)
			rows.add(((TextView) lv.getAdapter().getView(n, null, lv).findViewById(R.id.text)).getText().toString());
		// 줄마다 그 지점에서 가장 가까운 곳의 이름 (최단 경로: 안내데스크에서 통로를 따라 동쪽 끝의 11번 출구)
		assertEquals(Arrays.asList("안내데스크", "안내데스크", "의류 매장", "물품보관함", "휴대폰 매장", "취식 공간", "ATM", "에스컬레이터", "계단",
				"11번 출구", "11번 출구"), rows);

		// 카메라 미리보기: 화면이 생기면 카메라를 열어 보여 주고, 없어지면 놓아준다
		EvacuationActivity.Preview preview = (EvacuationActivity.Preview) ((ViewGroup) evac.findViewById(R.id.preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		preview.surfaceCreated(holder);
		preview.surfaceChanged(holder, 0, 320, 240);
		Camera camera = preview.mCamera;
		assertTrue(shadowOf(camera).isPreviewing());
		preview.surfaceDestroyed(holder);
		assertTrue(shadowOf(camera).isReleased());

		// 경로 버튼: 목록을 왼쪽으로 밀어 넣고, 그려진 버튼을 다시 누르면 제자리로 꺼낸다
		View path = evac.findViewById(R.id.path_view);
		tapWhereDrawn(evac.findViewById(R.id.path_view_toggle));
		assertEquals(-0.8f, slidTo(path), 1e-3);
		tapWhereDrawn(evac.findViewById(R.id.path_view_toggle));
		assertEquals(0f, slidTo(path), 1e-3);

		// 지도 버튼: 이 화면을 닫고, 같은 경로를 강남역 지도 위에 그린다
		evac.findViewById(R.id.map_button).performClick();
		assertTrue(evac.isFinishing());
		EvacuationMapActivity map = Robolectric.buildActivity(EvacuationMapActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		MapView mv = map(map, R.id.evacuation_map);
		assertEquals(37.4973, mv.getMapCenter().getLatitude(), 0.003);
		assertEquals(127.0280, mv.getMapCenter().getLongitude(), 0.003);
		List<String> pins = titles(overlay(mv, 1));
		assertEquals(rows.size(), pins.size());
		assertEquals("안내데스크(55.0,85.0)", pins.get(0));
		assertEquals("11번 출구(410.0,170.0)", pins.get(pins.size() - 1));
		assertEquals(pins.size(), ((PathOverlay) mv.getOverlays().get(0)).getNumberOfPoints());
	}

	/** 출구까지 길이 없으면 (모르는 출구 코드) 대피 화면은 그렇다고 알리고 닫힌다. */
	@Test
	public void evacuationWithoutARouteSaysSoAndCloses() throws Exception {
		installWrm();
		Intent i = new Intent(app(), EvacuationActivity.class).putExtra("indoorName", "gangnam_sta").putExtra("startPOI", "KRSEL01B001A0301")
				.putExtra("endPOI", "KRSEL09B001Z9999");
		EvacuationActivity evac = Robolectric.buildActivity(EvacuationActivity.class, i).setup().get();
		assertEquals(evac.getString(R.string.evacutaion_dialog_noroute_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(evac.isFinishing());
	}

	/** 대피 가이드와 비상 전화, 그리고 SOS: 위치 동의, 긴급 연락 친구 등록, 보내기, 해제. 로그인하지 않았으면 로그인을 권한다. */
	@Test
	public void emergencyMenuGuideHotCallsAndSosFriend() throws Exception {
		IndoorMapActivity indoor = IndoorMapTest.locatedNearDesk();
		emergency(indoor, R.id.emergency_guide);
		EvacuationGuideActivity guide = Robolectric.buildActivity(EvacuationGuideActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		assertEquals(guide.getString(R.string.title_evacuation), ((TextView) guide.findViewById(R.id.title_bar_tv_name)).getText().toString());
		for (int button : new int[] { R.id.emergency_hotcall, R.id.emergency_sos }) {
			emergency(indoor, button);
			assertEquals(indoor.getString(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}

		loginAs("tester");
		emergency(indoor, R.id.emergency_hotcall);
		assertEquals(HotCallListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// 처음에는 위치 정보 동의를 묻고, 등록된 친구가 없으니 친구 목록에서 고르게 한다
		emergency(indoor, R.id.emergency_sos);
		assertEquals(indoor.getString(R.string.sos_location_agreement_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> indoor.getString(R.string.sos_confirm_register_dialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		press(AlertDialog.BUTTON_POSITIVE);
		ShadowAlertDialog friends = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("friend1", friends.getItems()[0].toString());
		friends.clickOnItem(0);
		waitUntil(() -> "등록되었습니다".equals(ShadowToast.getTextOfLatestToast()));

		// 다음에는 동의를 묻지 않고 등록된 친구에게 보내기를 묻는다
		emergency(indoor, R.id.emergency_sos);
		waitUntil(() -> ("'friend1'" + indoor.getString(R.string.sos_confirm_message)).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "내 위치 정보를 전송하였습니다".equals(ShadowToast.getTextOfLatestToast()));
		// 친구는 어느 실내 지도의 어디 근처인지 쪽지로 받는다
		assertEquals("tester", StubServer.lastMessage("friend1")[1]);
		assertEquals("[SOS] 강남역 안내데스크 근처에서 도움을 요청합니다", StubServer.lastMessage("friend1")[2]);

		// 해제: 한 번 더 확인하고 서버에서 지운다. 그 뒤에는 다시 등록을 권한다
		emergency(indoor, R.id.emergency_sos);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		press(AlertDialog.BUTTON_NEUTRAL);
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "등록 해제 되었습니다".equals(ShadowToast.getTextOfLatestToast()));
		emergency(indoor, R.id.emergency_sos);
		waitUntil(() -> indoor.getString(R.string.sos_confirm_register_dialog).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
