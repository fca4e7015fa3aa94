/*
 * Tests the bus stop and bus route screens. The first test opens the place map near Gangnam,
 * switches to the bus menu and waits for the stop overlay to fill. It then opens stops by tapping
 * a pin and its balloon, and checks route rows, the ticking countdown, refetching after zero and
 * the route detail screen. The second test opens the route screen directly for a stop the route
 * does not pass.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import kr.co.telviren.R;
import kr.co.telviren.map.BusItemizedOverlay;
import kr.co.telviren.map.BusOverlayItem;
import kr.co.telviren.model.Bus;

import org.junit.Test;

public class BusTest extends PlaceTestBase {

	/** 교통 정보 지도에서 정류소 핀과 말풍선을 눌러 정류소 정보를 연다. */
	@SuppressWarnings("unchecked")
	static PlaceBusStopInfoActivity openStop(MapPlaceListActivity map, String name) {
		// Overlay 1 of the map is cast to the bus stop overlay; the test waits for it to be filled
		// before calling this.
		MapView mv = mapView(map, R.id.map_place_list_mv_map);
		BusItemizedOverlay<BusOverlayItem> stops = (BusItemizedOverlay<BusOverlayItem>) mv.getOverlays().get(1);
		// Only unclustered pins whose title equals name are tapped; a stop hidden in a cluster
		// cannot be opened this way.
		for (int i = 0; i < stops.size(); i++)
			if (!stops.getItem(i).isClustered() && name.equals(stops.getItem(i).getTitle()))
				tap(mv, stops.getItem(i).getPoint());
		// Clicking the balloon starts the stop screen, which open builds from the intent returned
		// by started().
		balloon(mv).performClick();
		return open(PlaceBusStopInfoActivity.class, started());
	}

	static String row(ListView lv, int i, int id) {
		// Reads a child view by index, so i must be a row that is laid out, not just an adapter
		// position.
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** 정류소 정보: 지나는 노선을 유형별로 묶어 도착까지 남은 시간을 세고, 노선을 누르면 노선의 정류소와 도착 시간이 뜬다. 노선이 없는 정류소는 빈 안내. */
	@Test
	public void busStopRoutesAndRouteArrivals() {
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		click(map, R.id.place_bottom_menu_ib_menu4);
		// Both checks are needed: overlay 1 must first become a bus stop overlay and then hold at
		// least one pin.
		waitUntil(() -> mapView(map, R.id.map_place_list_mv_map).getOverlays().get(1) instanceof BusItemizedOverlay
				&& ((BusItemizedOverlay<?>) mapView(map, R.id.map_place_list_mv_map).getOverlays().get(1)).size() > 0);

		PlaceBusStopInfoActivity none = openStop(map, "강남역 남쪽");
		waitUntil(() -> none.findViewById(R.id.tv_place_bus_stop_empty).getVisibility() == View.VISIBLE);

		PlaceBusStopInfoActivity stop = openStop(map, "강남역12번출구");
		assertEquals("강남역12번출구", text(stop, R.id.title_bar_tv_name));
		ListView lv = (ListView) stop.findViewById(R.id.lv_place_bus_stop_info1);
		// Three rows, with the first arrival text starting "약 ", means the arrival replies have
		// been drawn.
		waitUntil(() -> lv.getChildCount() == 3 && row(lv, 0, R.id.tv_bus_arrival_time).startsWith("약 "));
		// Expected rows in order, each as route number, type label and first and last stop.
		String[][] rows = { { "6009", str(R.string.bus_type1), "(양재역 ~ 강남역12번출구)" }, { "470", str(R.string.bus_type3), "(신논현역 ~ 강남역.강남대로)" },
				{ "3412", str(R.string.bus_type4), "(역삼역 ~ 강남역)" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], row(lv, i, R.id.tv_bus_route_num));
			assertEquals(rows[i][1], row(lv, i, R.id.tv_bus_route_bus_type));
			assertEquals(rows[i][2], row(lv, i, R.id.tv_bus_route_st_begin_end));
		}
		String first = row(lv, 0, R.id.tv_bus_arrival_time);
		// A changed first row proves the countdown keeps ticking.
		waitUntil(() -> !row(lv, 0, R.id.tv_bus_arrival_time).equals(first));
		// 0 을 지난 뒤에 그려진 줄도 도착 시간을 다시 받는다
		Bus bus = (Bus) lv.getAdapter().getItem(0);
		// Pushing the counter below zero on the row's Bus must make it fetch the arrival again,
		// which sets a positive count.
		bus.setSeconds(-5);
		waitUntil(() -> bus.getSeconds() > 0);
		// 도착 정보가 없는 답(itemList 없음)은 0초로 보인다
		bus.setStaOrd("9");
		bus.setSeconds(-5);
		waitUntil(() -> row(lv, 0, R.id.tv_bus_arrival_time).equals("약 0분, 0초"));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PlaceBusRouteInfoActivity route = open(PlaceBusRouteInfoActivity.class, started());
		assertEquals("6009", text(route, R.id.tv_bus_route_bus_num));
		assertEquals(str(R.string.bus_type1), text(route, R.id.tv_bus_route_bus_type));
		assertEquals("04:30~22:30", text(route, R.id.tv_bus_route_schedule));
		waitUntil(() -> text(route, R.id.tv_bus_route_all_station_name).length() > 0);
		assertEquals("[양재역- 강남역12번출구]", text(route, R.id.tv_bus_route_all_station_name));
		assertEquals("20" + str(R.string.bus_arrival_time_txt6), text(route, R.id.tv_bus_route_term));
		// Pattern: txt4, a space, minutes, txt6, a space, seconds, txt5. txt7 is also accepted,
		// since the route may have stopped running.
		String countdown = str(R.string.bus_arrival_time_txt4) + " \\d+" + str(R.string.bus_arrival_time_txt6) + " \\d+" + str(R.string.bus_arrival_time_txt5);
		waitUntil(() -> text(route, R.id.tv_bus_arrival_time1).matches(countdown) || text(route, R.id.tv_bus_arrival_time1).equals(str(R.string.bus_arrival_time_txt7)));
	}

	/** 노선이 지나지 않는 정류소로 노선 정보를 열면 도착 시간 대신 운행 종료가 뜬다. */
	@Test
	public void routeOpenedForStopOffTheRoute() {
		// The route and stop ids are passed as extras, without going through the map.
		PlaceBusRouteInfoActivity route = open(PlaceBusRouteInfoActivity.class,
				new Intent(app(), PlaceBusRouteInfoActivity.class).putExtra("routeId", "100100700").putExtra("stId", "121000013"));
		waitUntil(() -> text(route, R.id.tv_bus_arrival_time1).equals(str(R.string.bus_arrival_time_txt7)));
	}
}
