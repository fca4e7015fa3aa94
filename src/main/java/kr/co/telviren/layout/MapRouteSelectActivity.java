/*
 * Lets the user pick a route's departure or arrival point by tapping a map, then returns that
 * point and its address to the caller. The location callback centers the map on the device
 * position. Touches on the map record its center and drop a single pin, whose copy in gp is what
 * the title bar's right button reverse-geocodes. The confirm dialog then builds the result intent
 * and finishes, while back or the left button returns RESULT_CANCELED. Both checkDistance
 * overloads decide whether the map-mode button is shown, by testing whether a point lies within 1
 * km of the coordinates held by the application object.
 */
package kr.co.telviren.layout;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.map.PostOverlayItem;
import kr.co.telviren.map.SetLocationItemizedOverlay;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.DisplayNextView;
import kr.co.telviren.util.Flip3dAnimation;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyLocationInfo;
import kr.co.telviren.util.MyPreferenceData;

public class MapRouteSelectActivity extends MapActivity implements OnClickListener, OnTouchListener {
	private final String TAG = MapRouteSelectActivity.class.getSimpleName();
	
	ViewGroup.LayoutParams params;
	List<Overlay> mapOverlays;
	View puView;
	GeoPoint myPoint;
	/**
	 * Map center captured on each ACTION_DOWN; it stays null until the first touch, and while null
	 * checkDistance() falls back to the application's coordinates.
	 */
	GeoPoint mapPoint;
	List<GeoPoint> pointList = new ArrayList<GeoPoint>();
	
	private Intent intent;
	
	/**
	 * Current map-mode state, seeded from the "isMapIn" intent extra and toggled on each press of
	 * the mode button.
	 */
	private boolean isMapIn;
	
	ImageView pin;
	
	/**
	 * Copy of the last pinned point; null until the first tap, and read by both the right title
	 * button and the confirm dialog's OK handler.
	 */
	private GeoPoint gp;
	private Geocoder geoCoder;
	
	private Fing myApp;
	private MyPreferenceData mpd;
	
	private MapView mvMap;
	private MapController mc;
	Timer mapModeTimer;
	ImageButton ibMapMode;
	
	MyLocationInfo myLocation = new MyLocationInfo();
	
	private float touchX;
	private float touchY;
	
	/**
	 * Mean Earth radius in kilometres, used by the haversine distance in both checkDistance
	 * overloads.
	 */
	private static final double EARTH_RADIUS_KM = 6371;
	
	    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_route_select_from_map);
		
		// Initialize.
		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		
		intent = getIntent();
		
		geoCoder = new Geocoder(this);
		
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_add_comp);
		ibTitleRight.setOnClickListener(this);
		
		TextView tvTitle = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.title_route_search);
		
		ibMapMode = (ImageButton) findViewById(R.id.map_route_select_ib_mode);
		ibMapMode.setOnClickListener(this);
		
		mvMap = (MapView) findViewById(R.id.map_place_route_select);
		mvMap.setBuiltInZoomControls(false); // 줌 버튼
		mvMap.setSatellite(false); // 위성 사진
		mvMap.setOnTouchListener(this);

		mc = mvMap.getController();
		// The starting zoom comes from the stored preference value rather than a fixed level.
		mc.setZoom(mpd.getZoomLevel());
		
		// initMapSetting runs after ibMapMode and mvMap are looked up because it uses both.
		initMapSetting();
		
		// The location request comes last so its callback finds the map and the mode button
		// already set up.
		getMyPostion();
	}
	
	/**
	 * Haversine great-circle distance from gp to the application's stored latitude and longitude;
	 * true when it is at most 1 km. Example: two points 0.01 degrees of latitude apart give dLat ≈
	 * 0.0001745 rad, a ≈ 7.6e-9, c ≈ 0.0001745 and d ≈ 1.11 km, so the result is false.
	 */
	public boolean checkDistance(GeoPoint gp) {
		double myLati;
		double myLongi;
		// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees, e.g. 37500000 becomes
		// 37.5.
		myLati = gp.getLatitudeE6() / 1E6;
		myLongi = gp.getLongitudeE6() / 1E6;
		double dLat = Math.toRadians(myApp.getLati() - myLati);
		double dLon = Math.toRadians(myApp.getLongi() - myLongi);
		
		double a = 
			Math.sin(dLat/2) * Math.sin(dLat/2) +
			Math.cos(Math.toRadians(myLati)) * Math.cos(Math.toRadians(myApp.getLati())) *
			Math.sin(dLon/2) * Math.sin(dLon/2);
		
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = EARTH_RADIUS_KM * c;
		L.p(TAG, "강남역과 나의 거리" + d);
		L.p(TAG, "Map Place : Current my Location : (" + myLati + ", " + myLongi + ")");
		return d <= 1 ? true : false;
	}
	
	/**
	 * Same 1 km test for the map center captured on touch down. Before any touch, mapPoint is null
	 * and the application's own coordinates are used on both sides, so d is 0 and the result is
	 * true.
	 */
	public boolean checkDistance() {
		double myLati;
		double myLongi;
		
		if (mapPoint != null){
			myLati = mapPoint.getLatitudeE6() / 1E6;
			myLongi = mapPoint.getLongitudeE6() / 1E6;
		} else {
			myLati = myApp.getLati();
			myLongi = myApp.getLongi();
		}
		
		double dLat = Math.toRadians(myApp.getLati() - myLati);
		double dLon = Math.toRadians(myApp.getLongi() - myLongi);
		
		double a = 
			Math.sin(dLat/2) * Math.sin(dLat/2) +
			Math.cos(Math.toRadians(myLati)) * Math.cos(Math.toRadians(myApp.getLati())) *
			Math.sin(dLon/2) * Math.sin(dLon/2);
		
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = EARTH_RADIUS_KM * c;
		L.p(TAG, "강남역과 Map의 거리" + d);
		L.p(TAG, "Map Place : Current mapView Location : (" + myLati + ", " + myLongi + ")");
		return d <= 1 ? true : false;
	}
	
	private void getMyPostion() {
		myLocation.getLocation(MapRouteSelectActivity.this, locationResult);
	}

	/**
	 * Receives the device fix from MyLocationInfo; a null fix means no position was found and
	 * shows the location-disabled dialog instead.
	 */
	public MyLocationInfo.LocationResult locationResult = new MyLocationInfo.LocationResult() {
		
		@Override
		public void getLocation(Location location) {
			if (location != null) {
				// Degrees are scaled to microdegrees and truncated by the int cast, so 37.5
				// becomes 37500000.
				myPoint = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
				
				L.p(TAG, location.getLatitude() + ", " + location.getLongitude());
				L.p(TAG, "myPoint:: latitude=" + myPoint.getLatitudeE6() + ", " + "longitude=" + myPoint.getLongitudeE6());
				// MyLocationInfo may answer from its Timer thread, so the map moves on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						moveLocation(myPoint);
					}
				});
				
				// The mode button is shown when either the last map center or the device position
				// is within 1 km; before any touch checkDistance() is true, so the button shows.
				if(checkDistance() || checkDistance(myPoint)) {
					ibMapMode.setVisibility(View.VISIBLE);
				} else if(!checkDistance() && !checkDistance(myPoint)) {
					ibMapMode.setVisibility(View.GONE);
				}
			} else {
				dialogLocationDisabled();
			}
		}
	};
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Always returns false so the MapView still receives every event and keeps panning and zooming
	 * on its own.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			// Taken at touch down, this is the center from before the gesture moves the map.
			mapPoint = mvMap.getMapCenter();
			L.p(TAG, "Map center=" + mapPoint.getLatitudeE6() + ", " + mapPoint.getLongitudeE6());
			if(checkDistance()) {
				ibMapMode.setVisibility(View.VISIBLE);
			}else{
				ibMapMode.setVisibility(View.GONE);
			}
			break;

		case MotionEvent.ACTION_UP:
			// A tap without dragging drops a pin at the touched point
			if (touchX == event.getX() && touchY == event.getY()) {
				// The projection turns the touched screen pixel into a GeoPoint for the current
				// zoom and scroll position.
				GeoPoint point = mvMap.getProjection().fromPixels((int) event.getX(), (int) event.getY());
				drawPinInMap(point);
			}
			break;
		}
		return false;
	}
	
	private void initMapSetting() {
		isMapIn = getIntent().getBooleanExtra("isMapIn", false);
		if (isMapIn) {
			ibMapMode.setBackgroundResource(R.drawable.in_mode);
		}
		// This is the map's own overlay list, so adding to or clearing it changes what the map
		// draws.
		mapOverlays = mvMap.getOverlays();
	}
	
	/**
	 * Flips the mode button around its own center for 500 ms. DisplayNextView receives isMapIn as
	 * it stands before chageMapMode toggles it, since the flag changes only after this call.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image
		final float centerX = ibMapMode.getWidth() / 2.0f;
		final float centerY = ibMapMode.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(isMapIn, ibMapMode));

		ibMapMode.startAnimation(rotation);
	}
	
	private void startMapModeTimer() {
		// The mode button stays disabled for 1 s, covering the 500 ms flip, until MapModeTimerTask
		// re-enables it on the UI thread.
		mapModeTimer = new Timer();
		mapModeTimer.schedule(new MapModeTimerTask(), 1000);
		ibMapMode.setEnabled(false);
	}
	
	/**
	 * Each press disables the button through the timer, starts a +90 or -90 degree flip depending
	 * on the current mode, and then toggles isMapIn.
	 */
	private void chageMapMode() {
		startMapModeTimer();
		if (!isMapIn) {
			applyRotation(0, 90);
			isMapIn = true;
		} else {
			applyRotation(0, -90);
			isMapIn = false;
		}
	}
	
	/**
	 * Replaces any previous pin, so at most one pin overlay is on the map; the icon follows the
	 * "request" extra, arrival or departure.
	 */
	private void drawPinInMap(GeoPoint p) {
		resetMapOverlays();
		pointList.add(p);
		int pinRes = 0;
		if(intent.getStringExtra("request").equals("arrival")) {
			pinRes = R.drawable.icon_route_pin_arrival;
		} else if(intent.getStringExtra("request").equals("departure")){
			pinRes = R.drawable.icon_route_pin_departure;
		}
		Drawable drawable = getResources().getDrawable(pinRes);
		SetLocationItemizedOverlay itemizedOverlay = new SetLocationItemizedOverlay(drawable, mvMap);
		
		// The pinned point is kept in gp for the right title button and the confirm dialog.
		gp = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
		itemizedOverlay.addOverlay(new PostOverlayItem(gp, new Post()));
		mapOverlays.add(itemizedOverlay);
		mvMap.invalidate();
		
		L.p(TAG, "현재 위치=" + gp.getLatitudeE6() + ", " + gp.getLongitudeE6());
	}
	
	/**
	 * Clearing removes every overlay on the map, not only pins; the redraw happens only when
	 * something was removed.
	 */
	private void resetMapOverlays() {
		if (!mapOverlays.isEmpty()) {
			mapOverlays.clear();
			mvMap.invalidate();
		}
	}
	
	/**
	 * Animates the map to the given point; a null point only logs a warning and leaves the map
	 * where it is.
	 */
	private void moveLocation(GeoPoint gp) {
		if(gp != null) {
			mc.animateTo(gp);
		}else {
			Log.w(TAG, "Location is null");
	}
}
	
	@Override
	public void onBackPressed() {
		// Any exit by back or the left title button reports cancellation, so the caller gets no
		// point.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/***** Listener *****/
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.map_route_select_ib_mode:
			chageMapMode();
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.title_bar_ib_right:
			// The right button does nothing until a pin has been dropped, since gp is null before
			// that.
			if (gp != null) {
				getReverseGeocodingResult(gp);
			}
			break;
		}	
	}
	
	/** Looks up the address of the given point and asks the user to confirm it.
	 * @param p GeoPoint(map location's latitude and longitude) 
	 */
	public void getReverseGeocodingResult(GeoPoint p) {
		List<Address> addr;
		String points = null;
		try {
			// Asks the Geocoder for at most five addresses but keeps only the first line of the
			// first one.
			addr = geoCoder.getFromLocation(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, 5);
			if (addr.size() == 0)
				myApp.simpleToast("검색 결과가 없습니다.");
			else
				L.p(TAG, "주소: " + (points = addr.get(0).getAddressLine(0)));
		} catch (IOException e) {
			L.p(TAG, e.getMessage(), e);
		}
		// The dialog opens even when the lookup found nothing or threw IOException; in that case
		// the address passed on is null.
		dialogConfirm(points);
	}
	
	/**
	 * Both buttons dismiss the dialog; only OK builds a result and finishes, while the other
	 * button keeps this screen open for another pick.
	 */
	private void dialogConfirm(final String address) {
		View lyDialog = getLayoutInflater().inflate(R.layout.dialog_set_route_accept, null);
		final Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lyDialog);
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch(v.getId()) {
				case R.id.dialog_set_position_ok:
					Bundle bundle = new Bundle();
					
					Intent mapIntent = myApp.simpleMakeIntent(MapRouteSearchActivity.class);
					
					// Coordinates go back as microdegree ints under latiKey and longiKey.
					bundle.putInt("latiKey", gp.getLatitudeE6());
					bundle.putInt("longiKey", gp.getLongitudeE6());
					
					// The "response" extra mirrors the incoming "request", so the caller knows
					// which end of the route was set.
					if(intent.getStringExtra("request").equals("departure")) {
						mapIntent.putExtra("response", "departure");
					} else if(intent.getStringExtra("request").equals("arrival")){
						mapIntent.putExtra("response", "arrival");			
					}
					mapIntent.putExtra("address", address);
					mapIntent.putExtras(bundle);
					L.p(TAG, "request=" + intent.getStringExtra("request"));
					L.p(TAG, "request=" + mapIntent.getStringExtra("response"));
					// The result must be set before finish so the caller receives RESULT_OK with
					// this intent.
					setResult(RESULT_OK, mapIntent);
					finish();
				}
			}
		};
		
		lyDialog.findViewById(R.id.dialog_set_position_ok).setOnClickListener(listener);
		lyDialog.findViewById(R.id.dialog_set_position_no).setOnClickListener(listener);
		
		dialog.show();
	}
	
	/**
	 * Shows a one-button message about location tracking; the button only dismisses it.
	 */
	public void dialogLocationDisabled() {
		View lyDialog = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lyDialog);
		
		TextView stringText = (TextView) lyDialog.findViewById(R.id.dialog_txt_my_default);
		stringText.setText(R.string.dialog_error_location_tracking);
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};
		
		lyDialog.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
		
		dialog.show();
	}
	
	/***** Inner Class *****/
	
	private class MapModeTimerTask extends TimerTask {
		@Override
		public void run() {
			// Cancelling the one-shot timer ends its background thread; the button is re-enabled
			// through runOnUiThread because this code runs on that timer thread.
			mapModeTimer.cancel();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibMapMode.setEnabled(true);
				}
			});
		}
	}
	
}
