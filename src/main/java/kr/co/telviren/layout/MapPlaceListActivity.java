/*
 * Shows places from the server as pins around the map centre and reloads them when a pan moves the
 * centre more than 0.7 of the search radius or when the user zooms out. A tap on the map slides up
 * a five-button menu that hides itself after 5 seconds. One button switches to traffic mode. In
 * that mode the place pins give way to bus stations near the app's reference point
 * (myApp.getLati/getLongi), and three subway timetable replies feed minute countdowns that a Timer
 * refreshes every 3 seconds. Other flows cover a favourites dialog backed by add/delete server
 * calls, a category picker, and a long-press popup that hands the pressed point to route or
 * place-add screens. Shared fields (trafficMode, categoryID, radius, beforePoint, beforeZoomLevel,
 * fixed) carry state between touch handling, button clicks and the callbacks, and Timer threads
 * reach the views only through mHandler messages.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddPositionRequest;
import kr.co.telviren.api.request.DelPositionRequest;
import kr.co.telviren.api.request.ListCategoryRequest;
import kr.co.telviren.api.request.ListPlaceForMapRequest;
import kr.co.telviren.api.request.ListPositionRequest;
import kr.co.telviren.api.response.ListCategoryResponse;
import kr.co.telviren.api.response.ListPlaceForMapResponse;
import kr.co.telviren.api.response.ListPositionResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.map.BusItemizedOverlay;
import kr.co.telviren.map.BusOverlayItem;
import kr.co.telviren.map.PlaceItemizedOverlay;
import kr.co.telviren.map.PlaceOverlayItem;
import kr.co.telviren.model.Bus;
import kr.co.telviren.model.Category;
import kr.co.telviren.model.FavoritePosition;
import kr.co.telviren.model.MyLocation;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.DisplayNextView;
import kr.co.telviren.util.Flip3dAnimation;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

import org.apache.http.entity.StringEntity;

/**
 * Handles its own button clicks and raw MapView touches; onTouch returns false so the map still
 * pans and zooms from the same events.
 */
public class MapPlaceListActivity extends MapActivity implements View.OnClickListener,
		View.OnTouchListener {

	/* 선언부 */
	private final boolean DEBUG = true;
	private final String TAG = MapPlaceListActivity.class.getSimpleName();

	/* Constants */
	private static final double RADIUS_PER = 0.7;

	private static final int SUBWAY_IMG = 0;

	/**
	 * Message codes for mHandler: MENU slides the bottom menu away, MAPMODE_TIMER re-enables the
	 * mode button; MESSAGE_TYPE_UPDATE_SUBWAY (2) is declared further down and must stay distinct
	 * from both.
	 */
	private static final int MESSAGE_TYPE_MENU = 0;
	private static final int MESSAGE_TYPE_MAPMODE_TIMER = 1;

	/**
	 * A touch released less than 1000 ms after ACTION_DOWN counts as a tap and opens the bottom
	 * menu.
	 */
	private static final int SHORT_CLICK_MILLISECOND = 1 * 1000;
	/**
	 * longClickDetector is posted this long after a single-finger press and acts only if no
	 * release came in between.
	 */
	private static final int LONG_CLICK_MILLISECOND = 2 * 1000;

	/**
	 * drawPinInMap removes the oldest pin whenever more than 100 are present before adding one. At
	 * 100 a new pin makes 101, and at 101 one is removed and one added, so the overlay stays at
	 * 101.
	 */
	private final static int OVERLAY_ITEM_SIZE = 100;

	/* Variables */
	private MyPreferenceData mpd;
	/**
	 * Parent of PlaceActivityGroup; dialogs, progress dialogs and CommonAjaxCallback instances are
	 * built on this context, not on the activity itself.
	 */
	private Context mContext;
	private Fing myApp;
	/**
	 * Each startMenuTimer call replaces this Timer; its task posts MESSAGE_TYPE_MENU to hide the
	 * menu.
	 */
	private Timer menuTimer;
	private Timer mapModeTimer;
	private Runnable runnable;

	private MapView mvMap;
	private MyLocationOverlay mlo;
	private GeoPoint defPoint;
	/**
	 * Set true on a single-finger ACTION_DOWN and false on ACTION_UP; longClickDetector fires only
	 * while it is still true.
	 */
	private boolean isLongClick;
	/**
	 * Time of the last single-finger press, used both for tap detection on release and for the
	 * 2000 ms long-press check.
	 */
	private long touchStartTime;
	private MyLocation myLoc;
	private boolean isMapIn;
	private List<Category> categoryList;
	private GridView gvList;
	private LinearLayout llMenu;
	private ImageButton ibMapMode;
	/**
	 * Centre used by the last place request; a pan reloads only when the new centre is farther
	 * than radius * 0.7 from it, in the units myApp.setDistanse returns.
	 */
	private GeoPoint beforePoint;
	/**
	 * Zoom at the previous ACTION_UP; it starts at 0, so the first release can never count as a
	 * zoom-out.
	 */
	private int beforeZoomLevel;
	private View puView;
	/**
	 * The open favourites dialog; dialogMyPlace dismisses it before building a new one, and the
	 * delete confirmation dismisses it after sending the request.
	 */
	private Dialog myPlaceDialog;
	/**
	 * Last event seen by onTouch; longClickDetector and popupLongpressMenu turn its x/y into a map
	 * coordinate through the projection.
	 */
	private MotionEvent globalEvent;
	/**
	 * Set by trafficInfo and cleared by menu buttons 1 to 3; while true a long press only pans the
	 * map and opens no popup.
	 */
	private boolean fixed;

	private CommonProgressDialog commonProgressDialog;

	private TextView tvSubway1;
	private TextView tvSubway2;
	private TextView tvSubway3;

	/**
	 * Each entry is the date prefix "yyyy.MM.dd " plus an arrival time from one timetable reply;
	 * setSubwayArrivalTime fills these lists and setArrivalTimer scans them.
	 */
	private List<String> subwayArrivalTime = new ArrayList<String>();
	private List<String> subwayArrivalTime2 = new ArrayList<String>();
	private List<String> subwayArrivalTime3 = new ArrayList<String>();
	/**
	 * Set once the matching list has been filled; setArrivalTimer rewrites only the labels whose
	 * flag is true.
	 */
	private boolean checked1 = false;
	private boolean checked2 = false;
	private boolean checked3 = false;
	/**
	 * Counts parsed subway replies; trafficInfo resets it to 0 before the requests go out.
	 */
	private int callApiCount = 0;
	private Timer subwayTimer = null;
	/**
	 * Station code and direction echoed by a reply and joined, e.g. "222" + "1" gives "2221"; it
	 * selects which of the three lists is filled.
	 */
	private String subwayType;
	private AQuery aq;

	/**
	 * Station codes sent as frCode; with the direction strings "1" and "2" they form the
	 * subwayType keys "2221", "2222" and "D71" tested in setSubwayArrivalTime.
	 */
	private static final String FR_COED_GANG_NAM_LINE2 = "222";
	private static final String FR_COED_GANG_NAM_SIN_BUN_DANG = "D7";

	/**
	 * Category filter for place requests; 0 asks for every category. The category dialog sets it,
	 * and moveLocationAndpinOnMap and the traffic toggle reset it to 0.
	 */
	private int categoryID = 0;
	private PlaceItemizedOverlay<PlaceOverlayItem> placeOverlay = null;
	private BusItemizedOverlay<BusOverlayItem> busOverlay = null;
	/**
	 * Set by any ACTION_MOVE and cleared on release; it separates a pan from a tap when the finger
	 * lifts.
	 */
	private boolean touchMove = false;
	/**
	 * True from trafficInfo until drawPinInMap or the traffic toggle clears it; while true, pans
	 * and zoom-outs request no places.
	 */
	private boolean trafficMode = false;
	/**
	 * Search radius sent with place requests; each ACTION_UP recomputes it from the visible map,
	 * and it is 1000 until the first release.
	 */
	private int radius = 1000;

	/**
	 * trafficInfo offers to move the map when the centre is at least this far from the reference
	 * point, in setDistanse units.
	 */
	private static final int DISTANSE_FROM_GANGNAM_STATION = 1564;
	private static final int DISTANCE_OF_TOUCH = 200;
	private static final int BUS_IMG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_place_list);

		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		// PlaceActivityGroup.group must already be set when this activity is created, because its
		// parent is read here.
		mContext = PlaceActivityGroup.group.getParent();
		myLoc = new MyLocation();

		commonProgressDialog = new CommonProgressDialog(mContext);

		View ic = findViewById(R.id.ic_title_bar);
		ImageButton ibLeft = (ImageButton) ic
				.findViewById(R.id.title_bar_ib_left);
		ibLeft.setBackgroundResource(R.drawable.btn_list);
		ibLeft.setOnClickListener(this);

		ImageButton ibRight = (ImageButton) ic
				.findViewById(R.id.title_bar_ib_right);
		ibRight.setBackgroundResource(R.drawable.btn_add);
		ibRight.setOnClickListener(this);

		TextView tvTitleName = (TextView) ic
				.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.title_place);

		View pl

		= findViewById(R.id.ic_place_bottom_menu);
		llMenu = (LinearLayout) pl.findViewById(R.id.place_bottom_menu_ll_menu);

		pl.findViewById(R.id.place_bottom_menu_ib_menu1).setOnClickListener(
				this);
		pl.findViewById(R.id.place_bottom_menu_ib_menu2).setOnClickListener(
				this);
		pl.findViewById(R.id.place_bottom_menu_ib_menu3).setOnClickListener(
				this);
		pl.findViewById(R.id.place_bottom_menu_ib_menu4).setOnClickListener(
				this);
		pl.findViewById(R.id.place_bottom_menu_ib_menu5).setOnClickListener(
				this);

		/* 교통정보 팝업 부분 */
		tvSubway1 = (TextView) findViewById(R.id.iv_map_place_traffic_info1);
		tvSubway2 = (TextView) findViewById(R.id.iv_map_place_traffic_info2);
		tvSubway3 = (TextView) findViewById(R.id.iv_map_place_traffic_info3);

		mvMap = (MapView) findViewById(R.id.map_place_list_mv_map);
		mvMap.setBuiltInZoomControls(false);
		mvMap.setSatellite(false);
		mvMap.setOnTouchListener(this);
		// Restores the zoom level that movePlaceListActivity saved to preferences.
		mvMap.getController().setZoom(mpd.getZoomLevel());

		Drawable markerGlobal = getResources().getDrawable(
				R.drawable.pin_general);

		Drawable cluster = this.getResources().getDrawable(R.drawable.pin_cluster);

		mlo = new MyLocationOverlay(this, mvMap);

		placeOverlay = new PlaceItemizedOverlay<PlaceOverlayItem>(markerGlobal, cluster, mvMap);

		busOverlay = new BusItemizedOverlay<BusOverlayItem>(markerGlobal, cluster, mvMap);
		// MapView draws overlays in list order, so the location dot added last is drawn over both
		// pin layers.
		mvMap.getOverlays().add(placeOverlay);
		mvMap.getOverlays().add(busOverlay);
		mvMap.getOverlays().add(mlo);

		findViewById(R.id.map_place_my_location).setOnClickListener(this);

		ibMapMode = (ImageButton) findViewById(R.id.map_place_ib_mode);
		ibMapMode.setVisibility(View.VISIBLE);
		ibMapMode.setOnClickListener(this);

		// A search result stored in preferences centres the map once; clearing the flag makes a
		// later onCreate take the GPS path instead.
		if (mpd.getPlaceSearch()) {
			trafficMode = false;
			L.p(TAG, "get Place search=================");
			L.p(TAG, mpd.getPlaceSearchLati() + "  " + mpd.getPlaceSearchLongi());
			GeoPoint tempMylocation = new GeoPoint(mpd.getPlaceSearchLati(),
					mpd.getPlaceSearchLongi());
			moveLocationAndpinOnMap(tempMylocation);
			mpd.setPlaceSearch(false);
			mpd.commit();
		} else {

			// Without a stored search point, the first GPS fix is saved to preferences as E6
			// integers before the map moves there.
			mlo.runOnFirstFix(new Runnable() {
				@Override
				public void run() {
					final GeoPoint myLocation = mlo.getMyLocation();
					mpd.setCurrentLati(myLocation.getLatitudeE6());
					mpd.setCurrentLongi(myLocation.getLongitudeE6());
					mpd.commit();

					// The overlay runs this from its own thread, so the map moves and the place
					// request starts on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							moveLocationAndpinOnMap(myLocation);
						}
					});

					// Only a logged-in user with the GPS preference on reports the position; the
					// E6 integers divide back to degrees, e.g. 37497353 becomes 37.497353.
					if (Fing.IS_LOGIN && mpd.getIsGps()) {
						L.p(TAG, "myLocation = "
								+ ((double) mpd.getCurrentLati()) / 1E6 + " "
								+ ((double) mpd.getCurrentLongi()) / 1E6);
						try {
							myApp.callApiUpdUserLocation(
									((double) mpd.getCurrentLati()) / 1E6,
									((double) mpd.getCurrentLongi()) / 1E6);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_place_my_location:
			// getMyLocation returns null until a fix exists; in that case only a toast is shown
			// and the map stays where it is.
			GeoPoint myLocation = mlo.getMyLocation();
			boolean isStartGps = true;

			if (myLocation != null) {
				isStartGps = true;
			} else {
				isStartGps = false;
			}

			if (isStartGps) {
				mpd.setCurrentLati(myLocation.getLatitudeE6());
				mpd.setCurrentLongi(myLocation.getLongitudeE6());
				mpd.commit();

				moveLocationAndpinOnMap(myLocation);
				break;
			} else {
				myApp.simpleToast(R.string.dialog_lost_my_position_info);
			}

			break;

		case R.id.map_place_ib_mode:
			changeMapMode();
			break;

		case R.id.place_bottom_menu_ib_menu1:
			// Buttons 1, 2, 3 and 5 restart the 5-second hide timer so the menu stays up while it
			// is in use; button 4 restarts it through trafficInfo when it enters traffic mode.
			startMenuTimer();
			try {
				getListCategory();
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e.getMessage(), e);
			} catch (NoTargetSpecifiedException e) {
				Log.w(TAG, e.getMessage(), e);
			}
			fixed = false;
			break;

		case R.id.place_bottom_menu_ib_menu2:
			startMenuTimer();
			if (Fing.IS_LOGIN) {
				try {
					getMyPlaceList();
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
				fixed = false;
			} else {
				myApp.dialogSelectLogin(mContext);
			}
			break;

		case R.id.place_bottom_menu_ib_menu3:
			startMenuTimer();
			Intent i = myApp.simpleMakeIntent(PlaceSearchActivity.class);
			// The search screen receives the current map centre as E6 integers under latiKey and
			// longiKey.
			GeoPoint setPosition = mvMap.getMapCenter();
			Bundle b = new Bundle();

			b.putInt("latiKey", setPosition.getLatitudeE6());
			b.putInt("longiKey", setPosition.getLongitudeE6());
			i.putExtras(b);
			startActivity(i);
			fixed = false;
			break;

		case R.id.place_bottom_menu_ib_menu4:
			// Button 4 toggles traffic mode. When on, it stops the subway refresh, drops bus pins
			// and reloads all-category places at the current centre; it does not clear the traffic
			// panel, which drawPinInMap hides once places arrive.
			if(!trafficMode) {
				trafficInfo();				
			} else {
				trafficMode = false;
				if (subwayTimer != null) {
					subwayTimerTask.cancel();
					subwayTimer.cancel();
				}
				if(busOverlay != null) {
					busOverlay.clear();
				}
				categoryID = 0;
				try {
					getPlaceListForMap(radius, categoryID, mvMap.getMapCenter());
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
				beforePoint = newPoint;
			}
			break;

		case R.id.place_bottom_menu_ib_menu5:
			startMenuTimer();
			Intent intent = myApp
					.simpleMakeIntent(MapRouteSearchActivity.class);

			// "notDefined" sends no route end, unlike the long-press popup, which sends
			// arrivePoint or departPoint along with coordinates.
			intent.putExtra("setPoint", "notDefined");
			intent.putExtra("previousActivity", "MapPlaceListActivity");
			startActivity(intent);
			break;

		case R.id.title_bar_ib_left:
			movePlaceListActivity();
			break;

		case R.id.title_bar_ib_right:
			// Adding a place needs a login; otherwise the shared login prompt opens on the parent
			// context.
			if (Fing.IS_LOGIN) {
				Intent intentPlace = myApp
						.simpleMakeIntent(PlaceAddActivity.class);
				intentPlace.putExtra("isMapIn", isMapIn);

				intentPlace.putExtra("titleName", "regist");
				intentPlace.putExtra("activityName", "MaplaceListActivity");
				startActivity(intentPlace);
			} else {
				myApp.dialogSelectLogin(mContext);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stored because longClickDetector runs up to 2000 ms later on the handler and needs the
		// press position.
		globalEvent = event;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchMove = true;
			break;
		case MotionEvent.ACTION_DOWN:
			// Only a one-pointer ACTION_DOWN arms the long-press check, and each such press posts
			// its own detector run.
			if(event.getPointerCount() == 1) {
				touchStartTime = System.currentTimeMillis();
				mHandler.postDelayed(longClickDetector, LONG_CLICK_MILLISECOND);
				isLongClick = true;
			}
			// Any new press closes an open long-press popup.
			if (puView != null)
				mvMap.removeView(puView);
			break;

		case MotionEvent.ACTION_UP:
			// Tap detection looks only at elapsed time, so a pan released within 1000 ms also
			// opens the menu.
			if ((int) (System.currentTimeMillis() - touchStartTime) < SHORT_CLICK_MILLISECOND) {
				showMenu();
			}
			
			int maxZoomLevel = mvMap.getMaxZoomLevel();
			int newZoomLevel = mvMap.getZoomLevel();

			radius = myApp.setDistanse(mvMap);
			newPoint = mvMap.getMapCenter();
			
			// Worked example: with radius 1000 the threshold is 700. A pan leaving the centre 650
			// from beforePoint requests nothing and keeps beforePoint, while a later pan reaching
			// 720 from it requests places and moves beforePoint to the new centre.
			if (touchMove) {
				if (!trafficMode && beforePoint != null) {
					int distance = myApp.setDistanse(newPoint, beforePoint);
					if (distance > (radius * RADIUS_PER)) {
						try {
							getPlaceListForMap(radius, categoryID, mvMap.getMapCenter());
						} catch (UnsupportedEncodingException e) {
							Log.w(TAG, e.getMessage(), e);
						} catch (NoTargetSpecifiedException e) {
							Log.w(TAG, e.getMessage(), e);
						}
						beforePoint = newPoint;
					}
				}
				touchMove = false;
			}
			else {
				if(placeOverlay != null) {
					placeOverlay.hideBalloon();	
				}
				if(busOverlay != null) {
					busOverlay.hideBalloon();
				}
			}
			// A zoom-out widens the view past the loaded pins, so places are requested again with
			// the radius of the wider view; a zoom-in triggers no request here.
			if (newZoomLevel < beforeZoomLevel && !trafficMode) {
				newPoint = mvMap.getMapCenter();

				int radius = myApp.setDistanse(mvMap);
				try {
					getPlaceListForMap(radius, categoryID, mvMap.getMapCenter());
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
				beforePoint = newPoint;
				touchMove = false;
			}
			// Saved after the comparison so the next release compares against this release's zoom.
			beforeZoomLevel = newZoomLevel;

			isLongClick = false;

			// Clamps zoom into the range 8 to one below the maximum. For example, with a maximum
			// of 21 a zoom to 21 becomes 20, and a zoom to 6 becomes 8.
			if (newZoomLevel == maxZoomLevel) {
				mvMap.getController().setZoom(maxZoomLevel - 1);
			} else if (newZoomLevel < 8) {
				mvMap.getController().setZoom(8);
			}
			break;
		}
		// Not consuming the event lets the MapView run its own pan and pinch handling.
		return false;
	}

	/**
	 * Map centre recorded at the last ACTION_UP; the traffic toggle in onClick also assigns it to
	 * beforePoint.
	 */
	private GeoPoint newPoint;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Location updates follow the visible lifetime. When traffic mode was on, trafficInfo reissues
	 * the station and timetable requests, and a reply then restarts the refresh Timer that onPause
	 * cancelled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mlo.enableMyLocation();
		if(trafficMode) {
			trafficInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the 3-second arrival refresh while the activity is hidden.
		if (subwayTimer != null) {
			subwayTimerTask.cancel();
			subwayTimer.cancel();
		}
		mlo.disableMyLocation();
	}

	@Override
	protected void onDestroy() {
		// A subway reply arriving after onPause restarts the arrival timer, so it is stopped here
		// too.
		if (subwayTimer != null) {
			subwayTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Haversine distance in km (earth radius 6371) between myLoc and the reference point; returns
	 * true within 1 km. Example: two points 0.009 degrees of latitude apart give 0.00015708 rad,
	 * times 6371, about 1.0008 km, so the result is false.
	 */
	public boolean checkDistance() {
		// 현재 위도와 경도를 저장한다.
		double myLatitude = myLoc.getLatitude();
		double myLongitude = myLoc.getLongitude();

		// 강남역의 위도와 경도를 저장한다.
		double gangNamLati = myApp.getLati();
		double gangNamLoni = myApp.getLongi();

		// 거리 비교하기
		final int R = 6371; // Radious of the earth

		Double lat1 = gangNamLati;
		Double lat2 = myLatitude;
		Double lon1 = gangNamLoni;
		Double lon2 = myLongitude;
		// 두 점간의 거리를 구하는 공식입니다.
		Double latDistance = Math.toRadians(lat1 - lat2);
		Double lonDistance = Math.toRadians(lon1 - lon2);
		Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(lat2))
				* Math.cos(Math.toRadians(lat1))
				* Math.sin(lonDistance / 2)
				* Math.sin(lonDistance / 2);
		// The atan2 form of the haversine; for valid coordinates a lies between 0 and 1.
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		double distance = R * c;
		L.p(TAG, "강남역과 나의 거리" + distance);
		if (DEBUG) {
			L.p(TAG, "Map Place : Current my Location : (" + myLatitude
					+ ", " + myLongitude + ")");
		}
		return distance <= 1 ? true : false;
	}

	/**
	 * 주어진 GeoPoint로 이동시킵니다.
	 * 
	 * @param gp
	 *            이동위치
	 */
	private void moveLocation(GeoPoint gp) {
		// A null point only logs a warning, so callers may pass a projection or favourite result
		// unchecked.
		if (gp != null) {
			mvMap.getController().animateTo(gp);
		} else {
			Log.w(TAG, "GeoPoint is null!");
		}
	}

	/**
	 * 주어진 Location으로 이동시킵니다.
	 * 
	 * @param loc
	 *            이동위치
	 */
	private void moveLocation(Location loc) {
		if (loc != null) {
			// The int cast truncates toward zero, e.g. 37.4973539 becomes 37497353.
			moveLocation(new GeoPoint((int) (loc.getLatitude() * 1E6),
					(int) (loc.getLongitude() * 1E6)));
		} else {
			Log.w(TAG, "Location is null!");
		}
	}

	/**
	 * 주어진 장소목록을 지도에 표시합니다.
	 * 
	 * @param placeList
	 *            장소목록
	 */
	private void drawPinInMap(List<Place> placeList) {
		// Any place result ends traffic mode: the map buttons return, the traffic panel hides, bus
		// pins go and the subway refresh stops.
		findViewById(R.id.map_place_my_location).setVisibility(View.VISIBLE);
		findViewById(R.id.map_place_ib_mode).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_map_place_traffic_info).setVisibility(View.GONE);
		if(busOverlay != null) {
			busOverlay.clear();
		}
		
		trafficMode = false;
		if (subwayTimer != null) {
			subwayTimerTask.cancel();
			subwayTimer.cancel();
		}
			
		GeoPoint gp;

		for (Place place : placeList) {
			String placeID = place.getPlaceID();
			// Places already pinned under the same ID are skipped, so requests over overlapping
			// areas add only new pins and remove none beyond the oldest past 100.
			if (!placeOverlay.hasPostWithPostID(placeID)) {
				L.p(TAG, "drawPinInMap: add place - placeID = " + placeID);
				Drawable pin = getResources().getDrawable(
						myApp.getPlacePinImgRes(place.getCategoryID(),
								true));
				gp = new GeoPoint((int) (place.getPlaceLati() * 1E6),
						(int) (place.getPlaceLongi() * 1E6));
				PlaceOverlayItem item = new PlaceOverlayItem(gp, place);
				// 100개 넘으면 100개 전에 것 삭제
				if (placeOverlay.size() > OVERLAY_ITEM_SIZE) {
					placeOverlay.removeItem(placeOverlay.getItem(0));
				}
				placeOverlay.addItem(item, pin);
			}
			L.p(TAG, "drawPinInMap: size="+placeOverlay.size());
		}

		// postInvalidate queues the redraw on the UI thread.
		mvMap.postInvalidate();
	}

	private void drawStationInMap(List<Bus> busList) {
		// The reverse of drawPinInMap's view switch: it hides the map buttons, shows the traffic
		// panel and clears both overlays before pinning stations.
		findViewById(R.id.map_place_my_location).setVisibility(View.GONE);
		findViewById(R.id.map_place_ib_mode).setVisibility(View.GONE);
		findViewById(R.id.ll_map_place_traffic_info).setVisibility(View.VISIBLE);
		if(busOverlay != null) {
			busOverlay.clear();
		}
		if(placeOverlay != null) {
			placeOverlay.clear();
		}
		
		Drawable pin;
		GeoPoint gp;

		for (Bus bus : busList) {
			// stId "-1" marks the reference point entry that setBusStopInfoResponse puts first,
			// and it gets its own icon.
			if(bus.getStId().equals("-1")) {
				pin = getResources().getDrawable(myApp.getTrafficReportImgRes(-1, true));
			} else {
				pin = getResources().getDrawable(myApp.getTrafficReportImgRes(1, true));
			}
			// tmY holds latitude and tmX longitude as decimal strings; parseDouble throws on text
			// that is not a number, and nothing here catches it.
			double latiBus = Double.parseDouble(bus.getTmY());
			double longiBus = Double.parseDouble(bus.getTmX());
			gp = new GeoPoint((int) (latiBus * 1E6),
					(int) (longiBus * 1E6));
			BusOverlayItem item = new BusOverlayItem(gp, bus);
			busOverlay.addItem(item, pin);
			L.p(TAG, "lati = " + (int) (latiBus * 1E6) + " longi = " + (int) (longiBus * 1E6));
		}

		mvMap.postInvalidate();
	}

	private void trafficInfo() {		
		findViewById(R.id.map_place_my_location).setVisibility(View.GONE);
		mHandler.postDelayed(runnable, SHORT_CLICK_MILLISECOND);
		ibMapMode.setVisibility(View.GONE);
		startMenuTimer();
		
		// Suppresses the long-press popup for as long as traffic mode lasts.
		fixed = true;
		callApiCount = 0;

		GeoPoint Point = new GeoPoint((int) (myApp.getLati() * 1E6),
				(int) (myApp.getLongi() * 1E6));
		// Distance from the current map centre to the reference point, used below to decide
		// whether to offer the move dialog.
		int myLocation = myApp.setDistanse(mvMap.getMapCenter(), Point);

		GeoPoint gangnampoint = new GeoPoint((int) (myApp.getLati() * 1E6),
				(int) (myApp.getLongi() * 1E6));

		// Four requests leave together: bus stations around the reference point and three
		// timetables, two directions for one station code and one for the other.
		callApiBusStop();
		setAPIRequestSubwayInfo(FR_COED_GANG_NAM_LINE2, "1");
		setAPIRequestSubwayInfo(FR_COED_GANG_NAM_LINE2, "2");
		setAPIRequestSubwayInfo(FR_COED_GANG_NAM_SIN_BUN_DANG, "1");

		L.p(TAG, "myLocation = " + myLocation);
		// Example: a centre 2000 away shows the move dialog, while one 1500 away does not.
		if (myLocation >= DISTANSE_FROM_GANGNAM_STATION) {

			dialogDistanseByGangnam(gangnampoint);
		}
		trafficMode = true;
	}

	/**
	 * Requests bus stations within radius 500 of the reference point and parses the XML reply into
	 * an XmlDom. tmY carries the latitude and tmX the longitude, matching how
	 * setBusStopInfoResponse stores them.
	 */
	private void callApiBusStop() {
		String apiKey = "YOUR_BUS_API_SERVICE_KEY"; 
		String tmY = ""+myApp.getLati();
		String tmX = ""+myApp.getLongi();
		String radius = "500";
		// The service base address passes through APIConfiguration.outsideURL before the query
		// string is appended.
		String url = kr.co.telviren.api.APIConfiguration.outsideURL("http://ws.bus.go.kr/api/rest/stationinfo/getStationByPos?tmY=") + tmY + "&tmX=" + tmX + "&serviceKey=" + apiKey + "&radius=" + radius;

		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {
                L.p(TAG, "url="+url);
                // A null XmlDom, from a network or parse failure, leaves the map as it is with
                // nothing shown to the user.
                if (xml != null) {
                	L.p(TAG, "response=" + xml); //XML문서 출력
                	setBusStopInfoResponse(xml);
                }
            }
        };
		
		aq.progress(commonProgressDialog).ajax(url, XmlDom.class, cb);
	}

	private void setBusStopInfoResponse(XmlDom xml) {
		// Puts the reference point first, then one Bus per itemList element in reply order; an
		// empty reply still pins the reference point, and drawStationInMap switches the view.
		List<Bus> busList = new ArrayList<Bus>();
		String arsId = null;
		String stationNm = null;
		String stationId = null;
		String gpsX = null;
		String gpsY = null;
		
		List<XmlDom> resources = xml.tags("itemList");
		/* 강남역 위치부터 표시 */
		Bus bus = new Bus();
		bus.setStId("-1");
		bus.setStNm(getString(R.string.kangnam));
		bus.setTmX(""+myApp.getLongi());
		bus.setTmY(""+myApp.getLati());
		
		busList.add(bus);
		
		for (XmlDom resource : resources) {
			arsId = resource.tag("arsId").text();
			stationNm = resource.tag("stationNm").text();
			stationId = resource.tag("stationId").text();
			gpsX = resource.tag("gpsX").text();
			gpsY = resource.tag("gpsY").text();

			bus = new Bus();
			bus.setArsId(arsId);
			bus.setStId(stationId);
			bus.setStNm(stationNm);
			bus.setTmX(gpsX);
			bus.setTmY(gpsY);
			busList.add(bus);
		}
		/* 표시될 버스 스탑을 정리함. */
		drawStationInMap(busList);
	}
	
	/**
	 * Chooses the timetable day type: 1 on weekdays, 2 on Saturday, 3 on Sunday, with hours 0 and
	 * 1 counted as the previous day. Example: Monday 01:30 gives Sunday's 3, Saturday 01:30 gives
	 * Friday's 1, and Sunday 01:30 gives Saturday's 2.
	 */
	private void setAPIRequestSubwayInfo(String frCode, String forGubun) {
		Calendar cal = Calendar.getInstance();
		Date d = new Date();
		int hour = d.getHours();
		L.p(TAG, "hour = " + d.getHours());
		int dayGubun;
		
		int day = cal.get(Calendar.DAY_OF_WEEK);
		if (day == 1) { // 일요일
			if (d.getHours() <= 1) {
				dayGubun = 2;
			} else {
				dayGubun = 3;
			}
		} else if (day == 7) { // 토요일
			if (d.getHours() <= 1) {
				dayGubun = 1;
			} else {
				dayGubun = 2;
			}
		} else if (day == 2) { // 월요일
			if (d.getHours() <= 1) {
				dayGubun = 3;
			} else {
				dayGubun = 1;
			}
		} else { // 평일
			dayGubun = 1;
		}
		
		try {
			callAPISubwayInfo(frCode, dayGubun, forGubun);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a SOAP station search by the name in name, page 1 with up to 5 rows; the callback only
	 * logs the reply.
	 */
	public void callAPISubway() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		String id = "YOUR_SEOUL_API_USER_ID";
		String key = "YOUR_SEOUL_API_AUTH_KEY";
		String name = "강남";
		
		String postDataXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope " +
				"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soapenv:Header><authInfo:userId xmlns:authInfo=\"http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayStationService?wsdl\">" + id + "</authInfo:userId>" +
				"<authInfo:authKey xmlns:authInfo=\"http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayStationService?wsdl\">" + key + "</authInfo:authKey></soapenv:Header>" +
				"<soapenv:Body><ns5:searchSubwayStationListByStationNm xmlns:ns5=\"http://service.station.subway.openapi.ubizvalley.com\">" +
				"<ns5:stationNm>" + name + "</ns5:stationNm><ns5:sortItem /><ns5:sortStd /><ns5:cPage>1</ns5:cPage>" +
				"<ns5:pageSize>5</ns5:pageSize></ns5:searchSubwayStationListByStationNm>" +
				"</soapenv:Body></soapenv:Envelope>";
		
		String url =	kr.co.telviren.api.APIConfiguration.outsideURL("http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayStationService?wsdl");

		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {
                L.p(TAG, "url="+url);
                if (xml != null) {
                	L.p(TAG, "response=" + xml); //XML문서 출력
                    List<XmlDom> results = xml.tags("ax25:arriveTime");
                } else{
                	L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
                }
            }
        };
		
        
        cb.header("Content-Type", "text/xml; charset=utf-8");
        cb.header("SOAPAction-Type", "http://service.arrive.subway.openapi.ubizvalley.com/searchTimeTableListByFrCode");
        
        StringEntity se = new StringEntity(postDataXml, "UTF-8");
		se.setContentType("text/xml");
		Map<String, Object> params = new HashMap<String, Object>();
		// AQuery sends a value under "%entity" as the raw POST body, so the SOAP envelope goes out
		// unchanged instead of as form fields.
		params.put("%entity", se);

		aq.progress(commonProgressDialog).ajax(url, params, XmlDom.class, cb);
	}
	
	/**
	 * Posts the timetable SOAP request for one station code, day type and direction; the callback
	 * hands frCode and forGubun on to setSubwayArrivalTime.
	 */
	public void callAPISubwayInfo(final String frCode, int dayGubun, final String forGubun) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		String id = "YOUR_SEOUL_API_USER_ID";
		String key = "YOUR_SEOUL_API_AUTH_KEY";
		
		String postDataXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soapenv:Header><authInfo:userId xmlns:authInfo=\"http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayArriveService?wsdl\">" + id + "</authInfo:userId>" +
				"<authInfo:authKey xmlns:authInfo=\"http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayArriveService?wsdl\">" + key + "</authInfo:authKey></soapenv:Header>" +
				"<soapenv:Body><ns3:searchTimeTableListByFrCode xmlns:ns3=\"http://service.arrive.subway.openapi.ubizvalley.com\">" +
				"<ns3:frCode>" + frCode + "</ns3:frCode>" +
				"<ns3:dayGubun>" + dayGubun + "</ns3:dayGubun>" +
				"<ns3:forGubun>" + forGubun + "</ns3:forGubun>" +
				"</ns3:searchTimeTableListByFrCode>" +
				"</soapenv:Body></soapenv:Envelope>";
		String url =	kr.co.telviren.api.APIConfiguration.outsideURL("http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayArriveService?wsdl");

		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {
                L.p(TAG, "url="+url);
                if (xml != null) {
                	L.p(TAG, "response=" + xml); //XML문서 출력
                	setSubwayArrivalTime(xml, frCode, forGubun);
                } else{
                	L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
                }
            }
        };
		
        
        cb.header("Content-Type", "text/xml; charset=utf-8");
        cb.header("SOAPAction-Type", "http://service.arrive.subway.openapi.ubizvalley.com/searchTimeTableListByFrCode");
        // 세 요청의 URL 이 같아 AQuery 가 XML 응답을 같은 임시 파일에 받으므로, 동시에 오면 서로 섞인다. 요청마다 다른 파일에 받는다.
        cb.targetFile(new java.io.File(getCacheDir(), "subway_" + frCode + forGubun + ".xml"));
        
        // The envelope is sent as a UTF-8 text/xml entity to match the Content-Type header above.
        StringEntity se = new StringEntity(postDataXml, "UTF-8");
		se.setContentType("text/xml");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("%entity", se);

		aq.progress(commonProgressDialog).ajax(url, params, XmlDom.class, cb);
	}

	/**
	 * Reads a timetable reply, takes subwayType from the echoed code and direction, and replaces
	 * the matching list with date-prefixed arrival times. Any exception is printed and skips the
	 * counter update at the end.
	 */
	private void setSubwayArrivalTime(XmlDom xml, final String frCode, final String forGubun) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd ", Locale.KOREA);
		Date currentTime = new Date();
		List<XmlDom> resources2 = null;
		
		try {
			String dayGubun = null;
			int axCode = 0;
			
			
			// Replies can use either the ax25 or the ax224 prefix; axCode records which one
			// matched so the loop reads the matching child tag.
			if(xml.tags("ax25:arriveTime").size() != 0) {
				resources2 = xml.tags("ax224:arriveTime");
				subwayType = xml.tag("ax25:reqFrCode").text() + xml.tag("ax25:reqForGubun").text();				
				dayGubun = xml.tag("ax25:reqDayGubun").text();	
				axCode = 25;
			} else if (xml.tags("ax224:arriveTime").size() != 0) {
				resources2 = xml.tags("ax224:arriveTime");
				subwayType = xml.tag("ax224:reqFrCode").text() + xml.tag("ax224:reqForGubun").text();				
				dayGubun = xml.tag("ax224:reqDayGubun").text();	
				axCode = 224;
			} else {
				L.p(TAG, "ax tag is not matched");
			}
			
			L.p(TAG, "subwayType = " + subwayType + " dayGubun = " + dayGubun);
			// Only a weekday (1) timetable read between 00:00 and 01:59 is dated with yesterday's
			// date, so times just before midnight still parse as past rather than as later that
			// day.
			if (dayGubun.equals("1") && currentTime.getHours() <= 1) {
				Date previousDate = new Date(currentTime.getTime() - 24 * 60
						* 60 * 1000);
				currentTime = previousDate;
			}
			String time = sf.format(currentTime);
			L.p(TAG, "frCode = " + frCode + "  axCode = " + axCode);
			if (subwayType.equals("2221")) {
				checked1 = true;
				subwayArrivalTime.clear();
				for (XmlDom resource : resources2) {
					String arriveTime = null;
					if(axCode == 25) {
						arriveTime = resource.tag("ax25:arriveTime").text();
					} else if (axCode == 224) {
						arriveTime = resource.tag("ax224:arriveTime").text();
					}
					subwayArrivalTime.add(time + arriveTime);
				}
			} else if (subwayType.equals("2222")) {
				checked2 = true;
				subwayArrivalTime2.clear();
				for (XmlDom resource : resources2) {
					String arriveTime = null;
					if(axCode == 25) {
						arriveTime = resource.tag("ax25:arriveTime").text();
					} else if (axCode == 224) {
						arriveTime = resource.tag("ax224:arriveTime").text();
					}
					subwayArrivalTime2.add(time + arriveTime);
				}
			} else if (subwayType.equals("D71")) {
				checked3 = true;
				subwayArrivalTime3.clear();
				for (XmlDom resource : resources2) {
					String arriveTime = null;
					if(axCode == 25) {
						arriveTime = resource.tag("ax25:arriveTime").text();
					} else if (axCode == 224) {
						arriveTime = resource.tag("ax224:arriveTime").text();
					}
					subwayArrivalTime3.add(time + arriveTime);
				}
			}

			// The refresh Timer starts once two replies have been counted, and the count then
			// starts again at 0.
			callApiCount++;
			if (callApiCount == 2) {
				subwayMenuTimer();
				callApiCount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts a message; setArrivalTimer changes TextViews and
	 * must run on the UI thread through mHandler.
	 */
	private class SubwayTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_TYPE_UPDATE_SUBWAY);
		}
	}

	private static final int MESSAGE_TYPE_UPDATE_SUBWAY = 2;

	/**
	 * For each filled list, finds the first time later than now and shows the whole minutes until
	 * it plus 1. Example: a train 150 s away gives 150000 / 60000 = 2, plus 1, so 3 is shown.
	 */
	private void setArrivalTimer() {
		Calendar cal = Calendar.getInstance ( ) ; 
		Date currentDate = cal.getTime();
		long currentTime = currentDate.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
		boolean check = false;

		L.p(TAG, "checked1 = " + checked1 + " checked2 = " + checked2
				+ " checked3 = " + checked3);
		if (checked1) {
			check = false;
			long startTime = 0;

			for (String time : subwayArrivalTime) {
				if (time.substring(12, 13) == "00") {
					time.replace(time.substring(12, 13), "12");
				}
				// Parsing with a ParsePosition returns null instead of throwing when the text does
				// not fit "yyyy.MM.dd HH:mm:ss", so such entries are skipped.
				Date date1 = sf.parse(time, new ParsePosition(0));

				L.p(TAG, "time = " + date1);
				// The scan stops at the first later entry, which relies on the reply listing times
				// in ascending order.
				if (date1 != null && date1.after(currentDate) == true) {
					startTime = date1.getTime();
					L.p(TAG, "startTime = " + date1);
					check = true;
					break;
				}
			}

			if (check) {
				startTime = (startTime - currentTime) / 60000 + 1;
				tvSubway1.setText(startTime + getString(R.string.wait_time));
			} else { // n분후 도착시간을 계산 할 수 없습니다(막차이후)).
				tvSubway1.setText(getString(R.string.wait_time_notfound));
			}
		}
		if (checked2) {
			check = false;
			long startTime = 0;

			for (String time : subwayArrivalTime2) {
				if (time.substring(12, 13) == "00") {
					time.replace(time.substring(12, 13), "12");
				}
				Date date1 = sf.parse(time, new ParsePosition(0));

				L.p(TAG, "time = " + date1);
				if (date1 != null && date1.after(currentDate) == true) {
					startTime = date1.getTime();
					L.p(TAG, "startTime = " + date1);
					check = true;
					break;
				}
			}

			if (check) {
				startTime = (startTime - currentTime) / 60000 + 1;
				tvSubway2.setText(startTime + getString(R.string.wait_time));
			} else { // n분후 도착시간을 계산 할 수 없습니다(막차이후)).
				tvSubway2.setText(getString(R.string.wait_time_notfound));
			}
		}
		if (checked3) {
			check = false;
			long startTime = 0;

			for (String time : subwayArrivalTime3) {
				if (time.substring(12, 13) == "00") {
					time.replace(time.substring(12, 13), "12");
				}
				Date date1 = sf.parse(time, new ParsePosition(0));
				L.p(TAG, "time = " + date1 + "  " + check);
				if (date1 != null && date1.after(currentDate) == true) {
					startTime = date1.getTime();
					L.p(TAG, "startTime = " + date1);
					check = true;
					break;
				}
			}

			if (check) {
				startTime = (startTime - currentTime) / 60000 + 1;
				tvSubway3.setText(startTime + getString(R.string.wait_time));
			} else { // n분후 도착시간을 계산 할 수 없습니다(막차이후)).
				tvSubway3.setText(getString(R.string.wait_time_notfound));
			}
		}
		
	}

	/**
	 * 지하철 도착시간 갱신 타이머 생성(3초 간격)
	 */
	private void subwayMenuTimer() {
		// A cancelled Timer cannot schedule again, so the old one is dropped and a new one runs
		// the update at once and then every 3000 ms.
		if (subwayTimer != null) {
			subwayTimer.cancel();
			subwayTimer = null;
		}
		if (subwayTimer == null) {
			subwayTimer = new Timer();
		}
		subwayTimer.scheduleAtFixedRate(new SubwayTimerTask(), 0, 3 * 1000);
	}

	/**
	 * 메뉴 닫힘 타이머 생성
	 */
	private void startMenuTimer() {
		// Each call cancels the pending hide and schedules a new one 5000 ms out, so every menu
		// action pushes the hide back.
		if (menuTimer != null) {
			menuTimer.cancel();
		}
		menuTimer = new Timer();
		menuTimer.schedule(new MenuTimerTask(), 5 * 1000);
	}

	/**
	 * Map Mode 변경(2D <--> 실내지도)
	 */
	private void changeMapMode() {

		float indoorBaseLatitude = (float) 37.497353;
		float indoorBaseLongitude = (float) 127.028010;
		float indoorMaxX = 438.1F;
		float indoorMaxY = 197.1F;
		float indoorRotationAngle = -26.00F;
		float indoorScaleFactorH = 104587.330F;
		float indoorScaleFactorV = 104587.330F;
		
		Intent intent = myApp.simpleMakeIntent(IndoorMapActivity.class);
		intent.putExtra("indoorName", "gangnam_sta");
		intent.putExtra("indoorDesc", "강남역");
		intent.putExtra("indoorBaseLatitude", indoorBaseLatitude);
		intent.putExtra("indoorBaseLongitude", indoorBaseLongitude);
		intent.putExtra("indoorMaxX", indoorMaxX);
		intent.putExtra("indoorMaxY", indoorMaxY);
		intent.putExtra("indoorRotationAngle", indoorRotationAngle);
		intent.putExtra("indoorScaleFactorH", indoorScaleFactorH);
		intent.putExtra("indoorScaleFactorV", indoorScaleFactorV);

		intent.putExtra("indoorLimitNorthE6", 37498831);
		intent.putExtra("indoorLimitSouthE6", 37494474);
		intent.putExtra("indoorLimitEastE6", 127029419);
		intent.putExtra("indoorLimitWestE6", 127026672);

		startActivity(intent);
	}

	/**
	 * Flip Animation 적용
	 * 
	 * @param start
	 *            시작 각도
	 * @param end
	 *            종료 각도
	 */
	private void applyRotation(float start, float end) {
		final float centerX = ibMapMode.getWidth() / 2.0f;
		final float centerY = ibMapMode.getHeight() / 2.0f;

		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX,
				centerY);

		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(isMapIn, ibMapMode));

		ibMapMode.startAnimation(rotation);
	}

	/**
	 * Mode 변경 버튼(중복 클릭) 제한을 위한 타이머 생성(1초)
	 */
	private void startMapModeTimer() {
		mapModeTimer = new Timer();
		mapModeTimer.schedule(new MapModeTimerTask(), 1 * 1000);
		ibMapMode.setEnabled(false);
	}

	/**
	 * Location 센서가 활성화 되어있지 않은 경우 사용자에게 설정을 유도하는 다이얼로그 호출
	 */
	private void dialogRequireLocationProvider() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.set_gps);
		dialog.setMessage(R.string.dialog_required_gps);
		dialog.setPositiveButton(R.string.set_gps_p,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				});
		dialog.setPositiveButton(R.string.set_wifi_p,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(
								Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 사용자의 즐겨찾는 위치(집/회사) 정보를 조회
	 */
	public void getMyPlaceList() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {
		ListPositionRequest req = new ListPositionRequest();

		// Credentials go out only when logged in, otherwise empty strings. Result 0 opens
		// dialogMyPlace, while -12 or a null response goes to CommonAjaxCallback's default
		// handling; other codes are ignored.
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");

		AQuery aq2 = aq.progress(commonProgressDialog).transformer(
				new GsonTransformer());

		aq2.ajax(req.getAjaxURL(), req.getParameterMap(),
				ListPositionResponse.class,
				new CommonAjaxCallback<ListPositionResponse>(mContext) {

					@Override
					public void callback(String url,
							ListPositionResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "json || resultCode="
									+ response.getResultCode()
									+ ", resultMsg=" + response.getResultMsg()
									+ ", " + response.toString());

							switch (response.getResultCode()) {
							case 0:
								List<FavoritePosition> fpList = response
										.getPositionList();
								dialogMyPlace(fpList);
								break;

							case -12:
								L.p(TAG,
										"Error! code="
												+ status.getCode()
												+ ", error="
												+ status.getError() + ", msg="
												+ status.getMessage());
								L.p(TAG,
										"Any sort of error message needs here... ");
								super.callback(url, response, status);
								break;
							}
						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * 주어진 위치(지도)로 이동하고 해당 위치를 기준으로 장소목록을 표시함.
	 * 
	 * @param moveLati
	 *            이동할 위치
	 */
	private void moveLocationAndpinOnMap(GeoPoint moveLati) {
		// beforePoint is set to the target before the animation ends, and radius comes from the
		// map as it is at call time; categoryID is reset so every category is requested.
		mvMap.getController().animateTo(moveLati);
		mvMap.getController().setZoom(mpd.getZoomLevel());
		beforePoint = moveLati;

		categoryID = 0;
		try {
			radius = myApp.setDistanse(mvMap);
			getPlaceListForMap(radius, categoryID, moveLati);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (NoTargetSpecifiedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 즐겨찾는 위치(집/회사) 목록을 표시
	 * 
	 * @param fpList
	 *            즐겨찾는 위치 목록
	 */
	private void dialogMyPlace(List<FavoritePosition> fpList) {
		// Slots 1 and 2 are fixed (reference point, current GPS). Slots 3 to 5 start as Add
		// buttons and are overwritten by the first three favourites in list order. Example: two
		// favourites fill slots 3 and 4, slot 5 still opens dialogAddMyPlace, and entries after
		// the third are not shown.
		if (myPlaceDialog != null) {
			myPlaceDialog.dismiss();
		}

		defPoint = new GeoPoint((int) (myApp.getLati() * 1E6),
				(int) (myApp.getLongi() * 1E6));
		View v = getLayoutInflater().inflate(R.layout.dialog_my_place, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		myPlaceDialog = dialog;
		ImageButton ib3 = (ImageButton) v.findViewById(R.id.dialog_my_place_ib_3);
		ImageButton ib4 = (ImageButton) v.findViewById(R.id.dialog_my_place_ib_4);
		ImageButton ib5 = (ImageButton) v.findViewById(R.id.dialog_my_place_ib_5);

		v.findViewById(R.id.dialog_my_place_ib_1).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						moveLocationAndpinOnMap(defPoint);
						dialog.dismiss();
					}
				});

		v.findViewById(R.id.dialog_my_place_ib_2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves a known GPS fix to preferences before centring and requesting
						// places there; with no fix yet it shows a toast.
						if (mlo != null) {
							GeoPoint myPoint = mlo.getMyLocation();
							if (myPoint != null) {
								mpd.setCurrentLati(myPoint.getLatitudeE6());
								mpd.setCurrentLongi(myPoint.getLongitudeE6());
								mpd.commit();
								moveLocationAndpinOnMap(myPoint);
							} else {
								myApp.simpleToast(R.string.dialog_lost_my_position_info);
							}
						} else {
							dialogGetUserPositionError();
						}
						dialog.dismiss();
					}
				});

		v.findViewById(R.id.dialog_my_place_ib_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = myApp
								.simpleMakeIntent(PlaceSearchActivity.class);
						i.putExtra("setSearchForPlace", true);
						startActivity(i);
						dialog.dismiss();
					}
				});

		View.OnClickListener addListener = new View.OnClickListener() {

			public void onClick(View v) {
				dialogAddMyPlace();
			}
		};

		ib3.setOnClickListener(addListener);
		ib4.setOnClickListener(addListener);
		ib5.setOnClickListener(addListener);

		((TextView) v.findViewById(R.id.dialog_my_place_tv_name_3)).setText(R.string.add);
		((TextView) v.findViewById(R.id.dialog_my_place_tv_name_4)).setText(R.string.add);
		((TextView) v.findViewById(R.id.dialog_my_place_tv_name_5)).setText(R.string.add);

		View.OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The tag holds the FavoritePosition set in the loop below; a tap only pans there
				// and requests no places, unlike slots 1 and 2.
				FavoritePosition fp = (FavoritePosition) v.getTag();
				moveLocation(fp.getPositionByGeoPoint());
				dialog.dismiss();
			}
		};

		View.OnLongClickListener longListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press asks for delete confirmation using the favourite's server ID and
				// name.
				FavoritePosition fp = (FavoritePosition) v.getTag();
				dialogDelMyPlace(fp.getPositionID(), fp.getPositionName());

				return false;
			}
		};

		for (FavoritePosition fp : fpList) {
			int index = fpList.indexOf(fp);
			switch (index) {
			case 0:
				ib3.setTag(fp);
				((TextView) v.findViewById(R.id.dialog_my_place_tv_name_3)).setText(fp.getPositionName());
				((ImageView) v.findViewById(R.id.dialog_my_place_ib_3)).setBackgroundResource(R.drawable.icon_control_move_favorite_location);
				ib3.setOnClickListener(clickListener);
				ib3.setOnLongClickListener(longListener);
				break;

			case 1:
				ib4.setTag(fp);
				((TextView) v.findViewById(R.id.dialog_my_place_tv_name_4)).setText(fp.getPositionName());
				((ImageView) v.findViewById(R.id.dialog_my_place_ib_4)).setBackgroundResource(R.drawable.icon_control_move_favorite_location);
				ib4.setOnClickListener(clickListener);
				ib4.setOnLongClickListener(longListener);
				break;

			case 2:
				ib5.setTag(fp);
				((TextView) v.findViewById(R.id.dialog_my_place_tv_name_5)).setText(fp.getPositionName());
				((ImageView) v.findViewById(R.id.dialog_my_place_ib_5)).setBackgroundResource(R.drawable.icon_control_move_favorite_location);
				ib5.setOnClickListener(clickListener);
				ib5.setOnLongClickListener(longListener);
				break;
			}
		}

		dialog.show();
	}

	/**
	 * 사용자의 위치를 알 수 없는 경우(특히 초기구동 시) 사용자에게 질의하는 Dialog
	 */
	public void dialogGetUserPositionError() {
		// Yes reopens the favourites dialog, where the user can choose a stored position instead.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

		dialog.setTitle(R.string.title_lost_my_position);
		dialog.setMessage(R.string.dialog_lost_my_position_info);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							getMyPlaceList();
						} catch (UnsupportedEncodingException e) {
							Log.w(TAG, e.getMessage(), e);
						} catch (NoTargetSpecifiedException e) {
							Log.w(TAG, e.getMessage(), e);
						}
					}
				});
		dialog.show();
	}

	/**
	 * 로그인 유도 다이얼로그
	 */
	public void dialogSelectLogin() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

		dialog.setTitle(R.string.login);
		dialog.setMessage(R.string.dialog_required_login);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mContext.startActivity(myApp
								.simpleMakeIntent(LoginActivity.class));
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 나만의 메뉴 삭제
	 * 
	 * @param posID
	 *            삭제하고자 하는 장소 ID
	 * @param posName
	 *            삭제하고자 하는 장소명
	 */
	private void dialogDelMyPlace(final int posID, final String posName) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.del_place);
		// The favourite's name is shown in brackets ahead of the confirmation text.
		dialog.setMessage("[" + posName + "] "
				+ getString(R.string.dialog_del_my_place));
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							removeMyFavoritePosition(posID); // 삭제
						} catch (UnsupportedEncodingException e) {
							Log.w(TAG, e.getMessage(), e);
						} catch (NoTargetSpecifiedException e) {
							Log.w(TAG, e.getMessage(), e);
						}

						// Closes the favourites dialog once the delete request is sent; the
						// success popup's OK button reloads it.
						myPlaceDialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 나만의 메뉴 추가 다이얼로그
	 */
	private void dialogAddMyPlace() {
		View v = getLayoutInflater()
				.inflate(R.layout.dialog_add_my_place, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);

		final EditText etName = (EditText) v
				.findViewById(R.id.dialog_add_my_place_et_name);

		View.OnClickListener litener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_add_my_place_bt_submit:
					// The name is trimmed only for the empty check and sent untrimmed; the saved
					// position is the map centre at submit time, not the device location.
					if (etName.getText().toString().trim().length() < 1) {
						myApp.simpleToast(R.string.dialog_required_place_name);
					} else {
						dialog.dismiss();

						GeoPoint myPoint = mvMap.getMapCenter();
						try {
							addMyFavoritePosition(etName.getText().toString(),
									myPoint);
						} catch (UnsupportedEncodingException e) {
							Log.e(TAG, e.getMessage(), e);
						} catch (NoTargetSpecifiedException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
					break;

				case R.id.dialog_add_my_place_bt_cancel:
					dialog.dismiss();
					break;
				}
			}
		};

		v.findViewById(R.id.dialog_add_my_place_bt_submit).setOnClickListener(
				litener);
		v.findViewById(R.id.dialog_add_my_place_bt_cancel).setOnClickListener(
				litener);
		dialog.show();
	}

	/**
	 * 사용자의 즐겨찾기 메뉴를 추가
	 * 
	 * @param favPosition
	 *            추가 장소명
	 * @param point
	 *            추가 장소의 위도/경도 정보
	 */
	private void addMyFavoritePosition(String favPosition, GeoPoint point)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		AddPositionRequest req = new AddPositionRequest();
		// On result 0 it reloads favourites, which rebuilds the favourites dialog because
		// dialogMyPlace dismisses the old one first.
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPositionName(favPosition);
		req.setLati(((double) point.getLatitudeE6()) / 1E6);
		req.setLongi(((double) point.getLongitudeE6()) / 1E6);

		L.p(TAG, "gson=" + req.toJSON());

		AQuery aq2 = aq.progress(new ProgressDialog(this))
				.transformer(new GsonTransformer()).progress(R.id.progress);
		aq2.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
				new CommonAjaxCallback<APIResponse>(mContext) {
					@Override
					public void callback(String url, APIResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);

						if (response != null) {
							L.p(TAG, "json || resultCode="
									+ response.getResultCode()
									+ ", resultMsg=" + response.getResultMsg()
									+ ", " + response.toString());

							switch (response.getResultCode()) {
							case 0:
								L.p(TAG, "json || resultCode="
										+ response.getResultCode()
										+ ", resultMsg="
										+ response.getResultMsg() + ", "
										+ response.toString());
								try {
									getMyPlaceList();
								} catch (UnsupportedEncodingException e) {
									Log.w(TAG, e.getMessage(), e);
								} catch (NoTargetSpecifiedException e) {
									Log.w(TAG, e.getMessage(), e);
								}
								break;

							case -12:
								L.p(TAG,
										"Error! code"
												+ status.getCode()
												+ ", error="
												+ status.getError() + ", msg="
												+ status.getMessage());
								super.callback(url, response, status);
								break;
							}
						} else {
							L.p(TAG, "Error! code" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * 사용자의 즐겨찾기 메뉴를 제거
	 * 
	 * @param positionID
	 *            제거하고자 하는 장소 ID
	 */
	private void removeMyFavoritePosition(int positionID)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Result 0 opens the success popup. Result -1 is only logged, and -12 goes to default
		// handling; a null response shows a network error toast first.
		DelPositionRequest req = new DelPositionRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPositionID(positionID);

		L.p(TAG, "gson=" + req.toJSON());

		AQuery aq2 = aq.progress(new ProgressDialog(this))
				.transformer(new GsonTransformer()).progress(R.id.progress);
		aq2.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
				new CommonAjaxCallback<APIResponse>(mContext) {
					@Override
					public void callback(String url, APIResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);

						if (response != null) {
							switch (response.getResultCode()) {
							case 0:
								L.p(TAG, "json || resultCode="
										+ response.getResultCode()
										+ ", resultMsg="
										+ response.getResultMsg() + ", "
										+ response.toString());
								dialogSuccessDelete();
								break;

							case -12:
								L.p(TAG,
										"Error! code=" + status.getCode()
												+ ", error=" + status.getError()
												+ ", msg=" + status.getMessage());
								super.callback(url, response, status);
								break;

							case -1:
								L.p(TAG,
										"Error! code=" + status.getCode()
												+ ", error=" + status.getError()
												+ ", msg=" + status.getMessage());
								break;
							}
						} else {
							myApp.simpleToast(R.string.dialog_net_error);
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * 나만의 메뉴에서 삭제 성공 알림 팝업
	 */
	private void dialogSuccessDelete() {
		View v = getLayoutInflater()
				.inflate(R.layout.dialog_success_delete, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);

		Button btnOk = (Button) v.findViewById(R.id.dialog_success_delete_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup, then reloads favourites so the deleted entry disappears from a
				// fresh dialog.
				dialog.dismiss();
				try {
					getMyPlaceList();
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 지도에 넣을 장소 목록 정보를 요청
	 * 
	 * @param radius
	 *            반경거리
	 */
	private void getPlaceListForMap(int radius, int categoryID, GeoPoint geo)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// No progress dialog is attached, so reloads during panning do not block the map. Result 0
		// with an empty list shows a toast and keeps the existing pins; only a non-empty list
		// reaches drawPinInMap.
		ListPlaceForMapRequest req = new ListPlaceForMapRequest();

		req.setLati(((double) geo.getLatitudeE6()) / 1E6);
		req.setLongi(((double)geo.getLongitudeE6()) / 1E6);
		req.setRadius(radius);
		req.setCategoryID(categoryID);
		L.p(TAG, "gson=" + req.toJSON());

		AQuery aq2 = aq.transformer(new GsonTransformer());

		aq2.ajax(req.getAjaxURL(), req.getParameterMap(),
				ListPlaceForMapResponse.class,
				new CommonAjaxCallback<ListPlaceForMapResponse>(mContext) {
					@Override
					public void callback(String url,
							ListPlaceForMapResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG,
									"json :: resultCode="
											+ response.getResultCode()
											+ " || msg="
											+ response.getResultMsg()
											+ " || " + response.toString());
							switch (response.getResultCode()) {
							case 0:
								if (response.getPlaceList().size() == 0) {
									myApp.simpleToast(R.string.no_nearby_place_info);
								} else {
									drawPinInMap(response.getPlaceList());
								}
								break;

							case -12:
								myApp.simpleToast(R.string.dialog_task_error);
								super.callback(url, response, status);
								break;
							}
						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * Reads the categoryList field at construction, so dialogPlaceCategory must assign the list
	 * before creating the adapter.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;

		private IconicAdapter(Context context) {
			super(context, R.layout.category_list_row, categoryList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its ViewWrapper tag, so each row view looks up its children
			// once.
			View row = convertView;
			ViewWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.category_list_row, null);

				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				Category category = getCategoryRow(position);
				// IDs 1 to 12 pick an icon; any other ID leaves the icon a recycled row already
				// had.
				switch (category.getCategoryID()) {
				case 1:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_book);
					break;

				case 2:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_rest);
					break;

				case 3:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_pub);
					break;

				case 4:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_coffee);
					break;

				case 5:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_movie);
					break;

				case 6:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_fashion);
					break;

				case 7:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_shop);
					break;

				case 8:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_hospital);
					break;

				case 9:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_beauty);
					break;

				case 10:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_edu);
					break;

				case 11:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_bank);
					break;

				case 12:
					wrapper.getImage().setImageResource(R.drawable.icon_place_popup_others);
					break;
				}

				wrapper.getName().setText(category.getCategoryName());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			return (row);
		}
	}

	/**
	 * Caches the row's name and image views on first access so repeated getView calls skip
	 * findViewById.
	 */
	class ViewWrapper {
		View base;

		TextView tvName = null;
		ImageView ivImage = null;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView) base.findViewById(R.id.category_list_row_tv_name);
			}
			return (tvName);
		}

		public ImageView getImage() {
			if (ivImage == null) {
				ivImage = (ImageView) base.findViewById(R.id.category_list_row_iv_image);
			}
			return (ivImage);
		}
	}

	/**
	 * 장소목록이 포함된 분류를 선택할 수 있는 Dialog
	 * 
	 * @param resp
	 *            장소목록을 포함하는 분류정보
	 */
	private void dialogPlaceCategory(final ListCategoryResponse resp) {
		// Place pins are cleared as soon as categories arrive, before any choice, so closing the
		// dialog without a choice leaves the map empty until the next reload.
		if (placeOverlay != null) {
			placeOverlay.clear();
		}
		
		View v = getLayoutInflater().inflate(R.layout.dialog_place_category,null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);

		// The radius is fixed when the dialog is built and used by both the show-all and grid
		// choices.
		final int radius = myApp.setDistanse(mvMap);
		ImageView ibShowAll = (ImageView) v.findViewById(R.id.dialog_place_category_show_all);
		ibShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				categoryID = 0;
				try {
					getPlaceListForMap(radius, categoryID, mvMap.getMapCenter());
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
			}
		});

		gvList = (GridView) v.findViewById(R.id.dialog_place_category_gv_list);
		gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				dialog.dismiss();
				// getCategoryRow reads from gvList's adapter, so the tapped position maps straight
				// to its Category.
				categoryID = getCategoryRow(position).getCategoryID();
				try {
					getPlaceListForMap(radius, categoryID, mvMap.getMapCenter());
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
			}
		});
		categoryList = resp.getCategoryList();
		IconicAdapter adapter = new IconicAdapter(this);
		gvList.setAdapter(adapter);

		dialog.show();
	}

	/**
	 * 장소목록 형태의 화면으로 이동
	 */
	private void movePlaceListActivity() {
		// Saves the zoom so onCreate restores it, and passes the centre as decimal-degree strings
		// under lati and longi.
		GeoPoint setPosition = mvMap.getMapCenter();

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("lati", "" + ((double) setPosition.getLatitudeE6()) / 1E6);
		hm.put("longi", "" + ((double) setPosition.getLongitudeE6()) / 1E6);

		mpd.setZoomLevel(mvMap.getZoomLevel());
		mpd.commit();
		myApp.simpleMoveActivityForGroup(1, PlaceListActivity.class, hm);
	}

	/**
	 * Poplonger pressed menu 팝업
	 */
	private void popupLongpressMenu() {
		// Anchors the popup at the map point under the last touch, with pixel offset (0, 20) and
		// bottom-centre alignment.
		puView = getLayoutInflater().inflate(R.layout.map_longpress_popup_shop,mvMap,false);
		MapView.LayoutParams geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
				mvMap.getProjection().fromPixels((int) globalEvent.getX(), (int) globalEvent.getY()),0,20, MapView.LayoutParams.BOTTOM_CENTER);
		mvMap.addView(puView, geoLP);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GeoPoint setPosition;
				Bundle b = new Bundle();

				switch (v.getId()) {
				case R.id.map_ib_longpress_add_shop:
					mvMap.removeView(puView);
					// longClickDetector has already animated the map to the pressed point, so the
					// centre read here is that point once the animation has ended.
					setPosition = mvMap.getMapCenter();
					if (Fing.IS_LOGIN) {
						Intent intentPlace = myApp.simpleMakeIntent(PlaceAddActivity.class);

						b.putInt("latiKey", setPosition.getLatitudeE6());
						b.putInt("longiKey", setPosition.getLongitudeE6());
						intentPlace.putExtras(b);

						intentPlace.putExtra("isMapIn", isMapIn);
						intentPlace.putExtra("titleName", "regist");
						startActivity(intentPlace);
					} else {
						myApp.dialogSelectLogin(mContext);
					}
					L.p(TAG, "선택위치 :: lati="
							+ setPosition.getLatitudeE6() + ", longi="
							+ setPosition.getLongitudeE6());
					break;

				case R.id.map_ib_longpress_center:
					break;

				case R.id.map_ib_longpress_destination:
					mvMap.removeView(puView);
					setPosition = mvMap.getMapCenter();
					Intent intentArrive = myApp.simpleMakeIntent(MapRouteSearchActivity.class);
					b.putInt("latiKey", setPosition.getLatitudeE6());
					b.putInt("longiKey", setPosition.getLongitudeE6());
					intentArrive.putExtras(b);

					intentArrive.putExtra("setPoint", "arrivePoint");
					startActivity(intentArrive);

					L.p(TAG, "도착지 :: lati=" + setPosition.getLatitudeE6()
							+ ", longi=" + setPosition.getLongitudeE6());
					break;

				case R.id.map_ib_longpress_departure:
					mvMap.removeView(puView);
					setPosition = mvMap.getMapCenter();
					Intent intentDepart = myApp.simpleMakeIntent(MapRouteSearchActivity.class);
					b.putInt("latiKey", setPosition.getLatitudeE6());
					b.putInt("longiKey", setPosition.getLongitudeE6());
					intentDepart.putExtras(b);

					intentDepart.putExtra("setPoint", "departPoint");
					startActivity(intentDepart);

					L.p(TAG, "출발지 :: lati=" + setPosition.getLatitudeE6()
							+ ", longi=" + setPosition.getLongitudeE6());
					break;
				}
			}
		};

		// 샵등록
		puView.findViewById(R.id.map_ib_longpress_add_shop).setOnClickListener(
				listener);

		// 가운데 버튼: 별도 처리 없음
		puView.findViewById(R.id.map_ib_longpress_center).setOnClickListener(
				listener);

		// 출발지
		puView.findViewById(R.id.map_ib_longpress_departure)
				.setOnClickListener(listener);

		// 목적지
		puView.findViewById(R.id.map_ib_longpress_destination)
				.setOnClickListener(listener);
	}

	/**
	 * Created with the activity on the UI thread, so messages from Timer threads are handled where
	 * views can be changed.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_MENU:
				controlMenu(false);
				break;

			case MESSAGE_TYPE_MAPMODE_TIMER:
				ibMapMode.setEnabled(true);
				break;

			case MESSAGE_TYPE_UPDATE_SUBWAY:
				setArrivalTimer();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 메뉴 표시
	 */
	private void showMenu() {
		// Only a hidden menu is animated in; a tap while it is showing does not extend its timer.
		if (llMenu.getVisibility() != View.VISIBLE) {
			controlMenu(true);
			startMenuTimer();
		}
	}

	/**
	 * 하단 메뉴영역 Show/Hide
	 **/
	private void controlMenu(boolean isShow) {
		try {
			// Fill-after is kept only when showing; visibility is set right after the animation
			// starts, so a hidden menu ends GONE.
			Animation anim = AnimationUtils.loadAnimation(this,
					isShow ? R.anim.slide_up : R.anim.slide_down);
			anim.setFillEnabled(isShow);
			anim.setFillAfter(isShow ? true : false);

			llMenu.startAnimation(anim);
			llMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 장소 분류 정보를 요청
	 */
	private void getListCategory() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {
		ListCategoryRequest req = new ListCategoryRequest();
		// Requests categories of kind 1; any non-zero result code shows a task error toast before
		// default handling.
		req.setCategoryKind(1);

		AQuery aq2 = aq.progress(new ProgressDialog(mContext)).transformer(
				new GsonTransformer());
		aq2.ajax(req.getAjaxURL(), req.getParameterMap(),
				ListCategoryResponse.class,
				new CommonAjaxCallback<ListCategoryResponse>(mContext) {

					@Override
					public void callback(String url,
							ListCategoryResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "json || resultCode="
									+ response.getResultCode()
									+ ", resultMsg=" + response.getResultMsg()
									+ ", " + response.toString());

							switch (response.getResultCode()) {
							case 0:
								L.p(TAG, "json || resultCode="
										+ response.getResultCode()
										+ ", resultMsg="
										+ response.getResultMsg() + ", "
										+ response.toString());
								dialogPlaceCategory(response);
								break;

							default:
								L.p(TAG,
										"Error! code" + status.getCode()
												+ ", error=" + status.getError()
												+ ", msg=" + status.getMessage());
								myApp.simpleToast(R.string.dialog_task_error);
								super.callback(url, response, status);
								break;
							}
						} else {
							L.p(TAG, "Error! code" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							myApp.simpleToast(R.string.dialog_net_error);
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * 주어진 위치에 해당하는 분류 정보를 반환
	 * 
	 * @param position
	 *            선택한 분류 위치
	 * @return
	 */
	private Category getCategoryRow(int position) {
		// gvList is assigned in dialogPlaceCategory, so this works only after that dialog has been
		// built.
		return (Category) gvList.getAdapter().getItem(position);
	}

	private class MenuTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_TYPE_MENU);
		}
	}

	private class MapModeTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_TYPE_MAPMODE_TIMER);
		}
	}

	private Runnable longClickDetector = new Runnable() {
		@Override
		public void run() {
			// The elapsed-time test ignores stale posts. Example: press at 0, release at 500,
			// press again at 1500; the first post runs at 2000, sees only 500 ms since the new
			// press, and does nothing.
			if (globalEvent != null && isLongClick
					&& (int) (System.currentTimeMillis() - touchStartTime) >= LONG_CLICK_MILLISECOND) {

				moveLocation(mvMap.getProjection().fromPixels(
						(int) globalEvent.getX(), (int) globalEvent.getY()));

				// In traffic mode a long press only pans to the pressed point.
				if (!fixed)
					popupLongpressMenu();
			}
		}
	};
	
	TimerTask subwayTimerTask = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_TYPE_UPDATE_SUBWAY);
		}
	};
	
	/**
	 * Reuses the delete/cancel layout with its texts replaced; the first button acts as OK and
	 * animates to the point without requesting places.
	 */
	private void dialogDistanseByGangnam(final GeoPoint point) {
		View v = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel,null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		
		((TextView)v.findViewById(R.id.dialog_txt_my_delete_cancel)).setText(getString(R.string.dialog_move_gangnam));
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_delete:
					if(point != null) {
						mvMap.getController().animateTo(point);
					}
					dialog.dismiss();
					break;
				case R.id.dialog_btn_my_cancel:
					dialog.dismiss();
					break;
				}
			}
		};

		v.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		((TextView)v.findViewById(R.id.dialog_btn_my_delete)).setText(getString(R.string.ok));
		v.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);

		dialog.show();
	}
}
