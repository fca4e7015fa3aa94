package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import kr.co.telviren.R;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** 실내 지도: WiFi 측위, 시설/매장/FING 표시, 두 곳 사이 경로, 나침반, 보정 화면 */
public class IndoorMapTest extends IndoorTestBase {

	static void assertAt(double[] expected, IGeoPoint p) {
		assertEquals(expected[0], p.getLatitude(), 1e-5);
		assertEquals(expected[1], p.getLongitude(), 1e-5);
	}

	static IndoorMapActivity locatedNearDesk() throws Exception {
		IndoorMapActivity indoor = openIndoorMap();
		scan(NEAR_DESK);
		waitUntil(() -> overlay(map(indoor, R.id.map_indoor_map), 3).size() == 1);
		return indoor;
	}

	/** 시설 대화상자에서 position 번째 분류를 누른다. */
	static void pickFacility(IndoorMapActivity indoor, int position) {
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu1).performClick();
		GridView grid = dialog().findViewById(R.id.dialog_indoor_category_gv_list);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** 검색 화면: 출발은 "내 위치", 도착은 장소 목록의 group/child */
	static void searchRoute(IndoorMapActivity indoor, int group, int child) {
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu5).performClick();
		IntentForResult req = shadowOf(indoor).getNextStartedActivityForResult();
		IndoorMapSearchActivity search = Robolectric.buildActivity(IndoorMapSearchActivity.class, req.intent).setup().get();
		search.findViewById(R.id.map_place_search_popup_departure).performClick();
		dialog().findViewById(R.id.my_position).performClick();
		search.findViewById(R.id.map_place_search_popup_arrival).performClick();
		dialog().findViewById(R.id.set_from_list).performClick();
		IntentForResult req2 = shadowOf(search).getNextStartedActivityForResult();
		IndoorMapSelectActivity select = Robolectric.buildActivity(IndoorMapSelectActivity.class, req2.intent).setup().get();
		ExpandableListView list = select.findViewById(R.id.list);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		shadowOf(search).receiveResult(req2.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		search.findViewById(R.id.title_bar_ib_right).performClick();
		shadowOf(indoor).receiveResult(req.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** 공간 탭에서 실내 지도를 열면 WiFi 스캔으로 잡은 내 위치가 파란 점으로 보이고, 버튼으로 그리로 간다. */
	@Test
	public void wifiScanShowsMyPositionOnTheIndoorMap() throws Exception {
		IndoorMapActivity indoor = locatedNearDesk();
		MapView mv = map(indoor, R.id.map_indoor_map);
		OverlayItem dot = overlay(mv, 3).getItem(0);
		assertEquals("내 위치", dot.getTitle());
		assertAt(geo(50, 100), dot.getPoint());

	}

	/** WiFi 가 꺼져 있으면 측위가 시작되지 않아, 내 위치로 갈 수도 대피 경로를 찾을 수도 없다. */
	@Test
	public void withoutWifiThereIsNoPosition() throws Exception {
		wifi().setWifiEnabled(false);
		IndoorMapActivity indoor = openIndoorMap();
		scan(NEAR_DESK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, overlay(map(indoor, R.id.map_indoor_map), 3).size());
		indoor.findViewById(R.id.my_location).performClick();
		assertEquals("실내 위치 정보가 없습니다.", ShadowToast.getTextOfLatestToast());

		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu4).performClick();
		dialog().findViewById(R.id.emergency_exit).performClick();
		assertEquals(indoor.getString(R.string.evacuation_fail_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** 측위 중에 WiFi 를 끄고 화면을 떠나도 측위 알람은 남지 않는다. */
	@Test
	public void leavingAfterWifiOffStopsLocalization() throws Exception {
		IndoorMapActivity indoor = openIndoorMap();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
		wifi().setWifiEnabled(false);
		indoor.onPause();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	/** 시설, 매장, FING 메뉴가 지도에 표시를 놓고, 표시를 누르면 그 공간/글이 열리거나 공간 등록을 권한다. */
	@Test
	public void facilitiesStoresAndPostsOpenTheirPages() throws Exception {
		loginAs("tester");
		IndoorMapActivity indoor = openIndoorMap();
		MapView mv = map(indoor, R.id.map_indoor_map);
		ItemizedIconOverlay<OverlayItem> pois = overlay(mv, 1), fings = overlay(mv, 2);

		pickFacility(indoor, 6); // ATM
		assertEquals(Arrays.asList("ATM"), titles(pois));
		assertAt(geo(320, 115), pois.getItem(0).getPoint());
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu1).performClick();
		dialog().findViewById(R.id.dialog_indoor_category_show_all_title).performClick();
		assertEquals(10, pois.size());

		// 공간과 연결되지 않은 ATM 을 누르면 공간 등록을 묻고, 예를 누르면 그 실내 코드로 등록 화면이 열린다
		pickFacility(indoor, 6);
		tap(mv, pois.getItem(0).getPoint());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent add = shadowOf(app()).getNextStartedActivity();
		assertEquals(PlaceAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("KRSEL02B001G0307", add.getStringExtra("wrmID"));

		// 매장 - 커피: 실내 코드가 연결된 공간이 열린다
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu3).performClick();
		dialog().findViewById(R.id.store_all).performClick();
		assertEquals(6, pois.size());
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu3).performClick();
		dialog().findViewById(R.id.store_coffee).performClick();
		assertEquals(Arrays.asList("커피 전문점"), titles(pois));
		tap(mv, pois.getItem(0).getPoint());
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(PlaceInfoActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getStringExtra("placeID").length() > 0);

		// 매장 - 철자검색: 이름을 쳐서 고른 곳 하나만 지도에 놓인다
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu3).performClick();
		dialog().findViewById(R.id.search).performClick();
		IntentForResult req = shadowOf(indoor).getNextStartedActivityForResult();
		IndoorMapSelectActivity select = Robolectric.buildActivity(IndoorMapSelectActivity.class, req.intent).setup().get();
		// 목록의 편의시설 묶음에는 아홉 분류의 곳이 다 있다 (화장실 둘, 수유실, 안내데스크, 물품보관함, 엘리베이터, 에스컬레이터, 계단, 취식 공간, ATM)
		assertEquals(10, ((ExpandableListView) select.findViewById(R.id.list)).getExpandableListAdapter().getChildrenCount(6));
		AutoCompleteTextView input = select.findViewById(R.id.input);
		input.setText("AT");
		waitUntil(() -> input.getAdapter().getCount() == 1);
		input.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		input.onCommitCompletion(new CompletionInfo(0, 0, "ATM"));
		shadowOf(indoor).receiveResult(req.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(Arrays.asList("ATM(320.0,115.0)"), titles(pois));

		// FING 전체: 실내 글만 지도에 놓이고 (공간 표시는 지워진다), 누르면 글이 열린다
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu2).performClick();
		dialog().findViewById(R.id.fing_all).performClick();
		waitUntil(() -> fings.size() > 0);
		assertEquals(1, fings.size());
		assertEquals(0, pois.size());
		tap(mv, fings.getItem(0).getPoint());
		Intent post = shadowOf(app()).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(fings.getItem(0).getSnippet(), post.getStringExtra("postID"));

		// FING 글쓰기: 실내 기준점을 위치로 하는 글쓰기 화면
		indoor.findViewById(R.id.indoor_bottom_menu_ib_menu2).performClick();
		dialog().findViewById(R.id.fing_write).performClick();
		Intent write = shadowOf(app()).getNextStartedActivity();
		assertEquals(PostAddActivity.class.getName(), write.getComponent().getClassName());
		assertTrue(write.getBooleanExtra("isMapIn", false));
		assertEquals(37.497353f, write.getFloatExtra("indoorMapBaseLatitude", 0), 1e-6);
	}

	/** 검색 메뉴로 내 위치에서 목록에서 고른 곳까지의 경로가 지도에 그려지고, 내 위치는 계속 보이며, 다음 검색도 된다. */
	@Test
	public void routeFromMyPositionToAChosenPlace() throws Exception {
		IndoorMapActivity indoor = locatedNearDesk();
		MapView mv = map(indoor, R.id.map_indoor_map);
		searchRoute(indoor, 4, 0); // 커피 - 커피 전문점
		assertEquals(6, mv.getOverlays().size());
		ItemizedIconOverlay<OverlayItem> pins = overlay(mv, 5);
		// 출발 POI, 통로에 내린 점, 통로의 길목들, 통로에 내린 점, 도착 POI
		assertEquals(Arrays.asList("안내데스크(55.0,85.0)", "안내데스크(55.0,100.0)", "의류 매장(90.0,100.0)", "물품보관함(150.0,100.0)",
				"휴대폰 매장(190.0,100.0)", "취식 공간(250.0,100.0)", "커피 전문점(275.0,100.0)", "커피 전문점(275.0,115.0)"), titles(pins));
		assertAt(geo(275, 115), pins.getItem(7).getPoint());
		assertEquals(8, ((PathOverlay) mv.getOverlays().get(4)).getNumberOfPoints());

		// 경로를 그린 뒤에도 (장소 목록이 지도 파일을 다시 읽었어도) 다음 측위가 내 위치를 ATM 쪽으로 옮긴다
		scan(NEAR_ATM);
		waitUntil(() -> overlay(mv, 3).size() == 1 && overlay(mv, 3).getItem(0).getPoint().getLongitude() < geo(100, 100)[1]);

		// 두 번째 검색 (장소 목록이 지도 파일을 다시 읽은 뒤) 도 경로를 찾고, 앞의 경로를 바꾼다
		searchRoute(indoor, 3, 0); // 음식 - 분식점
		assertEquals(6, mv.getOverlays().size());
		pins = overlay(mv, 5);
		assertEquals("분식점(220.0,85.0)", pins.getItem(pins.size() - 1).getTitle());
	}

	/** 경로 검색 화면은 출발지와 도착지가 다 있고 서로 달라야 결과를 돌려준다. */
	@Test
	public void routeSearchNeedsTwoDifferentPoints() throws Exception {
		IndoorMapSearchActivity search = Robolectric.buildActivity(IndoorMapSearchActivity.class).setup().get();
		search.findViewById(R.id.title_bar_ib_right).performClick();
		assertEquals(search.getString(R.string.message_no_departure_point), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		search.findViewById(R.id.map_place_search_popup_departure).performClick();
		dialog().findViewById(R.id.my_position).performClick();
		search.findViewById(R.id.title_bar_ib_right).performClick();
		assertEquals(search.getString(R.string.message_no_arrival_point), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		search.findViewById(R.id.map_place_search_popup_arrival).performClick();
		dialog().findViewById(R.id.my_position).performClick();
		search.findViewById(R.id.title_bar_ib_right).performClick();
		assertEquals(search.getString(R.string.message_search_identical_input), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(search.isFinishing());
	}

	/** 나침반 버튼을 켜면 방위 센서를 따라 지도가 돌고, 끄면 북쪽이 위로 돌아온다. */
	@Test
	public void compassTurnsTheMapWithTheHeading() throws Exception {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		IndoorMapActivity indoor = openIndoorMap();
		MapView mv = map(indoor, R.id.map_indoor_map);
		indoor.findViewById(R.id.compass_button).performClick();
		assertEquals(indoor.getString(R.string.indoor_toast_enable_compass), ShadowToast.getTextOfLatestToast());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 30, 0, 0 }).build(), orientation);
		assertEquals(-24, mv.getMapOrientation(), 1e-3); // 새 값 0.8, 이전 (0) 0.2
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 30, 0, 0 }).build(), orientation);
		assertEquals(-28.8, mv.getMapOrientation(), 1e-3);

		indoor.findViewById(R.id.compass_button).performClick();
		assertEquals(indoor.getString(R.string.indoor_toast_disable_compass), ShadowToast.getTextOfLatestToast());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 60, 0, 0 }).build(), orientation);
		assertEquals(0, mv.getMapOrientation(), 0);
	}

	/** 보정 화면 (인텐트로 연다): 메뉴에서 기준점, 회전, 축척을 넣으면 시설 표시가 그 변환으로 놓이고, 숫자가 아닌 값은 그 뒤 항목을 바꾸지 않는다. */
	@Test
	public void calibrationScreenPlacesFacilitiesWithTheEnteredTransform() throws Exception {
		installWrm();
		IndoorMapCalibrationActivity calib = Robolectric.buildActivity(IndoorMapCalibrationActivity.class).setup().get();
		MapView mv = map(calib, R.id.map_indoor_map);
		calibrate(calib, "37.5", "127.03", "0", "100000");
		calib.findViewById(R.id.indoor_bottom_menu_ib_menu1).performClick();
		GridView grid = dialog().findViewById(R.id.dialog_indoor_category_gv_list);
		assertEquals(6, grid.getAdapter().getCount()); // ATM 은 없다
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 화장실
		ItemizedIconOverlay<OverlayItem> pois = overlay(mv, 0);
		assertEquals(Arrays.asList("화장실 1(120.0,115.0)", "화장실 2(385.0,115.0)"), titles(pois));
		assertAt(new double[] { 37.5 + (120 - 219.05) / 1e5, 127.03 - (115 - 98.55) / 1e5 }, pois.getItem(0).getPoint());

		calibrate(calib, "37.6", "동쪽", "90", "1");
		assertEquals("37.6", text(calib, R.id.indoorBaseLatitude));
		assertEquals("127.03", text(calib, R.id.indoorBaseLongitude));
		assertEquals("0.0", text(calib, R.id.indoorRotationAngle));
		assertEquals("100000.0", text(calib, R.id.indoorScaleFactor));
	}

	private static void calibrate(IndoorMapCalibrationActivity calib, String... values) {
		shadowOf(calib).clickMenuItem(0);
		int[] ids = { R.id.indoorBaseLatitude, R.id.indoorBaseLongitude, R.id.indoorRotationAngle, R.id.indoorScaleFactor };
		for (int i = 0; i < ids.length; i++)
			((EditText) dialog().findViewById(ids[i])).setText(values[i]);
		dialog().findViewById(R.id.save).performClick();
	}

	/** 보정 대화상자를 다시 열어 지금 값을 읽는다. */
	private static String text(IndoorMapCalibrationActivity calib, int id) {
		if (!dialog().isShowing())
			shadowOf(calib).clickMenuItem(0);
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}
}
