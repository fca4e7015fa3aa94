/*
 * Tests the map tab's MapPlaceListActivity: place pins around the first fix, balloons and cluster
 * lists, category filtering, the favourite-position dialog, and traffic mode with bus stop pins
 * and subway times. Pins are read from pins(map); pin looks up an unclustered one by name, and
 * stopNames flattens the bus overlay, clusters included. The traffic test moves the default time
 * zone so the device clock reads 12:30. restoreTimeZone puts back the zone captured when the test
 * instance was created, so later tests see the real zone.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.Arrays;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;

import kr.co.telviren.R;
import kr.co.telviren.map.BusItemizedOverlay;
import kr.co.telviren.map.BusOverlayItem;
import kr.co.telviren.map.PlaceOverlayItem;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PlaceMapTest extends PlaceTestBase {

	/**
	 * Captured per test instance before any test changes the default, for restoreTimeZone.
	 */
	final TimeZone zone = TimeZone.getDefault();

	static PlaceOverlayItem pin(MapPlaceListActivity map, String name) {
		// Clustered pins are skipped, so a place hidden inside a cluster gives null here.
		for (int i = 0; i < pins(map).size(); i++) {
			PlaceOverlayItem it = (PlaceOverlayItem) pins(map).getItem(i);
			if (!it.isClustered() && it.getPlace().getPlaceName().equals(name))
				return it;
		}
		return null;
	}

	/** 첫 위치 주변의 공간이 핀으로 뜨고, 핀을 누르면 말풍선, 말풍선을 누르면 공간 정보, 그 홈 버튼은 공간 탭으로 간다. */
	@Test
	public void placesNearMeShowAsPinsWithBalloons() {
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		MapView mv = mapView(map, R.id.map_place_list_mv_map);
		assertNotNull(pin(map, "강남 맛집"));
		// A place far from the fix must not be pinned.
		assertNull(pin(map, "서울역 식당"));
		PlaceOverlayItem shop = pin(map, "강남역 서점");
		// Tapping the pin's point opens its balloon inside the map view.
		tap(mv, shop.getPoint());
		assertEquals("강남역 서점", ((TextView) balloon(mv).findViewById(R.id.balloon_item_title)).getText().toString());
		balloon(mv).performClick();

		PlaceInfoActivity info = open(PlaceInfoActivity.class, started());
		waitUntil(() -> "강남역 서점".equals(text(info, R.id.place_info_tv_name)));
		click(info, R.id.title_bar_ib_right);
		// The info screen's right button restarts the main screen on tab 0, the place tab.
		assertEquals(0, started().getIntExtra("tabIndex", -1));
	}

	/** 실제 MyLocationOverlay 는 첫 위치의 할 일을 자기 스레드에서 돌린다: 지도는 UI 스레드에서 그리로 가 주변 공간을 핀으로 띄운다. */
	@Test
	public void firstFixFromTheOverlayThreadShowsPlaces() throws Exception {
		MyPreferenceData mpd = new MyPreferenceData(app());
		// The zoom is saved in preferences before the main screen opens, so the map can read it at
		// start.
		mpd.setZoomLevel(17);
		mpd.commit();
		open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tabIndex", 0));
		MapPlaceListActivity map = child(PlaceActivityGroup.group, MapPlaceListActivity.class);
		MapView mv = mapView(map, R.id.map_place_list_mv_map);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.4979);
		here.setLongitude(127.0277);
		for (Overlay o : mv.getOverlays())
			if (o instanceof MyLocationOverlay) {
				// Runs the fix on a separate thread like the real overlay and waits for it; the
				// map then has to move and load pins on the UI thread.
				FutureTask<Void> fromOverlay = new FutureTask<Void>(() -> ((MyLocationOverlay) o).onLocationChanged(here), null);
				new Thread(fromOverlay).start();
				fromOverlay.get();
			}
		waitUntil(() -> pins(map).size() > 0);
		// The centre latitude is converted from millionths: 37497900 / 1e6 = 37.4979.
		assertEquals(37.4979, mv.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		assertNotNull(pin(map, "강남 맛집"));
	}

	/** 멀리서 보면 겹치는 핀은 한 묶음 핀이 되고, 누르면 묶인 공간 목록이 떠 줄마다 공간 정보로 간다. */
	@Test
	public void overlappingPinsShowAsAClusterList() {
		// At zoom 14 the nearby places overlap, so the first pin is a cluster.
		MapPlaceListActivity map = openMap(37.4979, 127.0277, 14);
		MapView mv = mapView(map, R.id.map_place_list_mv_map);
		PlaceOverlayItem cluster = (PlaceOverlayItem) pins(map).getItem(0);
		assertTrue(cluster.isClustered());
		tap(mv, cluster.getPoint());
		ListView rows = (ListView) mv.findViewById(R.id.cluster_list);
		// The cluster list has one row per place in the cluster, and row 1 opens that place's
		// info.
		assertEquals(cluster.getClusteredItemList().size(), rows.getCount());
		rows.performItemClick(null, 1, 1);
		assertEquals(cluster.getClusteredItemList().get(1).getPlace().getPlaceID(), started().getStringExtra("placeID"));
	}

	static GridView categories(MapPlaceListActivity map) {
		click(map, R.id.place_bottom_menu_ib_menu1);
		// The grid dialog is not up at once, so the wait checks that it exists and is showing.
		waitUntil(() -> dialog() != null && dialog().findViewById(R.id.dialog_place_category_gv_list) != null && dialog().isShowing());
		return dialog().findViewById(R.id.dialog_place_category_gv_list);
	}

	/** 분류를 고르면 그 분류의 공간만 핀으로 남고, 주변에 그 분류가 없으면 알린다. */
	@Test
	public void categoryFiltersPins() {
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		GridView gv = categories(map);
		assertEquals(12, gv.getAdapter().getCount());
		// 분류 요청의 진행 창은 그룹 안 화면이 아닌 메인 화면의 창에 뜬다
		Dialog progress = null;
		// Keeps the last ProgressDialog shown, the one raised by the category request.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = d;
		// Its base context is the group's parent activity, not the child map screen.
		assertSame(PlaceActivityGroup.group.getParent(), ((ContextWrapper) progress.getContext()).getBaseContext());
		// Position 10 with id 11; there is no bank nearby, so the map is left with no pins.
		gv.performItemClick(null, 10, 11); // 은행
		waitUntil(() -> str(R.string.no_nearby_place_info).equals(toast()));
		assertEquals(0, pins(map).size());
		categories(map).performItemClick(null, 3, 4); // 커피
		waitUntil(() -> pins(map).size() > 0);
		assertNotNull(pin(map, "강남역 지하 커피"));
		assertNull(pin(map, "강남역 서점"));
	}

	/** 즐겨찾는 위치: 로그인해야 보이고, 더하고(이름 필수), 길게 눌러 지운다. 목록은 서버에 있는 대로 다시 뜬다. */
	@Test
	public void favouritePositionsAreListedAddedAndDeleted() {
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		click(map, R.id.place_bottom_menu_ib_menu2);
		// Without a login, the button asks the user to log in instead of listing positions.
		assertEquals(str(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		loginAs("tester");
		click(map, R.id.place_bottom_menu_ib_menu2);
		waitUntil(() -> dialog().findViewById(R.id.dialog_my_place_tv_name_3) != null);
		// Slot 3 holds the seeded position, and slot 4 shows the add label while free.
		assertEquals("회사", name(3));
		assertEquals(str(R.string.add), name(4));

		dialog().findViewById(R.id.dialog_my_place_ib_4).performClick();
		Dialog add = dialog();
		add.findViewById(R.id.dialog_add_my_place_bt_submit).performClick();
		assertEquals(str(R.string.dialog_required_place_name), toast());
		((EditText) add.findViewById(R.id.dialog_add_my_place_et_name)).setText("집");
		add.findViewById(R.id.dialog_add_my_place_bt_submit).performClick();
		// The add dialog is replaced by a refreshed list, so the wait needs a different dialog
		// that shows slot 4.
		waitUntil(() -> dialog() != add && dialog().findViewById(R.id.dialog_my_place_tv_name_4) != null);
		assertEquals("집", name(4));

		dialog().findViewById(R.id.dialog_my_place_ib_3).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> dialog().findViewById(R.id.dialog_success_delete_ok) != null);
		clickDialog(R.id.dialog_success_delete_ok);
		waitUntil(() -> dialog().findViewById(R.id.dialog_my_place_tv_name_3) != null);
		// Deleting slot 3 moves 집 up, and slot 4 is free again.
		assertEquals("집", name(3));
		assertEquals(str(R.string.add), name(4));
	}

	/** 지도의 버스 정류소 이름 (강남역 표시 핀은 stId -1) */
	static Set<String> stopNames(BusItemizedOverlay<BusOverlayItem> stops) {
		Set<String> names = new TreeSet<String>();
		// Clusters contribute each of their items, so stops inside a cluster are named too; the
		// station marker with stId -1 is left out.
		for (int i = 0; i < stops.size(); i++)
			for (BusOverlayItem it : stops.getItem(i).isClustered() ? stops.getItem(i).getClusteredItemList() : Arrays.asList(stops.getItem(i)))
				if (!it.getBus().getStId().equals("-1"))
					names.add(it.getTitle());
		return names;
	}

	static String name(int slot) {
		// Any slot other than 3 or 4 reads slot 5.
		int id = slot == 3 ? R.id.dialog_my_place_tv_name_3 : slot == 4 ? R.id.dialog_my_place_tv_name_4 : R.id.dialog_my_place_tv_name_5;
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	@After
	public void restoreTimeZone() {
		// Puts back the zone saved in zone after trafficShowsBusStopsAndSubwayTimes replaced it.
		TimeZone.setDefault(zone);
	}

	/** 교통 정보: 강남역에서 멀면 옮기기를 권하고, 강남역 주변 버스 정류소 핀과 지하철 세 방향의 도착 시간이 뜬다. 끄면 공간 핀으로 돌아온다. */
	@Test
	public void trafficShowsBusStopsAndSubwayTimes() {
		// Offset that makes local time 12:30. At 03:00 UTC it is 9.5 h; at 20:00 UTC floorMod
		// gives 16.5 h, which the next line turns into -7.5 h to stay within ±12 h.
		long noon = Math.floorMod(12 * 3600000L + 30 * 60000L - System.currentTimeMillis(), 24 * 3600000L);
		TimeZone.setDefault(new SimpleTimeZone((int) (noon > 12 * 3600000L ? noon - 24 * 3600000L : noon), "12:30"));
		// This centre is far from Gangnam, so traffic mode first offers to move there.
		MapPlaceListActivity map = openMap(37.5547, 126.9707);
		MapView mv = mapView(map, R.id.map_place_list_mv_map);
		@SuppressWarnings("unchecked")
		BusItemizedOverlay<BusOverlayItem> stops = (BusItemizedOverlay<BusOverlayItem>) mv.getOverlays().get(1);
		click(map, R.id.place_bottom_menu_ib_menu4);
		assertEquals(str(R.string.dialog_move_gangnam), dialogText());
		clickDialog(R.id.dialog_btn_my_delete);
		// Accepting moves the centre to the Gangnam station latitude.
		assertEquals(37497916, mv.getMapCenter().getLatitudeE6());

		// In traffic mode, bus stop pins replace the place pins.
		waitUntil(() -> stops.size() > 0 && pins(map).size() == 0);
		assertEquals(new TreeSet<String>(Arrays.asList("강남역", "강남역.강남대로", "강남역12번출구", "강남역 남쪽")), stopNames(stops));
		// 시간표는 24시간제: 이 기기의 시각이 12시 반일 때도 몇 분 뒤의 열차를 센다 (배차 간격은 8분 이하)
		String wait = str(R.string.wait_time);
		for (int id : new int[] { R.id.iv_map_place_traffic_info1, R.id.iv_map_place_traffic_info2, R.id.iv_map_place_traffic_info3 }) {
			TextView tv = (TextView) map.findViewById(id);
			waitUntil(() -> tv.getText().toString().matches("\\d+" + wait));
			// Nine leaves one minute above the eight-minute headway.
			assertTrue(tv.getText().toString(), Integer.parseInt(tv.getText().toString().replace(wait, "")) <= 9);
		}

		click(map, R.id.place_bottom_menu_ib_menu4);
		waitUntil(() -> pins(map).size() > 0);
		// Turning traffic off empties the stop overlay and brings the place pins back.
		assertEquals(0, stops.size());
	}
}
