/*
 * Runs the indoor map screen. It reads a building's placement parameters from the launching intent
 * and loads that building's radio map, waypoint, link and POI files from external storage. It then
 * draws an osmdroid map with overlays for the route, POIs, posts and the user's own position.
 * Indoor X/Y positions from the localization base class pass through getCoordinationMatrix, which
 * turns them into latitude/longitude before they become GeoPoints. The bottom menu opens dialogs
 * for facilities, posts, stores, emergency actions and route search; POI-search and route-search
 * results come back through onActivityResult. Localization is started in onResume when the map
 * data loaded and stopped in onPause, and the compass, when on, rotates the map from smoothed
 * orientation readings.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.localization.android.LocalizationActivity;
import kr.ac.vallavo.isilab.service.directory.POI;
import kr.ac.vallavo.isilab.service.route.Route;
import kr.ac.vallavo.isilab.service.route.RouteService;
import kr.ac.vallavo.isilab.service.route.Waypoint;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIRequest;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddEmergencyFriendRequest;
import kr.co.telviren.api.request.DelEmergencyFriendRequest;
import kr.co.telviren.api.request.ListEmergencyFriendRequest;
import kr.co.telviren.api.request.ListPostForMapRequest;
import kr.co.telviren.api.request.SendMsgRequest;
import kr.co.telviren.api.request.UpdMySettingRequest;
import kr.co.telviren.api.request.ViewPlaceByWRMRequest;
import kr.co.telviren.api.response.ListEmergencyFriendResponse;
import kr.co.telviren.api.response.ListPostForMapResponse;
import kr.co.telviren.api.response.ViewPlaceByWRMResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.FriendList;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.SensorEventListenerProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * 실내맵 화면: 실내 측위, POI/FING 표시, 길찾기, 긴급상황 메뉴
 */

public class IndoorMapActivity extends LocalizationActivity implements SensorEventListener {

	// TODO: 선언 ==========================================================================
	private static final String TAG = "IndoorMapActivity";
	private static final boolean DEBUG = false;
	private static final boolean INDOOR_TEST = false; // TODO: 실내 전용 테스트 코드

	/**
	 * Extra keys for the building's placement. showEvacuationDialog writes the same keys back, so
	 * EvacuationActivity receives the values this screen is using, including any calibration
	 * changes. The E6 limits are integer degrees times one million and feed the map's
	 * scrollable-area BoundingBoxE6.
	 */
	public static final String INTENT_PARAM_KEY_INDOOR_NAME = "indoorName";
	public static final String INTENT_PARAM_KEY_INDOOR_DESC = "indoorDesc";
	public static final String INTENT_PARAM_KEY_INDOOR_BASE_LATITUDE = "indoorBaseLatitude";
	public static final String INTENT_PARAM_KEY_INDOOR_BASE_LONGITUDE = "indoorBaseLongitude";
	public static final String INTENT_PARAM_KEY_INDOOR_MAX_X = "indoorMaxX";
	public static final String INTENT_PARAM_KEY_INDOOR_MAX_Y = "indoorMaxY";
	public static final String INTENT_PARAM_KEY_INDOOR_ROTATION_ANGLE = "indoorRotationAngle";
	public static final String INTENT_PARAM_KEY_INDOOR_SCALE_FACTOR_HORIZONTAL = "indoorScaleFactorH";
	public static final String INTENT_PARAM_KEY_INDOOR_SCALE_FACTOR_VERTICAL = "indoorScaleFactorV";
	public static final String INTENT_PARAM_KEY_INDOOR_LIMIT_NORTH_E6 = "indoorLimitNorthE6";
	public static final String INTENT_PARAM_KEY_INDOOR_LIMIT_SOUTH_E6 = "indoorLimitSouthE6";
	public static final String INTENT_PARAM_KEY_INDOOR_LIMIT_EAST_E6 = "indoorLimitEastE6";
	public static final String INTENT_PARAM_KEY_INDOOR_LIMIT_WEST_E6 = "indoorLimitWestE6";

	/**
	 * The only message what-value mHandler acts on; receiving it hides the bottom menu.
	 */
	private static final int MESSAGE_TYPE_MENU = 0;

	/**
	 * Request codes that onActivityResult switches on. POI search returns a selectedPOIName extra;
	 * route search returns departure and arrival place codes.
	 */
	private static final int REQUEST_CODE_SEARCH_POI = 1;
	private static final int REQUEST_CODE_SEARCH_ROUTE = 2;

	private Fing myApp = null;
	private AQuery aq = null;
	private MyPreferenceData mpd = null;

	// Map 정의
	private MapView mMapView;
	/**
	 * The four overlays created once in initMapView. showRoute keeps exactly these instances in
	 * the map's overlay list and drops every other overlay, so they must stay the same objects for
	 * the life of the screen.
	 */
	private PathOverlay pathOverlay = null;
	private ItemizedIconOverlay<OverlayItem> poiOverlay = null;
	private ItemizedIconOverlay<OverlayItem> fingOverlay = null;
	private ItemizedIconOverlay<OverlayItem> myLocationOverlay = null;
	private ResourceProxy mResourceProxy = null;

	// Sensor 정의
	private boolean isSensorEnabled = false;
	private SensorManager mSensorManager = null;
	public SensorEventListenerProxy mSensorListener = null;
	protected float[] oriVals;

	/**
	 * 나침반 방위각 (지도 회전에 사용)
	 */
	private float mAzimuth = 0;

	/**
	 * Bottom menu container. Its visibility is the state showMenu checks, and mHandler hides it
	 * five seconds after the last menu action, driven by menuTimer.
	 */
	private ViewGroup llMenu = null;
	private LinearLayout llMenu1 = null;
	private LinearLayout llMenu2 = null;
	/**
	 * Holds the pending auto-hide. Each startMenuTimer call cancels it and schedules a fresh one,
	 * so this field carries at most one pending hide.
	 */
	private Timer menuTimer = null;

	/**
	 * Each show*Dialog call replaces its field with a new Dialog. The matching click listener
	 * dismisses whatever dialog the field holds at click time.
	 */
	private Dialog facilityDialog = null;
	private Dialog fingDialog = null;
	private Dialog storeDialog = null;
	private Dialog emergencyDialog = null;

	/**
	 * Building placement values, filled from intent extras in onCreate and changed afterwards only
	 * by calibrationClickListener. getCoordinationMatrix reads them on every call, so a change
	 * takes effect the next time a point is transformed.
	 */
	private String indoorName = "";
	private String indoorDesc = "";
	private float indoorBaseLatitude = 0f;
	private float indoorBaseLongitude = 0f;
	private float indoorMaxX = 0f;
	private float indoorMaxY = 0f;
	private float indoorRotationAngle = 0f;
	private float indoorScaleFactorH = 0f;
	private float indoorScaleFactorV = 0f;
	private int indoorLimitNorthE6 = 0;
	private int indoorLimitSouthE6 = 0;
	private int indoorLimitEastE6 = 0;
	private int indoorLimitWestE6 = 0;

	/**
	 * Exit POIs looked up by place code in onCreate. Each entry is whatever getPOIByPlaceCode
	 * returned, and showEvacuationDialog skips null entries.
	 */
	private List<POI> exitPOIs = null;

	// 위치정보
	private Location myIndoorLocation = new Location(0, 0.0, 0.0, 0.0, "");

	// 조정 기능
	private float calibTranslationUnit = 0.0001f;

	private ImageButton ibMyLocation;
	private ImageButton ibCompass;

	/**
	 * Category memory for calibrationClickListener's redraw; a redraw happens only when the chosen
	 * value is not Unspecified.
	 */
	private boolean isShowPOI = false;
	private StoreCategory savedStoreCategory = StoreCategory.Unspecified;
	private FacilityCategory savedFacilityCategory = FacilityCategory.Unspecified;

	// TODO: 매트릭스 체크박스 =============================================================
	private static final int DEBUG_MENU_EDIT_MAP_COORDINATION = 0;

	/**
	 * Flips the calibration panel between VISIBLE and GONE. onCreate starts the panel GONE, and
	 * the options item with id 0 calls this.
	 */
	private void toggleMatrixEdit() {
		findViewById(R.id.map_indoor_calibration).setVisibility(
				findViewById(R.id.map_indoor_calibration).getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
	}

	// TODO: Activity Lifecycle Overrides ==================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below. getApplication is cast to Fing, so
		// the application class must be Fing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_indoor);

		myApp = (Fing) getApplication();
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);

		// Sensor Manager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// title bar 설정
		View titleView = findViewById(R.id.ic_title_bar);
		View vLeft = titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		View vRight = titleView.findViewById(R.id.title_bar_ib_right);
		vRight.setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name))
				.setText("실내맵"); // TODO: 다국어 지원

		// Get data from EXTRA
		final Intent i = getIntent();

		// Extras are read before initMapView because it centers the map on the base coordinates
		// and sets the scroll limits. Missing float extras fall back to the literal defaults here,
		// missing limits fall back to 0, and missing strings come back null.
		indoorName = i.getStringExtra(INTENT_PARAM_KEY_INDOOR_NAME);
		indoorDesc = i.getStringExtra(INTENT_PARAM_KEY_INDOOR_DESC);
		indoorBaseLatitude = i.getFloatExtra(
				INTENT_PARAM_KEY_INDOOR_BASE_LATITUDE, 37.497433f);
		indoorBaseLongitude = i.getFloatExtra(
				INTENT_PARAM_KEY_INDOOR_BASE_LONGITUDE, 127.02778f);
		indoorMaxX = i.getFloatExtra(INTENT_PARAM_KEY_INDOOR_MAX_X, 438.1f);
		indoorMaxY = i.getFloatExtra(INTENT_PARAM_KEY_INDOOR_MAX_Y, 197.1f);
		indoorRotationAngle = i.getFloatExtra(
				INTENT_PARAM_KEY_INDOOR_ROTATION_ANGLE, -24f);
		indoorScaleFactorH = i.getFloatExtra(
				INTENT_PARAM_KEY_INDOOR_SCALE_FACTOR_HORIZONTAL, 1f);
		indoorScaleFactorV = i.getFloatExtra(
				INTENT_PARAM_KEY_INDOOR_SCALE_FACTOR_VERTICAL, 1f);
		indoorLimitNorthE6 = i.getIntExtra(
				INTENT_PARAM_KEY_INDOOR_LIMIT_NORTH_E6, 0);
		indoorLimitSouthE6 = i.getIntExtra(
				INTENT_PARAM_KEY_INDOOR_LIMIT_SOUTH_E6, 0);
		indoorLimitEastE6 = i.getIntExtra(
				INTENT_PARAM_KEY_INDOOR_LIMIT_EAST_E6, 0);
		indoorLimitWestE6 = i.getIntExtra(
				INTENT_PARAM_KEY_INDOOR_LIMIT_WEST_E6, 0);

		printIndoorConfiguration();

		// Creates the map and its overlays. Everything that draws markers later relies on mMapView
		// and the overlay fields set here.
		initMapView();

		/*
		 * ib_compass
		 */
		ibCompass = (ImageButton) findViewById(R.id.compass_button);
		// Toggles isSensorEnabled and starts or stops the compass to match. onResume and onPause
		// read the same flag to restart or stop listening across lifecycle changes.
		ibCompass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSensorEnabled = !isSensorEnabled;

				if (isSensorEnabled) {
					Toast.makeText(IndoorMapActivity.this,
							R.string.indoor_toast_enable_compass,
							Toast.LENGTH_SHORT).show();

					enableCompass();
				} else {
					Toast.makeText(IndoorMapActivity.this,
							R.string.indoor_toast_disable_compass,
							Toast.LENGTH_SHORT).show();

					disableCompass();
				}
			}
		});

		// 메뉴
		llMenu = (ViewGroup) findViewById(R.id.indoor_bottom_menu);
		// All five buttons share one listener that dispatches on view id, and every press restarts
		// the hide timer.
		llMenu.findViewById(R.id.indoor_bottom_menu_ib_menu1)
				.setOnClickListener(bottomMenuClickListener);
		llMenu.findViewById(R.id.indoor_bottom_menu_ib_menu2)
				.setOnClickListener(bottomMenuClickListener);
		llMenu.findViewById(R.id.indoor_bottom_menu_ib_menu3)
				.setOnClickListener(bottomMenuClickListener);
		llMenu.findViewById(R.id.indoor_bottom_menu_ib_menu4)
				.setOnClickListener(bottomMenuClickListener);
		llMenu.findViewById(R.id.indoor_bottom_menu_ib_menu5)
				.setOnClickListener(bottomMenuClickListener);
		llMenu1 = (LinearLayout) llMenu.findViewById(R.id.indoor_bottom_menu_1);

		/*
		 * ib_my_location
		 */
		ibMyLocation = (ImageButton) findViewById(R.id.my_location);
		ibMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToMyLocation();
			}
		});

		/**
		 * 실내맵데이터 파일을 내부메모리가 아닌 외부메모리로 로딩
		 */
		try {
			// The seven data files live in a folder named after indoorName under the external WRM
			// base path, and loadMap from the base class takes them in this fixed order. An
			// IOException is only logged, so the screen keeps running and onResume's isLoaded
			// check decides what happens next.
			File fileRadioMap = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "radiomap.dat");
			File fileRadioMapIndex = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "radiomap.idx");
			File fileAPList = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "aplist.dat");
			File fileAdjustment = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "adjustment.dat");
			File fileWaypoints = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "waypoints.dat");
			File fileLinks = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "links.dat");
			File filePOI = new File(Fing.getExternalStorageWRMBase()
					+ indoorName + File.separator + "poi.dat");

			L.p(TAG, "fileRadioMap=" + fileRadioMap.toString());
			L.p(TAG, "fileRadioMapIndex=" + fileRadioMapIndex.toString());
			L.p(TAG, "fileAPList=" + fileAPList.toString());
			L.p(TAG, "fileAdjustment=" + fileAdjustment.toString());
			L.p(TAG, "fileWaypoints=" + fileWaypoints.toString());
			L.p(TAG, "fileLinks=" + fileLinks.toString());
			L.p(TAG, "filePOI=" + filePOI.toString());

			loadMap(fileRadioMap, fileRadioMapIndex, fileAPList, fileAdjustment,
					fileWaypoints, fileLinks, filePOI);
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getLocalizedMessage(), ioe);
		}

		// 출구 리스트 작성
		exitPOIs = new ArrayList<POI>();
		// Place codes are matched against the loaded POIs, so this must run after loadMap. A code
		// with no match adds whatever getPOIByPlaceCode returns for it.
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001A0265"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001B0269"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL02B001H0285"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL02B001H0287"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL02B001H0288"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL02B001G0282"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001B0270"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001C0271"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001F0279"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001E0277"));
		exitPOIs.add(getPOIByPlaceCode("KRSEL01B001E0276"));

		// The calibration panel starts hidden; toggleMatrixEdit shows it.
		findViewById(R.id.map_indoor_calibration).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled by request code alone. resultCode is not checked, so any non-null
		// data that carries the expected extras is acted on.
		L.p(TAG, "onActivityResult: " + requestCode + ", " + resultCode
				+ ", data=" + data);
		switch (requestCode) {
		case REQUEST_CODE_SEARCH_POI:
			// POI search: getPOIByName matches the returned name exactly and showPOI draws that
			// single POI. An unknown name does nothing.
			if (data != null) {
				String selectedPOIName = data.getStringExtra("selectedPOIName");
				if (selectedPOIName != null) {
					POI selectedPOI = getPOIByName(selectedPOIName);
					if (selectedPOI != null) {
						showPOI(selectedPOI);
					}
				}
			}
			break;

		case REQUEST_CODE_SEARCH_ROUTE:
			if (data != null) {
				String departurePlaceCode = data.getStringExtra("departure");
				String arrivalPlaceCode = data.getStringExtra("arrival");
				L.p(TAG, "REQUEST_CODE_SEARCH_ROUTE: departure="
						+ departurePlaceCode + ", arrival=" + arrivalPlaceCode);
				if (departurePlaceCode != null && arrivalPlaceCode != null) {
					POI poiStart = null;
					POI poiEnd = null;

					// The literal "myLocation" stands for the current position and resolves to the
					// POI nearest myIndoorLocation, so a route always starts and ends at POIs.
					if (departurePlaceCode.equals("myLocation")) {
						poiStart = getNearestPOI(myIndoorLocation);
					} else {
						poiStart = getPOIByPlaceCode(departurePlaceCode);
					}

					if (arrivalPlaceCode.equals("myLocation")) {
						poiEnd = getNearestPOI(myIndoorLocation);
					} else {
						poiEnd = getPOIByPlaceCode(arrivalPlaceCode);
					}

					Route route = null;
					try {
						if (poiStart != null && poiEnd != null) {
							// The route lookup goes through the base class's RouteService. If it
							// returns null, the same seven files are loaded again and the lookup
							// is retried once; a second null falls through to the toast in
							// finally.
							route = getRouteService().getRoute(poiStart, poiEnd, 1);
							if (route == null) {
								// ROUTE가 안만들어지는 경우: 맵 데이터를 다시 로딩한 후 재시도
								L.p(TAG, "BUGBUG: route is null!!!");
								try {									
									File fileRadioMap = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "radiomap.dat");
									File fileRadioMapIndex = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "radiomap.idx");
									File fileAPList = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "aplist.dat");
									File fileAdjustment = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "adjustment.dat");
									File fileWaypoints = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "waypoints.dat");
									File fileLinks = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "links.dat");
									File filePOI = new File(Fing.getExternalStorageWRMBase()
											+ indoorName + File.separator + "poi.dat");
						
									L.p(TAG, "fileRadioMap=" + fileRadioMap.toString());
									L.p(TAG, "fileRadioMapIndex=" + fileRadioMapIndex.toString());
									L.p(TAG, "fileAPList=" + fileAPList.toString());
									L.p(TAG, "fileAdjustment=" + fileAdjustment.toString());
									L.p(TAG, "fileWaypoints=" + fileWaypoints.toString());
									L.p(TAG, "fileLinks=" + fileLinks.toString());
									L.p(TAG, "filePOI=" + filePOI.toString());
						
									loadMap(fileRadioMap, fileRadioMapIndex, fileAPList, fileAdjustment,
											fileWaypoints, fileLinks, filePOI);
								} catch (IOException ioe) {
									Log.e(TAG, ioe.getLocalizedMessage(), ioe);
								}
								
								RouteService rs = getRouteService();

								route = rs.getRoute(poiStart, poiEnd, 1);
							}
						} else {
							if (poiStart == null) {
								L.p(TAG, "startPOI is null!");
							}
							if (poiEnd == null) {
								L.p(TAG, "endPOI is null!");
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.getLocalizedMessage(), e);
					} finally {
						// The finally block decides what the user sees. A route from either
						// attempt is logged waypoint by waypoint and drawn. A null route, a
						// missing start or end POI, or any exception thrown above all end in the
						// not-found toast.
						if (route != null) {
							List<Waypoint> wps = route.getWaypoints();
							for (Waypoint wp : wps) {
								L.p(TAG, "Waypoint #" + wps.indexOf(wp) + " : (" + wp.getX() + ", "
										+ wp.getY() + ", " + wp.getZ() + ")");
							}
							showRoute(wps);
						} else {
							Toast.makeText(this, "경로를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the compass if it was on before onPause.
		if (isSensorEnabled) {
			enableCompass();
		}

		// 실내맵데이터(SD카드) 로딩이 제대로 되었는지 체크
		if (!isLoaded()) {
			// When the map data did not load, only showDownloadWRMDialog runs, and it just logs.
			// The menu stays hidden and localization is not started.
			showDownloadWRMDialog();
		} else {
			// Localization starts only with loaded data and is stopped again in onPause, so
			// location callbacks arrive only while the screen is resumed. The values 3000 and 3
			// are passed to the base class as they stand.
			showMenu();
			startLocalization(3000, 3);			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// isSensorEnabled is left unchanged here so that onResume can turn the compass back on.
		if (isSensorEnabled) {
			disableCompass();
		}

		stopLocalization();
	}

	// TODO: Options Menu Handler ==========================================================

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Returns true without adding items. onMenuItemSelected reacts only to item id 0, which
		// toggles the calibration panel.
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case DEBUG_MENU_EDIT_MAP_COORDINATION:
			toggleMatrixEdit();
			return true;
		}
		return false;
	}

	// TODO: LocalizationActivity 재정의 메소드 ============================================

	@Override
	protected boolean checkWifiStatus() {
		return super.checkWifiStatus();
	}

	/**
	 * The three location callbacks do the same thing for any non-null location. They store it as
	 * myIndoorLocation, which evacuation, SOS and route search also read, and then redraw the
	 * own-position marker.
	 */
	@Override
	protected void onCurrentLocationAvailable(Location location) {
		if (location != null) {
			myIndoorLocation = location;

			updateMyLocation();
		}
	}

	@Override
	protected void onLocationChanged(Location location) {
		if (location != null) {
			myIndoorLocation = location;

			updateMyLocation();
		}
	}

	@Override
	protected void onLocationUpdate(Location location) {
		if (location != null) {
			myIndoorLocation = location;

			L.p(TAG, "X=" + location.getX());
			L.p(TAG, "Y=" + location.getY());
			L.p(TAG, "Z=" + location.getZ());

			updateMyLocation();
		}
	}

	/**
	 * Passes a fixed value to the base class's setVelocity: 1.5 while moving and 0.0 when still.
	 */
	@Override
	protected void onMovingStatusChanged(boolean moving) {
		if (moving) {
			setVelocity(1.5);
		} else {
			setVelocity(0.0);
		}
	}

	// TODO: onCreate 쪽에서 바인딩한 이벤트 핸들러 =======================================

	final View.OnClickListener calibrationClickListener = new View.OnClickListener() {
		// Debug calibration: each button nudges one placement value, then the POI layer may be
		// redrawn and the values are logged. The first arrow set shifts the base by
		// calibTranslationUnit degrees and the second set by a tenth of it. Rotation steps are 1
		// and 0.5 degrees. With the default unit 0.0001, three presses of calib_up raise the base
		// latitude by 0.0003.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calib_left: // 왼쪽 한칸이동
				indoorBaseLongitude -= calibTranslationUnit;
				break;
			case R.id.calib_right: // 오른쪽 한칸이동
				indoorBaseLongitude += calibTranslationUnit;
				break;
			case R.id.calib_up: // 위쪽 한칸이동
				indoorBaseLatitude += calibTranslationUnit;
				break;
			case R.id.calib_down: // 아래쪽 한칸이동
				indoorBaseLatitude -= calibTranslationUnit;
				break;

			case R.id.calib_left2: // 왼쪽 한칸이동
				indoorBaseLongitude -= calibTranslationUnit * 0.1f;
				break;
			case R.id.calib_right2: // 오른쪽 한칸이동
				indoorBaseLongitude += calibTranslationUnit * 0.1f;
				break;
			case R.id.calib_up2: // 위쪽 한칸이동
				indoorBaseLatitude += calibTranslationUnit * 0.1f;
				break;
			case R.id.calib_down2: // 아래쪽 한칸이동
				indoorBaseLatitude -= calibTranslationUnit * 0.1f;
				break;

			case R.id.calib_scale_up: // 확대
				indoorScaleFactorH += 10000;
				indoorScaleFactorV += 10000;
				break;
			case R.id.calib_scale_down: // 축소
				indoorScaleFactorH -= 10000;
				indoorScaleFactorV -= 10000;
				break;
			case R.id.calib_scale_up_h: // H축 확대
				indoorScaleFactorH += 1000;
				break;
			case R.id.calib_scale_down_h: // H축 축소
				indoorScaleFactorH -= 1000;
				break;
			case R.id.calib_scale_up_v: // V축 확대
				indoorScaleFactorV += 1000;
				break;
			case R.id.calib_scale_down_v: // V축 축소
				indoorScaleFactorV -= 1000;
				break;

			case R.id.calib_rotate_cw: // 시계방향 회전 (1Degree)
				indoorRotationAngle += 1f;
				break;
			case R.id.calib_rotate_ccw: // 반시계방향 회전 (1Degree)
				indoorRotationAngle -= 1f;
				break;
			case R.id.calib_rotate_cw2: // 시계방향 회전 (0.5Degree)
				indoorRotationAngle += 0.5f;
				break;
			case R.id.calib_rotate_ccw2: // 반시계방향 회전 (0.5Degree)
				indoorRotationAngle -= 0.5f;
				break;

			case R.id.calib_unit_apply: // 보정폭 적용
				EditText et = (EditText) findViewById(R.id.calib_unit);
				// Float.valueOf throws NumberFormatException when the field's text is not a
				// number.
				calibTranslationUnit = Float.valueOf(et.getText().toString());
				break;
			}

			// 표시된 POI 재갱신 
			if (isShowPOI) {
				// Markers are rebuilt only when a category other than Unspecified is remembered.
				// The store branch runs when isShowPOI is true and the facility branch otherwise.
				if (savedStoreCategory != StoreCategory.Unspecified) {
					showStorePOI(savedStoreCategory);
				}
			} else {
				if (savedFacilityCategory != FacilityCategory.Unspecified) {
					showFacilityPOI(savedFacilityCategory);
				}
			}

			printIndoorConfiguration();
		}
	};

	/**
	 * Tapping a POI marker asks the server for the place behind it. The item's uid carries the
	 * place code set when the marker was built.
	 */
	final ItemizedIconOverlay.OnItemGestureListener<OverlayItem> poiOverlayGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

		@Override
		public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			requestPlaceInfo(item);

			return true; // We 'handled' this event.
		}

		@Override
		public boolean onItemLongPress(final int index, final OverlayItem item) {
			String title = item.getTitle();
			Toast.makeText(IndoorMapActivity.this.getApplicationContext(),
					"Item '" + title + "' (index=" + index + ") got long pressed",
					Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	
	final ItemizedIconOverlay.OnItemGestureListener<OverlayItem> fingOverlayGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

		@Override
		public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			// getFingList builds post markers with the author's user ID as title and the post ID
			// as snippet, so this read order must match that constructor call.
			String postUserID = item.getTitle();
			String postID = item.getSnippet();
			Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
			intent.putExtra("postID", postID);
			L.p(TAG, postID);
			intent.putExtra("postUserID", postUserID);
			intent.putExtra("tabIndex", 2);
			intent.putExtra("activityName", "IndoorMapActivity");
			startActivity(intent);

			return true; // We 'handled' this event.
		}

		@Override
		public boolean onItemLongPress(final int index, final OverlayItem item) {
			String title = item.getTitle();
			Toast.makeText(IndoorMapActivity.this.getApplicationContext(),
					"Item '" + title + "' (index=" + index + ") got long pressed",
					Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	
	/**
	 * The own-position marker only logs taps. Returning true reports the tap as handled.
	 */
	final ItemizedIconOverlay.OnItemGestureListener<OverlayItem> myLocationOverlayGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

		@Override
		public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			L.p(TAG, "myLocationOverlayGestureListener: index=" + index + ", item=" + item);
			return true;
		}

		@Override
		public boolean onItemLongPress(final int index, final OverlayItem item) {
			String title = item.getTitle();
			Toast.makeText(IndoorMapActivity.this.getApplicationContext(),
					"Item '" + title + "' (index=" + index + ") got long pressed",
					Toast.LENGTH_SHORT).show();
			return false;
		}
	};

	/**
	 * Every press restarts the five-second hide timer before dispatching, so the menu stays up
	 * while the user keeps using it.
	 */
	final View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startMenuTimer();

			switch (v.getId()) {
			case R.id.indoor_bottom_menu_ib_menu1:
				// 편의시설 버튼
				showFacilityDialog();
				break;

			case R.id.indoor_bottom_menu_ib_menu2:
				// FING 버튼
				showFingDialog();
				break;

			case R.id.indoor_bottom_menu_ib_menu3:
				// 매장 버튼
				showStoreDialog();
				break;

			case R.id.indoor_bottom_menu_ib_menu4:
				// 긴급상황 버튼
				showEmergencyDialog();
				break;

			case R.id.indoor_bottom_menu_ib_menu5:
				// 검색 버튼
				Intent i = new Intent(IndoorMapActivity.this,
						IndoorMapSearchActivity.class);
				// Route search returns departure and arrival place codes, which onActivityResult
				// handles under REQUEST_CODE_SEARCH_ROUTE.
				startActivityForResult(i, REQUEST_CODE_SEARCH_ROUTE);
				break;
			}
		}
	};

	// TODO: Handler ===================================================================

	final Handler mHandler = new Handler() {
		// The handler belongs to the thread that created it, the activity's main thread.
		// MenuTimerTask fires on a Timer thread, so it hides the menu through this handler,
		// because the view changes in controlMenu must run on the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_MENU:
				controlMenu(false);
				break;
			}

			super.handleMessage(msg);
		}
	};

	// TODO: Dialog ====================================================================

	final View.OnClickListener fingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog closes first for every button, including the write button when the user
			// is not logged in.
			fingDialog.dismiss();

			switch (v.getId()) {
			case R.id.fing_write: // 글쓰기
				// Writing a post requires login. The post screen gets the current base
				// coordinates, which include any calibration done in this session.
				if (Fing.IS_LOGIN) {
					Intent intent = new Intent(IndoorMapActivity.this,
							PostAddActivity.class);
					intent.putExtra("isMapIn", true);
					intent.putExtra("indoorMapBaseLatitude",
							indoorBaseLatitude);
					intent.putExtra("indoorMapBaseLongitude",
							indoorBaseLongitude);
					intent.putExtra("titleName", "regist");
					intent.putExtra("activityName", "IndoorMapAcitivity");
					startActivity(intent);
				} else {
					myApp.dialogSelectLogin(IndoorMapActivity.this);
				}
				break;

			case R.id.fing_all: // 전체보기
				// Each list button maps to one POST_TYPE. getFingList then replaces the POI layer
				// with the returned posts.
				getFingList(ListPostForMapRequest.POST_TYPE.All);
				break;

			case R.id.fing_common: // 발밑,소소한~
				getFingList(ListPostForMapRequest.POST_TYPE.General);
				break;

			case R.id.fing_qna: // Q & A
				getFingList(ListPostForMapRequest.POST_TYPE.QNA);
				break;

			case R.id.fing_date: // 주니어의 떨림
				getFingList(ListPostForMapRequest.POST_TYPE.Date);
				break;

			case R.id.fing_treasure: // 벌거벗은 보물
				getFingList(ListPostForMapRequest.POST_TYPE.Treasure);
				break;

			case R.id.fing_course: // 한눈에 파리
				getFingList(ListPostForMapRequest.POST_TYPE.Course);
				break;
			}

		}
	};

	final View.OnClickListener storeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			storeDialog.dismiss();

			switch (v.getId()) {
			case R.id.store_all: // 전체
			case R.id.store_clothes: // 의류
			case R.id.store_accessories: // 잡화
			case R.id.store_mobilephone: // 휴대전화
			case R.id.store_food: // 식당
			case R.id.store_coffee: // 커피/카페
			case R.id.store_misc: // 기타
				// showStoreDialog sets each category button's StoreCategory as a view tag, so one
				// cast serves all seven buttons.
				StoreCategory c = (StoreCategory) v.getTag();
				showStorePOI(c);
				break;
			case R.id.search: // 철자검색
				Intent i = new Intent(IndoorMapActivity.this,
						IndoorMapSelectActivity.class);
				// Name search returns selectedPOIName, which onActivityResult handles under
				// REQUEST_CODE_SEARCH_POI.
				startActivityForResult(i, REQUEST_CODE_SEARCH_POI);
				break;
			}

		}
	};

	final View.OnClickListener emergencyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			emergencyDialog.dismiss();

			switch (v.getId()) {
			case R.id.emergency_hotcall: // Hot Call
				// Hot Call and SOS need login, and the login chooser opens otherwise. Evacuation
				// and the guide do not need login.
				if (Fing.IS_LOGIN) {
					Intent i = new Intent(IndoorMapActivity.this,
							HotCallListActivity.class);
					startActivity(i);
				} else {
					myApp.dialogSelectLogin(IndoorMapActivity.this);
				}
				break;
			case R.id.emergency_sos: // SOS
				if (Fing.IS_LOGIN) {
					// SOS starts the server chain: a location-consent step if consent is not yet
					// stored, then the emergency-contact lookup.
					checkLocationAgreement();
				} else {
					myApp.dialogSelectLogin(IndoorMapActivity.this);
				}
				break;
			case R.id.emergency_exit: // 대피구간
				showEvacuationDialog();
				break;
			case R.id.emergency_guide: // 대피가이드
				Intent i = new Intent(IndoorMapActivity.this,
						EvacuationGuideActivity.class);
				startActivity(i);
				break;
			}

		}
	};

	// TODO: Sensor Event Listener related =================================================

	public boolean enableCompass() {
		// Registers at most one listener. A second call while one exists only redraws and returns
		// true. Otherwise the result is startListening's answer for the orientation sensor.
		boolean result = true;

		if (mSensorListener == null) {
			mSensorListener = new SensorEventListenerProxy(mSensorManager);
			result = mSensorListener.startListening(this,
					Sensor.TYPE_ORIENTATION,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (mMapView != null)
			mMapView.postInvalidate();

		return result;
	}

	public void disableCompass() {
		if (mSensorListener != null)
			mSensorListener.stopListening();

		mSensorListener = null;

		// NaN marks the azimuth as unset, so the first reading after re-enabling is taken as is
		// instead of being blended with an old angle. Meanwhile the map is turned back to 0
		// degrees.
		mAzimuth = Float.NaN;
		resetMapRotation();

		if (mMapView != null)
			mMapView.postInvalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		L.p(TAG, "onAccuracyChanged: accuracy=" + accuracy);
	}

	private long lastAngleChanged = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Only orientation events are used, and values[0] is the azimuth in degrees. The raw array
		// first passes through lowPass. The negated azimuth is then blended again with
		// mFilteringFactor before it rotates the map.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			if (event.values != null) {
				oriVals = lowPass(event.values, oriVals);
			} else {
				return;
			}

			// Negated so the map turns opposite to the device heading: facing 90 degrees rotates
			// the map by -90 degrees, before smoothing.
			float azimuth = -oriVals[0];

			L.p(TAG, "mAzimuth=" + mAzimuth);

			if (Float.isNaN(mAzimuth)) {
				mAzimuth = azimuth;
			} else {
				// Weighted blend with weight 0.8 on the new reading. A previous 10 and a new 20
				// give 0.8*20 + 0.2*10 = 18.
				mAzimuth = (mFilteringFactor * azimuth + (1 - mFilteringFactor) * mAzimuth);
			}

			setMapRotation(mAzimuth);

			mMapView.postInvalidate();
		}
	}

	/**
	 * Weight of each new sample in lowPass. Smaller values smooth more and react more slowly.
	 */
	static final float ALPHA = 0.2f;

	/**
	 * Moves each stored value a fifth of the way toward the new one: stored 100 and input 110 give
	 * 100 + 0.2*10 = 102. When no array is stored yet, the input array itself is returned and
	 * becomes the stored state.
	 */
	protected float[] lowPass(float[] input, float[] output) {
		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				output[i] = output[i] + ALPHA * (input[i] - output[i]);
			}
		} else {
			return input;
		}
		return output;
	}

	/**
	 * Weight of the new azimuth in onSensorChanged's second smoothing step.
	 */
	private float mFilteringFactor = .8f;

	/**
	 * Both rotation helpers dereference mMapView, so they must not run before initMapView.
	 */
	private void setMapRotation(float azimuth) {
		mMapView.setMapOrientation(azimuth);
	}

	private void resetMapRotation() {
		mMapView.setMapOrientation(0f);
	}

	// TODO: Dialog 보여주기 =======================================================

	private void showDownloadWRMDialog() {
		// Only logs. onResume calls it whenever isLoaded reports that no map data is loaded.
		L.p(TAG, "showDownloadWRMDialog!");
	}

	private void showFingDialog() {
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_indoor_fing, null);

		// A new dialog is created each time the menu opens and is stored in fingDialog, which
		// fingClickListener dismisses.
		fingDialog = new Dialog(this);
		fingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fingDialog.setContentView(view);

		view.findViewById(R.id.fing_write).setOnClickListener(fingClickListener);
		view.findViewById(R.id.fing_all).setOnClickListener(fingClickListener);
		view.findViewById(R.id.fing_common).setOnClickListener(fingClickListener);
		view.findViewById(R.id.fing_qna).setOnClickListener(fingClickListener);
		view.findViewById(R.id.fing_date).setOnClickListener(fingClickListener);
		view.findViewById(R.id.fing_treasure).setOnClickListener(
				fingClickListener);
		view.findViewById(R.id.fing_course).setOnClickListener(fingClickListener);

		fingDialog.show();
	}

	/**
	 * Each specific category selects POIs by one category code. All uses getFacilityPOIList, which
	 * also includes codes that have no button of their own. Unspecified hits default, leaves the
	 * list null and shows the no-POI toast.
	 */
	private void showFacilityPOI(FacilityCategory c) {
		List<POI> list = null;
		switch (c) {
		case Toilets: // 화장실
			list = getPOIListByCategoryCode(210);
			break;
		case Receptions: // 안내데스크
			list = getPOIListByCategoryCode(201);
			break;
		case Lockers: // 물품보관함
			list = getPOIListByCategoryCode(302);
			break;
		case Elevators: // 엘리베이터
			list = getPOIListByCategoryCode(309);
			break;
		case Escalators: // 에스컬레이터
			list = getPOIListByCategoryCode(310);
			break;
		case Stairs: // 계단
			list = getPOIListByCategoryCode(311);
			break;
		case ATM: // ATM
			list = getPOIListByCategoryCode(307);
			break;
		case All: // 전체
			list = getFacilityPOIList();
			break;
		default:
			break;
		}

		if (list != null && list.size() > 0) {
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

			// One matrix serves all points. mapPoints overwrites the two-element array in place,
			// so after the call src holds latitude then longitude.
			Matrix m = getCoordinationMatrix(mMapView.getProjection()
					.getZoomLevel());
			for (POI p : list) {
				L.p(TAG, "placeCode=" + p.getPlaceCode() + ", category="
						+ p.getCategory());
				float x = (float) p.getX();
				float y = (float) p.getY();

				float[] src = new float[] { x, y };
				m.mapPoints(src);

				float mapX = src[0];
				float mapY = src[1];

				String title = p.getName();
				// Uses the four-argument constructor: the uid is the place code that
				// requestPlaceInfo later sends, the title is the POI name and the snippet is
				// empty. The transformed x becomes latitude and y becomes longitude.
				OverlayItem item = new OverlayItem(p.getPlaceCode(), title, "",
						new GeoPoint(mapX, mapY));
				item.setMarker(getDrawableByCategoryCode(p.getCategory()));
				// A bottom-center hotspot anchors the pin's tip on the point.
				item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
				items.add(item);
			}

			showPOIOverlay(items);

		} else {
			Toast.makeText(this, R.string.indoor_toast_no_facility_poi, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Store categories map to codes 111 to 115. Misc and every unlisted value, including Shoes,
	 * Costume and Unspecified, fall to code 101. When nothing matches, the same no-POI toast as
	 * for facilities is shown.
	 */
	private void showStorePOI(StoreCategory c) {
		List<POI> list = null;
		switch (c) {
		case Clothes: // 의류
			list = getPOIListByCategoryCode(111);
			break;
		case Accessories: // 잡화
			list = getPOIListByCategoryCode(112);
			break;
		case MobilePhone: // 휴대전화
			list = getPOIListByCategoryCode(113);
			break;
		case Food: // 식당
			list = getPOIListByCategoryCode(114);
			break;
		case Coffee: // 커피/카페
			list = getPOIListByCategoryCode(115);
			break;
		case All: // 전체
			list = getStorePOIList();
			break;
		case Misc: // 기타
		default:
			list = getPOIListByCategoryCode(101);
			break;
		}

		if (list != null && list.size() > 0) {
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

			Matrix m = getCoordinationMatrix(mMapView.getProjection()
					.getZoomLevel());
			for (POI p : list) {
				L.p(TAG, "placeCode=" + p.getPlaceCode() + ", category="
						+ p.getCategory());
				float x = (float) p.getX();
				float y = (float) p.getY();

				float[] src = new float[] { x, y };
				m.mapPoints(src);

				float mapX = src[0];
				float mapY = src[1];

				String title = p.getName();
				OverlayItem item = new OverlayItem(p.getPlaceCode(), title, "",
						new GeoPoint(mapX, mapY));
				item.setMarker(getDrawableByCategoryCode(p.getCategory()));
				item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
				items.add(item);
			}

			showPOIOverlay(items);

		} else {
			Toast.makeText(this, R.string.indoor_toast_no_facility_poi, Toast.LENGTH_LONG).show();
		}
	}

	private void showPOI(POI poi) {
		List<POI> list = new ArrayList<POI>();
		list.add(poi);

		if (list != null && list.size() > 0) {
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

			Matrix m = getCoordinationMatrix(mMapView.getProjection()
					.getZoomLevel());
			for (POI p : list) {
				L.p(TAG, "name=" + p.getName() + ", placeCode="
						+ p.getPlaceCode() + ", category=" + p.getCategory());
				float x = (float) p.getX();
				float y = (float) p.getY();

				float[] src = new float[] { x, y };
				m.mapPoints(src);

				float mapX = src[0];
				float mapY = src[1];

				String title = p.getName();
				// The title adds the raw indoor coordinates, so a POI named Name at (120.0, 45.5)
				// is titled "Name(120.0,45.5)". The snippet repeats the place code.
				OverlayItem item = new OverlayItem(p.getPlaceCode(), title + "(" + x + "," + y
						+ ")", p.getPlaceCode(), new GeoPoint(mapX, mapY));
				item.setMarker(getDrawableByCategoryCode(p.getCategory()));
				item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
				items.add(item);
			}

			showPOIOverlay(items);

		} else {
			Toast.makeText(this, R.string.indoor_toast_no_facility_poi, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns a pin for a POI category code, never null. The default label sits among the cases,
	 * but Java matches the explicit cases first, so only code 101 and codes outside this switch
	 * get the misc pin.
	 */
	private Drawable getDrawableByCategoryCode(int categoryCode) {
		Drawable ret = null;

		switch (categoryCode) {

		// 매장 - 의류
		case 111:
			ret = getResources().getDrawable(R.drawable.pin_indoor_store_clothes);
			break;

		// 매장 - 잡화
		case 112:
			ret = getResources().getDrawable(
					R.drawable.pin_indoor_store_accessories);
			break;

		// 매장 - 휴대전화
		case 113:
			ret = getResources().getDrawable(
					R.drawable.pin_indoor_store_mobilephone);
			break;

		// 매장 - 식당
		case 114:
			ret = getResources().getDrawable(R.drawable.pin_indoor_store_food);
			break;

		// 매장 - 커피/카페
		case 115:
			ret = getResources().getDrawable(R.drawable.pin_indoor_store_coffee);
			break;

		// 매장 - 기타
		case 101:
		default:
			ret = getResources().getDrawable(R.drawable.pin_indoor_store_misc);
			break;

		// 시설 - 안내데스크
		case 201:
			ret = getResources().getDrawable(
					R.drawable.pin_indoor_facility_receptions);
			break;

		// 시설 - 화장실
		case 210:
			ret = getResources()
					.getDrawable(R.drawable.pin_indoor_facility_toilets);
			break;

		// 시설 - 물품보관함
		case 302:
			ret = getResources()
					.getDrawable(R.drawable.pin_indoor_facility_lockers);
			break;

		// 시설 - ATM
		case 307:
			ret = getResources().getDrawable(R.drawable.pin_indoor_facility_atm);
			break;

		// 시설 - 엘리베이터,
		case 309:
			ret = getResources().getDrawable(
					R.drawable.pin_indoor_facility_elevators);
			break;

		// 시설 - 에스컬레이터
		case 310:
			ret = getResources().getDrawable(
					R.drawable.pin_indoor_facility_escalators);
			break;

		// 시설 - 계단
		case 311:
			ret = getResources().getDrawable(
					R.drawable.pin_indoor_facility_stairs);
			break;
		}

		return ret;
	}

	private void showEmergencyDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_indoor_emergency,
				null);

		// Rebuilt on every open; emergencyClickListener dismisses whatever emergencyDialog holds
		// at click time.
		emergencyDialog = new Dialog(this);
		emergencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		emergencyDialog.setContentView(view);

		// 긴급상황 - Hot Call
		view.findViewById(R.id.emergency_hotcall).setOnClickListener(
				emergencyClickListener);

		// 긴급상황 - SOS
		view.findViewById(R.id.emergency_sos).setOnClickListener(
				emergencyClickListener);

		// 긴급상황 - 대피구간
		view.findViewById(R.id.emergency_exit).setOnClickListener(
				emergencyClickListener);

		// 긴급상황 - 대피가이드
		view.findViewById(R.id.emergency_guide).setOnClickListener(
				emergencyClickListener);

		emergencyDialog.show();
	}

	private void showStoreDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_indoor_store,
				null);

		storeDialog = new Dialog(this);
		storeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		storeDialog.setContentView(view);

		// The tags carry the category each button stands for, and storeClickListener reads them
		// back. A button left untagged would pass null to showStorePOI, whose switch then throws
		// NullPointerException.
		view.findViewById(R.id.store_all).setTag(StoreCategory.All);
		view.findViewById(R.id.store_clothes).setTag(StoreCategory.Clothes);
		view.findViewById(R.id.store_accessories).setTag(
				StoreCategory.Accessories);
		view.findViewById(R.id.store_mobilephone).setTag(
				StoreCategory.MobilePhone);
		view.findViewById(R.id.store_food).setTag(StoreCategory.Food);
		view.findViewById(R.id.store_coffee).setTag(StoreCategory.Coffee);
		view.findViewById(R.id.store_misc).setTag(StoreCategory.Misc);

		// 매장 - 전체
		view.findViewById(R.id.store_all).setOnClickListener(storeClickListener);

		// 매장 - 의류
		view.findViewById(R.id.store_clothes).setOnClickListener(
				storeClickListener);

		// 매장 - 잡화
		view.findViewById(R.id.store_accessories).setOnClickListener(
				storeClickListener);

		// 매장 - 휴대전화
		view.findViewById(R.id.store_mobilephone).setOnClickListener(
				storeClickListener);

		// 매장 - 식당
		view.findViewById(R.id.store_food).setOnClickListener(
				storeClickListener);

		// 매장 - 커피/카페
		view.findViewById(R.id.store_coffee).setOnClickListener(
				storeClickListener);

		// 매장 - 기타
		view.findViewById(R.id.store_misc).setOnClickListener(
				storeClickListener);

		// 철자검색
		view.findViewById(R.id.search).setOnClickListener(storeClickListener);

		storeDialog.show();
	}

	/**
	 * Facility choices. All comes from the dialog's title row, and Unspecified means nothing has
	 * been chosen.
	 */
	private enum FacilityCategory {
		Unspecified, Toilets, Receptions, Lockers, Elevators, Escalators, Stairs, ATM, All
	}

	/**
	 * Store choices. The dialog tags only Clothes, Accessories, MobilePhone, Food, Coffee, Misc
	 * and All.
	 */
	private enum StoreCategory {
		Unspecified, Clothes, Shoes, Accessories, Costume, MobilePhone, Food, Coffee, Misc, All
	}

	/**
	 * Builds the facility dialog: a title row for all facilities and a grid of seven categories.
	 * Both the title row and the grid items carry a FacilityCategory tag, which their click
	 * handlers read after dismissing the dialog.
	 */
	private void showFacilityDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_indoor_category,
				null);

		facilityDialog = new Dialog(this);
		facilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		facilityDialog.setContentView(view);

		((TextView) view.findViewById(R.id.dialog_indoor_category_show_all_title))
				.setTag(FacilityCategory.All);
		((TextView) view.findViewById(R.id.dialog_indoor_category_show_all_title))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						facilityDialog.dismiss();
						FacilityCategory c = (FacilityCategory) v.getTag();
						showFacilityPOI(c);
					}
				});

		GridView gvList = (GridView) view
				.findViewById(R.id.dialog_indoor_category_gv_list);
		gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				facilityDialog.dismiss();
				FacilityCategory c = (FacilityCategory) v.getTag();
				showFacilityPOI(c);
			}
		});

		// Grid order. All is left out because the title row covers it.
		List<FacilityCategory> list = new ArrayList<FacilityCategory>();
		list.add(FacilityCategory.Toilets);
		list.add(FacilityCategory.Receptions);
		list.add(FacilityCategory.Lockers);
		list.add(FacilityCategory.Elevators);
		list.add(FacilityCategory.Escalators);
		list.add(FacilityCategory.Stairs);
		list.add(FacilityCategory.ATM);

		ArrayAdapter<FacilityCategory> adapter = new ArrayAdapter<FacilityCategory>(
				this, R.layout.dialog_indoor_category_item,
				R.id.dialog_indoor_item_textview, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused. The item layout's root is cast to TextView, so that
				// layout must have a TextView as its root.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.dialog_indoor_category_item, null);
				}
				TextView tvItem = (TextView) convertView;

				FacilityCategory currentCategory = getItem(position);
				switch (currentCategory) {
				case Toilets: // 화장실
					setTextView(tvItem, R.drawable.btn_indoor_facility_toilet,
							R.string.indoor_dialog_category_toilet,
							currentCategory);
					break;
				case Receptions: // 안내데스크
					setTextView(tvItem,
							R.drawable.btn_indoor_facility_reception,
							R.string.indoor_dialog_category_reception,
							currentCategory);
					break;
				case Lockers: // 물품보관함
					setTextView(tvItem, R.drawable.btn_indoor_facility_lockers,
							R.string.indoor_dialog_category_lockers,
							currentCategory);
					break;
				case Elevators: // 엘리베이터
					setTextView(tvItem,
							R.drawable.btn_indoor_facility_elevators,
							R.string.indoor_dialog_category_elevators,
							currentCategory);
					break;
				case Escalators: // 에스컬레이터
					setTextView(tvItem,
							R.drawable.btn_indoor_facility_escalators,
							R.string.indoor_dialog_category_escalators,
							currentCategory);
					break;
				case Stairs: // 계단
					setTextView(tvItem, R.drawable.btn_indoor_facility_stairs,
							R.string.indoor_dialog_category_stairs,
							currentCategory);
					break;
				case ATM: // ATM
					setTextView(tvItem, R.drawable.btn_indoor_facility_atm,
							R.string.indoor_dialog_category_atm,
							currentCategory);
					break;
				case All: // 전체보기
					break;
				}

				return convertView;
			}

			// Puts the icon above the text and tags the view with its category, which is the tag
			// the grid click handler reads.
			private void setTextView(TextView tv, int drawable, int title,
					FacilityCategory c) {
				tv.setCompoundDrawablesWithIntrinsicBounds(
						null,
						IndoorMapActivity.this.getResources().getDrawable(drawable),
						null, null);
				tv.setText(title);
				tv.setTag(c);
			}
		};

		gvList.setAdapter(adapter);

		facilityDialog.show();
	}

	// TODO: 지도 관리 (초기화, 확대/회전/이동 등) ===========================================================

	private void initMapView() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.map_indoor_map);

		// Map View 생성 및 기본 설정
		mResourceProxy = new DefaultResourceProxyImpl(this);

		// 256 is the tile size in pixels passed to the MapView constructor.
		mMapView = new MapView(this, 256, mResourceProxy);
		mMapView.setMultiTouchControls(true);
		// Tracks whether a move happened between down and up, and a tap without movement shows the
		// bottom menu. Returning false leaves the event to the map, so panning and zooming still
		// work.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			private boolean touchMove = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchMove = false;
					break;
				case MotionEvent.ACTION_UP: {
					if (touchMove) {
						touchMove = false;
						break;
					} else {
						showMenu();
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					touchMove = true;
					break;
				}
				return false;
			}
		});
		// Zoom 17, centered on the base coordinates. The scroll limit passes the E6 bounds in
		// north, east, south, west order, the order BoundingBoxE6 takes.
		mMapView.getController().setZoom(17);
		mMapView.getController().setCenter(
				new GeoPoint(indoorBaseLatitude, indoorBaseLongitude));
		mMapView.setScrollableAreaLimit(new BoundingBoxE6(indoorLimitNorthE6,
				indoorLimitEastE6, indoorLimitSouthE6, indoorLimitWestE6));

		rl.addView(mMapView, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// 패스 오버레이 생성 (길찾기 경로 표시)
		pathOverlay = new PathOverlay(Color.RED, this);

		// POI 오버레이
		final ArrayList<OverlayItem> pois = new ArrayList<OverlayItem>();
		// Each overlay starts with an empty list and its own tap listener; the show* methods add
		// items later.
		poiOverlay = new ItemizedIconOverlay<OverlayItem>(pois, poiOverlayGestureListener, mResourceProxy);
	
		// FING 오버레이
		final ArrayList<OverlayItem> fings = new ArrayList<OverlayItem>();
		fingOverlay = new ItemizedIconOverlay<OverlayItem>(fings, fingOverlayGestureListener, mResourceProxy);
		
		// 사용자 실내 위치 오버레이
		final ArrayList<OverlayItem> myLocationItems = new ArrayList<OverlayItem>();
		myLocationOverlay = new ItemizedIconOverlay<OverlayItem>(myLocationItems, myLocationOverlayGestureListener, mResourceProxy);

		// 오버레이 추가
		mMapView.getOverlays().add(pathOverlay);
		// Together with the path added just before, this order draws the own-position overlay
		// last, above the markers and the path.
		mMapView.getOverlays().add(poiOverlay);
		mMapView.getOverlays().add(fingOverlay);
		mMapView.getOverlays().add(myLocationOverlay);
	}

	// TODO: menu ================================================================
	private class MenuTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread, so it only posts a message and lets mHandler hide
		 * the menu on the main thread.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_TYPE_MENU);
		}
	}

	/**
	 * Acts only when the menu is hidden, so repeated taps neither replay the slide-up animation
	 * nor restart the timer from here.
	 */
	private void showMenu() {
		if (llMenu.getVisibility() != View.VISIBLE) {
			controlMenu(true);
			startMenuTimer();
		}
	}

	private void controlMenu(boolean isShow) {
		Animation anim = AnimationUtils.loadAnimation(this,
				isShow ? R.anim.slide_up : R.anim.slide_down);
		// Fill-after keeps the slid-up end state when showing. When hiding, the GONE visibility
		// set below removes the view anyway.
		anim.setFillEnabled(isShow);
		anim.setFillAfter(isShow);
		llMenu.clearAnimation();
		llMenu.startAnimation(anim);
		llMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Timer.cancel discards the pending task, so the menu hides five seconds after the latest call
	 * rather than the first one. A fresh Timer is needed because a cancelled Timer cannot schedule
	 * again.
	 */
	private void startMenuTimer() {
		if (menuTimer != null)
			menuTimer.cancel();

		menuTimer = new Timer();
		menuTimer.schedule(new MenuTimerTask(), 5000L);
	}

	// TODO: Indoor Map <=> Real World Coordination 상호변환 Matrix의 구성 ===============

	private Matrix getCoordinationMatrix(int scaleLevel) {
		// Builds the indoor-to-map transform as a chain of post operations, each applied after the
		// one before. It shifts the plan's center to the origin, flips Y, divides by the scale
		// factors, rotates about the origin and adds the base coordinates. Worked with the
		// defaults (maxX 438.1, maxY 197.1, scale 1, rotation -24), the plan center (219.05,
		// 98.55) lands exactly on (37.497433, 127.02778).
		Matrix m = new Matrix();
		m.reset();
		// Half the plan size, so the plan's center becomes the origin that the rotation turns
		// around.
		m.setTranslate(-indoorMaxX * 0.5f, -indoorMaxY * 0.5f); // TODO: 이 값 결정해야 함
		Matrix mTemp = new Matrix();
		float[] fTemp = new float[9];
		// Identity except for -1 in the Y scale slot, which mirrors the Y axis: (10, 5) becomes
		// (10, -5).
		fTemp[0] = 1f;
		fTemp[1] = 0f;
		fTemp[2] = 0f;
		fTemp[3] = 0f;
		fTemp[4] = -1f;
		fTemp[5] = 0f;
		fTemp[6] = 0f;
		fTemp[7] = 0f;
		fTemp[8] = 1f;
		mTemp.setValues(fTemp);
		m.postConcat(mTemp);
		// The scale factors divide, so a larger factor shrinks the plan. A zero factor gives an
		// infinite float scale.
		m.postScale((float) (1 / indoorScaleFactorH),
				(float) (1 / indoorScaleFactorV));
		// Rotation is in degrees about the origin, which the first step made the plan center.
		m.postRotate(indoorRotationAngle, 0f, 0f);
		// The output's first coordinate carries latitude and the second longitude, the order in
		// which callers hand them to GeoPoint.
		m.postTranslate(indoorBaseLatitude, indoorBaseLongitude); // TODO: 이 값 결정해야 함
		printIndoorConfiguration();
		float[] f = new float[9];
		m.getValues(f);
		L.p(TAG,
				"getCoordinationMatrix: f={" + f[0] + "," + f[1] + "," + f[2]
						+ "," + f[3] + "," + f[4] + "," + f[5] + "," + f[6]
						+ "," + f[7] + "," + f[8] + "}");

		// Every call logs the configuration and the nine matrix values. Callers build a new matrix
		// for each drawing pass, so calibration changes apply on the next transform.
		return m;
	}

	// TODO: Call Center, Emergency Contact로 메시지 보내기 ======================================

	private void checkLocationAgreement() {
		// A stored consent skips the prompt and goes straight to the contact lookup.
		if (mpd.getIsGps()) {
			requestEmergencyContact();
		} else {
			showLocationAgreementDialog();
		}
	}

	
	/**
	 * Confirming sends the consent update; cancelling ends the SOS flow.
	 */
	private void showLocationAgreementDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getString(R.string.sos_location_agreement_message));
		alertDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestLocationAgreement();
					}
				});
		alertDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Sends the user's settings with location turned on. The flags use 2 for on and 1 for off:
	 * push true becomes 2 and chat false becomes 1, so the current push and chat choices are sent
	 * unchanged.
	 */
	private void requestLocationAgreement() {
		UpdMySettingRequest req = new UpdMySettingRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setIsGps(2);
		req.setIsPush(mpd.getIsPush() ? 2 : 1);
		req.setIsChat(!mpd.getIsChat() ? 1 : 2);

		try {
			((AQuery) aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(
					this))).ajax(req.getAjaxURL(), req.getParameterMap(),
					APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
						@Override
						public void callback(String url, APIResponse object,
								AjaxStatus status) {
							// Result code 0 means success. Consent is stored and committed before
							// the contact lookup runs, so the next SOS skips the prompt. Other
							// codes and a null response go to CommonAjaxCallback's own handling.
							if (object != null) {
								switch (object.getResultCode()) {
								case 0:
									mpd.setIsGps(true);
									mpd.commit();

									requestEmergencyContact();
									break;
								default:
									super.callback(url, object, status);
									break;
								}
							} else {
								super.callback(url, object, status);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private void requestEmergencyContact() {
		ListEmergencyFriendRequest req = new ListEmergencyFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());

		try {
			((AQuery) aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(
					this))).ajax(req.getAjaxURL(), req.getParameterMap(),
					ListEmergencyFriendResponse.class,
					new CommonAjaxCallback<ListEmergencyFriendResponse>(this) {
						@Override
						public void callback(String url,
								ListEmergencyFriendResponse object,
								AjaxStatus status) {
							// With a registered contact (non-empty ID and nick), the user chooses
							// to send, change or clear. Otherwise the user is asked to register a
							// contact from friendList. A failed or null response goes to
							// CommonAjaxCallback.
							if (object != null && object.getResultCode() == 0) {
								final String friendUserID = object
										.getFriendUserID();
								final String nick = object.getNick();
								final List<FriendList> friendList = object
										.getFriendList();

								if (friendUserID != null
										&& friendUserID.length() > 0
										&& nick != null && nick.length() > 0) {
									showEmergencyContactDialog(friendUserID,
											nick, friendList);
								} else {
									// The register prompt is built and shown inside runOnUiThread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AlertDialog alertDialog = new AlertDialog.Builder(
													IndoorMapActivity.this)
													.create();
											alertDialog
													.setMessage(getString(R.string.sos_confirm_register_dialog));
											alertDialog
													.setButton(
															getString(R.string.ok),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showRegisterEmergencyContactDialog(friendList);
																}
															});
											alertDialog
													.setButton2(
															getString(R.string.cancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
											alertDialog.show();
										}
									});
								}
							} else {
								super.callback(url, object, status);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private void showEmergencyContactDialog(final String userID,
			final String nick, final List<FriendList> friendList) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage("'" + userID + "'"
				+ getString(R.string.sos_confirm_message));
		// Three buttons: send the SOS message, pick another contact, or remove the current contact
		// after a yes/no confirmation.
		alertDialog.setButton(getString(R.string.sos_confirm_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestSendEmergencyContact(userID, nick);
					}
				});
		alertDialog.setButton2(getString(R.string.sos_confirm_change),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showChangeEmergencyContactDialog(friendList, userID);
					}
				});
		alertDialog.setButton3(getString(R.string.sos_confirm_clear),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlertDialog.Builder d = new AlertDialog.Builder(
								IndoorMapActivity.this);
						d.setTitle(R.string.hotcall_dialog_title);
						d.setMessage(R.string.hotcall_dialog_message);
						d.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() { // "예" 버튼을 눌렀을 경우

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										requestUnregisterEmergencyContact(userID);
									}
								});
						d.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() { // "아니오" 버튼

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						d.show();
					}
				});
		alertDialog.show();
	}

	/**
	 * Builds the SOS text from indoorDesc and the name of the POI nearest the current position.
	 * When no nearest POI exists, only the description is used.
	 */
	private void requestSendEmergencyContact(final String userID, String nick) {
		// 실내 지도 이름과 내 위치에서 가장 가까운 곳을 쪽지로 보낸다 (위치를 모르면 지도 이름만)
		POI poi = getNearestPOI(myIndoorLocation);
		SendMsgRequest req = new SendMsgRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setToUserID(userID);
		req.setMessage("[SOS] " + indoorDesc + (poi != null ? " " + poi.getName() + " 근처" : "") + "에서 도움을 요청합니다");

		requestWithToast(req, "내 위치 정보를 전송하였습니다");
	}

	/**
	 * Register, unregister and send all go through requestWithToast and differ only in the request
	 * and the success text.
	 */
	private void requestRegisterEmergencyContact(String targetUserID) {
		AddEmergencyFriendRequest req = new AddEmergencyFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setOtherUserID(targetUserID); // To set emergency contact

		L.p(TAG, "requestRegisterEmergencyContact: req=" + req);

		requestWithToast(req, "등록되었습니다");
	}

	private void requestUnregisterEmergencyContact(String targetUserID) {
		DelEmergencyFriendRequest req = new DelEmergencyFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setOtherUserID(targetUserID);

		requestWithToast(req, "등록 해제 되었습니다");
	}

	/** 긴급 연락 요청을 보내고, 서버가 받으면 doneMessage 를 띄운다 */
	private void requestWithToast(APIRequest req, final String doneMessage) {
		// Request building can throw UnsupportedEncodingException or NoTargetSpecifiedException,
		// and both are only logged, so the user sees no message.
		try {
			((AQuery) aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(
					this))).ajax(req.getAjaxURL(), req.getParameterMap(),
					APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
						@Override
						public void callback(String url, APIResponse object,
								AjaxStatus status) {
							// Only result code 0 shows the success toast. Anything else, including
							// a null response, is left to CommonAjaxCallback.
							if (object != null && object.getResultCode() == 0) {
								Toast.makeText(IndoorMapActivity.this, doneMessage,
										Toast.LENGTH_SHORT).show();
							} else {
								super.callback(url, object, status);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Shows friends by nick. The tapped index selects the friend at the same position, and that
	 * friend's ID is registered. A null or empty list shows a toast instead.
	 */
	private void showRegisterEmergencyContactDialog(List<FriendList> friendList) {
		if (friendList != null && friendList.size() > 0) {
			final List<FriendList> friends = friendList;
			CharSequence[] items = new CharSequence[friendList.size()];
			for (int i = 0; i < friendList.size(); i++) {
				items[i] = friendList.get(i).getNick();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.sos_friend_list));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String userID = friends.get(item).getFriendUserID();
					L.p(TAG, "item=" + item + ", userID=" + userID);
					requestRegisterEmergencyContact(userID);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(this, "친구 목록이 없습니다", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same picker as registration; choosing a friend sends the same add request for that friend.
	 */
	private void showChangeEmergencyContactDialog(List<FriendList> friendList,
			String selectedUserID) {
		if (friendList != null && friendList.size() > 0) {
			final List<FriendList> friends = friendList;
			CharSequence[] items = new CharSequence[friendList.size()];
			for (int i = 0; i < friendList.size(); i++) {
				items[i] = friendList.get(i).getNick();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.sos_friend_list));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String userID = friends.get(item).getFriendUserID();
					L.p(TAG, "item=" + item + ", userID=" + userID);
					requestRegisterEmergencyContact(userID);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(this, "친구 목록이 없습니다", Toast.LENGTH_SHORT).show();
		}
	}

	private void showEvacuationDialog() {
		// A position at (0, 0) counts as no location, the same rule updateMyLocation and
		// scrollToMyLocation use, so the user gets a failure dialog instead of the evacuation
		// screen.
		if (myIndoorLocation.getX() == 0 && myIndoorLocation.getY() == 0) {
			myApp.simpleDialog(this, R.string.evacuation_fail_dialog_title,
					R.string.evacuation_fail_dialog_message);
		} else {
			Intent i = new Intent(this, EvacuationActivity.class);

			// Forwards the full placement, including calibration changes, under the same keys this
			// activity reads, so the evacuation screen can rebuild the same transform.
			i.putExtra(INTENT_PARAM_KEY_INDOOR_NAME, indoorName);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_DESC, indoorDesc);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_BASE_LATITUDE,
					indoorBaseLatitude);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_BASE_LONGITUDE,
					indoorBaseLongitude);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_MAX_X, indoorMaxX);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_MAX_Y, indoorMaxY);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_ROTATION_ANGLE,
					indoorRotationAngle);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_SCALE_FACTOR_HORIZONTAL,
					indoorScaleFactorH);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_SCALE_FACTOR_VERTICAL,
					indoorScaleFactorV);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_LIMIT_NORTH_E6,
					indoorLimitNorthE6);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_LIMIT_SOUTH_E6,
					indoorLimitSouthE6);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_LIMIT_EAST_E6,
					indoorLimitEastE6);
			i.putExtra(INTENT_PARAM_KEY_INDOOR_LIMIT_WEST_E6,
					indoorLimitWestE6);

			POI poiStart = getNearestPOI(myIndoorLocation);
			POI poiEnd = null;

			// Measures from the POI nearest the user to every exit and keeps the exit with the
			// largest distance. -999 is below any distance, so maxVal still equals -999 only when
			// nothing was measured: either no nearest POI or every exit entry null.
			if (exitPOIs != null) {
				double maxVal = -999; // TODO: 이거 적절한 값인지 확인 필요
				for (POI poi : exitPOIs) {
					if (poiStart == null || poi == null) {
						continue;
					}
					double val = getDistanceBetweenPOI(poiStart, poi); // 출구와 사용자 위치간 (최장) 거리 계산
					if (maxVal < val) {
						// 사용자 위치와 가장 먼 출구 선정
						maxVal = val;
						poiEnd = poi;
					}
				}

				if (maxVal == -999) {
					Toast.makeText(getApplicationContext(), "출구 정보가 없습니다.",
							Toast.LENGTH_LONG).show();
					return;
				}

				// maxVal changed, so poiStart and poiEnd are both non-null here.
				String poiStartPlaceCode = poiStart.getPlaceCode();
				String poiEndPlaceCode = poiEnd.getPlaceCode();

				dumpPOI(poiStart);
				dumpPOI(poiEnd);

				// The place codes and raw indoor coordinates of start and end go to
				// EvacuationActivity.
				i.putExtra("startPOI", poiStartPlaceCode);
				i.putExtra("endPOI", poiEndPlaceCode);
				// 대피 화면이 지도 화면(EvacuationMapActivity)에 넘기는 출발/도착 좌표
				i.putExtra(EvacuationActivity.INTENT_PARAM_KEY_START_X, poiStart.getX());
				i.putExtra(EvacuationActivity.INTENT_PARAM_KEY_START_Y, poiStart.getY());
				i.putExtra(EvacuationActivity.INTENT_PARAM_KEY_START_Z, poiStart.getZ());
				i.putExtra(EvacuationActivity.INTENT_PARAM_KEY_DEST_X, poiEnd.getX());
				i.putExtra(EvacuationActivity.INTENT_PARAM_KEY_DEST_Y, poiEnd.getY());
				i.putExtra(EvacuationActivity.INTENT_PARAM_KEY_DEST_Z, poiEnd.getZ());
				startActivity(i);
			} else {
				Toast.makeText(getApplicationContext(), "출구 정보가 없습니다.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Straight-line distance in indoor units across all three axes: (0,0,0) to (3,4,0) gives 5.
	 */
	private double getDistanceBetweenPOI(POI a, POI b) {
		double x = a.getX() - b.getX();
		double y = a.getY() - b.getY();
		double z = a.getZ() - b.getZ();

		double d = x * x + y * y + z * z;

		return Math.sqrt(d);
	}

	// TODO: POI관련 검색 기능 ===================================================================

	private List<POI> getPOIListByCategoryCode(int code) {
		// Returns null when no POIs are loaded, and otherwise a possibly empty list of POIs whose
		// category equals the code. Callers check both cases.
		List<POI> retList = null;

		// get POI list
		List<POI> allPOI = getPOIList();
		if (allPOI != null && allPOI.size() > 0) {
			retList = new ArrayList<POI>();
			for (POI poi : allPOI) {
				if (poi.getCategory() == code) {
					retList.add(poi);
				} else {
					// Do nothing;
				}
			}
		}

		return retList;
	}

	/**
	 * Same null-or-empty rule, collecting the facility codes, including 220 and 306, which have no
	 * button of their own.
	 */
	private List<POI> getFacilityPOIList() {
		List<POI> retList = null;

		// get POI list
		List<POI> allPOI = getPOIList();
		if (allPOI != null && allPOI.size() > 0) {
			retList = new ArrayList<POI>();
			for (POI poi : allPOI) {
				switch (poi.getCategory()) {
				case 201: // 안내데스크
				case 210: // 화장실
				case 220: // 수유실
				case 302: // 물품보관함
				case 306: // 취식 가능 공간
				case 307: // ATM
				case 309: // 엘리베이터
				case 310: // 에스컬레이터
				case 311: // 계단
					retList.add(poi);
					break;
				default:
					break;
				}
			}
		}

		return retList;
	}

	/**
	 * Same null-or-empty rule for store codes 101 and 111 to 115.
	 */
	private List<POI> getStorePOIList() {
		List<POI> retList = null;

		// get POI list
		List<POI> allPOI = getPOIList();
		if (allPOI != null && allPOI.size() > 0) {
			retList = new ArrayList<POI>();
			for (POI poi : allPOI) {
				switch (poi.getCategory()) {
				case 101: // 일반 매장
				case 111: // 의류
				case 112: // 잡화
				case 113: // 휴대전화
				case 114: // 식당
				case 115: // 커피/카페
					retList.add(poi);
					break;
				default:
					break;
				}
			}
		}

		return retList;
	}

	/**
	 * Selects POIs whose name contains the literal "출구". Every POI must have a non-null name.
	 */
	private List<POI> getExits() {
		List<POI> retList = null;

		// get POI list
		List<POI> allPOI = getPOIList();
		if (allPOI != null && allPOI.size() > 0) {
			retList = new ArrayList<POI>();
			for (POI poi : allPOI) {
				if (poi.getName().contains("출구")) {
					retList.add(poi);
				} else {
					// Do nothing;
				}
			}
		}

		return retList;
	}

	/**
	 * Returns the first POI whose name equals the given one exactly, compared case-sensitively, or
	 * null.
	 */
	private POI getPOIByName(String name) {
		POI ret = null;

		// get POI list
		List<POI> allPOI = getPOIList();
		if (allPOI != null && allPOI.size() > 0) {
			for (POI poi : allPOI) {
				if (poi.getName().equals(name)) {
					ret = poi;
					break;
				}
			}
		}

		return ret;
	}

	// TODO: FING 검색 기능 ===================================================================

	private void getFingList(ListPostForMapRequest.POST_TYPE type) {
		// Asks for posts of one type within 5000 meters of the base coordinates, flagged as
		// indoor. Markers are placed directly at each post's latitude and longitude without the
		// indoor matrix.
		ListPostForMapRequest request = new ListPostForMapRequest();
		request.setUserID(mpd.getUserId());
		request.setAccessToken(mpd.getAccessToken());
		request.setLati(indoorBaseLatitude); // 지도 센터좌표
		request.setLongi(indoorBaseLongitude); // 지도 센터좌표
		request.setRadius(5000); // 단위 : meter
		request.setPostType(type);
		request.setIsIndoor(ListPostForMapRequest.ISINDOOR_TYPE.Indoor);

		try {
			((AQuery) aq.transformer(new GsonTransformer()).progress(
					new CommonProgressDialog(this))).ajax(
					request.getAjaxURL(),
					request.getParameterMap(),
					ListPostForMapResponse.class,
					new AjaxCallback<ListPostForMapResponse>() {
						// Uses a plain AjaxCallback. A null response goes to its default callback,
						// and an empty list shows a toast.
						@Override
						public void callback(String url,
								ListPostForMapResponse response,
								AjaxStatus status) {
							if (response != null) {
								L.p(TAG, "response=" + response);
								List<Post> postList = response.getPostList();
								if (postList != null && postList.size() > 0) {
									List<OverlayItem> items = new ArrayList<OverlayItem>();

									for (Post p : postList) {
										// Three-argument constructor: the title is the author's
										// user ID and the snippet the post ID, which
										// fingOverlayGestureListener reads back in that order.
										OverlayItem item = new OverlayItem(p.getUserID(), p.getPostID(), new GeoPoint(
												p.getPostLati(), p.getPostLongi()));
										// Types 1 to 5 get their own pin, and any other type
										// leaves the marker unset.
										switch (p.getPostType()) {
										case 1: { // 발밑, 소소한.(일상적인..)
											item.setMarker(getResources()
													.getDrawable(R.drawable.pin_general));
											break;
										}
										case 2: { // Q&A
											item.setMarker(getResources()
													.getDrawable(R.drawable.pin_qna));
											break;
										}
										case 3: { // 주니어의 떨림
											item.setMarker(getResources()
													.getDrawable(R.drawable.pin_date));
											break;
										}
										case 4: { // 벌거벗은 보물
											item.setMarker(getResources()
													.getDrawable(R.drawable.pin_item));
											break;
										}
										case 5: { // 한눈에 파리
											item.setMarker(getResources()
													.getDrawable(R.drawable.pin_course));
											break;
										}
										}
										item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
										items.add(item);
									}
									showFingOverlay(items);

								} else {
									Toast.makeText(
											IndoorMapActivity.this.getApplicationContext(),
											"등록된 Fing이 없습니다.",
											Toast.LENGTH_LONG).show();
								}
							} else {
								super.callback(url, response, status);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	// TODO: 오버레이 관리 (POI, PATH(길찾기), MY LOCATION 등) ================================================

	private void showPOIOverlay(List<OverlayItem> items) {
		// POIs and posts are shown one set at a time: showing POIs empties the post layer and the
		// field path. An empty or null list changes nothing and leaves the previous markers on
		// screen.
		if (items != null && items.size() > 0) {
			fingOverlay.removeAllItems();
			pathOverlay.clearPath();
			poiOverlay.removeAllItems();
			poiOverlay.addItems(items);
			mMapView.invalidate();
		}
	}
	
	/**
	 * Mirror of showPOIOverlay for posts: it empties the POI layer and the path, then fills the
	 * post layer.
	 */
	private void showFingOverlay(List<OverlayItem> items) {
		if (items != null && items.size() > 0) {
			poiOverlay.removeAllItems();
			pathOverlay.clearPath();
			fingOverlay.removeAllItems();
			fingOverlay.addItems(items);
			mMapView.invalidate();
		}
	}

	/**
	 * Clears the field path, then adds the points in order; an empty or null list leaves the path
	 * empty.
	 */
	private void showPathOverlay(List<GeoPoint> ptList) {
		// Clear Path Overlay
		pathOverlay.clearPath();

		if (ptList != null && ptList.size() > 0) {
			// Show data
			for (GeoPoint pt : ptList) {
				pathOverlay.addPoint(pt);
			}
			mMapView.invalidate();
		} else {
			// Do nothing -> Path Overlay layer opens blank.
		}
	}

	private void updateMyLocation() {
		double indoorX = myIndoorLocation.getX();
		double indoorY = myIndoorLocation.getY();
		double indoorZ = myIndoorLocation.getZ();

		// Only a position with both X and Y non-zero is drawn. The overlay holds exactly one item,
		// which each update replaces.
		if (myIndoorLocation != null && indoorX != 0 & indoorY != 0) {

			L.p(TAG, "updateMyLocation: location=(" + indoorX + ", "
					+ indoorY + ", " + indoorZ);

			// Clear My Location Overlay
			myLocationOverlay.removeAllItems();

			// location 정보를 GeoPoint로 변환
			GeoPoint pt = getGeoPointWithIndoorCoordination(myIndoorLocation);

			// 오버레이 아이템 생성
			OverlayItem item = new OverlayItem("내 위치", "내 위치", pt);
			item.setMarker(getResources().getDrawable(
					R.drawable.blue_dot_circle));

			// A centered hotspot, so the dot's middle marks the position.
			item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			myLocationOverlay.addItem(item);

			mMapView.invalidate();

		} else {
			L.p(TAG, "updateMyLocation: 실내위치 측위 불가 - location=(" + indoorX
					+ ", " + indoorY + ", " + indoorZ);
		}
	}

	/**
	 * Transforms a location's X and Y through the current matrix. Z is ignored, so every floor
	 * maps to the same spot.
	 */
	private GeoPoint getGeoPointWithIndoorCoordination(Location location) {
		double x = location.getX();
		double y = location.getY();
		Matrix m = getCoordinationMatrix(mMapView.getProjection().getZoomLevel());
		float[] src = new float[2];

		src[0] = (float) x;
		src[1] = (float) y;

		m.mapPoints(src);

		float mapX = src[0];
		float mapY = src[1];
		GeoPoint ret = new GeoPoint(mapX, mapY);

		return ret;
	}

	/**
	 * Logs every identifying field of a POI.
	 */
	private void dumpPOI(POI p) {
		L.p(
				TAG,
				"AreaCode=" + p.getAreaCode() + ", BuildingCode="
						+ p.getBuildingCode() + ", Category="
						+ p.getCategory() + ", FloorCode=" + p.getFloorCode()
						+ ", Id=" + p.getId() + ", Name=" + p.getName()
						+ ", PlaceCode=" + p.getPlaceCode() + ", RoadCode="
						+ p.getRoadCode() + ", Tag=" + p.getTag());
	}

	private void requestPlaceInfo(final OverlayItem item) {
		ViewPlaceByWRMRequest req = new ViewPlaceByWRMRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		// The marker's uid, the place code set when the marker was built, is sent as the WRM ID.
		req.setWrmID(item.getUid());

		try {
			((AQuery) aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(
					this))).ajax(req.getAjaxURL(), req.getParameterMap(),
					ViewPlaceByWRMResponse.class,
					new CommonAjaxCallback<ViewPlaceByWRMResponse>(this) {
						@Override
						public void callback(String url,
								ViewPlaceByWRMResponse res, AjaxStatus status) {
							if (res != null) {
								// Code 0 opens the place details. Any other code offers
								// registration to a logged-in user and the login chooser
								// otherwise. A null response goes to CommonAjaxCallback.
								if (res.getResultCode() == 0) {
									String placeID = res.getPlaceID();

									Intent i = new Intent(IndoorMapActivity.this,
											PlaceInfoActivity.class);
									i.putExtra("placeID", placeID);
									startActivity(i);
								} else {
									L.p(TAG, "res=" + res);
									if (Fing.IS_LOGIN) {
										showRegisterPlaceDialog(item);
									} else {
										myApp.dialogSelectLogin(IndoorMapActivity.this);
									}
								}
							} else {
								super.callback(url, res, status);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	private void showRegisterPlaceDialog(final OverlayItem item) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(IndoorMapActivity.this);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(R.string.indoor_register_place_dialog_message);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent(IndoorMapActivity.this,
								PlaceAddActivity.class);
						Bundle bundle = new Bundle();
						GeoPoint p = item.getPoint();

						// PlaceAddActivity receives the marker position as E6 integers, plus the
						// WRM ID and the marker title as the place name.
						bundle.putInt("latiKey", p.getLatitudeE6());
						bundle.putInt("longiKey", p.getLongitudeE6());
						intent.putExtras(bundle);
						intent.putExtra("isMapIn", true);
						intent.putExtra("titleName", "regist");
						intent.putExtra("wrmID", item.getUid());
						intent.putExtra("placeName", item.getTitle());
						startActivity(intent);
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

	private void scrollToMyLocation() {
		if (myIndoorLocation != null) {
			// Same (0, 0) no-location rule; otherwise the map animates to the transformed
			// position.
			if (myIndoorLocation.getX() != 0 && myIndoorLocation.getY() != 0) {
				L.p(TAG, "scrollToMyLocation: location=" + myIndoorLocation);

				mMapView.getController().animateTo(
						getGeoPointWithIndoorCoordination(myIndoorLocation));
			} else {
				Toast.makeText(this, "실내 위치 정보가 없습니다.", Toast.LENGTH_LONG).show();
			}
		}
	}

	// TODO: 기타 개발 레벨의 메소드들 =======================================================

	private void printIndoorConfiguration() {
		// Logs all placement values. It is called at start, after each calibration step and from
		// getCoordinationMatrix.
		L.p(TAG, "=================================");
		L.p(TAG, "   Indoor Configuration");
		L.p(TAG, "---------------------------------");
		L.p(TAG, " indoorName = " + indoorName);
		L.p(TAG, " indoorDesc = " + indoorDesc);
		L.p(TAG, " indoorBase = (" + indoorBaseLatitude + ", "
				+ indoorBaseLongitude + ")");
		L.p(TAG, " indoorMax = (" + indoorMaxX + ", " + indoorMaxY + ")");
		L.p(TAG, " indoorRotationAngle = " + indoorRotationAngle);
		L.p(TAG, " indoorScaleFactorH = " + indoorScaleFactorH);
		L.p(TAG, " indoorScaleFactorV = " + indoorScaleFactorV);
		L.p(TAG, " indoorLimitNorthE6 = " + indoorLimitNorthE6);
		L.p(TAG, " indoorLimitSouthE6 = " + indoorLimitSouthE6);
		L.p(TAG, " indoorLimitEastE6 = " + indoorLimitEastE6);
		L.p(TAG, " indoorLimitWestE6 = " + indoorLimitWestE6);
		L.p(TAG, "=================================");
	}

	// TODO: 기타 ================================

	private void showRoute(List<Waypoint> waypoints) {
		// 이전 경로의 오버레이만 지우고 initMapView 의 네 오버레이는 남겨, 경로를 그린 뒤에도 내 위치와
		// POI/FING 마커가 보이게 한다.
		mMapView.getOverlays().retainAll(Arrays.asList(this.pathOverlay, this.poiOverlay, this.fingOverlay, this.myLocationOverlay));

		// Builds a fresh path and marker layer for each route and adds them on top of the retained
		// overlays. The local pathOverlay and poiOverlay shadow the fields of the same names,
		// which stay untouched.
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

		// A half-transparent, 4-pixel, rounded red stroke with a black shadow offset by one pixel.
		PathOverlay pathOverlay = new PathOverlay(Color.RED, mResourceProxy);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4.0f);
		paint.setAntiAlias(true);
		paint.setAlpha(128);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setShadowLayer(5.0f, 1.0f, 1.0f, Color.BLACK);
		pathOverlay.setPaint(paint);

		// Tapping a route marker only shows a toast.
		ItemizedIconOverlay<OverlayItem> poiOverlay = new ItemizedIconOverlay<OverlayItem>(
				items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

					@Override
					public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
						String title = item.getTitle();
						Toast.makeText(
								IndoorMapActivity.this.getApplicationContext(),
								"Item '" + title + "' (index=" + index
										+ ") got single tapped up",
								Toast.LENGTH_SHORT).show();
						return true; // We 'handled' this event.
					}

					@Override
					public boolean onItemLongPress(final int index, final OverlayItem item) {
						String title = item.getTitle();
						Toast.makeText(
								IndoorMapActivity.this.getApplicationContext(),
								"Item '" + title + "' (index=" + index
										+ ") got long pressed",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}, mResourceProxy);

		// One matrix transforms every waypoint, and only X and Y are used, so the route is drawn
		// flat.
		Matrix m = getCoordinationMatrix(mMapView.getProjection().getZoomLevel());
		for (Waypoint w : waypoints) {
			float x = (float) w.getX();
			float y = (float) w.getY();
			float[] src = new float[] { x, y };
			m.mapPoints(src);

			float mapX = src[0];
			float mapY = src[1];

			Point pt = new Point();
			pt.setX(w.getX());
			pt.setY(w.getY());
			pt.setZ(w.getZ());

			// Each waypoint is labelled with the name of its nearest POI, and the marker snippet
			// carries that POI's place code.
			POI p = getNearestPOI(pt);
			L.p(TAG, "placeCode=" + p.getPlaceCode() + ", category=" + p.getCategory());
			String title = p.getName();
			OverlayItem item = new OverlayItem(title + "(" + x + "," + y + ")",
					p.getPlaceCode(), new GeoPoint(mapX, mapY));

			// indexOf gives the position: the first waypoint gets the start pin, the last the
			// finish pin and the rest the waypoint pin. With a single waypoint the start pin wins,
			// because index 0 is checked first.
			if (waypoints.indexOf(w) == 0)
				item.setMarker(getResources().getDrawable(
						R.drawable.evacuation_map_start));
			else if (waypoints.indexOf(w) == waypoints.size() - 1)
				item.setMarker(getResources().getDrawable(
						R.drawable.evacuation_map_finish));
			else
				item.setMarker(getResources().getDrawable(
						R.drawable.evacuation_map_waypoint));

			item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			poiOverlay.addItem(item);

			// The path follows the markers' E6 coordinates, so the line and the pins line up.
			pathOverlay.addPoint(item.getPoint().getLatitudeE6(), item.getPoint().getLongitudeE6());
		}

		// Added after the retained four, so the route draws above them. The next showRoute call
		// removes these two through retainAll.
		mMapView.getOverlays().add(pathOverlay);
		mMapView.getOverlays().add(poiOverlay);

		mMapView.invalidate();

	}
}
