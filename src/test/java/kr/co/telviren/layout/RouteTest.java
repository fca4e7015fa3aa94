/*
 * Drives the outdoor route screens from start to finish under Robolectric. Each test fills
 * departure and arrival by address search, place search, the current GPS fix or a point tapped on
 * the map, then checks the extras handed to MapRouteInfoActivity, its map overlays, saving
 * favourites, sharing and the recent-route history. Every Geocoder call goes to GeocoderStandIn,
 * whose shared ADDRESSES list a test must fill before the step that triggers a lookup. Replies
 * from the server arrive asynchronously, so each test waits on them with waitUntil before
 * asserting. Activities started by the app are only recorded as intents, so the tests build each
 * one themselves.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.RouteOverlay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 바깥 길찾기: 출발/도착 검색 (주소, 장소 검색), 내 위치, 지도에서 고르기, 경로 보기와 찜, 공유, 최근 경로 */
@Config(shadows = RouteTest.GeocoderStandIn.class)
public class RouteTest extends IndoorTestBase {

	/** 기기의 Geocoder 대역: 좌표로도 이름으로도 ADDRESSES 를 돌려준다 (Robolectric 의 ShadowGeocoder 는 동기식 이름 찾기에 답하지 못한다). */
	@Implements(Geocoder.class)
	public static class GeocoderStandIn {
		/**
		 * Both lookups read this static list, and it stays the same across every activity built in
		 * one test. Tests change it in place, by add, set or addAll, to control what the next
		 * lookup returns.
		 */
		static final List<Address> ADDRESSES = new ArrayList<Address>();

		/**
		 * Ignores the coordinates and returns at most max entries from the head of ADDRESSES. With
		 * two entries and max 1 it returns only the first, and with an empty list it returns an
		 * empty list.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Copying the subList view into a new list keeps a caller from changing ADDRESSES
			// through the view it was given.
			return new ArrayList<Address>(ADDRESSES.subList(0, Math.min(max, ADDRESSES.size())));
		}

		/**
		 * The query text is ignored, so every name search returns the same list. A "nothing found"
		 * result therefore comes only from leaving ADDRESSES empty.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return getFromLocation(0, 0, max);
		}
	}

	@Before
	public void noAddresses() {
		// Clearing the static list before each test keeps addresses added by one test from
		// answering lookups in the next.
		GeocoderStandIn.ADDRESSES.clear();
	}

	static Address address(String line, double lat, double lon) {
		Address a = new Address(Locale.KOREA);
		a.setAddressLine(0, line);
		a.setFeatureName(line);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	/**
	 * Sends a full Enter press, key down then key up, after the text is set, so the field's key
	 * handling starts a search for that text whichever action it reacts to.
	 */
	static void enter(EditText et, String text) {
		et.setText(text);
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * The same ListView holds the recent-route history and the search results, and the tests read
	 * both through this helper.
	 */
	static ListView list(MapRouteSearchActivity search) {
		return search.findViewById(R.id.map_place_lv_recent_route);
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 검색 결과나 기록의 n 번째 줄을 누른다. */
	static void pick(MapRouteSearchActivity search, int n) {
		ListView lv = list(search);
		// The row view is built straight from the adapter, and n is passed as both position and
		// id. This runs the item-click listener without the list ever being laid out.
		lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, n);
	}

	/** 공간 탭의 길찾기 메뉴로 검색 화면을 연다. */
	static MapRouteSearchActivity openRouteSearch() {
		// Tab 0 is the place tab. Its menu5 button only records an intent, which the next line
		// turns into a live, fully set-up activity.
		startMain(0);
		child(PlaceActivityGroup.group, MapPlaceListActivity.class).findViewById(R.id.place_bottom_menu_ib_menu5).performClick();
		return Robolectric.buildActivity(MapRouteSearchActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
	}


	/** 출발은 주소로, 도착은 장소 검색으로 찾아 경로를 보고, 찜하면 서버에 남고, 공유는 (페이스북 로그인이 없으니) 실패를 알린다. */
	@Test
	public void routeByAddressAndPlaceIsShownKeptAsFavouriteAndShared() throws Exception {
		// Saving a favourite needs a logged-in user, so this test logs in before opening the
		// search.
		loginAs("tester");
		MapRouteSearchActivity search = openRouteSearch();
		// The search screen was just opened and there is no route history yet, so the empty view
		// is showing.
		assertEquals(View.VISIBLE, search.findViewById(R.id.map_recent_route_no_result).getVisibility());
		// Both addresses must be in place before Enter is pressed, because the search reads
		// ADDRESSES at that moment and so lists two rows.
		GeocoderStandIn.ADDRESSES.addAll(Arrays.asList(address("대한민국 서울특별시 강남구 강남대로 396", 37.497942, 127.027621),
				address("서울특별시 강남구 역삼동", 37.5, 127.03)));
		EditText dep = search.findViewById(R.id.map_place_search_departure_input), arr = search.findViewById(R.id.map_place_search_arrival_input);
		enter(dep, "강남역");
		assertEquals(2, list(search).getAdapter().getCount());
		assertEquals("서울특별시 강남구 역삼동", text(list(search).getAdapter().getView(1, null, list(search)), R.id.map_route_search_address));
		pick(search, 0);
		// The address given was "대한민국 서울특별시 강남구 강남대로 396", but the field shows it without the
		// leading country name.
		assertEquals("서울특별시 강남구 강남대로 396", dep.getText().toString());

		// 도착: 장소 검색 (Google Places 대역) 으로 바꿔 찾는다
		search.findViewById(R.id.map_place_search_for_arrive).performClick();
		// After the arrival mode is switched to place search, the query goes to the server. Its
		// results arrive later, hence the wait for a non-empty list.
		enter(arr, "역삼");
		waitUntil(() -> list(search).getAdapter().getCount() > 0);
		assertEquals("역삼역", text(list(search).getAdapter().getView(0, null, list(search)), R.id.map_route_search_title));
		pick(search, 0);
		// The place's title and the address filled in here come from the server's place search
		// response, which this test does not set.
		assertEquals("서울특별시 강남구 테헤란로 156", arr.getText().toString());

		// The title bar's right button checks both points and starts the route screen. The
		// coordinates travel as integer microdegrees, so 37.497942 becomes 37497942.
		search.findViewById(R.id.title_bar_ib_right).performClick();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(37497942, i.getIntExtra("dep_lati", 0));
		assertEquals(127036456, i.getIntExtra("arr_longi", 0));
		// The info screen is built from the recorded intent, so it receives exactly the extras the
		// search screen put in.
		MapRouteInfoActivity info = Robolectric.buildActivity(MapRouteInfoActivity.class, i).setup().get();
		// 출발, 도착 핀과 경로 서비스가 준 선 (출발 -> 꺾는 점 -> 도착) 의 두 구간
		List<Overlay> overlays = ((MapView) info.findViewById(R.id.map_place_route_display)).getOverlays();
		// Two pins plus the two segments of the returned line make four overlays. The segments are
		// drawn only after the server replies, hence the wait.
		waitUntil(() -> overlays.size() == 4);
		assertTrue(overlays.get(2) instanceof RouteOverlay && overlays.get(3) instanceof RouteOverlay);

		info.findViewById(R.id.map_route_ib_add_favorite_2).performClick();
		// The success dialog appears only after the server answers, so the test waits for a dialog
		// whose title matches, not just for any dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& info.getString(R.string.title_set_my_favorite_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The server is asked directly, with this user's token, so the check covers what was
		// stored and not what the screen shows.
		String saved = post("user/1/listFavoriteLocation", "{\"userID\":\"tester\",\"accessToken\":\"" + StubServer.token("tester") + "\",\"pageNum\":0}");
		// The stored latitude is the microdegree integer 37497942, which the response writes as
		// the double 3.7497942E7.
		assertTrue(saved, saved.contains("\"startName\":\"서울특별시 강남구 강남대로 396\",\"startLati\":3.7497942E7"));
		assertTrue(saved, saved.contains("\"endName\":\"서울특별시 강남구 테헤란로 156\""));

		info.findViewById(R.id.map_route_ib_share_2).performClick();
		// Choosing the share target in the send dialog starts the attempt. Because no login for
		// that target exists, the dialog that follows shows the failure text.
		dialog().findViewById(R.id.btn_dialog_send_type_facebook).performClick();
		waitUntil(() -> dialog().findViewById(R.id.dialog_txt_my_default) != null);
		assertEquals(info.getString(R.string.dialog_send_to_facebook_failed), text(dialog().getWindow().getDecorView(), R.id.dialog_txt_my_default));
	}

	/** 출발은 내 위치 (GPS), 도착은 지도에서 누른 곳으로 정하면 경로가 최근 기록에 남고, 기록을 눌러 다시 쓰거나 길게 눌러 지울 수 있다. */
	@Test
	public void myPositionAndMapPickAreKeptInTheRouteHistory() throws Exception {
		// This address is added before anything opens, so the reverse lookup of the simulated GPS
		// fix returns it.
		GeocoderStandIn.ADDRESSES.add(address("대한민국 서울특별시 강남구 역삼동 825", 37.4979, 127.0276));
		MapRouteSearchActivity search = openRouteSearch();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.4979);
		here.setLongitude(127.0276);
		// Simulating the fix and then idling the main looper delivers the location callbacks
		// before "my position" is chosen.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		search.findViewById(R.id.map_place_search_popup_departure).performClick();
		dialog().findViewById(R.id.dialog_route_my_position).performClick();
		EditText dep = search.findViewById(R.id.map_place_search_departure_input), arr = search.findViewById(R.id.map_place_search_arrival_input);
		// Here too the field shows the address without its leading country name.
		assertEquals("서울특별시 강남구 역삼동 825", dep.getText().toString());

		// 도착: 지도 화면에서 한 점을 눌러 핀을 꽂고, 확인하면 그 주소와 좌표가 돌아온다
		search.findViewById(R.id.map_place_search_popup_arrival).performClick();
		dialog().findViewById(R.id.dialog_route_set_from_map).performClick();
		// "Set from map" starts MapRouteSelectActivity for a result. The recorded request is kept
		// so its result can be handed back later.
		IntentForResult req = shadowOf(search).getNextStartedActivityForResult();
		MapRouteSelectActivity select = Robolectric.buildActivity(MapRouteSelectActivity.class, req.intent).setup().get();
		MapView mv = select.findViewById(R.id.map_place_route_select);
		// 위치가 오면 지도가 그리로 간다
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh fix moves the map centre to it. The check converts microdegrees back to degrees
		// and allows a tolerance of 1e-5.
		assertEquals(37.4979, mv.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		// 새 위치가 없으면 MyLocationInfo 는 마지막 위치를 Timer 스레드에서 준다: 지도는 UI 스레드에서 그리로 간다
		Location last = new Location(here);
		last.setLatitude(37.4990);
		// locationResult is called from a separate thread, as the comment above describes. get()
		// blocks until that call ends and rethrows anything it threw.
		FutureTask<Void> fromTimer = new FutureTask<Void>(() -> select.locationResult.getLocation(last), null);
		new Thread(fromTimer).start();
		fromTimer.get();
		// What the activity posted to the UI thread runs only when the main looper is idled. Only
		// then has the centre moved to 37.4990.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37.4990, mv.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		// 핀을 꽂기 전의 확인은 아무것도 하지 않는다
		select.findViewById(R.id.title_bar_ib_right).performClick();
		// The down and up events land on the same pixel 50 ms apart, which counts as a tap and
		// places the pin.
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 120, 0));
		// The GeoPoint under the tapped pixel, taken from the map's projection, is the value the
		// arrival latitude extra must match later.
		GeoPoint picked = mv.getProjection().fromPixels(100, 120);
		// A single overlay shows the pin was placed once. It also shows the earlier confirm,
		// pressed with no pin, added nothing.
		assertEquals(1, mv.getOverlays().size());
		// Replacing entry 0 makes the reverse lookup of the pinned point return the 737 address.
		GeocoderStandIn.ADDRESSES.set(0, address("서울특별시 강남구 역삼동 737", 37.5001, 127.0364));
		select.findViewById(R.id.title_bar_ib_right).performClick();
		dialog().findViewById(R.id.dialog_set_position_ok).performClick();
		// Robolectric does not pass results between activities that were built separately. The
		// select screen's result code and intent are therefore fed back to the search screen by
		// hand.
		shadowOf(search).receiveResult(req.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("서울특별시 강남구 역삼동 737", arr.getText().toString());

		search.findViewById(R.id.title_bar_ib_right).performClick();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(picked.getLatitudeE6(), i.getIntExtra("arr_lati", 0));
		// The departure latitude of 37.4979 is compared with a tolerance of 1, to allow for
		// rounding when degrees become microdegrees.
		assertEquals(37497900, i.getIntExtra("dep_lati", 0), 1);

		// 다시 연 검색 화면: 기록을 누르면 두 칸이 채워지고, 길게 눌러 지우면 기록이 없다고 보인다
		search = openRouteSearch();
		// A freshly opened search screen shows the route saved by the search above as its only
		// history row.
		assertEquals(1, list(search).getAdapter().getCount());
		// 빈 칸에서 Enter 를 누르고 나서도 보이는 기록을 누를 수 있다
		enter((EditText) search.findViewById(R.id.map_place_search_departure_input), "");
		pick(search, 0);
		assertEquals("서울특별시 강남구 역삼동 825", ((EditText) search.findViewById(R.id.map_place_search_departure_input)).getText().toString());
		assertEquals("서울특별시 강남구 역삼동 737", ((EditText) search.findViewById(R.id.map_place_search_arrival_input)).getText().toString());
		// 검색 결과를 고르면 기록이 다시 보인다
		enter((EditText) search.findViewById(R.id.map_place_search_departure_input), "역삼동");
		// Picking a search result brings the history back. Its one row still holds the saved
		// route, whose departure is the 825 address.
		pick(search, 0);
		assertEquals(1, list(search).getAdapter().getCount());
		assertEquals("서울특별시 강남구 역삼동 825", text(list(search).getAdapter().getView(0, null, list(search)), R.id.map_route_search_history_departure));
		// The long-click listener is called directly with a null view. A long press on the row
		// cannot be simulated through performItemClick.
		list(search).getOnItemLongClickListener().onItemLongClick(list(search), null, 0, 0);
		// Confirming the removal dialog sends the delete. The message, the empty list and the
		// visible empty view then show the route is gone.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(search.getString(R.string.dialog_route_remove_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, list(search).getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.map_recent_route_no_result).getVisibility());
	}

	/** 출발/도착이 비었거나 위치가 정해지지 않으면 알리고 넘어가지 않으며, 찾은 것이 없으면 없다고 보인다. 경로 화면의 공유와 찜은 로그인이 필요하다. */
	@Test
	public void routeNeedsTwoLocatedPointsAndItsActionsNeedLogin() throws Exception {
		MapRouteSearchActivity search = openRouteSearch();
		EditText dep = search.findViewById(R.id.map_place_search_departure_input), arr = search.findViewById(R.id.map_place_search_arrival_input);
		// The messages run in the order the screen checks: an empty departure first, then an empty
		// arrival, then a point that has text but no found coordinates.
		int[] expected = { R.string.message_no_departure_point, R.string.message_no_arrival_point, R.string.message_chk_location_departure_point };
		for (int n = 0; n < expected.length; n++) {
			// With n = 0 both fields are empty. With n = 1 only the departure has text. With n = 2
			// both have text, but neither was chosen from a search, so neither has a location.
			dep.setText(n > 0 ? "강남역" : "");
			arr.setText(n > 1 ? "역삼역" : "");
			search.findViewById(R.id.title_bar_ib_right).performClick();
			assertEquals(search.getString(expected[n]), ShadowToast.getTextOfLatestToast());
		}
		// None of the three refusals started the route screen.
		assertNull(shadowOf(app()).getNextStartedActivity());

		// A query of a single space counts as no keyword and opens the no-keyword dialog instead
		// of searching.
		enter(arr, " ");
		assertTrue(dialog().findViewById(R.id.dialog_route_no_keyword) != null);
		// ADDRESSES is still empty here, so the address search finds nothing and the empty view is
		// shown.
		enter(dep, "없는 곳"); // 주소 검색 결과 없음
		assertEquals(View.VISIBLE, search.findViewById(R.id.map_recent_route_no_result).getVisibility());
		search.findViewById(R.id.map_place_search_for_arrive).performClick();
		ListView places = list(search);
		enter(arr, "역삼");
		// A query that has results is run first, so the later wait for zero rows shows the old
		// rows were cleared and not simply missing.
		waitUntil(() -> places.getAdapter().getCount() > 0);
		enter(arr, "없는 곳"); // 장소 검색 결과 없음
		waitUntil(() -> places.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.map_recent_route_no_result).getVisibility());

		// 공간 지도에서 길게 눌러 고른 점은 그 주소로 출발지가 된다 (주소를 못 찾으면 빈 칸, 나라 이름이 없으면 그대로)
		Intent handed = new Intent(app(), MapRouteSearchActivity.class).putExtra("setPoint", "departPoint").putExtra("latiKey", 37497942)
				.putExtra("longiKey", 127027621);
		search = Robolectric.buildActivity(MapRouteSearchActivity.class, handed).setup().get();
		// "setPoint" picks which field the handed point fills, and the coordinates come in
		// microdegrees. With ADDRESSES empty, no address is found and the departure stays blank.
		assertEquals("", ((EditText) search.findViewById(R.id.map_place_search_departure_input)).getText().toString());
		GeocoderStandIn.ADDRESSES.add(address("서울특별시 강남구 역삼동", 37.5, 127.03));
		search = Robolectric.buildActivity(MapRouteSearchActivity.class, new Intent(handed).putExtra("setPoint", "arrivePoint")).setup().get();
		// An address with no leading country name is shown unchanged.
		assertEquals("서울특별시 강남구 역삼동", ((EditText) search.findViewById(R.id.map_place_search_arrival_input)).getText().toString());
		GeocoderStandIn.ADDRESSES.set(0, address("대한민국 서울특별시 강남구 강남대로 396", 37.497942, 127.027621));
		search = Robolectric.buildActivity(MapRouteSearchActivity.class, handed).setup().get();
		// With the country name at the front, it is dropped, just as it was in the search results.
		assertEquals("서울특별시 강남구 강남대로 396", ((EditText) search.findViewById(R.id.map_place_search_departure_input)).getText().toString());
		// 위치가 아직 오지 않았으면 내 위치는 넘겨받은 점의 주소를 쓰지 않고 못 가져온다고 알린다
		search.findViewById(R.id.map_place_search_popup_arrival).performClick();
		// No location was simulated in this test, so choosing "my position" shows the toast
		// instead of reusing the handed point, and the arrival field stays empty.
		dialog().findViewById(R.id.dialog_route_my_position).performClick();
		assertEquals("장소 정보를 가져 올수 없습니다.\n잠시후에 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) search.findViewById(R.id.map_place_search_arrival_input)).getText().toString());

		Intent route = new Intent(app(), MapRouteInfoActivity.class).putExtra("startName", "강남역").putExtra("endName", "역삼역")
				.putExtra("dep_lati", 37497942).putExtra("dep_longi", 127027621).putExtra("arr_lati", 37500622).putExtra("arr_longi", 127036456);
		// The route screen is built straight from extras, with no one logged in, to check its
		// guest behaviour.
		MapRouteInfoActivity info = Robolectric.buildActivity(MapRouteInfoActivity.class, route).setup().get();
		info.findViewById(R.id.map_route_ib_share_2).performClick();
		// Sharing checks for login on the device and asks for it at once.
		assertEquals(info.getString(R.string.dialog_required_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		info.findViewById(R.id.map_route_ib_add_favorite_2).performClick();
		// The favourite request is sent to the server, which refuses a guest. The logout message
		// therefore appears only after a reply, hence the wait.
		waitUntil(() -> info.getString(R.string.dialog_logout_msg).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
