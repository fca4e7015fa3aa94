/*
 * Tests the place list reached from the map, and the place search screen. The list test seeds
 * twelve nearby places and checks paging and the recommend tab's radius bar. It then opens a place
 * and returns to the map within PlaceActivityGroup. The search test filters by category row, by
 * typed name and by area, where GeocoderStandIn supplies the address that moves the main map.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.maps.MapView;

import kr.co.telviren.R;
import kr.co.telviren.model.Place;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PlaceListTest extends PlaceTestBase {

	/** 지도의 목록 버튼: 가까운 순 목록을 쪽마다 받아 붙이고, 추천 탭은 반경 막대로 좁히고, 줄을 누르면 공간 정보로 간다. */
	@Test
	public void placeListPagesAndLeadsToInfo() {
		String token = StubServer.token("friend2");
		// Places are spaced 0.0001 degrees of latitude apart north of the map centre, so the
		// distance-sorted list starts with 가게0.
		for (int i = 0; i < 12; i++)
			post("place/1/addPlace", "{\"userID\":\"friend2\",\"accessToken\":\"" + token + "\",\"placeName\":\"가게" + i + "\",\"categoryID\":12,"
					+ "\"placeLati\":" + (37.4979 + i * 0.0001) + ",\"placeLongi\":127.0277}");
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		click(map, R.id.title_bar_ib_left);
		PlaceListActivity list = child(PlaceActivityGroup.group, PlaceListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.place_list_lv_list);
		// The adapter appears only once the first page arrives, so both conditions are checked; a
		// page holds ten rows.
		waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 10);
		assertEquals("가게0", ((Place) lv.getItemAtPosition(0)).getPlaceName());
		lv.setSelection(9);
		// Selecting row 9 reaches the end of the first page, which makes the list fetch and append
		// the next page.
		waitUntil(() -> lv.getCount() == 17);

		click(list, R.id.place_list_ib_tab_2);
		SeekBar bar = (SeekBar) list.findViewById(R.id.place_list_sb_radius);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 막대를 90 쯤에 놓으면 100 자리(반경 300m)로 맞춰진다
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 90 / 500f, y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitUntil(() -> lv.getCount() < 17);
		assertEquals(100, bar.getProgress());
		// Every remaining row must lie within the 300 m that the snapped progress stands for.
		for (int i = 0; i < lv.getCount(); i++)
			assertTrue(Integer.parseInt(((Place) lv.getItemAtPosition(i)).getDistance()) <= 300);

		lv.performItemClick(null, 0, 0);
		Intent info = started();
		assertEquals(PlaceInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(((Place) lv.getItemAtPosition(0)).getPlaceID(), info.getStringExtra("placeID"));

		// 왼쪽 버튼은 그룹 화면을 다시 지도로 바꾼다
		assertNotNull(list.getWindow().getDecorView().getParent());
		click(list, R.id.place_list_ib_left);
		// The list's window is detached from the group, and the map's window is attached in its
		// place.
		assertNull(list.getWindow().getDecorView().getParent());
		assertNotNull(child(PlaceActivityGroup.group, MapPlaceListActivity.class).getWindow().getDecorView().getParent());
	}

	/** 공간 찾기: 분류 줄이나 이름으로 서버에서 찾고, 지역 탭은 주소를 찾아 지도를 그곳으로 옮긴다. */
	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void placeSearchByCategoryNameAndArea() {
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		click(map, R.id.place_bottom_menu_ib_menu3);
		PlaceSearchActivity search = open(PlaceSearchActivity.class, started());
		ListView cats = (ListView) search.findViewById(R.id.lv_place_search);
		ListView found = (ListView) search.findViewById(R.id.lv_place_search2);
		// Twelve category rows; position 3 is coffee, which places store as category 4.
		assertEquals(12, cats.getCount());
		cats.performItemClick(null, 3, 3); // 커피
		waitUntil(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(2, found.getCount());
		for (int i = 0; i < found.getCount(); i++)
			assertEquals(4, ((Place) found.getItemAtPosition(i)).getCategoryID());

		EditText input = (EditText) search.findViewById(R.id.et_place_search_input);
		// Empty and blank input are both refused before any request.
		for (String bad : new String[] { "", "  " }) {
			input.setText(bad);
			click(search, R.id.et_place_search_list);
			assertEquals(str(R.string.dialog_required_content), dialogText());
		}
		input.setText("강남역 서점");
		click(search, R.id.et_place_search_list);
		waitUntil(() -> found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		Intent info = started();
		// The info screen is told that it was opened from the search screen.
		assertEquals("PlaceSearchActivity", info.getStringExtra("activityName"));

		click(search, R.id.ib_place_search2);
		GeocoderStandIn.ADDRESSES.add(address("서울특별시 송파구 잠실동", 37.513282, 127.100150));
		input.setText("잠실");
		click(search, R.id.et_place_search_list);
		ListView areas = (ListView) search.findViewById(R.id.lv_place_search3);
		assertEquals(1, areas.getCount());
		areas.performItemClick(null, 0, 0);
		// Choosing an area restarts the main screen, whose map must centre on that area's latitude
		// in millionths.
		open(MainActivity.class, started());
		MapPlaceListActivity moved = child(PlaceActivityGroup.group, MapPlaceListActivity.class);
		MapView mv = mapView(moved, R.id.map_place_list_mv_map);
		assertEquals(37513282, mv.getMapCenter().getLatitudeE6());
	}
}
