/*
 * Lets the user pick a place on a Google map and returns it to the caller. On the first location
 * fix the map moves to the searchLati/searchLongi extras, or to the device location when
 * searchLati is 0. A tap, meaning a touch whose up position equals its down position, replaces any
 * pin with one at that point and stores it in gp. The right title button then returns gp as
 * lati/longi plus titleName through setResult and finishes, or asks for a location when no pin
 * exists.
 */
package kr.co.telviren.layout;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.map.PostOverlayItem;
import kr.co.telviren.map.SetLocationItemizedOverlay;
import kr.co.telviren.model.MyLocation;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyLocationInfo;
import kr.co.telviren.util.MyPreferenceData;

public class PlaceAddSetLocationActivity extends MapActivity implements View.OnClickListener, View.OnTouchListener{

	private final String TAG = PlaceAddSetLocationActivity.class.getSimpleName();

	private MapView mvMap;
	private MyPreferenceData mpd;

	private double searchLati;
	private double searchLongi;

	private String titleName;
	private MyLocation myLoc;
	MyLocationInfo myLocation;

	private MapController mc;
	private MyLocationOverlay mlo;
	private Fing myApp;
	private List<Overlay> mapOverlays;

	boolean fixed;
	/**
	 * The chosen pin; null until the first tap, and the only thing the right button checks to
	 * decide whether a location was picked.
	 */
	private GeoPoint gp;
	private GeoPoint myPoint;

	/**
	 * Screen position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float touchX, touchY;
	
	public PlaceAddSetLocationActivity() {
		myLocation = new MyLocationInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_add_set_location);

		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		myLoc = new MyLocation();

		titleName = getIntent().getStringExtra("titleName");
		// Missing extras default to 0, which the first-fix handler reads as no search location.
		searchLati = getIntent().getDoubleExtra("searchLati", 0);
		searchLongi = getIntent().getDoubleExtra("searchLongi", 0);

		//타이틀
		View titleBar = findViewById(R.id.ic_title_bar);
		ImageButton ibLeft = (ImageButton) titleBar.findViewById(R.id.title_bar_ib_left);
		ibLeft.setBackgroundResource(R.drawable.btn_back);
		ibLeft.setOnClickListener(this);

		ImageButton ibRight = (ImageButton) titleBar.findViewById(R.id.title_bar_ib_right);
		ibRight.setBackgroundResource(R.drawable.btn_add);
		ibRight.setOnClickListener(this);

		TextView txtTitle = (TextView) titleBar.findViewById(R.id.title_bar_tv_name);
		txtTitle.setText(R.string.title_place);		

		mvMap = (MapView)findViewById(R.id.place_add_set_location);
		mvMap.setBuiltInZoomControls(false);
		mvMap.setSatellite(false);
		mvMap.setOnTouchListener(this);

		mc = mvMap.getController();
		mc.setZoom(mpd.getZoomLevel());

		mlo = new MyLocationOverlay(this, mvMap);
		mlo.runOnFirstFix(new Runnable() 
		{
			public void run() 
			{
				// A searchLati of exactly 0 is the signal to use the device fix instead.
				if(searchLati == 0)
				{
					myLoc.setLatitude(mlo.getMyLocation().getLatitudeE6()/1E6);
					myLoc.setLongitude(mlo.getMyLocation().getLongitudeE6()/1E6);
				}
				else
				{
					myLoc.setLatitude(searchLati);
					myLoc.setLongitude(searchLongi);
				}

				// GeoPoint takes microdegrees, so degrees are scaled by 1E6 and cut to int:
				// 12.3456789 becomes 12345678.
				myPoint = new GeoPoint(
						(int) (myLoc.getLatitude()  *1E6), 
						(int) (myLoc.getLongitude() *1E6));
				// The overlay runs this from its own thread, so the map moves on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The map first heads for the device fix, then moveLocation animates to
						// myPoint, which is the search point when one was given.
						mvMap.getController().animateTo(mlo.getMyLocation());
						moveLocation(myPoint);
					}
				});
			}
		});		

		initMapSetting();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			touchX=event.getX(); touchY=event.getY();
			break;

		case MotionEvent.ACTION_UP:
			// Coordinates must match exactly; any movement between down and up counts as a drag
			// and places no pin.
			if(touchX==event.getX() && touchY==event.getY()) {
				GeoPoint _touchPoint = mvMap.getProjection().fromPixels((int) event.getX(),(int) event.getY());
				drawPinInMap(_touchPoint);
			}

			// After every release the zoom is kept off the top level and at 8 or above: with a
			// maximum of 19, level 19 drops to 18, level 5 rises to 8, and level 12 stays.
			int nowZoom = mvMap.getZoomLevel();
			int maxLv = mvMap.getMaxZoomLevel();

			if(nowZoom==maxLv){
				mvMap.getController().setZoom(maxLv-1);
			}else{
				if(nowZoom<8){
					mvMap.getController().setZoom(8);
				}
			}
			break;
		}

		// Returning false leaves the event to MapView, so panning and its own gestures still work.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.title_bar_ib_left :
			onBackPressed();break;

		case R.id.title_bar_ib_right :
			// 핀을 찍었는지는 gp 로 본다 (지도를 끌기만 해도 touchX 는 생긴다)
			if(gp!=null){
				movePlaceAddActivity();		
			}else{				
				onDialogMsg(R.string.dialog_need_location);				
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turning on location updates here is what lets the runOnFirstFix callback fire; onPause
		// turns them off again.
		mlo.enableMyLocation();
	}	
	@Override
	public void onPause() {
		super.onPause();

		mlo.disableMyLocation();
	}

	private void movePlaceAddActivity()
	{			
		Intent i = myApp.simpleMakeIntent(PlaceAddActivity.class);

		double lLati;
		double lLongi;
		// Microdegrees back to degrees: 12345678 becomes 12.345678.
		lLati = (double) gp.getLatitudeE6() / 1E6;
		lLongi = (double) gp.getLongitudeE6() / 1E6;

		Bundle bundle = new Bundle();
		bundle.putDouble("lati", lLati);
		bundle.putDouble("longi", lLongi);
		i.putExtras(bundle);

		i.putExtra("titleName", titleName);

		L.p(TAG , "lLati = " + lLati + "lLongi = " + lLongi);

		// The intent made for PlaceAddActivity only carries the result back to the activity that
		// started this one for a result; finish then closes this screen.
		setResult(RESULT_OK, i);
		finish();
	}

	private void initMapSetting() {
		mc = mvMap.getController();		
		mc.setZoom(mpd.getZoomLevel());
		// mapOverlays must be set before the first tap, since drawPinInMap and resetMapOverlays
		// use it; onCreate runs this before any touch can arrive.
		mapOverlays = this.mvMap.getOverlays();
	}

	private void moveLocation(GeoPoint point) {
		if(point!=null){
			mc.animateTo(point);
		}else{
			Log.w(TAG, "GeoPoint is null!");  
		}
	}

	//터치한 위치에 핀 표시
	private void drawPinInMap(GeoPoint p) 
	{
		// Clearing first keeps at most one pin on the map, and it removes every overlay in the
		// list, not only earlier pins.
		resetMapOverlays();

		int bg = R.drawable.pin_set_location;

		Drawable drawable = this.getResources().getDrawable(bg);
		SetLocationItemizedOverlay itemizedOverlay = new SetLocationItemizedOverlay(drawable, mvMap);

		gp = new GeoPoint(p.getLatitudeE6(),p.getLongitudeE6());

		// An empty Post is attached, so the pin carries a position and no post content.
		PostOverlayItem overlayItem = new PostOverlayItem(gp, new Post());
		itemizedOverlay.addOverlay(overlayItem);

		mapOverlays.add(itemizedOverlay); 
		mvMap.invalidate();

		L.p(TAG, "현재 위치="+gp.getLatitudeE6()+", "+gp.getLongitudeE6()); 
	}

	private void resetMapOverlays() 
	{
		if (!mapOverlays.isEmpty()) {
			mapOverlays.clear();
			mvMap.invalidate();
		}
	}
	//DIALOG
	private void onDialogMsg(int index)
	{
		// Shows a one-button message dialog on this activity; the button only dismisses it.
		LayoutInflater inflater = getLayoutInflater();
		final View dialogLayout = inflater.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);

		TextView txtMsg = (TextView)dialogLayout.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		View.OnClickListener btnEventListener = new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				switch (view.getId())
				{
				case R.id.dialog_btn_my_default :
					dialog.dismiss();
					break;
				}
			}
		};
		dialogLayout.findViewById(R.id.dialog_btn_my_default).setOnClickListener(btnEventListener);
		dialog.show();
	}
}
