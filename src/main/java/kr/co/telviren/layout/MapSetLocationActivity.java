/*
 * Lets the user pick map positions and returns them to the calling activity as result extras.
 * onCreate builds one of two maps into the same container. With the isMapIn extra it builds an
 * osmdroid map where a tap drops a single marker. Otherwise it builds a Google map with
 * PostingPOIOverlay, where taps place pins and pins can be dragged, plus a place overlay filled
 * from a server request. Both maps share the state in pointList, items, pinCount, pinNum and
 * mvMap, and touches reach them through onTouch and PostingPOIOverlay.onTouchEvent. The title
 * button's dialogs end in setLocation, which writes the points and finishes. postType 5 turns on
 * three-pin mode and saves a PNG snapshot of the map before returning.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListPlaceForMapRequest;
import kr.co.telviren.api.response.ListPlaceForMapResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.map.PlaceOverlayItem;
import kr.co.telviren.map.PostaddOnPlaceItemizedOverlay;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.DisplayNextView;
import kr.co.telviren.util.Flip3dAnimation;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapView;
import org.osmdroid.api.IMyLocationOverlay;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

/**
 * Extends the Google MapActivity, which hosts the Google MapView, and acts as the click listener
 * for the title and mode buttons and as the touch listener for whichever map view onCreate builds.
 */
public class MapSetLocationActivity extends MapActivity implements View.OnClickListener, View.OnTouchListener {

	private final String TAG = MapSetLocationActivity.class.getSimpleName();
	private Fing myApp;
	/**
	 * Cap for placeOverlay: once it holds more than 100 items the oldest is evicted before each
	 * add, so it holds at most 101.
	 */
	private static final int OVERLAY_ITEM_SIZE = 100;
	/**
	 * Category sent with the first nearby-place request in onCreate; later requests send the
	 * categoryID field.
	 */
	private static final int CATEGORY_ID = 0;
	/**
	 * Fraction of radius the map center must move before places are fetched again, e.g. a radius
	 * of 1000 gives a threshold of 700.
	 */
	private static final double RADIUS_PER = 0.7;
	private static final int DISTANCE_OF_TOUCH = 200;
	/**
	 * File name in the app's private storage that saveBitmapFile overwrites with the map snapshot.
	 */
	private static final String COURSE_IMAGE_PATH = "course.png";

	private MyPreferenceData mpd;
	/**
	 * Starts at 0, so the first touch-up never counts as a zoom-out.
	 */
	private int beforeZoomLevel;
	/**
	 * beforePoint stays null until a fetch in onTouch sets it, and the distance-based refetch is
	 * skipped while it is null.
	 */
	private GeoPoint beforePoint, newPoint;
	private boolean touchMove;

	// 입력된 위치
	private List<com.google.android.maps.GeoPoint> pointList = new ArrayList<com.google.android.maps.GeoPoint>();
	private static final int LOCATION_GANGNAM_STATION_LATITUDE_E6 = 37497891;
	private static final int LOCATION_GANGNAM_STATION_LONGITUDE_E6 = 127027536;
	
	/**
	 * Default Google-mode pin, passed to PostingPOIOverlay as its initial marker drawable.
	 */
	private Drawable markers = null;
	/**
	 * Backing list of PostingPOIOverlay; createItem and size read it, so every change must be
	 * followed by populate() before the overlay draws again.
	 */
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private MyLocationOverlay mlo;
	private OverlayItem olItems = null;
	private ImageView ivPin;
	/**
	 * Chooses the map built in onCreate. chageMapMode later flips this flag, which changes the
	 * branches taken in onClick, setLocation and onTouch but does not rebuild the map.
	 */
	private boolean isMapIn;
	/**
	 * The value 5 selects three-pin mode; every other value allows one pin and turns on the place
	 * overlay.
	 */
	private int postType;
	private Context context;
	private ImageButton ibMapMode;
	private Timer mapModeTimer;
	// DB 관련
	private ORMHelper db = null;
	// 장소 오버레이 관련
	private PostaddOnPlaceItemizedOverlay<PlaceOverlayItem> placeOverlay = null;
	/**
	 * Created only in indoor mode; onTouch clears it before each add, so it holds at most one
	 * item.
	 */
	private ItemizedIconOverlay<org.osmdroid.views.overlay.OverlayItem> indoorOverlay = null;
	/**
	 * Mirrors the items in placeOverlay so that tap placement can hit-test them; eviction removes
	 * entries from both.
	 */
	private List<PlaceOverlayItem> overLayItems = new ArrayList<PlaceOverlayItem>();
	/**
	 * Search radius sent with place requests, in the unit returned by myApp.setDistanse2; it is
	 * recomputed on every touch-up.
	 */
	private int radius = 1000;
	private int categoryID = 0;

	/**
	 * Snapshot last drawn by saveBitmapFile.
	 */
	Bitmap bitmap = null;

	// 혼합모드(OSM + Google Map) 관련
	private MapViewSelection mMapViewSelection = MapViewSelection.OSM;
	/**
	 * Map-neutral interface over either map, so projection, center and zoom code runs unchanged in
	 * both modes.
	 */
	private IMapView mvMap;
	/** mvMap 이 감싼 지도 뷰 (구글 지도의 IMapView 감싸개는 뷰가 아니다) */
	private View mvMapView;
	/**
	 * Held here so that the single disableMyLocation call after the branch in onCreate works for
	 * both map types.
	 */
	private IMyLocationOverlay mMyLocationOverlay;
	/**
	 * Center of the indoor map, taken from intent extras in onCreate.
	 */
	private float indoorBaseLatitude = 0;
	private float indoorBaseLongitude = 0;

	/**
	 * Set to yes on ACTION_DOWN and to no on a non-drag ACTION_MOVE, so ACTION_UP places a pin
	 * only for a tap that did not pan.
	 */
	DrawPin draws = DrawPin.no;
	/**
	 * Selects which numbered image drawPinInMap uses next in three-pin mode.
	 */
	PinNum pinNum = PinNum.unspecified;
	/**
	 * Records which numbered pin is being dragged, so the drop can rebuild pins in the right
	 * order.
	 */
	CurrentMarker cMarker = CurrentMarker.unspecified;
	/**
	 * Number of pins placed since the last reset; onTouchEvent stops placing at 3 in three-pin
	 * mode and at 1 otherwise.
	 */
	private int pinCount = 0;

	/**
	 * Reads the extras, sets up the title bar, then builds either the indoor osmdroid map or the
	 * Google map inside map_container and wires its overlays and touch listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_set_location);

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);

		isMapIn = getIntent().getBooleanExtra("isMapIn", false);
		postType = getIntent().getIntExtra("postType", 0);
		// These defaults apply when the extras are absent; the floats are scaled by 1E6 to
		// microdegrees further down, e.g. 37.5 becomes 37500000.
		indoorBaseLatitude = getIntent().getFloatExtra("indoorMapBaseLatitude", 37.497433f);
		indoorBaseLongitude = getIntent().getFloatExtra("indoorMapBaseLongitude", 127.02778f);
		context = this;

		L.p(TAG, "========================");
		L.p(TAG, "isMapIn=" + isMapIn);
		L.p(TAG, "indoorMapBaseLatitude=" + indoorBaseLatitude);
		L.p(TAG, "indoorMapBaseLongitude=" + indoorBaseLongitude);
		L.p(TAG, "========================");

		// 타이틀 설정
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_add_comp);
		ibTitleRight.setOnClickListener(this);
		TextView tvTitleName = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.title_set_location);

		if(isMapIn) {	// 실내 지도
			// osmdroid map with 256-pixel tiles.
			MapView mapView = new MapView(this, 256);

			RelativeLayout mapContainerView = (RelativeLayout)findViewById(R.id.map_container);
			RelativeLayout.LayoutParams mapParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mapContainerView.addView(mapView, mapParam);
			// Routes the map's touches to onTouch, which places the single indoor marker.
			mapView.setOnTouchListener(this);
			mapView.setMultiTouchControls(true);
			// Starts at the zoom level saved in preferences.
			mapView.getController().setZoom(mpd.getZoomLevel());
			mapView.getController().setCenter(new org.osmdroid.google.wrapper.GeoPoint((int)(indoorBaseLatitude * 1E6), (int)(indoorBaseLongitude * 1E6)));

			mvMap = mapView;
			mvMapView = mapView;
		    // This local variable shadows the field of the same name, so the field mlo is not set
		    // here.
		    org.osmdroid.views.overlay.MyLocationOverlay mlo = new org.osmdroid.views.overlay.MyLocationOverlay(this, mapView);
		    mapView.getOverlays().add(mlo);
		    mMyLocationOverlay = mlo;

			ResourceProxy resProxy = new DefaultResourceProxyImpl(this);
			List<org.osmdroid.views.overlay.OverlayItem> itemList = new ArrayList<org.osmdroid.views.overlay.OverlayItem>();
			// The overlay starts empty; tapping its marker opens the confirmation dialog directly.
			indoorOverlay = new ItemizedIconOverlay<org.osmdroid.views.overlay.OverlayItem>(itemList, new org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<org.osmdroid.views.overlay.OverlayItem>() {

				@Override
				public boolean onItemSingleTapUp(int index, org.osmdroid.views.overlay.OverlayItem item) {
					dialogSetLocationConfirm();
					return false;
				}

				@Override
				public boolean onItemLongPress(int index, org.osmdroid.views.overlay.OverlayItem item) {
					return false;
				}

			}, resProxy);
			mapView.getOverlays().add(indoorOverlay);
		} else {		// 구글 지도
			// Google map built with the API key from string resources.
			com.google.android.maps.MapView mapView = new com.google.android.maps.MapView(this, getString(R.string.debugMapApiKey));

			RelativeLayout mapContainerView = (RelativeLayout) findViewById(R.id.map_container);
			RelativeLayout.LayoutParams mapParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mapContainerView.addView(mapView, mapParam);
			// A Google MapView must be clickable to pan and to pass touches to its overlays.
			mapView.setClickable(true);
			mapView.setOnTouchListener(this);
			mapView.getController().setZoom(mpd.getZoomLevel());
			// 주변 장소를 불러오는 현재 위치를 지도 가운데에 둔다
			mapView.getController().animateTo(new com.google.android.maps.GeoPoint(mpd.getCurrentLati(), mpd.getCurrentLongi()));

			// Wraps the Google map in osmdroid's IMapView adapter so mvMap has the same API as the
			// indoor map; mvMapView keeps the actual view for invalidate and drawing.
			mvMap = new org.osmdroid.google.wrapper.MapView(mapView);
			mvMapView = mapView;
		    org.osmdroid.google.wrapper.MyLocationOverlay mlo =  new org.osmdroid.google.wrapper.MyLocationOverlay(this, mapView);
		    mapView.getOverlays().add(mlo);

		    // Bounds are set before the overlay is created, because hit tests and drawing rely on
		    // them.
		    markers = getResources().getDrawable(R.drawable.pin_set_location);
			markers.setBounds(0, 0, markers.getIntrinsicWidth(), markers.getIntrinsicHeight());
			mapView.getOverlays().add(new PostingPOIOverlay(markers));
			mMyLocationOverlay = mlo;

		    Drawable defaultMarker = getResources().getDrawable(R.drawable.pin_place_bank);
		    
		    // Three-pin mode has no place overlay; in every other mode, places around the saved
		    // current location are requested right away.
		    if(postType != 5){
				try {
					placeOverlay = new PostaddOnPlaceItemizedOverlay<PlaceOverlayItem>(defaultMarker, mapView);
					mapView.getOverlays().add(placeOverlay);
					
					GeoPoint geoPoint = new GeoPoint(mpd.getCurrentLati(), mpd.getCurrentLongi());
					getPlaceListForMap(radius, CATEGORY_ID, geoPoint);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}  
		    }
		}

		// Own-location tracking stays off in both modes; the overlays are only added to the maps.
		mMyLocationOverlay.disableMyLocation();
		pinNum = PinNum.first;

		ivPin = (ImageView)findViewById(R.id.map_set_location_iv_pin);
		// In three-pin mode the hint image starts at the first numbered pin; drawPinInMap advances
		// it.
		if(postType == 5) {
			ivPin.setBackgroundResource(R.drawable.pin_add_1);
		}

		ibMapMode = (ImageButton)findViewById(R.id.map_set_location_ib_mode);
		ibMapMode.setOnClickListener(this);
		// The indoor mode shows its own button image.
		if(isMapIn && ibMapMode != null) {
			ibMapMode.setBackgroundResource(R.drawable.in_mode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	 @Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.title_bar_ib_right:
			if(isMapIn && indoorOverlay != null) {
				if(indoorOverlay.size() != 0) {
					dialogSetLocationConfirm();
				} else {
					dialogNoLocationSet();
				}
			} else {
				if(pointList.size() != 0) {
					dialogSetLocationConfirm();
				} else {
					dialogNoLocationSet();
				}
			}
			break;
		case R.id.map_set_location_ib_mode:
			chageMapMode();
			break;
		}
	}

	/**
	 * Writes into the launching intent, so the caller's original extras come back with the chosen
	 * points, then finishes with RESULT_OK.
	 */
	public void setLocation() {
		Intent intent = getIntent();
		// Google mode, or a flag flipped by chageMapMode without an indoor overlay: pointList
		// entries 0, 1 and 2 map to the plain, "2" and "3" keys. Entry 0 also fills the center
		// keys. Microdegrees are divided by 1E6, e.g. 37500000 becomes 37.5.
		if(!isMapIn || indoorOverlay == null) {
			int i=0;
			for(com.google.android.maps.GeoPoint p : pointList) {
				if(i == 0) {
					intent.putExtra("selectedLati", p.getLatitudeE6()/1E6);
					intent.putExtra("selectedLongi", p.getLongitudeE6()/1E6);
					intent.putExtra("selectedCenterLati", p.getLatitudeE6()/1E6);
					intent.putExtra("selectedCenterLongi", p.getLongitudeE6()/1E6);
				} else if(i == 1) {
					intent.putExtra("selectedLati2", p.getLatitudeE6()/1E6);
					intent.putExtra("selectedLongi2", p.getLongitudeE6()/1E6);
				} else if(i == 2) {
					intent.putExtra("selectedLati3", p.getLatitudeE6()/1E6);
					intent.putExtra("selectedLongi3", p.getLongitudeE6()/1E6);
				} 
				i++;
				L.p(TAG, "lati="+p.getLatitudeE6() + ", longi="+p.getLongitudeE6());
			}
			intent.putExtra("isMapIn", isMapIn);
		} else if (indoorOverlay.size() != 0) {
			GeoPoint pt = indoorOverlay.getItem(0).getPoint();
			intent.putExtra("selectedLati", pt.getLatitudeE6()/1e6);
			intent.putExtra("selectedLongi", pt.getLongitudeE6()/1e6);
		}
		// With nothing selected, the result is still RESULT_OK, carrying only what was written
		// above.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Returns the focused place's position in a new intent instead of the launching one; it
	 * requires placeOverlay to exist and to have a focused item.
	 */
	public void setLocation2() {
		Intent intent = new Intent();

			intent.putExtra("selectedLati", placeOverlay.getFocus().getPoint().getLatitudeE6() /1e6 );
			intent.putExtra("selectedLongi",placeOverlay.getFocus().getPoint().getLongitudeE6() /1e6);
			intent.putExtra("isMapIn", isMapIn);

		setResult(RESULT_OK, intent);
		
		finish();
	}

	/**
	 * Flips the mode button around its own center over 500 ms and keeps the end state.
	 * DisplayNextView receives isMapIn as it is before chageMapMode toggles it.
	 */
	private void applyRotation(float start, float end) {
		final float centerX = ibMapMode.getWidth() / 2.0f;
		final float centerY = ibMapMode.getHeight() / 2.0f;

		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(isMapIn, ibMapMode));

		ibMapMode.startAnimation(rotation);
	}

	/**
	 * Disables the mode button for one second to ignore repeated taps. MapModeTimerTask re-enables
	 * it through mHandler.
	 */
	private void startMapModeTimer() {
		// 지정 시간 후 버튼을 다시 활성화하는 타이머
		mapModeTimer = new Timer();
		mapModeTimer.schedule(new MapModeTimerTask(), 1000);		// 1초로 지정
		ibMapMode.setEnabled(false);		// 타이머 동작중에는 버튼 비활성화
	}

	/**
	 * The order matters: the button is disabled first, the rotation is started with the old flag,
	 * and only then is isMapIn flipped. Entering indoor mode turns the button to 90 degrees and
	 * leaving it turns the button to -90.
	 */
	private void chageMapMode() {
		// 타이머 시작
		startMapModeTimer();

		if(isMapIn == false) {
			applyRotation(0, 90);
			isMapIn = true;
		} else {
			applyRotation(0, -90);
			isMapIn = false;
		}
	}

	/**
	 * ItemizedOverlay over the outer items list. A tap adds a pin, and a press on an existing pin
	 * starts a drag in which a floating ImageView follows the finger until the drop re-adds the
	 * pin at the new position.
	 */
	private class PostingPOIOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Position of the last drop; it replaces or reorders entries in pointList.
		 */
		private com.google.android.maps.GeoPoint dragPoint = null;
		/**
		 * Pin being dragged; it is out of items until the drop.
		 */
		private OverlayItem inDrag = null;
		/**
		 * Shadows the outer field. This drawable is used for hit tests and for new pins, and
		 * drawPinInMap and the drop reassign it.
		 */
		private Drawable markers = null;
		private ImageView dragImage = null;
		/**
		 * Image offsets put the floating image's bottom center at the given point; touch offsets
		 * keep the finger's grab point on the pin during a drag.
		 */
		private int xDragImageOffset = 0;
		private int yDragImageOffset = 0;
		private int xDragTouchOffset = 0;
		private int yDragTouchOffset = 0;

		/**
		 * Sets the hint image from the number of points already chosen; with an empty pointList
		 * none of the branches applies.
		 */
		public PostingPOIOverlay(Drawable markers) {
			// boundCenterBottom = .. bottom-center defines the marker's hotspot
			super(boundCenterBottom(markers));
			this.markers = markers;

			Log.w(TAG, "pointList.size()=" + pointList.size());

			dragImage = (ImageView) findViewById(R.id.drag);
			if (pointList.size() == 1) {
				if(postType == 5) {
					ivPin.setBackgroundResource(R.drawable.pin_add_2);
				} else {
					ivPin.setBackgroundResource(R.drawable.pin_none);
				}
			} else if (pointList.size() == 2) {
				ivPin.setBackgroundResource(R.drawable.pin_add_3);
			} else if (pointList.size() == 3) {
				ivPin.setBackgroundResource(R.drawable.pin_none);
			}

			// Half the width and the full height, so the image's bottom center sits at the target
			// point, matching the marker hotspot.
			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
			yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

			// Required before first draw so the overlay reads items.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Reads directly from the shared items list, so its index must match what populate()
			// last saw.
			return (items.get(i));
		}

		@Override
		public void draw(android.graphics.Canvas canvas, com.google.android.maps.MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		/**
		 * Reports the live list size rather than the count recorded at the last populate().
		 */
		public int size() {
			return (items.size());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, com.google.android.maps.MapView mapView) {
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean result = false;

			// Recomputed on each event because dragImage may have been switched to drag1, drag2 or
			// drag3.
			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
			yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

			//지도에서 핀을 표시할 때
			if (action == MotionEvent.ACTION_DOWN) {
				// Assumes a tap until a non-drag move says otherwise.
				draws = DrawPin.yes;

				for (OverlayItem item : items) {
					Point p = new Point(0, 0);

					// Projects the pin to screen pixels so hitTest can compare the touch relative
					// to the marker hotspot.
					mvMap.getProjection().toPixels(
							new org.osmdroid.google.wrapper.GeoPoint(item
									.getPoint().getLatitudeE6(), item.getPoint()
									.getLongitudeE6()), p);

					if (hitTest(item, markers, x-p.x, y-p.y)) 
					{
						result = true;
						inDrag = item;
						// The pin is removed while it is dragged and the floating image stands in
						// for it; the drop adds a new item.
						items.remove(inDrag);
						populate();
						xDragTouchOffset = 0;
						yDragTouchOffset = 0;
						
						// Titles come from drawPinInMap. A "single" pin keeps the current
						// dragImage and leaves cMarker unchanged.
						if(item.getTitle().equals("first"))
						{
						    dragImage = (ImageView) findViewById(R.id.drag1);

							cMarker = CurrentMarker.first;
						}
							
						else if(item.getTitle().equals("second"))
						{
							dragImage = (ImageView) findViewById(R.id.drag2);

							cMarker = CurrentMarker.second;
						}
							
						else if(item.getTitle().equals("third"))
						{
							dragImage = (ImageView) findViewById(R.id.drag3);

							cMarker = CurrentMarker.third;
						}
							

						if (placeOverlay != null)
							placeOverlay.hideBalloon();
						
						// Touch offsets are still 0 here, so the image is placed at the pin
						// itself, 70 pixels lower. The offsets recorded just after keep the grab
						// point stable on later moves.
						setDragImagePosition(p.x, p.y + 70);
						dragImage.setVisibility(View.VISIBLE);

						xDragTouchOffset = x - p.x;
						yDragTouchOffset = y - p.y;
						break;
					} else
						Log.w(TAG, "wanna draw a pin");
				}
			//지도에서 드래그 중일 때
			} else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
				// Follows the finger with the same 70-pixel shift.
				setDragImagePosition(x, y + 70);
				result = true;
			//지도에서 드래그한 핀을 드랍했을때 
			} else if (action == MotionEvent.ACTION_UP && inDrag != null) {
				dragImage.setVisibility(View.GONE);

				// Removes the grab offset so the hotspot lands where it was dragged: grabbed 5 px
				// right of the hotspot and released at x=305, the pin drops at x=300.
				IGeoPoint pt = mvMap.getProjection().fromPixels(x - xDragTouchOffset, y- yDragTouchOffset);
				OverlayItem toDrop = new OverlayItem(
						new com.google.android.maps.GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6()), 
						inDrag.getTitle(), inDrag.getSnippet());
				
				// Chooses the numbered image for the dragged pin. When cMarker is unspecified,
				// markers keeps its last drawable.
				if(cMarker==CurrentMarker.first)
					markers = getResources().getDrawable(R.drawable.pin_set_location_1);
				else if(cMarker==CurrentMarker.second)
					markers = getResources().getDrawable(R.drawable.pin_set_location_2);
				else if(cMarker==CurrentMarker.third)
					markers = getResources().getDrawable(R.drawable.pin_set_location_3);
					
				
				markers.setBounds(0, 0, markers.getIntrinsicWidth(),
						markers.getIntrinsicHeight());

				// Sets the drawable's bounds in place so its bottom center is the anchor; the
				// returned value is not needed.
				boundCenterBottom(markers);
				toDrop.setMarker(markers);
				items.add(toDrop);
				populate();
				
				dragPoint = new com.google.android.maps.GeoPoint(pt.getLatitudeE6(),pt.getLongitudeE6());
				
				//리스트에 들어갈 포인트를 지정해준다
				com.google.android.maps.GeoPoint gpSecond = null, gpThird = null;
				// lIndex is the last pointList index and lCount is how many pins will be redrawn.
				int lIndex = pointList.size() - 1, lCount = 1;
				
				// In three-pin mode both lists are cleared and every pin is redrawn in order,
				// because drawPinInMap assigns titles and images from pinCount. This keeps first,
				// second and third aligned with pointList.
				if(postType == 5)
				{
					 // The drop becomes the new first point and any second and third points are
					 // kept. With three points, lIndex is 2, so entries 1 and 2 become second and
					 // third and lCount is 3.
					 if(cMarker == CurrentMarker.first)
				     {
						  	if(pointList.size() > 1)
				            {
				               switch (lIndex){
				               case 1:
				                  	gpSecond = new com.google.android.maps.GeoPoint(pointList.get(lIndex).getLatitudeE6(),pointList.get(lIndex).getLongitudeE6());
				                  	lCount = 2;
				                  	break;
				               
				               case 2:
				               		gpSecond = new com.google.android.maps.GeoPoint(pointList.get(lIndex-1).getLatitudeE6(), pointList.get(lIndex-1).getLongitudeE6());
				               		gpThird = new com.google.android.maps.GeoPoint(pointList.get(lIndex).getLatitudeE6(),pointList.get(lIndex).getLongitudeE6());
				               		lCount = 3;
				                  	break;
				               }
				            }
			            
				    	  	// Both lists are emptied so the redraw below rebuilds them from the
				    	  	// start.
				    	  	pointList.removeAll(pointList);
				    	  	items.removeAll(items);
			            	
				            L.p(TAG, "초기화 된 pointList=" + pointList.toString());
				            L.p(TAG, "listCount=" + lCount);
				                   
				            // Resets numbering so the first redrawn pin gets the first image and
				            // the title "first".
				            pinNum = PinNum.first;
				            pinCount = 0;

				            //핀 찍기
				            
				            com.google.android.maps.GeoPoint gpFirst = dragPoint;
				            
				            switch(lCount)
				            {
				            case 1:
				            	drawPinInMap(gpFirst);
				            	break;
				            	
				            case 2:
				            	drawPinInMap(gpFirst);
				            	drawPinInMap(gpSecond);
				            	break;
				            	
				            case 3:
				            	drawPinInMap(gpFirst);
				            	drawPinInMap(gpSecond);
				            	drawPinInMap(gpThird);  
				            	break;
			            }
				            
				     }
				  	else if(cMarker == CurrentMarker.second)
				     {
					  
					   		// The first point is kept, the drop becomes the second, and an
					   		// existing third point is kept.
					   		lCount = 2;
					   
							com.google.android.maps.GeoPoint gpFirst = new com.google.android.maps.GeoPoint(pointList.get(0).getLatitudeE6(), pointList.get(0).getLongitudeE6());
							
							if(pointList.size() > 2)
				            {
								gpThird = new com.google.android.maps.GeoPoint(pointList.get(2).getLatitudeE6(), pointList.get(2).getLongitudeE6());		
								lCount = 3;
							}
								
							pointList.removeAll(pointList);
							items.removeAll(items);
			            	
				            L.p(TAG, "초기화 된 pointList=" + pointList.toString());
				            L.p(TAG, "listCount=" + lCount);
				                   
				            pinNum = PinNum.first;
				            pinCount = 0;

				            //핀 찍기
				            
				            gpSecond = dragPoint;
				            

					   		switch(lCount)
					   		{
					   		case 2:
					   			drawPinInMap(gpFirst);
					   			drawPinInMap(gpSecond);
					   			break;
					   		case 3:
					   			drawPinInMap(gpFirst);
					   			drawPinInMap(gpSecond);
					   			drawPinInMap(gpThird);
					   			break;
					   		}
					   		

				     }
				     else if(cMarker == CurrentMarker.third)
				     {
				   			// Reads entries 0 and 1, so a dragged third pin requires at least
				   			// three points.
				   			com.google.android.maps.GeoPoint gpFirst = new com.google.android.maps.GeoPoint(pointList.get(0).getLatitudeE6(), pointList.get(0).getLongitudeE6());
							com.google.android.maps.GeoPoint gpSecond2 = new com.google.android.maps.GeoPoint(pointList.get(1).getLatitudeE6(), pointList.get(1).getLongitudeE6());
								
							pointList.removeAll(pointList);
							items.removeAll(items);
			            	
							pinNum = PinNum.first;
							pinCount = 0;

				            //핀 찍기
				            gpThird = dragPoint;
				            drawPinInMap(gpFirst);
				   			drawPinInMap(gpSecond2);
				   			drawPinInMap(gpThird);
				     }
				  
				}
				else
				{
					// Single-pin mode replaces the only point with the drop; pinCount stays as it
					// was.
					pointList.remove(0);
		            pointList.add(dragPoint);
				}
	            
			    L.p(TAG, pointList.toString());
			
				// Ends the drag so later moves and ups are no longer treated as drag events.
				inDrag = null;
				result = true;
			//드래그 중에는 플래그를 no로 해준다
			}else if (action == MotionEvent.ACTION_MOVE){
				draws = DrawPin.no;
				
			}else if(action == MotionEvent.ACTION_UP){
			
				
				// Only a tap adds a pin, and only below the mode's cap.
				if(draws == DrawPin.yes){
					//현재까지 입력된 핀이 최대 개수에 도달했으면 더 찍지 않는다
					if(postType == 5)
					{
						if(pinCount>=3){
							Log.w(TAG,"Total pin Num exceeded at 3");
							return false;
						}
					}
					else
					{
						if(pinCount>=1){
							Log.w(TAG,"Total pin Num exceeded at 1");
							return false;
						}
					}
					
					// Converts the tap's pixel position to microdegrees for the new pin.
					IGeoPoint igp = mvMap.getProjection().fromPixels((int)event.getX(), (int)event.getY());
					com.google.android.maps.GeoPoint point = new com.google.android.maps.GeoPoint(igp.getLatitudeE6(),igp.getLongitudeE6());
					boolean chkHit = false;
					// A tap on a nearby-place pin places nothing. The hit test uses this overlay's
					// markers drawable, not the place's own image.
					for (PlaceOverlayItem item : overLayItems) {
						
						Point p = new Point(0, 0);
						
						com.google.android.maps.GeoPoint gp = item.getPoint();
						
						mvMap.getProjection().toPixels(
								new org.osmdroid.google.wrapper.GeoPoint(gp
										.getLatitudeE6(), gp
										.getLongitudeE6()), p);

						chkHit =  hitTest(item, markers, (int) event.getX()-p.x, (int) event.getY()-p.y);
						
						L.p(TAG, "hittest = " + chkHit);
						if (chkHit) {
							break;
						}
					}
					if (!chkHit) {
						drawPinInMap(point);
					}
				}
				
				Log.w(TAG,"현재 pinCount="+pinCount);
			}
			// Consumed events stop here; all others reach the base ItemizedOverlay.
			return result || super.onTouchEvent(event, mapView);
		}

		/**
		 * Moves the floating image by its top-left margins in the RelativeLayout, subtracting the
		 * image's hotspot offset and the grab offset.
		 */
		private void setDragImagePosition(int x, int y) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dragImage.getLayoutParams();

			lp.setMargins(x - xDragImageOffset - xDragTouchOffset, 
					y - yDragImageOffset - yDragTouchOffset, 0, 0);

			dragImage.setLayoutParams(lp);

			L.p(TAG, "x="+(x - xDragImageOffset - xDragTouchOffset)
					+", y="+(y - yDragImageOffset - yDragTouchOffset));
		}

		/**
		 * Appends a point to pointList and a pin to items. In three-pin mode the image comes from
		 * pinNum and the title from pinCount. items.get(nPos) is the new item only while items
		 * held exactly pinCount entries before the add.
		 */
		private void drawPinInMap(com.google.android.maps.GeoPoint p) {

			if(postType == 5) {
				pointList.add(p);

				if(pinNum == PinNum.first)
					markers = getResources().getDrawable(R.drawable.pin_set_location_1);
				else if(pinNum == PinNum.second)
					markers = getResources().getDrawable(R.drawable.pin_set_location_2);
				else if(pinNum == PinNum.third)
					markers = getResources().getDrawable(R.drawable.pin_set_location_3);
					
				markers.setBounds(0, 0, markers.getIntrinsicWidth(), markers.getIntrinsicHeight());
				// Anchors the drawable at its bottom center before it is assigned to the new pin.
				boundCenterBottom(markers);
				
				int nPos = pinCount;

				
				Log.w(TAG,"핀 찍기 직전의 리스트 사이즈="+nPos);
				
				switch (nPos) {
				case 0:	// 첫번째 지정
					ivPin.setBackgroundResource(R.drawable.pin_add_2);
					olItems = new OverlayItem(p, "first", "");
					items.add(olItems);
					items.get(nPos).setMarker(markers);
					pinNum=PinNum.second;
					break;
				case 1:	// 두번째 지정
					ivPin.setBackgroundResource(R.drawable.pin_add_3);
					olItems = new OverlayItem(p, "second", "");
					items.add(olItems);
					items.get(nPos).setMarker(markers);
					pinNum=PinNum.third;
					break;
				case 2:	// 세번째 지정
					ivPin.setBackgroundResource(R.drawable.pin_none);
					olItems = new OverlayItem(p, "third", "");
					items.add(olItems);
					items.get(nPos).setMarker(markers);
					break;
				}

				// Must run after items changes so the overlay reads the new pin.
				populate();
				mvMapView.invalidate();

				// pointList를 중심으로 지도 영역 재조정
				myApp.setZoomLevelForThreePoints2(pointList, mvMap);             			
		            			
				pinCount++;
			} else {
				Log.w(TAG,"Lait="+p.getLatitudeE6()+", Longi="+p.getLongitudeE6());
				pointList.add(p);
				ivPin.setBackgroundResource(R.drawable.pin_none);
				olItems = new OverlayItem(p, "single", "");
				olItems.setMarker(markers);
				items.add(olItems);
				populate();
				mvMapView.invalidate();
				pinCount++;
			}

			L.p(TAG, "pointList=" + pointList.toString());
		}
	}

	// onTouch
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		L.p(TAG, "onTouch: " + event.getAction());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh gesture counts as a tap until a move arrives.
			touchMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove = true;

			break;
		case MotionEvent.ACTION_UP:

			// Top-left corner of the visible map, used with the center to derive radius.
			IGeoPoint pt = mvMap.getProjection().fromPixels(0, 0);
			GeoPoint gp = new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
			pt = mvMap.getMapCenter();
			GeoPoint gp2 = new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6());

			// The radius is recomputed from the geo points at the view's top-left corner and at
			// the map center.
			radius = myApp.setDistanse2(gp, gp2);
			
				// 상대좌표값의 radius와 지도의 중심좌표 설정 
				newPoint = new GeoPoint(mvMap.getMapCenter().getLatitudeE6(),
										mvMap.getMapCenter().getLongitudeE6());        		  
					      
							      
				// 터치가 이루어진 경우
				if (touchMove == true && postType!=5) {
					// With radius 1000, a center move of 800 exceeds 700 and triggers a new fetch
					// around the new center.
					if (beforePoint != null) {
						// 새로운 좌표와 이전 좌표 거리 재기 
						int nDistance = myApp.setDistanse2(newPoint, beforePoint);
								        
						// 이전 좌표와의 거리가 레이더 범위의 70%를 넘어가는 경우 목록 다시 불러오기
						if (nDistance > radius*RADIUS_PER) {
							try {            			
								getPlaceListForMap(radius, categoryID, newPoint);
							} catch (UnsupportedEncodingException e) {
								Log.w(TAG, e.getMessage(), e);
							} catch (NoTargetSpecifiedException e) {
								Log.w(TAG, e.getMessage(), e);
							}
							// 이후 좌표를 새로운 좌표로 설정
							beforePoint = newPoint;							 
						} 
					} 
					// 터치가 종료 되었음으로 다시 터치 여부 체크             			
					touchMove = false;
				  } else {
					  // Reached on a tap, or on any touch-up in three-pin mode. An open place
					  // balloon is hidden, and in indoor mode the single marker moves to the
					  // tapped position.
					  if (placeOverlay != null)
						  	placeOverlay.hideBalloon();
					  
					  if (isMapIn &&  indoorOverlay != null) {
						  // Clearing first keeps exactly one indoor marker, which setLocation
						  // reads as item 0.
						  indoorOverlay.removeAllItems();
						  pt = mvMap.getProjection().fromPixels((int) event.getX(), (int) event.getY());
						  GeoPoint gp1 = new GeoPoint(pt.getLatitudeE6(),pt.getLongitudeE6());
						  String title = "selected";
						  String desc = "selected position";
						  org.osmdroid.views.overlay.OverlayItem item = new org.osmdroid.views.overlay.OverlayItem(title, desc, gp1);
						  item.setMarker(getResources().getDrawable(R.drawable.pin_set_location));
						  indoorOverlay.addItem(item);
						  mvMapView.invalidate();
					  }
				  }
				  					
				  int nNewZoomLevel = mvMap.getZoomLevel();
				  // Used below to keep zoom one step under the maximum and at least 8, e.g. a
				  // maximum of 19 is set back to 18.
				  int nMaxZoomLevel = mvMap.getMaxZoomLevel();
				  				  
				  // 줌레벨이 작아진 경우 기준 좌표를 다시 설정하기 위하여 해당 코드 포함
				  if (nNewZoomLevel < beforeZoomLevel) {
					  // 새로운좌표를 불러와야 위치에 따른 주변 장소 목록표시 가능
					  newPoint = new GeoPoint(mvMap.getMapCenter().getLatitudeE6(), 
							  				  mvMap.getMapCenter().getLongitudeE6());
					      				  
					  // 주변 장소 목록 불러오기
					  try {
						  getPlaceListForMap(radius, categoryID, newPoint);
					  } catch (UnsupportedEncodingException e) {
						  Log.w(TAG, e.getMessage(), e);
					  } catch (NoTargetSpecifiedException e) {
						  Log.w(TAG, e.getMessage(), e);
					  }		      				
					  // 다시 설정된 좌표를 현재 좌표 값으로 설정
					  beforePoint = newPoint;
					      			 
					  // 터치가 종료 되었음으로 다시 터치 여부 체크
					  touchMove = false;
				  }
				      			  
				  // 현재 줌레벨 값을 이전 줌레벨 값으로 설정
				  beforeZoomLevel = nNewZoomLevel;
				      
				  // 최대 줌레벨일때 한단계 낮추기
				  if (nNewZoomLevel == nMaxZoomLevel)
					  mvMap.getController().setZoom(nMaxZoomLevel - 1);
				  else if (nNewZoomLevel < 8) {
					  // 줌레벨이 지역 보기 가능 레벨 이하로 내려가면 지역 보기 가능한 레벨로 표시
					  mvMap.getController().setZoom(8);
				  }
				  // The zoom check runs after the move check, so a zoom-out can trigger a second
				  // fetch in the same touch-up.
				  break;		  
		  
			}  
		// Returning false leaves the event to the map view.
		return false;
	} 
	// onTouch End

	// 플레이스 목록을 기반으로 지도 상에 핀을 표시한다.
	private void drawPlacePinInMap(List<Place> placeList) {
		
		// Adds each place not yet shown, matched by ID. Before an add that would exceed the cap,
		// the oldest item is evicted from both placeOverlay and overLayItems. Nothing is added
		// when placeOverlay is null.
		for (Place place : placeList) {
			String placeID = place.getPlaceID();
			if (placeOverlay != null) {
				if (!placeOverlay.hasPostWithPostID(placeID)) {
					L.p(TAG, "drawPinInMap: add place - placeID = " + placeID);
					L.p(TAG, "categoryID = " + place.getCategoryID());
					
					Drawable drawable = getResources().getDrawable(myApp.getPlacePinImgRes(place.getCategoryID(), true));
					// Degrees to microdegrees, e.g. 37.5 becomes 37500000.
					com.google.android.maps.GeoPoint point = new com.google.android.maps.GeoPoint((int)(place.getPlaceLati() * 1E6), (int)(place.getPlaceLongi() * 1E6));
					PlaceOverlayItem item = new PlaceOverlayItem(point, place);
					// At 101 items, item 0 is evicted before the add, so the size returns to 101.
					if (placeOverlay.size() > OVERLAY_ITEM_SIZE) {
						PlaceOverlayItem evicted = (PlaceOverlayItem)placeOverlay.getItem(0);
						placeOverlay.removeItem(evicted);
						overLayItems.remove(evicted);
					}
					
					placeOverlay.addItem(item, drawable);
					overLayItems.add(item);
				} 
				L.p(TAG, "drawPinInMap: size="+placeOverlay.size());
			}
		}
		
		// Redraws the map from whatever thread delivered the response.
		mvMapView.postInvalidate();
	}

	/**
	 * Returns a chosen place's coordinates and ID in the launching intent and finishes.
	 */
	public void setAddPlace(double lati, double longi, int placeID) {
		Intent intent = getIntent();
		intent.putExtra("selectedLati", lati);
		intent.putExtra("selectedLongi", longi);
		intent.putExtra("placeID", placeID);
		intent.putExtra("isMapIn",isMapIn);
		L.p(TAG, "lati=" + lati + ", longi=" + longi + "  "+placeID);
		setResult(RESULT_OK, intent);
		finish();
	}


	// dialog confirm
	public void dialogSetLocationConfirm() {
		// Yes saves the snapshot first in three-pin mode, because setLocation finishes the
		// activity.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.set_location_confirm);

		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (postType == 5) {
							saveBitmapFile();
						}
						dialog.dismiss();
						setLocation();
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	// dialog confirm end
	
	public void dialogSetLocationConfirmToPlace() {
		// Confirms a place selection; yes returns the focused place through setLocation2.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.set_location_confirm);
		
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setLocation2();
					}
				});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void dialogNoLocationSet() {
		// Yes still calls setLocation, which returns RESULT_OK without coordinates when nothing
		// was chosen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.no_location_notification);

		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setLocation();
					}
				});

		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Next numbered image for drawPinInMap; it stays on third after the third pin.
	 */
	public enum PinNum {
		unspecified, first, second, third
	}

	/**
	 * Tracks whether the current gesture is still a tap.
	 */
	public enum DrawPin {
		unspecified, yes, no
	}

	/**
	 * Numbered pin being dragged; unspecified until a numbered pin is grabbed.
	 */
	public enum CurrentMarker {
		unspecified, first, second, third
	}


	
	/**
	 * Runs once on the Timer thread. It cancels the timer and posts message 1 so the button is
	 * re-enabled on the main thread.
	 */
	private class MapModeTimerTask extends TimerTask {
		@Override
		public void run() {
			mapModeTimer.cancel();
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ibMapMode.setEnabled(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Draws the map view into an ARGB_8888 bitmap at its measured size and writes it as PNG to
	 * course.png, replacing any earlier file. A view with zero measured width or height makes
	 * createBitmap throw.
	 */
	private void saveBitmapFile() {
		bitmap = Bitmap.createBitmap(mvMapView.getMeasuredWidth(),
				mvMapView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		mvMapView.draw(c);
		FileOutputStream fos = null;

		L.p(TAG, mvMapView.getMeasuredWidth() + "   " + mvMapView.getMeasuredHeight());
		L.p(TAG, "saveBitmapFile");

		try {
			fos = this.openFileOutput(COURSE_IMAGE_PATH, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The stream is closed after a failed open as well as after a successful write, guarded by
		// the null check.
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies one byte at a time until read returns -1, then flushes. Neither stream is closed, so
	 * the caller owns both, and IOExceptions go to the caller.
	 */
	public void saveRemoteFile(InputStream is, OutputStream os)
			throws IOException {
		while (true) {
			int c = is.read();
			if (c == -1) {
				os.flush();
				return;
			}
			os.write(c);
		}
	}

	/**
	 * Marks which map type is in use; mMapViewSelection starts at OSM.
	 */
	@SuppressWarnings("unused")
	private enum MapViewSelection {
		Google, OSM
	}



	/**
	 * Creates the OrmLite helper on first use and reuses it afterwards.
	 */
	private ORMHelper getDB() {
		if (db == null) {
			db = OpenHelperManager.getHelper(this, ORMHelper.class);
		}

		return db;
	}
	
	/**
	 * Sends an asynchronous request for places within nRadius of point and returns before the
	 * response arrives. Result code 0 draws the places or shows a toast when there are none, -12
	 * shows an error toast and runs the common handling, and other codes are ignored. A null
	 * response is logged and handed to the common callback.
	 */
	private void getPlaceListForMap(int nRadius, int nCategoryID, GeoPoint point) 
	throws UnsupportedEncodingException, NoTargetSpecifiedException {	
		final ListPlaceForMapRequest req = new ListPlaceForMapRequest();                
		      
		GeoPoint nearbyPlaceGeoPoint = point;
		// Microdegrees to degrees, e.g. 37500000 becomes 37.5.
		req.setLati(nearbyPlaceGeoPoint.getLatitudeE6() / 1E6);
		req.setLongi(nearbyPlaceGeoPoint.getLongitudeE6() / 1E6);
		req.setRadius(nRadius);
		req.setCategoryID(nCategoryID);
		L.p(TAG, "gson=" + req.toJSON());
		
		AQuery aq = new AQuery(this);
		// Shows a ProgressDialog and also toggles the view with id progress, then parses the JSON
		// into ListPlaceForMapResponse with Gson.
		aq.progress(new ProgressDialog(this))
		        .transformer(new GsonTransformer())
		        .progress(R.id.progress)
		        .ajax(req.getAjaxURL(), req.getParameterMap(), ListPlaceForMapResponse.class,
					new CommonAjaxCallback<ListPlaceForMapResponse>(this) {
		            @Override
					public void callback(String url, ListPlaceForMapResponse response, AjaxStatus status) {
		                L.p(TAG, "url=" + url);
		                if (response != null) {
		                	L.p(TAG, "json :: resultCode=" + response.getResultCode() + " || msg=" + response.getResultMsg()
		                		+ " || " + response.toString());
		                	// Only codes 0 and -12 have handling here.
		                	switch(response.getResultCode()) {
		                	case 0:
		                		if (response.getPlaceList().size() == 0) {
		                			myApp.simpleToast(R.string.no_nearby_place_info);
		                		} else {
		                			drawPlacePinInMap(response.getPlaceList());
		                		}
		                		break;
		                	case -12:
		                		myApp.simpleToast(R.string.dialog_task_error);
		                		super.callback(url, response, status);
		                		break;
		                	}
		                } else {
		                	L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg="+ status.getMessage());
		                	super.callback(url, response, status);
		                }
		            }
		        });
		
	}

}
