/*
 * Shows an evacuation route for an indoor radio map on an osmdroid map. onCreate reads the
 * building geometry, scroll bounds and start/destination coordinates from the launching Intent,
 * then builds the map view, loads the radio-map files named by indoorName and asks the inherited
 * getRoute for a path. A found route is drawn by showRoute; otherwise a dialog closes the
 * activity. Waypoint coordinates become latitude/longitude through the affine Matrix from
 * getCoordinationMatrix, which depends on the Intent values read first. Location callbacks only
 * keep the latest non-null fix.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.localization.android.LocalizationActivity;
import kr.ac.vallavo.isilab.service.directory.POI;
import kr.ac.vallavo.isilab.service.route.Route;
import kr.ac.vallavo.isilab.service.route.Waypoint;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * loadMap, getRoute and getNearestPOI are not declared here, so they come from
 * LocalizationActivity or its ancestors, as do the overridden location callbacks.
 */
public class EvacuationMapActivity extends LocalizationActivity {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "EvacuationMapActivity";

	// ===========================================================
	// Fields
	// ===========================================================
	private Fing myApp = null; // application's instance
	private AQuery aq = null; // Android Query instance
	private MyPreferenceData mpd = null; // PreferenceData instance

	private MapView mMapView;
	private ItemizedIconOverlay<OverlayItem> poiOverlay = null;
	private PathOverlay pathOverlay = null;
	private ResourceProxy mResourceProxy = null;

	/**
	 * Also used as the directory name under the external radio-map base; getStringExtra leaves it
	 * null when the extra is absent.
	 */
	private String indoorName = "";			// radio map name
	private String indoorDesc = "";			// explanation of the radio map
	private float indoorBaseLatitude = 0;		// radio map latitude
	private float indoorBaseLongitude = 0;		// radio map longitude
	/**
	 * indoorMaxX and indoorMaxY give the radio-map extent; half of each is the centre that
	 * getCoordinationMatrix moves to the origin.
	 */
	private float indoorMaxX = 0;			// maximum x position
	private float indoorMaxY = 0;			// maximum y position
	private float indoorRotationAngle = 0;		// rotation angle (degree)
	/**
	 * getCoordinationMatrix divides by these, so a value of 100000 makes one radio-map unit equal
	 * 0.00001 degrees.
	 */
	private float indoorScaleFactorH = 0;
	private float indoorScaleFactorV = 0;
	
	/**
	 * Scroll limits in microdegrees (degrees times 1,000,000), passed to the map's scrollable-area
	 * limit.
	 */
	private int indoorLimitNorthE6 = 0;
	private int indoorLimitSouthE6 = 0;
	private int indoorLimitEastE6 = 0;
	private int indoorLimitWestE6 = 0;
	
	/**
	 * The z value stays at -1 when the Intent has no z extra.
	 */
	private Location startLocation = new Location(0, 0.0, 0.0, 0.0, "");
	private Location destLocation = new Location(0, 0.0, 0.0, 0.0, "");
	
	/**
	 * Written by the location callbacks; nothing in this class reads it.
	 */
	private Location myIndoorLocation = new Location(0, 0.0, 0.0, 0.0, "");
	
	private Route route = null;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById call below, or the title-bar views would
		// be null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evacuation_map);

		// The title bar's left button closes the screen and its right button is hidden.
		View titleView = (View) findViewById(R.id.ic_title_bar);
		View vLeft = (View) titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View v = titleView.findViewById(R.id.title_bar_ib_right);
		v.setVisibility(View.GONE);
		TextView tv = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tv.setText(R.string.evacuation_map_title);
		
		// get extra parameters
		Intent intent = getIntent();
		indoorName = intent.getStringExtra("indoorName");
		indoorDesc = intent.getStringExtra("indoorDesc");
		indoorBaseLatitude = intent.getFloatExtra("indoorBaseLatitude",  0);
		indoorBaseLongitude = intent.getFloatExtra("indoorBaseLongitude", 0);
		indoorMaxX = intent.getFloatExtra("indoorMaxX", 0);
		indoorMaxY = intent.getFloatExtra("indoorMaxY", 0);
		indoorRotationAngle = intent.getFloatExtra("indoorRotationAngle", 0);
		// Scale factors default to 1, not 0, so the division in getCoordinationMatrix stays finite
		// when the extra is missing.
		indoorScaleFactorH = intent.getFloatExtra("indoorScaleFactorH", 1);
		indoorScaleFactorV = intent.getFloatExtra("indoorScaleFactorV",  1);
		
		indoorLimitNorthE6 = intent.getIntExtra("indoorLimitNorthE6",  0);
		indoorLimitSouthE6 = intent.getIntExtra("indoorLimitSouthE6",  0);
		indoorLimitEastE6 = intent.getIntExtra("indoorLimitEastE6",  0);
		indoorLimitWestE6 = intent.getIntExtra("indoorLimitWestE6",  0);

		double startX = intent.getDoubleExtra("startLocationX",  0);
		double startY = intent.getDoubleExtra("startLocationY",  0);
		double startZ = intent.getDoubleExtra("startLocationZ",  -1);
		startLocation.setX(startX);
		startLocation.setY(startY);
		startLocation.setZ(startZ);

		double destX = intent.getDoubleExtra("destinationLocationX",  0);
		double destY = intent.getDoubleExtra("destinationLocationY",  0);
		double destZ = intent.getDoubleExtra("destinationLocationZ",  -1);
		destLocation.setX(destX);
		destLocation.setY(destY);
		destLocation.setZ(destZ);
		
		// 지도의 중심과 스크롤 범위가 위에서 읽은 값을 쓰므로 그 뒤에 만든다
		initMapView();
		
		L.p(TAG, "=================================");
		L.p(TAG, "   Indoor Configuration");
		L.p(TAG, "---------------------------------");
		L.p(TAG, " indoorName = " + indoorName);
		L.p(TAG, " indoorDesc = " + indoorDesc);
		L.p(TAG, " indoorBase = (" + indoorBaseLatitude + ", " + indoorBaseLongitude + ")");
		L.p(TAG, " indoorMax = (" + indoorMaxX + ", " + indoorMaxY + ")");
		L.p(TAG, " indoorRotationAngle = " + indoorRotationAngle);
		L.p(TAG, " indoorScaleFactorH = " + indoorScaleFactorH);
		L.p(TAG, " indoorScaleFactorV = " + indoorScaleFactorV);
		L.p(TAG, " indoorLimitNorthE6 = " + indoorLimitNorthE6);
		L.p(TAG, " indoorLimitSouthE6 = " + indoorLimitSouthE6);
		L.p(TAG, " indoorLimitEastE6 = " + indoorLimitEastE6);
		L.p(TAG, " indoorLimitWestE6 = " + indoorLimitWestE6);
		L.p(TAG, "---------------------------------");
		L.p(TAG, " startLocationX = " + startX);
		L.p(TAG, " startLocationY = " + startY);
		L.p(TAG, " startLocationZ = " + startZ);
		L.p(TAG, "---------------------------------");
		L.p(TAG, " destLocationX = " + destX);
		L.p(TAG, " destLocationY = " + destY);
		L.p(TAG, " destLocationZ = " + destZ);
		L.p(TAG, "=================================");
		

		// Init Indoor Radio Map and get a route
		initWRM();

		// Both endpoints use the fixed floor code "B001", whatever floor the Intent describes.
		Point start = new Point();
		start.setFloorCode("B001");
		start.setX(startLocation.getX());
		start.setY(startLocation.getY());
		start.setZ(startLocation.getZ());
		
		Point end = new Point();
		end.setFloorCode("B001");
		end.setX(destLocation.getX());
		end.setY(destLocation.getY());
		end.setZ(destLocation.getZ());
		
		// A null route, or one without waypoints, leads to the dialog, whose OK button finishes
		// the activity.
		route = getRoute(start, end, 1);
		// show the route if found
		if(route != null && route.getWaypoints() != null) {
			showRoute(route.getWaypoints());

		} else {
			showNoRouteFoundDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// LocalizationActivity
	@Override
	protected void onCurrentLocationAvailable(Location location) {
		// A null location is ignored, so the previous fix is kept.
		if(location != null) {
			myIndoorLocation = location;
		}
	}
	
	@Override
	protected void onLocationChanged(Location location) {
		if(location != null) {
			myIndoorLocation = location;
		}
	}
	
	@Override
	protected void onLocationUpdate(Location location) {
		if(location != null) {
			myIndoorLocation = location;
		}
	}
	
	@Override
	protected void onMovingStatusChanged(boolean isMoving) {
		// Movement state is only logged.
		L.p(TAG, "onMovingStatusChanged: " + isMoving);
	}
	// ===========================================================
	// Methods
	// ===========================================================
	
	private void showDownloadWRMDialog() {
	}
	
	/**
	 * Builds the MapView in code with 256-pixel tiles and adds it to the evacuation_map layout,
	 * filling its parent.
	 */
	private void initMapView() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.evacuation_map);
		
		mResourceProxy = new DefaultResourceProxyImpl(this);
		mMapView = new MapView(this, 256, mResourceProxy);
		mMapView.setMultiTouchControls(true);
		
		// When a finger lifts, the zoom is clamped. If the max level is 18, zooming to 18 is
		// stepped back to 17 and zooming out to 15 is raised to 17, so only levels from 17 up to
		// one below the max remain.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			private boolean touchMove = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						touchMove = false;
						break;
					case MotionEvent.ACTION_UP:
						if (touchMove)
						{
							touchMove = false;
							
						}
						int newZoomLevel = mMapView.getZoomLevel();
						int maxZoomLevel = mMapView.getMaxZoomLevel();
						
						if(newZoomLevel == maxZoomLevel)
						{
							mMapView.getController().setZoom(maxZoomLevel-1);
						}
						else
						{
							if(newZoomLevel < 17)
							{
								mMapView.getController().setZoom(17);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						touchMove = true;
						break;
					case MotionEvent.ACTION_CANCEL:
						break;

				}
				
				
				// Returning false lets the MapView still handle the event itself for panning and
				// pinching.
				return false;
			}
		});
		
		mMapView.getController().setZoom(17);
		// The map starts centred on the radio map's base point, which getCoordinationMatrix maps
		// to the radio-map centre.
		mMapView.getController().setCenter(new GeoPoint(indoorBaseLatitude, indoorBaseLongitude));
		// BoundingBoxE6 takes north, east, south, west in that order.
		mMapView.setScrollableAreaLimit(new BoundingBoxE6(indoorLimitNorthE6, indoorLimitEastE6, indoorLimitSouthE6, indoorLimitWestE6));

		rl.addView(mMapView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}
	
	
	/**
	 * Initialize Wi-Fi Radio Map
	 */
	private void initWRM() {
		// Builds seven file paths under <WRM base>/<indoorName>/ and hands them to loadMap. An
		// IOException is logged and passed to showDownloadWRMDialog, and onCreate then goes on to
		// the route lookup either way.
		L.p(TAG, "init WRM!");
		try {
			File fileRadioMap = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "radiomap.dat");
			File fileRadioMapIndex = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "radiomap.idx");
			File fileAPList = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "aplist.dat");
			File fileAdjustment = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "adjustment.dat");
			File fileWaypoints = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "waypoints.dat");
			File fileLinks = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "links.dat");
			File filePOI = new File(Fing.getExternalStorageWRMBase() + indoorName + File.separator + "poi.dat");
			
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
			showDownloadWRMDialog();
		}
	}

	/**
	 * Show AlertDialog when there is no route found
	 */
	private void showNoRouteFoundDialog() {
		// The OK button both dismisses the dialog and finishes the activity, returning to the
		// previous screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.evacutaion_dialog_title);
		dialog.setMessage(R.string.evacutaion_dialog_noroute_message);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Show the route with waypoints
	 * 
	 * @param waypoints waypoints of the route
	 */
	private void showRoute(List<Waypoint> waypoints) {

		// remove all overlays in the mapview
		mMapView.getOverlays().clear();
		
		// The overlay is built on this list; each waypoint is then added through
		// poiOverlay.addItem.
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		
		// Red polyline joining the waypoints in route order.
		PathOverlay pathOverlay = new PathOverlay(Color.RED, mResourceProxy);
		// Single tap shows a toast and consumes the event (true); long press shows a toast but
		// returns false, leaving the event to other handlers.
		ItemizedIconOverlay<OverlayItem> poiOverlay = new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				String title = item.getTitle();
				Toast.makeText(getApplicationContext(), "Item '" + title + "' (index=" + index
						+ ") got single tapped up", Toast.LENGTH_SHORT).show();

				return true;
			}

			@Override
			public boolean onItemLongPress(final int index, final OverlayItem item) {
				String title = item.getTitle();
				Toast.makeText(getApplicationContext(), "Item '" + title + "' (index=" + index
						+ ") got long pressed", Toast.LENGTH_SHORT).show();

				return false;
			}
		}, mResourceProxy);

		// One matrix is reused for every waypoint because it depends only on the Intent values,
		// not on each point.
		Matrix m = getCoordinationMatrix(mMapView.getProjection().getZoomLevel());
		for (Waypoint w : waypoints) {
			float x = (float) w.getX();
			float y = (float) w.getY();

			// mapping regarding Radio Map and MapView Coordination
			float[] src = { x, y };
			// mapPoints writes the result back into src, so src[0] becomes latitude and src[1]
			// longitude.
			m.mapPoints(src);
			float mapX = src[0];
			float mapY = src[1];
					
			Point pt = new Point();
			pt.setX(w.getX());
			pt.setY(w.getY());
			pt.setZ(w.getZ());
			// The nearest POI to each waypoint supplies the marker's name and its place code (used
			// as the snippet).
			POI p = getNearestPOI(pt);
			L.p(TAG, "placeCode=" + p.getPlaceCode() + ", category=" + p.getCategory());
			String title = p.getName();
			OverlayItem item = new OverlayItem(title + "(" + x + "," + y + ")", p.getPlaceCode(), new GeoPoint(mapX, mapY));
			
			// The first waypoint gets the start marker and the last gets the finish marker; a
			// one-waypoint route gets the start marker because that check comes first.
			if(waypoints.indexOf(w) == 0) { // starting point
				item.setMarker(getResources().getDrawable(R.drawable.evacuation_map_start));
			} else if(waypoints.indexOf(w) == waypoints.size() - 1) { // finishing point
				item.setMarker(getResources().getDrawable(R.drawable.evacuation_map_finish));
			} else {
				item.setMarker(getResources().getDrawable(R.drawable.evacuation_map_waypoint));
			}
			// A centred hotspot places the icon's middle, not its bottom, on the coordinate.
			item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			poiOverlay.addItem(item);
			// Degrees become integer microdegrees, e.g. 37.5001 becomes 37500100; the cast
			// truncates any further digits.
			pathOverlay.addPoint((int) (mapX * 1E6), (int) (mapY * 1E6));
			
		}

		// The path goes in before the markers so the markers draw on top of the line.
		mMapView.getOverlays().add(pathOverlay);
		mMapView.getOverlays().add(poiOverlay);		
		mMapView.invalidate();
	}

	/**
	 * Builds radio-map to latitude/longitude in order: centre, mirror y, scale, rotate, offset.
	 * Example: max (100,50), scales 100000, angle 0, base (37.5,127.0). Point (60,20) goes to
	 * (10,-5), then (10,5), then (0.0001,0.00005), then (37.5001,127.00005).
	 */
	private Matrix getCoordinationMatrix(int scaleLevel) {
		Matrix m = new Matrix();

		// mapping Radio Map(x,y) to map coordinates
		m.reset();
		// Moves the radio-map centre to the origin so the mirror, scale and rotation all act about
		// that centre.
		m.setTranslate(-indoorMaxX * 0.5f, -indoorMaxY * 0.5f);

		Matrix matrixMirrorY = new Matrix();
		// Row-major 3x3 matrix that negates y and leaves x unchanged.
		matrixMirrorY.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });

		m.postConcat(matrixMirrorY);
		
		// Dividing by the scale factors turns radio-map units into degrees.
		m.postScale((float) (1.0 / indoorScaleFactorH), (float) (1.0 / indoorScaleFactorV));

		// The rotation is about the origin, i.e. the radio-map centre, and comes before the base
		// offset so the building turns in place.
		m.postRotate(indoorRotationAngle, 0, 0);

		// Latitude is added to x and longitude to y, matching the GeoPoint(mapX, mapY) order in
		// showRoute.
		m.postTranslate(indoorBaseLatitude, indoorBaseLongitude);

		return m;
	}

}
