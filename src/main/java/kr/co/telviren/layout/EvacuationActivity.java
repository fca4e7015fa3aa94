/*
 * Shows a camera preview behind a sliding list of the waypoints of an evacuation route through an
 * indoor map. onCreate reads the indoor map metadata and start and destination coordinates from
 * the launching Intent, loads that map's radio map files through initWRM, then asks for a route
 * between two place codes. onResume fills the list from the route, or shows a dialog that closes
 * the screen when there is no route or it has no waypoints. The map button passes the same extras
 * on to EvacuationMapActivity and finishes this activity. The base class's location callbacks keep
 * myIndoorLocation current.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.localization.android.LocalizationActivity;
import kr.ac.vallavo.isilab.service.directory.POI;
import kr.ac.vallavo.isilab.service.route.Route;
import kr.ac.vallavo.isilab.service.route.RouteInstruction;
import kr.ac.vallavo.isilab.service.route.Waypoint;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.util.L;

public class EvacuationActivity extends LocalizationActivity implements View.OnClickListener {
	// =============================================================================
	// Constants
	// =============================================================================
	private static final String TAG = "EvacuationActivity";

	// ===========================================================
	// Intent ID
	// ===========================================================
	// Indoor Meta Data Intent Contents ----------------------------------------
	//
	// indoorName = Resource storage ID of Indoor map.
	// indoorDesc = Description of Indoor map.
	// indoorBaseLatitude = Latitude of upper-left corner of Indoor map.
	// indoorBaseLongitude = Longitude of upper-left corner of Indoor map.
	// indoorMaxX = Max value of X axis of set. (Pixel)
	// indoorMaxY = Max value of Y axis of set. (Pixel)
	// indoorRotationAngle = Rotation angle of Indoor map from baseline.
	// indoorScaleFactorH = Horizontal scaling factor of Indoor map.
	// indoorScaleFactorV = Vertical scaling factor of Indoor map.
	// indoorLimitNorthE6 = Northern limit of current Indoor map.
	// indoorLimitSouthE6 = Southern limit of current Indoor map.
	// indoorLimitEastE6 = Eastern limit of current Indoor map.
	// indoorLimitWestE6 = Western limit of current Indoor map.
	// ---------------------------------------------------------------------------
	public static final String INTENT_PARAM_KEY_START_X = "startLocationX";
	/**
	 * onCreate reads these keys and the map button writes them back with the values it read, so
	 * coordinates pass unchanged through this screen to EvacuationMapActivity.
	 */
	public static final String INTENT_PARAM_KEY_START_Y = "startLocationY";
	public static final String INTENT_PARAM_KEY_START_Z = "startLocationZ";
	public static final String INTENT_PARAM_KEY_START_POI = "startPOI";
	public static final String INTENT_PARAM_KEY_DEST_X = "destinationLocationX";
	public static final String INTENT_PARAM_KEY_DEST_Y = "destinationLocationY";
	public static final String INTENT_PARAM_KEY_DEST_Z = "destinationLocationZ";
	/**
	 * The two POI keys hold place codes, not coordinates; onCreate uses them only to look up POIs
	 * and compute the route, and they are not forwarded to the map screen.
	 */
	public static final String INTENT_PARAM_KEY_END_POI = "endPOI";
	
	// =============================================================================
	// Members
	// =============================================================================
	private LinearLayout pathView;
	/**
	 * Filled by PathAdapter, which builds one row per route waypoint.
	 */
	private ListView lvPath;
	private PathAdapter adapter = null;
	/**
	 * True when the panel is drawn in its open position; it starts true, so the first tap on the
	 * toggle hides the panel.
	 */
	private boolean isPathOpened = true;

	/**
	 * Camera surface added into the R.id.preview container in onCreate; it owns opening and
	 * releasing the camera.
	 */
	private Preview mPreview;

	/* ======================================================================= */
	/* Indoor Meta Data Variables */
	/* ======================================================================= */
	private String indoorName = ""; // Resource storage ID of Indoor map.
	private String indoorDesc = ""; // Description of Indoor map.
	private float indoorBaseLatitude = 0.0f; // Latitude of upper-left corner of Indoor map.
	private float indoorBaseLongitude = 0.0f; // Longitude of upper-left corner of Indoor map.
	private float indoorMaxX = 0.0f; // Max value of X axis of set. (Pixel)
	private float indoorMaxY = 0.0f; // Max value of Y axis of set. (Pixel)
	private float indoorRotationAngle = 0.0f; // Rotation angle of Indoor map from baseline.
	private float indoorScaleFactorH = 0.0f; // Horizontal scaling factor of Indoor map.
	private float indoorScaleFactorV = 0.0f; // Vertical scaling factor of Indoor map.
	private int indoorLimitNorthE6 = 0; // Northern limit of current Indoor map.
	private int indoorLimitSouthE6 = 0; // Southern limit of current Indoor map.
	private int indoorLimitEastE6 = 0; // Eastern limit of current Indoor map.
	private int indoorLimitWestE6 = 0; // Western limit of current Indoor map.
	
	/**
	 * Zero placeholders: onCreate overwrites x, y and z of start and dest from the Intent, while
	 * the location callbacks replace myIndoorLocation as a whole object.
	 */
	private Location startLocation = new Location(0, 0.0d, 0.0d, 0.0d, "");
	private Location destLocation = new Location(0, 0.0d, 0.0d, 0.0d, "");
	private Location myIndoorLocation = new Location(0, 0.0d, 0.0d, 0.0d, "");
	
	/**
	 * Stays null when getRouteByPlaceCode throws, and onResume then shows the no-route dialog.
	 */
	private Route route = null;
	
	// =============================================================================
	// Activity Overrides
	// =============================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		
		setContentView(R.layout.evacuation);

		/* ================================================================ */
		/* See the Camera preview. */
		/* ================================================================ */
		mPreview = new Preview(this);
		ViewGroup vg = (ViewGroup)findViewById(R.id.preview);
		vg.addView(mPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		/* ================================================================ */
		/* Set-up button listeners */
		/* ================================================================ */
		ImageButton exitButton = (ImageButton)findViewById(R.id.exit_button);
		exitButton.setOnClickListener(this);
		
		ImageButton mapButton = (ImageButton)findViewById(R.id.map_button);
		mapButton.setOnClickListener(this);
		
		/*********************************************************************************
		
		 GUIDELINES 1. LIDT 뿌려준다.
		 
		 ********************************************************************************/
		pathView = (LinearLayout) findViewById(R.id.path_view);
		lvPath = (ListView) findViewById(R.id.list);
		// Starts with an empty list; onResume adds the waypoints once a route exists.
		adapter = new PathAdapter(
				this, 
				R.layout.evacuation_list_item, 
				R.id.text, 
				new ArrayList<Waypoint>());
		lvPath.setAdapter(adapter);
		((Button) findViewById(R.id.path_view_toggle)).setOnClickListener(this);

		/* ================================================================ */
		/* 넘어온 Intent를 파료해서, Indoor 지도 정보 추출 */
		/* ================================================================ */
		Intent i = getIntent();

		// getStringExtra returns null when the extra is missing, and indoorName is then joined
		// into the file paths in initWRM as the text "null".
		indoorName = i.getStringExtra("indoorName");
		indoorDesc = i.getStringExtra("indoorDesc");
		indoorBaseLatitude = i.getFloatExtra("indoorBaseLatitude", 0.0f);
		indoorBaseLongitude = i.getFloatExtra("indoorBaseLongitude", 0.0f);
		indoorMaxX = i.getFloatExtra("indoorMaxX", 0.0f);
		indoorMaxY = i.getFloatExtra("indoorMaxY", 0.0f);
		indoorRotationAngle = i.getFloatExtra("indoorRotationAngle", 0.0f);
		// Unlike the 0.0 field initialisers, the scale factors default to 1.0 when the extra is
		// missing.
		indoorScaleFactorH = i.getFloatExtra("indoorScaleFactorH", 1.0f);
		indoorScaleFactorV = i.getFloatExtra("indoorScaleFactorV", 1.0f);
		indoorLimitNorthE6 = i.getIntExtra("indoorLimitNorthE6", 0);
		indoorLimitSouthE6 = i.getIntExtra("indoorLimitSouthE6", 0);
		indoorLimitEastE6 = i.getIntExtra("indoorLimitEastE6", 0);
		indoorLimitWestE6 = i.getIntExtra("indoorLimitWestE6", 0);
		
		double startX = i.getDoubleExtra(EvacuationActivity.INTENT_PARAM_KEY_START_X, 0.0d);
		double startY = i.getDoubleExtra(EvacuationActivity.INTENT_PARAM_KEY_START_Y, 0.0d);
		// A missing Z extra gives -1 rather than 0, while missing X and Y give 0.
		double startZ = i.getDoubleExtra(EvacuationActivity.INTENT_PARAM_KEY_START_Z, -1.0d);
		startLocation.setX(startX);
		startLocation.setY(startY);
		startLocation.setZ(startZ);
		
		double destX = i.getDoubleExtra(EvacuationActivity.INTENT_PARAM_KEY_DEST_X, 0.0d);
		double destY = i.getDoubleExtra(EvacuationActivity.INTENT_PARAM_KEY_DEST_Y, 0.0d);
		double destZ = i.getDoubleExtra(EvacuationActivity.INTENT_PARAM_KEY_DEST_Z, -1.0d);
		destLocation.setX(destX);
		destLocation.setY(destY);
		destLocation.setZ(destZ);
		
		/* ================================================================ */
		/* 추출된 Indoor Meta Data Intent Contents 내용을 Log를 통해 출력 */
		/* ================================================================ */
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
		
		/* ================================================================ */
		/* Wireless Radio Map 생성/다운로드 여부에 따른 조치 */
		/* ================================================================ */
		initWRM();
		
		/*********************************************************************************************
		 GUIDELINE 3. 두개의 PlaceCode(Start, Dest)를 전달 받아서, 경로를 계산한다.
	 	 ********************************************************************************************/
		String startCode = getIntent().getStringExtra(INTENT_PARAM_KEY_START_POI);
		String endCode = getIntent().getStringExtra(INTENT_PARAM_KEY_END_POI);
		
		// The POIs are only logged; the route below is looked up by the raw place codes.
		POI poiStart = getPOIByPlaceCode(startCode);
		POI poiEnd = getPOIByPlaceCode(endCode);
		
		L.p(TAG, "start: "+poiStart);
		L.p(TAG, "end: "+poiEnd);
		
		try {
			// On IOException route keeps its null value, and the activity stays open until
			// onResume shows the no-route dialog.
			route = getRouteByPlaceCode(startCode, endCode, 0);
		} catch (IOException e) {
			Log.e(TAG, "IOException on getRouteByPlaceCode: "+e.getLocalizedMessage());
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
		
		// Runs after onCreate and again on every return to the screen, so the adapter is cleared
		// first to keep waypoints from being added twice; setSelection(0) scrolls back to the
		// start row.
		if(route!=null) {
			List<Waypoint> waypoints = route.getWaypoints();
			if(waypoints!=null && waypoints.size()>0) {
				adapter.clear();
				for(Waypoint w : waypoints) {
					adapter.add(w);
				}
				adapter.notifyDataSetChanged();
				lvPath.setSelection(0);
			} else {
				showNoRouteFoundDialog();
			}
		} else {
			showNoRouteFoundDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_button:
			finish();
			break;
			
		case R.id.map_button:
			/*********************************************************************************
				맵버튼 클릭시, 전대상의이동 2번째 MapActivity로 전환한다. 
			 ********************************************************************************/
			Intent i = new Intent(EvacuationActivity.this, EvacuationMapActivity.class);
			i.putExtra("indoorName", indoorName);
			i.putExtra("indoorDesc", indoorDesc);
			i.putExtra("indoorBaseLatitude", indoorBaseLatitude);
			i.putExtra("indoorBaseLongitude", indoorBaseLongitude);
			i.putExtra("indoorMaxX", indoorMaxX);
			i.putExtra("indoorMaxY", indoorMaxY);
			i.putExtra("indoorRotationAngle", indoorRotationAngle);
			i.putExtra("indoorScaleFactorH", indoorScaleFactorH);
			i.putExtra("indoorScaleFactorV", indoorScaleFactorV);
			i.putExtra("indoorLimitNorthE6", indoorLimitNorthE6);
			i.putExtra("indoorLimitSouthE6", indoorLimitSouthE6);
			i.putExtra("indoorLimitEastE6", indoorLimitEastE6);
			i.putExtra("indoorLimitWestE6", indoorLimitWestE6);
			i.putExtra(INTENT_PARAM_KEY_START_X, startLocation.getX());
			i.putExtra(INTENT_PARAM_KEY_START_Y, startLocation.getY());
			i.putExtra(INTENT_PARAM_KEY_START_Z, startLocation.getZ());
			i.putExtra(INTENT_PARAM_KEY_DEST_X, destLocation.getX());
			i.putExtra(INTENT_PARAM_KEY_DEST_Y, destLocation.getY());
			i.putExtra(INTENT_PARAM_KEY_DEST_Z, destLocation.getZ());
			startActivity(i);
			finish();
			break;
			
		case R.id.path_view_toggle:
			// The flag, not the view's position, decides the direction; each tap flips it.
			if (isPathOpened) {
				hidePathList();
			} else {
				showPathList();
			}
			break;
			
		default:
			break;
		}
	}
	// =============================================================================
	// Local Methods
	// =============================================================================
	private void showPathList() {
		L.p(TAG, "showPathList!");
		
		// Slides the panel along X from where hidePathList left it (-0.8 of its own width) back to
		// 0 over 3000 ms. Fill-after keeps it drawn at the end position once the animation stops.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.8f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// setFillEnabled lets setFillBefore take effect, and fillAfter keeps the panel drawn at 0
		// once the 3000 ms slide ends.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setDuration(3000);
		pathView.startAnimation(animation);
		
		isPathOpened = true;
	}
	
	private void hidePathList() {
		L.p(TAG, "hidePathList!");
		
		// Mirror of showPathList: slides from 0 to -0.8 of the panel's own width along X, keeping
		// a fifth of its width in place of its full width.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.8f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setDuration(3000);
		// TranslateAnimation moves only the drawing; the panel's layout bounds and touch area stay
		// where the layout put them.
		pathView.startAnimation(animation);
		
		// Set as soon as the animation starts, not when it ends, so a second tap within 3000 ms
		// starts the opposite slide from its own fixed start point.
		isPathOpened = false;
	}
	
	@Override
	protected void onCurrentLocationAvailable(Location location) {
		// Null updates are ignored so the last known location is kept; onLocationChanged and
		// onLocationUpdate follow the same rule.
		if(location!=null) {
			myIndoorLocation = location;
		}
	}

	@Override
	protected void onLocationChanged(Location location) {
		if(location!=null) {
			myIndoorLocation = location;
		}
	}

	@Override
	protected void onLocationUpdate(Location location) {
		if(location!=null) {
			myIndoorLocation = location;
		}
	}
	
	@Override
	protected void onMovingStatusChanged(boolean moving) {
		// Only logged; moving status changes nothing on this screen.
		L.p(TAG, "onMovingStatusChanged: "+moving);
	}
	
	private void showDownloadWRMDialog() {
		/*********************************************************************************************
		GUIDELINE 2. 지도 데이터가 비어있는 경우, 관련 다이얼로그를 출력한다.
		 ********************************************************************************************/
	}
	
	/**
	 * Pressing OK dismisses the dialog and finishes the activity; the builder is left cancelable,
	 * so Back closes only the dialog.
	 */
	private void showNoRouteFoundDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.evacutaion_dialog_title);
		dialog.setMessage(R.string.evacutaion_dialog_noroute_message);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EvacuationActivity.this.finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds seven paths, each the WRM base directory plus indoorName, a separator and a fixed
	 * file name, and passes them to loadMap; an IOException is logged with its stack trace and
	 * routed to showDownloadWRMDialog.
	 */
	private void initWRM() {
		L.p(TAG, "init WRM!");
		
		File fileRadioMap, fileRadioMapIndex, fileAPList, fileAdjustment, fileWaypoints, fileLinks, filePOI;
		try {
			fileRadioMap = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "radiomap.dat");
			fileRadioMapIndex = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "radiomap.idx");
			fileAPList = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "aplist.dat");
			fileAdjustment = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "adjustment.dat");
			fileWaypoints = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "waypoints.dat");
			fileLinks = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "links.dat");
			filePOI = new File(Fing.getExternalStorageWRMBase() 
					+ indoorName + File.separator 
					+ "poi.dat");
			
			L.p(TAG, "fileRadioMap="+fileRadioMap.toString());
			L.p(TAG, "fileRadioMapIndex="+fileRadioMapIndex.toString());
			L.p(TAG, "fileAPList="+fileAPList.toString());
			L.p(TAG, "fileAdjustment="+fileAdjustment.toString());
			L.p(TAG, "fileWaypoints="+fileWaypoints.toString());
			L.p(TAG, "fileLinks="+fileLinks.toString());
			L.p(TAG, "filePOI="+filePOI.toString());
			
			// loadMap takes the files in this order: radio map, its index, AP list, adjustment,
			// waypoints, links, POI.
			this.loadMap(fileRadioMap, fileRadioMapIndex, fileAPList, fileAdjustment, fileWaypoints, fileLinks, filePOI);
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getLocalizedMessage(), ioe);
			showDownloadWRMDialog();
		}
	}

	/** ListAdapter Class */
	class PathAdapter extends ArrayAdapter<Waypoint> {
		/**
		 * Kept to get the layout inflater service when a row must be inflated.
		 */
		private Context context = null;
		
		public PathAdapter(Context context, int resource, int textViewResourceId, List<Waypoint> objects) {
			super(context, resource, textViewResourceId, objects);
			this.context = context;
		}

		/**
		 * Row holder stored as the row's tag, so a recycled row reuses its icon and text lookups
		 * instead of calling findViewById again.
		 */
		class ViewWrapper {
			View base;
			public TextView text;
			public ImageView icon;
			
			public ViewWrapper(View base) {
				this.base = base; 
				icon = (ImageView) base.findViewById(R.id.icon);
				text = (TextView) base.findViewById(R.id.text);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewWrapper wrapper;
			View row = convertView;
			
			// A new row is inflated and tagged only when the ListView has no row to recycle;
			// otherwise the tag set here is read back.
			if(convertView==null) {
				row = 
					((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.evacuation_list_item, null);
				
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			Waypoint w = getItem(position);
			// The waypoint's x, y and z are copied into a Point so the nearest POI can be found,
			// and that POI's name labels the row.
			Point p = new Point();
			p.setX(w.getX());
			p.setY(w.getY());
			p.setZ(w.getZ());
			POI poi = getNearestPOI(p);
			wrapper.text.setText(poi.getName());
			
			// First row gets the start icon, last row the finish icon, all others the waypoint
			// icon; with getCount() 3, rows 0, 1 and 2 get start, waypoint and finish, and with a
			// single waypoint row 0 gets start.
			if(position==0) {
				wrapper.icon.setImageResource(R.drawable.evacuation_map_start);
			} else if(position == getCount()-1) {
				wrapper.icon.setImageResource(R.drawable.evacuation_map_finish);
			} else {
				// route is non-null here because onResume fills the adapter only from a non-null
				// route; the instruction's category, angle, distance and next waypoint are only
				// logged and the icon is the same either way.
				RouteInstruction ri = route.getRouteInstruction(w);
				if(ri!=null) {
					double angle = ri.getAngle(); 
					double distance = ri.getDistance();
					Waypoint next = ri.getNextWaypoint();
					wrapper.icon.setImageResource(R.drawable.evacuation_map_waypoint);
					L.p(TAG, 
							", category=" + ri.getCategory()
							+ ", angle="+angle
							+ ", distance="+distance
							+ ", next="+((next!=null)?"YES":"NO")
							+ "]"
						);
				} else {
					wrapper.icon.setImageResource(R.drawable.evacuation_map_waypoint);
				}
			}
			
			return row;
		}
	}
	// end of PathAdapter Class
	
	class Preview extends SurfaceView implements SurfaceHolder.Callback { 
	    /**
	     * mCamera is non-null only between a successful surfaceCreated and surfaceDestroyed.
	     */
	    SurfaceHolder mHolder;
	    Camera mCamera;

	    Preview(Context context) {
	        super(context);

	        mHolder = getHolder();
	        mHolder.addCallback(this);
	        // Push buffers are the surface type camera preview needs on older Android versions;
	        // later versions set it automatically and ignore this call.
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }

	    public void surfaceCreated(SurfaceHolder holder) {

	        /* The Surface has been created, acquire the camera and tell it where to draw. */
	    	mCamera = Camera.open();
	        try {
	           mCamera.setPreviewDisplay(holder);
	        } catch (IOException exception) {
	            // Releases the camera right away if the preview display cannot be set, so it is
	            // not held without a preview.
	            mCamera.release();
	            mCamera = null;
	        }
	    }

	    public void surfaceDestroyed(SurfaceHolder holder) {
	        /* Surface will be destroyed when we return, so stop the preview and free the camera. */
	        if (mCamera != null) {
	        	mCamera.stopPreview();
	        	mCamera.release();
	        }
	        mCamera = null;
	    }

	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	        /* Now that the size is known, set up the camera parameters and begin the preview. */
	        Camera.Parameters parameters = mCamera.getParameters();

	        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
	        if (sizes != null && !sizes.isEmpty()) {
	            Camera.Size size = getClosestPreviewSize(sizes, w, h);
	            parameters.setPreviewSize(size.width, size.height);
	        } else {
	            parameters.setPreviewSize(w, h);
	        }

	        mCamera.setParameters(parameters);
	        mCamera.startPreview();
	    }

	    /**
	     * Scores each size by |width - w| + |height - h| and keeps the lowest; for a 1280x720
	     * surface, 1280x960 scores 240, 1920x1080 scores 1000 and 1280x720 scores 0, so 1280x720
	     * wins. The strict less-than keeps the earlier size on a tie.
	     */
	    private Camera.Size getClosestPreviewSize(List<Camera.Size> sizes, int w, int h) {
	        Camera.Size best = null;
	        for (Camera.Size s : sizes) {
	            if (best == null || Math.abs(s.width - w) + Math.abs(s.height - h)
	                    < Math.abs(best.width - w) + Math.abs(best.height - h)) {
	                best = s;
	            }
	        }
	        // Null only for an empty list, which surfaceChanged never passes in.
	        return best;
	    }
	}
}
