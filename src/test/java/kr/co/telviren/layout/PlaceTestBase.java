/*
 * Shared helpers for place-tab UI tests. They include a Geocoder shadow backed by a fixed address
 * list, and a way to open the map tab at a chosen location and zoom. Others tap a pin and its
 * balloon to reach a place's info screen, and read views, dialogs and toasts. Most actions end by
 * idling the main looper, so posted work runs before the next step. Every screen opened through
 * open() is recorded and torn down in reverse order after each test. ADDRESSES is static state
 * that tests fill and the resetter clears.
 */
package kr.co.telviren.layout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.R;
import kr.co.telviren.map.BalloonOverlayView;
import kr.co.telviren.map.PlaceItemizedOverlay;
import kr.co.telviren.map.PlaceOverlayItem;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 공간 탭 테스트의 공통 부분: 위치 고정, 지도 탭, 화면 열기, 다이얼로그 문구 */
public abstract class PlaceTestBase extends AppTestBase {

	/**
	 * 기기의 Geocoder 대역: 이름으로 찾기와 좌표로 찾기 모두 ADDRESSES 를 돌려준다.
	 * (Robolectric 의 ShadowGeocoder 는 동기식 이름 찾기를 답하지 못한다.)
	 */
	@Implements(Geocoder.class)
	public static class GeocoderStandIn {
		/**
		 * Both lookups ignore their name, coordinates and max, so every query returns all of these
		 * addresses, even more than max. Each call gets a new list, and changing it does not touch
		 * this one.
		 */
		static final List<Address> ADDRESSES = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return new ArrayList<Address>(ADDRESSES);
		}

		@Implementation
		protected List<Address> getFromLocation(double lati, double longi, int max) {
			return new ArrayList<Address>(ADDRESSES);
		}

		@Resetter
		public static void reset() {
			// Robolectric calls this between tests while the shadow is in use, so addresses set by
			// one test do not carry over to the next.
			ADDRESSES.clear();
		}
	}

	/**
	 * Only the display line and coordinates vary. The locale and the district and street fields
	 * are the same for every fixture address.
	 */
	protected static Address address(String line, double lati, double longi) {
		Address a = new Address(Locale.KOREA);
		a.setAddressLine(0, line);
		a.setLocality("서울특별시");
		a.setSubLocality("강남구");
		a.setThoroughfare("강남대로");
		a.setSubThoroughfare("396");
		a.setLatitude(lati);
		a.setLongitude(longi);
		return a;
	}

	/** 공간 탭을 열고 (lati, longi) 에서 첫 위치를 받아 핀이 그려질 때까지 기다린다. 확대 수준은 지난번에 둔 값(기본 17). */
	protected static MapPlaceListActivity openMap(double lati, double longi) {
		// Always writes zoom 17 to preferences through the three-argument overload.
		return openMap(lati, longi, 17);
	}

	protected static MapPlaceListActivity openMap(double lati, double longi, int zoom) {
		// The zoom is committed before MainActivity is built, so it is already stored when the map
		// screen starts.
		MyPreferenceData mpd = new MyPreferenceData(app());
		mpd.setZoomLevel(zoom);
		mpd.commit();
		// tabIndex 0 selects the place tab.
		open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tabIndex", 0));
		MapPlaceListActivity map = child(PlaceActivityGroup.group, MapPlaceListActivity.class);
		// The location is sent only after setup. Waiting for at least one pin means that fix has
		// produced places on the map.
		fix(map, lati, longi);
		waitUntil(() -> pins(map).size() > 0);
		return map;
	}

	/** 지도에서 name 공간의 핀과 말풍선을 눌러 공간 정보를 열고, 다 받을 때까지 기다린다. */
	protected static PlaceInfoActivity openInfo(String name) {
		// Each test that opens a place info screen opens the map at this same fixed point.
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		MapView mv = mapView(map, R.id.map_place_list_mv_map);
		// Clustered pins are skipped and each matching single pin is tapped. If none matches,
		// balloon returns null and performClick throws a NullPointerException.
		for (int i = 0; i < pins(map).size(); i++) {
			PlaceOverlayItem it = (PlaceOverlayItem) pins(map).getItem(i);
			if (!it.isClustered() && it.getPlace().getPlaceName().equals(name))
				tap(mv, it.getPoint());
		}
		balloon(mv).performClick();
		PlaceInfoActivity info = open(PlaceInfoActivity.class, started());
		// The name check waits until the info screen has loaded this place, not just started.
		waitUntil(() -> name.equals(text(info, R.id.place_info_tv_name)));
		return info;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 그 화면의 위치 관리자에 위치 하나를 보낸다. */
	protected static void fix(Activity a, double lati, double longi) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lati);
		loc.setLongitude(longi);
		loc.setTime(System.currentTimeMillis());
		// simulateLocation passes the GPS fix to listeners registered with the shadow
		// LocationManager. idle then runs whatever they posted.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		idle();
	}

	protected static MapView mapView(Activity a, int id) {
		return (MapView) a.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected static PlaceItemizedOverlay<?> pins(MapPlaceListActivity map) {
		// Assumes the place overlay is the map's first overlay. The cast to the wildcard type is
		// unchecked.
		return (PlaceItemizedOverlay<?>) mapView(map, R.id.map_place_list_mv_map).getOverlays().get(0);
	}

	/** 지도에 떠 있는 말풍선 */
	protected static View balloon(MapView mv) {
		// Returns the first visible BalloonOverlayView child, or null when no balloon is showing.
		for (int i = 0; i < mv.getChildCount(); i++)
			if (mv.getChildAt(i) instanceof BalloonOverlayView && mv.getChildAt(i).getVisibility() == View.VISIBLE)
				return mv.getChildAt(i);
		return null;
	}

	/** 지도에서 p 자리를 손가락으로 짧게 누른다. */
	protected static void tap(MapView mv, GeoPoint p) {
		// The GeoPoint is projected to screen pixels. DOWN and UP share downTime t and fall 50 ms
		// apart at one spot 5 px above that point, which makes a single short tap.
		Point pt = mv.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y - 5, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt.x, pt.y - 5, 0));
		idle();
	}

	protected static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** 다음으로 시작된 화면의 Intent */
	protected static Intent started() {
		// Each call takes the next recorded intent off the queue and returns null when none is
		// left.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** 이 테스트에서 띄운 화면들 (끝나면 닫아 타이머와 위치 수신을 멈춘다) */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start, resume and visible, and the controller
		// is kept so closeScreens can tear it down.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		idle();
		return c.get();
	}

	@After
	public void closeScreens() {
		// Reversed so the most recently opened screen is destroyed first. The list is static, so
		// it is cleared for the next test.
		Collections.reverse(opened);
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		opened.clear();
	}

	protected static Dialog dialog() {
		// Null until some dialog has been shown in this test.
		return ShadowDialog.getLatestDialog();
	}

	/** 가장 최근 다이얼로그(dialog_my_default / dialog_my_del_and_cancel)의 문구 */
	protected static String dialogText() {
		Dialog d = dialog();
		// Tries the single-message layout first, then the delete/cancel layout. If neither view
		// exists, getText throws.
		TextView tv = d.findViewById(R.id.dialog_txt_my_default);
		if (tv == null)
			tv = d.findViewById(R.id.dialog_txt_my_delete_cancel);
		return tv.getText().toString();
	}

	protected static void clickDialog(int id) {
		dialog().findViewById(id).performClick();
		idle();
	}

	/** id 를 누르고 msg 토스트가 뜰 때까지 기다린다. */
	protected static void clickForToast(Activity a, int id, int msg) {
		// Clearing old toasts stops an earlier toast with the same text from ending the wait at
		// once.
		ShadowToast.reset();
		click(a, id);
		waitUntil(() -> str(msg).equals(toast()));
	}

	/** 다음으로 시작되는 화면을 기다린다. */
	protected static Intent awaitStarted() {
		Intent[] i = new Intent[1];
		// The one-slot array carries the value out of the lambda. Each poll takes an intent off
		// the queue, and the loop stops at the first non-null one.
		waitUntil(() -> (i[0] = started()) != null);
		return i[0];
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 서버에 있는 공간 상세 (viewPlace 응답) */
	protected static String viewPlace(String placeID) {
		// placeID goes into the JSON without quotes, so it must be valid as a bare JSON value.
		return post("place/1/viewPlace", "{\"placeID\":" + placeID + "}");
	}

	/** 서버에서 이름으로 찾은 공간 (목록 한 줄) */
	protected static JsonObject findPlace(String name) {
		// Takes the first entry of placeList, and throws if the search returns none.
		return JsonParser.parseString(post("place/1/searchPlaceByCategory", "{\"placeName\":\"" + name + "\"}")).getAsJsonObject()
				.getAsJsonArray("placeList").get(0).getAsJsonObject();
	}

	protected static String str(int id) {
		return app().getString(id);
	}
}
