/*
 * Shows an indoor map of one venue on an osmdroid MapView and places facility markers on it.
 * Indoor POI positions come from the inherited localization base, and getCoordinationMatrix turns
 * them into map coordinates using calibration fields that onCreate sets and the debug dialog can
 * edit. A bottom menu slides in when the map is released, and each button opens a dialog; the
 * facility dialog calls showFacilityPOI, which rebuilds the marker overlay. A java.util.Timer
 * hides the menu after five seconds by posting a message to mHandler, so the view change runs on
 * the main thread.
 */
package kr.co.telviren.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.android.LocalizationActivity;
import kr.ac.vallavo.isilab.service.directory.POI;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.util.L;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Data loading and location callbacks come from LocalizationActivity; this subclass adds the map,
 * the menu and the calibration transform.
 */
public class IndoorMapCalibrationActivity extends LocalizationActivity
{
	private static final String TAG = "IndoorMapActivity";
	/**
	 * Message code that mHandler treats as "hide the bottom menu"; MenuTimerTask sends it.
	 */
	private static final int MESSAGE_TYPE_MENU = 0;

	/**
	 * Store groupings for the store dialog; that dialog's listener switches on view ids, not on
	 * these values.
	 */
	private enum StoreCategory
	{
		Unspecified,
		Clothes,
		Shoes,
		Accessories,
		Costume,
		MobilePhone,
		Food,
		Coffee,
		Misc
	}
	/**
	 * Facility groupings chosen in the facility dialog; showFacilityPOI maps each to a POI
	 * category code, and All means every POI with no filter.
	 */
	private enum FacilityCategory {
		Toilets,
		Receptions,
		Lockers,
		Elevators,
		Escalators,
		Stairs,
		ATM,
		All
	}

	@SuppressWarnings("unused")
	private static final boolean DEBUG = true;
	/**
	 * Item id for the single options-menu entry; onMenuItemSelected matches it to open the
	 * calibration dialog.
	 */
	private static final int DEBUG_MENU_EDIT_MAP_COORDINATION = 0;

	/**
	 * Map center and scroll limits in microdegrees, passed to the int GeoPoint and BoundingBoxE6
	 * constructors in initMapView.
	 */
	@SuppressWarnings("unused")
	private static final int LOCATION_GANGNAM_STATION_LATITUDE_E6 = 37497891;
	@SuppressWarnings("unused")
	private static final int LOCATION_GANGNAM_STATION_LONGITUDE_E6 = 127027536;
	@SuppressWarnings("unused")
	private static final int LOCATION_GANGNAM_STATION_LIMIT_NORTH_E6 = 37498831;
	@SuppressWarnings("unused")
	private static final int LOCATION_GANGNAM_STATION_LIMIT_SOUTH_E6 = 37494474;
	@SuppressWarnings("unused")
	private static final int LOCATION_GANGNAM_STATION_LIMIT_EAST_E6 = 127029419;
	@SuppressWarnings("unused")
	private static final int LOCATION_GANGNAM_STATION_LIMIT_WEST_E6 = 127026672;

	/**
	 * Fixed exit positions in decimal degrees for the same venue.
	 */
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT1 = new GeoPoint(37.498029, 127.028599);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT2 = new GeoPoint(37.497151, 127.028235);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT3 = new GeoPoint(37.496709, 127.028465);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT4 = new GeoPoint(37.495657, 127.028964);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT5 = new GeoPoint(37.495525, 127.028449);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT6 = new GeoPoint(37.496491, 127.028015);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT7 = new GeoPoint(37.49707, 127.027779);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT8 = new GeoPoint(37.49747, 127.027044);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT9 = new GeoPoint(37.497819, 127.026845);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT10 = new GeoPoint(37.498658, 127.027017);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT11 = new GeoPoint(37.498777, 127.027457);
	@SuppressWarnings("unused")
	private static final GeoPoint GANGNAM_STATION_SUBWAY2_EXIT12 = new GeoPoint(37.498407, 127.028525);

	// Scale level
	private final double[] meterByScaleLevel = {
		/*0:*/ 2.0088000566077E07,
		/*1:*/ 1.00440002830385E07,
		/*2:*/ 5.02200014151925E06,
		/*3:*/ 2.51100007075963E06,
		/*4:*/ 1.25550003537981E06,
		/*5:*/ 627750.01768991,
		/*6:*/ 313875.00884495,
		/*7:*/ 156937.50442248,
		/*8:*/ 78468.75221124,
		/*9:*/ 39234.37610562,
		/*10:*/ 19617.18805281,
		/*11:*/ 9808.5940264,
		/*12:*/ 4909.2970132,
		/*13:*/ 2452.1485066,
		/*14:*/ 1226.0742533,
		/*15:*/ 613.03712665,
		/*16:*/ 306.51856332,
		/*17:*/ 153.25928166,
		/*18:*/ 76.62964083,
		/*19:*/ 38.31482042,
		/*20:*/ 19.15741021
	};

	// Our map view
	private MapView	mMapView = null;
	/**
	 * Created once in initMapView and added to the map's overlays; showFacilityPOI replaces its
	 * items instead of creating a new overlay.
	 */
	private ItemizedIconOverlay<OverlayItem> poiOverlay;
	private Fing	myApp = null;
	private ResourceProxy	mResourceProxy = null;
	private LinearLayout	llMenu = null;
	/**
	 * Only one pending hide task at a time; startMenuTimer cancels this timer before replacing it.
	 */
	private Timer menuTimer = null;
	/**
	 * Calibration values used by getCoordinationMatrix; onCreate fills them and the debug dialog
	 * may overwrite them. indoorScaleFactor must be nonzero before a matrix is built, because the
	 * transform divides by it.
	 */
	private float indoorBaseLatitude = 0.0f;		// Latitude of center
	private float indoorBaseLongitude = 0.0f;	// Longitude of center
	private float indoorMaxX = 0.0f;			// X-axis length
	private float indoorMaxY = 0.0f;			// Y-axis length
	private float indoorRotationAngle = 0.0f;	// Rotation angle
	private float indoorScaleFactor = 0.0f;		// Scale factor
	private float metersPerPixel = 0.05f;

	/**
	 * Order matters here: initMapView has to create mMapView and poiOverlay, and llMenu has to be
	 * found before onResume calls showMenu.
	 */
	@Override
	public void onCreate(Bundle savedState) 
	{
		super.onCreate(savedState);

		// Contents
		setContentView(R.layout.map_indoor);

		// The application object is cast to Fing; the cast fails if the manifest names a different
		// application class.
		myApp = (kr.co.telviren.Fing)getApplication();

		// Set title bar
		View title = (View) findViewById( R.id.ic_title_bar );
		{
			// Left button.
			View vLeft = title.findViewById(R.id.title_bar_ib_left );
			// The back button only finishes this activity, and the right button is hidden.
			vLeft.setBackgroundResource( R.drawable.btn_back );
			vLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Go back to previous screen.
					finish();
				}
			});
		}
		{
			// Right button.
			View vRight = title.findViewById(R.id.title_bar_ib_right );
			vRight.setVisibility(View.GONE);
		}
		TextView mTitleName = (TextView) title.findViewById(R.id.title_bar_tv_name);
		mTitleName.setText("실내맵");


		// The map is built before the menu and before data loading, so showFacilityPOI can later
		// rely on mMapView and poiOverlay being set.
		initMapView();

		// Bottom menu button.
		llMenu = (LinearLayout) findViewById(R.id.indoor_bottom_menu);
		{
			// All five menu buttons share one listener, which restarts the hide timer and then
			// switches on the view id.
			llMenu.findViewById( R.id.indoor_bottom_menu_ib_menu1 ).setOnClickListener(bottomMenuClickListener);
			llMenu.findViewById( R.id.indoor_bottom_menu_ib_menu2 ).setOnClickListener(bottomMenuClickListener);
			llMenu.findViewById( R.id.indoor_bottom_menu_ib_menu3 ).setOnClickListener(bottomMenuClickListener);
			llMenu.findViewById( R.id.indoor_bottom_menu_ib_menu4 ).setOnClickListener(bottomMenuClickListener);
			llMenu.findViewById( R.id.indoor_bottom_menu_ib_menu5 ).setOnClickListener(bottomMenuClickListener);
		}

		// Every data file is resolved under the same external-storage base path from Fing.
		try {
			File fileRadioMap = new File(Fing.getExternalStorageWRMBase() + "radiomap.dat");
			File fileRadioMapIndex = new File(Fing.getExternalStorageWRMBase() + "radiomap.idx");
			File fileAPList = new File(Fing.getExternalStorageWRMBase() + "aplist.dat");
			File fileAdjustment = new File(Fing.getExternalStorageWRMBase() + "adjustment.dat");
			File fileWaypoints = new File(Fing.getExternalStorageWRMBase() + "waypoints.dat");
			File fileLinks = new File(Fing.getExternalStorageWRMBase() + "links.dat");
			File filePOI = new File(Fing.getExternalStorageWRMBase() + "poi.dat");
			L.p(TAG, "fileRadioMap="+fileRadioMap.toString());
			L.p(TAG, "fileRadioMapIndex="+fileRadioMapIndex.toString());
			L.p(TAG, "fileAPList="+fileAPList.toString());
			L.p(TAG, "fileAdjustment="+fileAdjustment.toString());
			L.p(TAG, "fileWaypoints="+fileWaypoints.toString());
			L.p(TAG, "fileLinks="+fileLinks.toString());
			L.p(TAG, "filePOI="+filePOI.toString());
			// loadMap comes from the base class; an IOException from it is logged and sent to
			// showDownloadWRMDialog instead of ending onCreate.
			loadMap(
					fileRadioMap,
					fileRadioMapIndex,
					fileAPList,
					fileAdjustment,
					fileWaypoints,
					fileLinks,
					filePOI
					);
		} catch (IOException ioe) {
			// After a failed load the activity keeps running, and the calibration below is still
			// set; getPOIList may then have nothing to return.
			Log.e(TAG, ioe.getLocalizedMessage(), ioe);
			showDownloadWRMDialog();
		}

// Hard-coded calibration: the indoor origin's latitude and longitude, the plan's width and height
// in indoor units, the rotation in degrees and the units-per-degree divisor.
indoorBaseLatitude = 37.497433f;
indoorBaseLongitude = 127.027780f;
indoorMaxX = 438.1f;
indoorMaxY = 197.1f;
indoorRotationAngle = -24.0f;
// With 102009.375 units per degree, one indoor unit moves the result about 0.0000098 degrees.
indoorScaleFactor = 102009.375f;

		L.p(TAG, "=================================");
		L.p(TAG, "   Indoor Configuration");
		L.p(TAG, "---------------------------------");
		L.p(TAG, " indoorBase = ("+indoorBaseLatitude+", "+indoorBaseLongitude+")");
		L.p(TAG, " indoorRotationAngle = ("+indoorRotationAngle+")");
		L.p(TAG, " indoorMax = ("+indoorMaxX+", "+indoorMaxY+")");
		L.p(TAG, "=================================");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the menu slides back in after returning from another screen if
		// it had been hidden.
		showMenu();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one debug entry whose id matches DEBUG_MENU_EDIT_MAP_COORDINATION.
		menu.add(0, DEBUG_MENU_EDIT_MAP_COORDINATION, 0, "실내맵 위치 매핑");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true only for the calibration item; any other id returns false without calling
		// the superclass.
		boolean ret = false;
		switch (item.getItemId()) {
		case DEBUG_MENU_EDIT_MAP_COORDINATION:
			showDebugDialog();
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	protected boolean checkWifiStatus() {
		return super.checkWifiStatus();
	}

	/**
	 * The base class reports location events through these hooks; here only updates and
	 * moving-state changes are logged.
	 */
	@Override
	protected void onLocationChanged(Location location) {
	}

	@Override
	protected void onCurrentLocationAvailable(Location location) {
	}

	@Override
	protected void onLocationUpdate(Location location) {
		L.p(TAG, "X="+location.getX());
		L.p(TAG, "Y="+location.getY());
		L.p(TAG, "Z="+location.getZ());
	}

	@Override
	protected void onMovingStatusChanged(boolean isMoving) {
		L.p(TAG, "onMovingStatusChanged: "+isMoving);
	}

	/**
	 * Builds a dialog with an "all" header and a grid of six facility types; both paths close the
	 * dialog, then pass the category stored in the clicked view's tag to showFacilityPOI.
	 */
	private void showFacilityDialog()
	{
		final View view = getLayoutInflater().inflate(R.layout.dialog_indoor_category, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		((TextView) view.findViewById(R.id.dialog_indoor_category_show_all_title)).setTag(FacilityCategory.All);
		((TextView) view.findViewById(R.id.dialog_indoor_category_show_all_title)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The header's tag is set to FacilityCategory.All above, so this always shows
				// every POI.
				FacilityCategory c = (FacilityCategory)v.getTag();
				showFacilityPOI(c);
			}
		});

		// The grid's click handler reads the category from the item view's tag, which the
		// adapter's setTextView sets, so the tag must be assigned before a click can occur.
		GridView gvList = (GridView) view.findViewById(R.id.dialog_indoor_category_gv_list);
		gvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				dialog.dismiss();
				FacilityCategory c = (FacilityCategory)v.getTag();
				showFacilityPOI(c);
			}
		});

		// Grid order and contents come from this list; ATM and All have no grid cell.
		List<FacilityCategory> list = new ArrayList<FacilityCategory>();
		list.add(FacilityCategory.Toilets);
		list.add(FacilityCategory.Receptions);
		list.add(FacilityCategory.Lockers);
		list.add(FacilityCategory.Elevators);
		list.add(FacilityCategory.Escalators);
		list.add(FacilityCategory.Stairs);

		ArrayAdapter<FacilityCategory> adapter = new ArrayAdapter<FacilityCategory>(this,
				R.layout.dialog_indoor_category_item, R.id.dialog_indoor_item_textview, list) {

			// Rebinds recycled views as well as new ones, so a reused cell's icon, text and tag
			// are always replaced.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates with a null parent, so layout params from the item root are not
				// applied.
				if (convertView == null) {
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = li.inflate(R.layout.dialog_indoor_category_item, null);
				}

				// The item layout's root view has to be a TextView, or this cast throws.
				TextView tvItem = (TextView) convertView;

				FacilityCategory currentCategory = getItem(position);
				switch(currentCategory) {
				case Toilets:
					setTextView(tvItem, R.drawable.btn_indoor_facility_toilet, R.string.indoor_dialog_category_toilet, currentCategory);
					break;
				case Receptions:
					setTextView(tvItem, R.drawable.btn_indoor_facility_reception, R.string.indoor_dialog_category_reception, currentCategory);
					break;
				case Lockers:
					setTextView(tvItem, R.drawable.btn_indoor_facility_lockers, R.string.indoor_dialog_category_lockers, currentCategory);
					break;
				case Elevators:
					setTextView(tvItem, R.drawable.btn_indoor_facility_elevators, R.string.indoor_dialog_category_elevators, currentCategory);
					break;
				case Escalators:
					setTextView(tvItem, R.drawable.btn_indoor_facility_escalators, R.string.indoor_dialog_category_escalators, currentCategory);
					break;
				case Stairs:
					setTextView(tvItem, R.drawable.btn_indoor_facility_stairs, R.string.indoor_dialog_category_stairs, currentCategory);
					break;
				}
				return convertView;
			}

			// Puts the icon above the text and stores the category in the tag for the grid's
			// item-click handler.
			private void setTextView(TextView tv, int drawable, int title, FacilityCategory c) {
				tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawable), null, null);
				tv.setText(title);
				tv.setTag(c);
			}
		};

		// The adapter is set after the listener; the dialog then shows six cells.
		gvList.setAdapter(adapter);
		dialog.show();
	}

	private void showDownloadWRMDialog()
	{
	}
	
	
	/**
	 * Inflates the dialog and routes all seven buttons to fingClickListener, which switches on the
	 * view id.
	 */
	private void showFingDialog()
	{		
		// dialog_indoor_fing
		final View view = getLayoutInflater().inflate(R.layout.dialog_indoor_fing, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		view.findViewById(R.id.fing_write).setOnClickListener(fingClickListener);//글쓰기
		view.findViewById(R.id.fing_all).setOnClickListener(fingClickListener);//전체싱
		view.findViewById(R.id.fing_common).setOnClickListener(fingClickListener);//일반싱
		view.findViewById(R.id.fing_qna).setOnClickListener(fingClickListener);//질문싱
		view.findViewById(R.id.fing_date).setOnClickListener(fingClickListener);//데이트싱
		view.findViewById(R.id.fing_treasure).setOnClickListener(fingClickListener);//보물찾기싱
		view.findViewById(R.id.fing_course).setOnClickListener(fingClickListener);//코스싱
		
		dialog.show();
	}	
	
	/**
	 * Shared handler for the dialog buttons; each id has its own case and no action follows.
	 */
	final OnClickListener fingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch(v.getId()){
			case R.id.fing_write: // 글쓰기
							
				break;
			case R.id.fing_all: // 전체싱
				break;
			case R.id.fing_common: // 일반싱
				break;
			case R.id.fing_qna:// 질문싱
				break;
			case R.id.fing_date: // 데이트싱
				break;
			case R.id.fing_treasure: // 보물찾기싱
				break;
			case R.id.fing_course: // 코스싱				
				break;
			
			}
		}
	};

	/**
	 * POI category codes compared with POI.getCategory() for filtering and for choosing a marker
	 * icon.
	 */
	static private final int FACILITY_CODE_ATM	= 307;
	static private final int FACILITY_CODE_LOCKER	= 302;
	static private final int FACILITY_CODE_TOILET	= 210;
	static private final int FACILITY_CODE_RECEPTION	= 201;
	static private final int FACILITY_CODE_ESCALATOR	= 310;
	static private final int FACILITY_CODE_STAIR	= 311;
	static private final int FACILITY_CODE_ELEVATOR	= 309;
	
	/**
	 * Filters the base class's full POI list by exact category code.
	 */
	private List<POI> getPOIListByCategoryCode(int category) {
		List<POI> retList = null;
		List<POI> allPOI = getPOIList();
		// Returns null when there are no POIs at all, but an empty list when POIs exist and none
		// match; callers must handle both.
		if (allPOI != null && allPOI.size() > 0) {

			retList = new ArrayList<POI>();
			for (POI poi : allPOI) {
				if (poi.getCategory() == category) retList.add(poi);
			}
		}
		return retList;
	}

	/**
	 * Chooses the POIs for a facility category, converts each indoor (x, y) into a map point with
	 * the calibration matrix, and replaces the overlay's markers with them.
	 */
	private void showFacilityPOI(FacilityCategory c) {
		List<POI> list = null;
		switch (c) {
		case Toilets: list = getPOIListByCategoryCode(FACILITY_CODE_TOILET); break;
		case Receptions: list = getPOIListByCategoryCode(FACILITY_CODE_RECEPTION); break;
		case Lockers: list = getPOIListByCategoryCode(FACILITY_CODE_LOCKER); break;
		case Elevators: list = getPOIListByCategoryCode(FACILITY_CODE_ELEVATOR); break;
		case Escalators: list = getPOIListByCategoryCode(FACILITY_CODE_ESCALATOR); break;
		case Stairs: list = getPOIListByCategoryCode(FACILITY_CODE_STAIR); break;
		case ATM: list = getPOIListByCategoryCode(FACILITY_CODE_ATM); break;
		case All: list = getPOIList(); break;
		}
		// Null and empty lists get the same result: a toast, and the markers already shown stay.
		if (list != null && list.size() > 0) {
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
			// One matrix is built per call, so calibration edits from the debug dialog apply the
			// next time this runs.
			Matrix m = getCoordinationMatrix(mMapView.getProjection().getZoomLevel());
			for (POI p : list) {
				L.p(TAG, "placeCode="+p.getPlaceCode()+", category="+p.getCategory());
				float x = (float) p.getX();
				float y = (float) p.getY();

				// mapPoints transforms the array in place; index 0 becomes the latitude and index
				// 1 the longitude given to GeoPoint.
				float sourcePoint[] = {x, y};
				m.mapPoints(sourcePoint);
				float mapX = sourcePoint[0];
				float mapY = sourcePoint[1];

				String title = p.getName();
				// The title adds the raw indoor coordinates, so taps on a marker show them; the
				// place code is the snippet.
				OverlayItem item = new OverlayItem(title+"("+x+","+y+")", p.getPlaceCode(), new GeoPoint(mapX, mapY));
				// A code with no case here, such as one reached through All, gets the misc pin.
				switch (p.getCategory()) {
				case FACILITY_CODE_ATM: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_atm)); break;
				case FACILITY_CODE_LOCKER: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_lockers)); break;
				case FACILITY_CODE_TOILET: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_toilets)); break;
				case FACILITY_CODE_RECEPTION: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_receptions)); break;
				case FACILITY_CODE_ESCALATOR: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_escalators)); break;
				case FACILITY_CODE_STAIR: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_stairs)); break;
				case FACILITY_CODE_ELEVATOR: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_elevators)); break;
				default: item.setMarker(getResources().getDrawable(R.drawable.pin_indoor_facility_misc)); break;
				}
				items.add(item);
			}
			// Replace a pending overlay
			poiOverlay.removeAllItems();
			// The overlay's old items are removed first, so markers from an earlier category do
			// not build up.
			poiOverlay.addItems(items);
			// The map is redrawn here, which shows the new markers.
			mMapView.invalidate();
		} else {
			Toast.makeText(this, R.string.indoor_toast_no_facility_poi, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the dialog and routes its four buttons to emergencyClickListener, which switches on
	 * the view id.
	 */
	private void showEmergencyDialog()
	{
		// dialog_indoor_emergency
		final View view = getLayoutInflater().inflate(R.layout.dialog_indoor_emergency, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		view.findViewById(R.id.emergency_hotcall).setOnClickListener(emergencyClickListener);//긴급호출
		view.findViewById(R.id.emergency_sos).setOnClickListener(emergencyClickListener);//긴급속보
		view.findViewById(R.id.emergency_exit).setOnClickListener(emergencyClickListener);
		view.findViewById(R.id.emergency_guide).setOnClickListener(emergencyClickListener);
		
		dialog.show();
	}

	/**
	 * Shared handler for the dialog's buttons; each case only breaks.
	 */
	final OnClickListener emergencyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.emergency_hotcall: // 긴급호출		
							
				break;
			case R.id.emergency_sos: // 긴급속보
				break;
			case R.id.emergency_exit: // emergency_exit
				break;
			case R.id.emergency_guide:// emergency_guide
				break;
			}
		}
	};
	
	/**
	 * Builds the dialog and routes its seven category buttons to storeClickListener.
	 */
	private void showStoreDialog()
	{
		// dialog_indoor_store
		final View view = getLayoutInflater().inflate(R.layout.dialog_indoor_store, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		view.findViewById(R.id.store_all).setOnClickListener(storeClickListener);//전체보기
		view.findViewById(R.id.store_clothes).setOnClickListener(storeClickListener);//의류
		view.findViewById(R.id.store_accessories).setOnClickListener(storeClickListener);//잡화
		view.findViewById(R.id.store_mobilephone).setOnClickListener(storeClickListener);//휴대폰
		view.findViewById(R.id.store_food).setOnClickListener(storeClickListener);//음식
		view.findViewById(R.id.store_coffee).setOnClickListener(storeClickListener);//커피
		view.findViewById(R.id.store_misc).setOnClickListener(storeClickListener);//기타


		dialog.show();
	}

	/**
	 * Only store_all does work: it logs each POI's name, category, place code and position.
	 */
	final OnClickListener storeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch(v.getId()){
			case R.id.store_all: // 전체보기
				// A NullPointerException while logging is caught and logged, so the click does not
				// crash the activity.
				try {
					List<POI> lstPOI = getPOIList();
					if (lstPOI != null && lstPOI.size() > 0) {
						for (POI p : lstPOI) {
							L.p(TAG, "POI: " + p.getName() + "(" + p.getCategory() + ", placeCode=" + p.getPlaceCode() + ") pos=(" + p.getX() + ", " + p.getY() + ", " + p.getZ() + ")");
						}
					}
				} catch (NullPointerException npe) {
					Log.e(TAG, npe.getLocalizedMessage(), npe);
				}
				break;
			case R.id.store_clothes: //의류
				break;
			case R.id.store_accessories: // 잡화
				break;
			case R.id.store_mobilephone: //휴대폰
				break;
			case R.id.store_food: //음식
				break;
			case R.id.store_coffee: //커피
				break;
			case R.id.store_misc: //기타
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Creates the MapView in code rather than XML, sets up touch and overlay handling, fixes the
	 * zoom, center and scroll limits, then fills the container layout with it.
	 */
	private void initMapView() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.map_indoor_map);
		mResourceProxy = new DefaultResourceProxyImpl(this);
		// 256 is the tile size in pixels passed to osmdroid.
		mMapView = new MapView(this, 256, mResourceProxy);

		// Enable multi-touch ( zoom control ).
		mMapView.setMultiTouchControls(true);

		// Releasing a finger anywhere on the map brings the menu back.
		mMapView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					showMenu();
				}
				// Returning false lets the map still pan and pinch-zoom.
				return false;
			}
		});

		// Overlay that holds the POI markers.
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		// The overlay starts empty; markers arrive only through showFacilityPOI.
		poiOverlay = new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				String title = item.getTitle();
				Toast.makeText(getApplicationContext(), "Item '" + title + "' (index=" + index + ") got single tapped up", Toast.LENGTH_SHORT).show();
				// Returning true consumes the single tap, so the map does not also handle it.
				return true; // We 'handled' this event.
			}

			@Override
			public boolean onItemLongPress(final int index, final OverlayItem item) {
				String title = item.getTitle();
				Toast.makeText(getApplicationContext(), "Item '" + title + "' (index=" + index + ") got long pressed", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed, so other handlers may still
				// receive it.
				return false;
			}
		}, mResourceProxy);

		mMapView.getOverlays().add(poiOverlay);
		// The center uses the int GeoPoint constructor, so the E6 constants are read as
		// microdegrees.
		mMapView.getController().setZoom(17);
		mMapView.getController().setCenter(new GeoPoint(LOCATION_GANGNAM_STATION_LATITUDE_E6, LOCATION_GANGNAM_STATION_LONGITUDE_E6));

		// Set scroll-able area so that user can't scroll to outside of area.
		BoundingBoxE6 bbox = new BoundingBoxE6(LOCATION_GANGNAM_STATION_LIMIT_NORTH_E6,
				LOCATION_GANGNAM_STATION_LIMIT_EAST_E6,
				LOCATION_GANGNAM_STATION_LIMIT_SOUTH_E6,
				LOCATION_GANGNAM_STATION_LIMIT_WEST_E6);
		// BoundingBoxE6 takes north, east, south, west in that order; the scroll limit then keeps
		// panning inside the box.
		L.p(TAG, "bbox="+bbox);
		mMapView.setScrollableAreaLimit(bbox);

		// Set map view to relative layout.
		rl.addView(mMapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	//==========================================================================
	// Bottom Menu
	//==========================================================================
	final OnClickListener bottomMenuClickListener = new OnClickListener() {
		// Each press restarts the five-second hide timer, so the menu stays up while in use; menu5
		// has a listener but no case.
		@Override
		public void onClick(final View v) {

			// Newly reserve timer.
			startMenuTimer();

			// Handle button-event.
			switch( v.getId() ){
			case R.id.indoor_bottom_menu_ib_menu1:
				showFacilityDialog(); break;
			case R.id.indoor_bottom_menu_ib_menu2:
				showFingDialog(); break;
			case R.id.indoor_bottom_menu_ib_menu3:
				showStoreDialog(); break;
			case R.id.indoor_bottom_menu_ib_menu4:
				showEmergencyDialog(); break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the Timer's background thread, so it only sends a message; mHandler changes the view
	 * on the thread that created it.
	 */
	private class MenuTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage( MESSAGE_TYPE_MENU );
		}
	}

	/**
	 * 메뉴 보이기
	 */
	private void showMenu() {
		// When the menu is already showing, nothing happens and the timer is not restarted; only
		// menu clicks extend it.
		if (llMenu.getVisibility() != View.VISIBLE ) {
			controlMenu(true);
			startMenuTimer();
		}
	}

	/**
	 * 메뉴 타이머 시작
	 */
	private void startMenuTimer(){
		// Cancelling the old Timer drops its pending hide and ends its thread, so at most one hide
		// is pending.
		if (menuTimer != null) {
			menuTimer.cancel();
		}
		menuTimer = new Timer();
		// The menu hides 5000 ms after the last restart.
		menuTimer.schedule( new MenuTimerTask(), 5000 );
	}

	/**
	 * 메뉴 애니 메이션 컨트롤
	 * @param yn	메뉴를 감추거나 보일지 결정
	 */
	private void controlMenu( boolean yn ){
		// true slides in and false slides out; fill-after is kept only for the slide-in, so the
		// slide-out does not hold its final frame.
		Animation anim = AnimationUtils.loadAnimation(this, yn ? R.anim.slide_up : R.anim.slide_down );
		anim.setFillEnabled(yn);
		anim.setFillAfter(yn);

		// Clearing first stops any running slide before the new one starts.
		llMenu.clearAnimation();
		llMenu.startAnimation(anim);
		// Visibility changes at once, while the animation plays over it; GONE also removes the
		// menu from layout, and showMenu checks this visibility.
		llMenu.setVisibility(yn ? View.VISIBLE : View.GONE);
	}

	/**
	 * 메뉴 Handler
	 */
	final Handler mHandler = new Handler(){
		// Only MESSAGE_TYPE_MENU is handled; it hides the menu, and any other code only reaches
		// the superclass.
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
	//==========================================================================
	// Bottom Menu -- End
	//==========================================================================

	private Matrix getCoordinationMatrix(int scaleLevel)
	{
		// Builds the indoor-to-map transform in steps, each applied after the one before: center
		// the plan on its midpoint, flip the y axis, divide by the scale factor, rotate and offset
		// to the base point. The scale level argument does not enter the result. Example with the
		// onCreate values: (438.1, 98.55) becomes (219.05, 0), then about (0.0021474, 0), then
		// about (0.0019616, -0.0008734) after -24°, and finally about (37.499395, 127.026907).
		Matrix m = new Matrix();
		m.reset();
		// Shifts by half the plan size, so the plan's midpoint (219.05, 98.55) maps exactly onto
		// the base latitude and longitude.
		m.setTranslate(-indoorMaxX*0.5f, -indoorMaxY*0.5f);

		// mirror Y-axis
		Matrix matrixMirrorY = new Matrix();
		// Row-major 3x3 matrix that negates y and leaves x and the homogeneous row unchanged.
		float[] myValue = {1, 0, 0, 0, -1, 0, 0, 0, 1};
		matrixMirrorY.setValues(myValue);
		// postConcat applies the flip after the centering, so the flip is about the plan's center,
		// not its corner.
		m.postConcat(matrixMirrorY);

		// scale as map size
		float factor = (float)(1.0 / indoorScaleFactor);
		// Turns indoor units into degrees: 102009.375 units become 1 degree.
		m.postScale(factor, factor);
		// Rotates about the origin, which at this step is still the plan's center.
		m.postRotate(indoorRotationAngle, 0, 0);
		// The last step adds the base point, with latitude as the first output and longitude as
		// the second.
		m.postTranslate(indoorBaseLatitude, indoorBaseLongitude);

		return m;
	}

	/**
	 * Returns the base class's POI list as is.
	 */
	@SuppressWarnings("unused")
	private List<POI> getTestPOIList()
	{
		List<POI> p = new ArrayList<POI>();
		return getPOIList();
	}

	/**
	 * Full-screen calibration dialog showing the current base latitude, longitude, rotation and
	 * scale factor; saving parses them back into the fields.
	 */
	private void showDebugDialog(){
		// dialog_indoor_test.xml
		View view = getLayoutInflater().inflate(R.layout.dialog_indoor_test, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		// Set proper dialog-size
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// FILL_PARENT on both sides makes the dialog fill the window instead of wrapping its
		// content.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);

		((EditText) view.findViewById(R.id.indoorBaseLatitude)).setText(""+indoorBaseLatitude);
		((EditText) view.findViewById(R.id.indoorBaseLongitude)).setText(""+indoorBaseLongitude);
		((EditText) view.findViewById(R.id.indoorRotationAngle)).setText(""+indoorRotationAngle);
		((EditText) view.findViewById(R.id.indoorScaleFactor)).setText(""+indoorScaleFactor);

		// The listener is set only on the save view, so the switch always takes its one case.
		view.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.save:
					String indoorBaseLatitudeStr = ((EditText) view.findViewById(R.id.indoorBaseLatitude)).getText().toString();
					String indoorBaseLongitudeStr = ((EditText) view.findViewById(R.id.indoorBaseLongitude)).getText().toString();
					String indoorRotationAngleStr = ((EditText) view.findViewById(R.id.indoorRotationAngle)).getText().toString();
					String indoorScaleFactorStr = ((EditText) view.findViewById(R.id.indoorScaleFactor)).getText().toString();
					// Fields are set one by one, so when a later value fails to parse, the earlier
					// ones keep their new values. For example, bad rotation text leaves the new
					// latitude and longitude and the old rotation and scale.
					try {
						indoorBaseLatitude = Float.parseFloat(indoorBaseLatitudeStr);
						indoorBaseLongitude = Float.parseFloat(indoorBaseLongitudeStr);
						indoorRotationAngle = Float.parseFloat(indoorRotationAngleStr);
						indoorScaleFactor = Float.parseFloat(indoorScaleFactorStr);
					} catch (Exception e) {
						// A parse failure is only logged; the user gets no message, and indoorMaxX
						// and indoorMaxY cannot be edited here.
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
					// The dialog closes whether or not parsing worked; markers move only at the
					// next showFacilityPOI call.
					dialog.dismiss();
					break;
				}
			}
		});

		dialog.show();
	}
}
