/*
 * Shows nearby posts as pins on a Google Maps MapView and fetches more as the user pans or zooms
 * out; it also drives the bottom menu, the title buttons, a long-press popup and the dialogs for
 * favourite places and post categories. A tap, a click, the first GPS fix or a dialog choice
 * reaches getPostListForMap, directly or through moveLocationAndpinOnMap, and its asynchronous
 * AQuery callback hands the returned posts to drawPinInMap, which adds only post IDs not already
 * on postOverlay. The fields radius, beforePoint, beforeZoomLevel, postType and touchMove are
 * shared by the touch handler and the fetch code and decide when a new request goes out. Timer
 * tasks run off the UI thread, so they send message codes to mHandler: 0 hides the menu and 1
 * re-enables the map mode button. When the stored check flag is set, onCreate logs in, and a
 * successful login chains the push, location and identity dialogs.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddPositionRequest;
import kr.co.telviren.api.request.AuthUserSSNRequest;
import kr.co.telviren.api.request.DelPositionRequest;
import kr.co.telviren.api.request.ListPositionRequest;
import kr.co.telviren.api.request.ListPostForMapRequest;
import kr.co.telviren.api.request.LoginRequest;
import kr.co.telviren.api.request.UpdMySettingRequest;
import kr.co.telviren.api.response.ListPositionResponse;
import kr.co.telviren.api.response.ListPostForMapResponse;
import kr.co.telviren.api.response.LoginResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.map.CourseItemizedOverlay;
import kr.co.telviren.map.CourseOverlayItem;
import kr.co.telviren.map.PostItemizedOverlay;
import kr.co.telviren.map.PostOverlayItem;
import kr.co.telviren.model.Course;
import kr.co.telviren.model.FavoritePosition;
import kr.co.telviren.model.MyLocation;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.DisplayNextView;
import kr.co.telviren.util.Flip3dAnimation;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * Hosts the map screen and is its own click listener for the title, menu and map buttons and its
 * own touch listener for the MapView.
 */
public class MapPostListActivity extends MapActivity implements OnClickListener, OnTouchListener {

	private final String TAG = MapPostListActivity.class.getSimpleName();
	private final boolean DEBUG = true;
	
	/**
	 * Shared AQuery used by almost every request here; callApiAuthUserSSN builds its own instance
	 * instead.
	 */
	private AQuery aq;
    /**
     * Built on mContext, so it can only be created after mContext is assigned in onCreate. The
     * favourites, settings and identity requests show it; getPostListForMap does not, so panning
     * the map is never blocked by a progress dialog.
     */
    private CommonProgressDialog commonProgressDialog;
    
	/**
	 * Bottom menu strip. showMenu slides it in, and MenuTimerTask hides it through mHandler two
	 * seconds after the last restart of menuTimer.
	 */
	private LinearLayout llMenu;
	/**
	 * Replaced on every startMenuTimer call after the old one is cancelled, so only the most
	 * recent two-second countdown can hide the menu.
	 */
	private Timer menuTimer;
	
	/**
	 * Parent of PostActivityGroup.group. Dialogs, progress dialogs and AJAX callbacks are all
	 * built on this context rather than on the activity itself.
	 */
	private Context mContext;
	private MyPreferenceData mpd;
	private Fing myApp;
	/**
	 * Filled with decimal degrees on the first location fix. The log line in onCreate runs before
	 * any fix arrives, so it prints the object's initial values.
	 */
	private MyLocation myLoc;
	
	private View titleView;
	
	private MapView mvMap;
	
	/**
	 * Toggled by changeMapMode and sent to PostAddActivity as the "isMapIn" extra, both from the
	 * title add button and from the long-press popup.
	 */
	private boolean isMapIn = false;
	private ImageButton ibMapMode;
	/**
	 * One Timer per press of the mode button. Its task cancels it after it fires once.
	 */
	private Timer mapModeTimer;
	
	/**
	 * Post category sent with every map fetch, using the codes set in dialogPostCategory: 0 all, 1
	 * general, 2 qna, 3 date, 4 item, 5 course.
	 */
	private int postType = 0;
	
	/** 롱프레스. */
	private View puView;
	/**
	 * True from a single-finger ACTION_DOWN until the next ACTION_UP. longClickDetector only opens
	 * the popup while this is still true, so lifting the finger early cancels the long press.
	 */
	private boolean isLongClick;
	/**
	 * Last event passed to onTouch. Its pixel coordinates are what longClickDetector and
	 * popupLongpressMenu turn into a map position.
	 */
	private MotionEvent globalEvent;
	/**
	 * Set only on a single-pointer press. Both the short-tap test on release and the long-press
	 * test measure from it.
	 */
	private long touchStartTime;
	/**
	 * Used twice: as the delay before longClickDetector runs and as the minimum time the finger
	 * must have been down for the popup to open.
	 */
	private final static int LONG_CLICK_MILLISECOND = 2000;
	/**
	 * A release less than 1000 ms after the press counts as a tap and opens the menu. Movement is
	 * not checked, so a quick drag also counts.
	 */
	private final static int SHORT_CLICK_MILLISECOND = 1000;
	
	/**
	 * Zoom level seen at the previous ACTION_UP. It starts from the stored level, which is 0 when
	 * nothing was saved even though the map is set to 17, so the first release after such a start
	 * cannot count as a zoom-out.
	 */
	private int beforeZoomLevel;
	/**
	 * Set by any ACTION_MOVE. It is cleared only after the pan check or a zoom-out fetch, and
	 * while it is set longClickDetector will not open the popup.
	 */
	private boolean touchMove = false;
	/**
	 * Search radius in the unit returned by myApp.setDistanse, recomputed from the visible map.
	 * getPostListForMap caps it at 5000 before sending.
	 */
	private int radius = 1000;
	/**
	 * Share of the radius the map center may drift from beforePoint before a pan triggers a new
	 * fetch. For example, with radius 1000 the threshold is 700.
	 */
	private final static double RADIUS_PER = 0.7d;
	
	/**
	 * Applied in onCreate only when no zoom level has been stored, which the stored value 0
	 * signals.
	 */
	private final static int DEFAULT_ZOOM_LEVEL = 17;
	
	/**
	 * Built from myApp.getLati/getLongi each time dialogMyPlace opens; it is the target of the
	 * dialog's first button.
	 */
	private GeoPoint defPoint;
	/**
	 * Center of the last fetch. It stays null until the first fetch, and while it is null a drag
	 * is not measured for refetching.
	 */
	private GeoPoint beforePoint;
	
	/**
	 * Most recent favourites dialog, kept so a reload can dismiss it before showing a new one and
	 * so a confirmed delete can close it.
	 */
	private Dialog myPlaceDialog;

	private PostItemizedOverlay<PostOverlayItem> postOverlay = null;
	private MyLocationOverlay myLocationOverlay = null;
	private CourseItemizedOverlay<CourseOverlayItem> courseOverlay = null;

	/**
	 * Size limit for postOverlay. When the overlay already holds more than 100 items, item 0 is
	 * removed before each add, so it tops out at 101. For example, at 100 items the add gives 101,
	 * and at 101 one is removed and one added, leaving 101.
	 */
	private final static int OVERLAY_ITEM_SIZE = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come first, because every findViewById below depends on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_post_list);
		
		aq = new AQuery(this); 
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		mContext = PostActivityGroup.group.getParent();
		myLoc = new MyLocation();
		// mContext must already be set here, because the shared progress dialog is created on it.
		commonProgressDialog = new CommonProgressDialog(mContext);
		
		titleView = findViewById(R.id.ic_title_bar);
    	ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
    	ibTitleLeft.setBackgroundResource(R.drawable.btn_list);
    	ibTitleLeft.setOnClickListener(this);
    	ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
    	ibTitleRight.setBackgroundResource(R.drawable.btn_add);
    	ibTitleRight.setOnClickListener(this);
    	((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_post);

		View bottomView = findViewById(R.id.ic_post_bottom_menu);
		llMenu = (LinearLayout) bottomView.findViewById(R.id.post_bottom_menu_ll_menu);
		bottomView.findViewById(R.id.post_bottom_menu_ib_menu1).setOnClickListener(this);
		bottomView.findViewById(R.id.post_bottom_menu_ib_menu2).setOnClickListener(this);
		bottomView.findViewById(R.id.post_bottom_menu_ib_menu3).setOnClickListener(this);
		// The my-location and mode buttons belong to the map layout itself, not to the bottom
		// menu, but they share this activity's onClick.
		findViewById(R.id.map_post_my_location).setOnClickListener(this);
		ibMapMode = (ImageButton) findViewById(R.id.map_post_ib_mode);
		ibMapMode.setVisibility(View.VISIBLE);
		ibMapMode.setOnClickListener(this);
		
		mvMap = (MapView) findViewById(R.id.map_post_list_mv_map);
		
		// Built-in zoom controls are turned off, so zoom changes come only from gestures. onTouch
		// sees them through the listener set below and returns false, so the map still handles
		// them.
		mvMap.setBuiltInZoomControls(false);
		mvMap.setSatellite(false);
		mvMap.setOnTouchListener(this);

        // A stored zoom of 0 means none was saved by movePostListActivity, so the default level is
        // used instead.
        if(mpd.getZoomLevel() != 0) {
        	mvMap.getController().setZoom(mpd.getZoomLevel());
        } else {
        	mvMap.getController().setZoom(DEFAULT_ZOOM_LEVEL);
        }
        // Saves the raw stored value, not the zoom actually applied, so it can be 0 here.
        beforeZoomLevel = mpd.getZoomLevel();

        Drawable defaultMarker = this.getResources().getDrawable(R.drawable.pin_general);
        Drawable clusterMarker = this.getResources().getDrawable(R.drawable.pin_cluster);
        
    	// Location updates only start when onResume calls enableMyLocation.
    	myLocationOverlay = new MyLocationOverlay(this, mvMap);
        
		postOverlay = new PostItemizedOverlay<PostOverlayItem>(defaultMarker, clusterMarker, mvMap);
		courseOverlay = new CourseItemizedOverlay<CourseOverlayItem>(getResources().getDrawable(R.drawable.pin_general), mvMap);
		
		mvMap.getOverlays().add(postOverlay);
		mvMap.getOverlays().add(courseOverlay);
		// Added last, so the user's own location marker is drawn after the post and course pins
		// and stays on top of them.
		mvMap.getOverlays().add(myLocationOverlay);
		
		// Initial radius from the view at the starting zoom. It is used by the first fetch, which
		// runs when the first fix arrives.
		radius = myApp.setDistanse(mvMap);
		
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				
				// The fix is captured once and reused by the UI-thread runnable and by the stored
				// preference values.
				final GeoPoint myLocation = myLocationOverlay.getMyLocation();
	  			
				// The overlay runs this from its own thread, so the map moves and the post request
				// starts on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						moveLocationAndpinOnMap(myLocation);
					}
				});
				
				// Converts the integer microdegrees of GeoPoint to decimal degrees; for example,
				// 37500000 becomes 37.5.
				myLoc.setLatitude(myLocationOverlay.getMyLocation().getLatitudeE6() / 1E6);
				myLoc.setLongitude(myLocationOverlay.getMyLocation().getLongitudeE6() / 1E6);
	  			
	  			// Preferences keep the raw microdegree integers, which is why the reads below
	  			// divide by 1E6 again.
	  			mpd.setCurrentLati(myLocation.getLatitudeE6());
				mpd.setCurrentLongi(myLocation.getLongitudeE6());
				mpd.commit();
				
				// The position is only reported to the server for a logged-in user who has agreed
				// to GPS sharing, the choice stored by onDialogAuthUserSSN1.
				if(Fing.IS_LOGIN && mpd.getIsGps()) {
					
					L.p(TAG, "myLocation = "+ mpd.getCurrentLati() / 1E6 + " " + mpd.getCurrentLongi() / 1E6);
					
					try {
						myApp.callApiUpdUserLocation(mpd.getCurrentLati() / 1E6, mpd.getCurrentLongi() / 1E6);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
				}
			}
        });
		
		L.p(TAG, "onCreate:: lati="+ myLoc.getLatitude() + ", longi="+myLoc.getLongitude());
		
		L.p(TAG, "chkssn =" + mpd.getChkSsn());
		// Clearing and committing the flag right after starting login means the login and consent
		// chain runs only once per setting of the flag. Because the AJAX calls are asynchronous,
		// requestUpdate is sent with the access token already stored, not the one the login
		// response will save.
		if(mpd.getChkSsn()) {
			callApiLogin();
			mpd.setChkSsn(false);
			mpd.commit();
			
			L.p(TAG, "ischat = " + mpd.getIsChat() + " isPush = " + mpd.getIsPush() + " isGps = " + mpd.getIsGps());
			try {
				requestUpdate();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the map never shows a route.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location updates run only while the activity is in the foreground. onPause switches them
		// off again.
		myLocationOverlay.enableMyLocation();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}
	
	/**
	 * 입력해준 Km 거리 만큼 떨어져있는지 계산한다.
	 * 
	 * @param p1 지점간 거리를 구할 지점.
	 * @param p2 대상 지점.
	 * @param distance 원하는 거리(ex:3Km)
	 * @return Boolean
	 */
	public boolean checkDistance(GeoPoint p1, GeoPoint p2, double distance) {
		
		// Mean Earth radius in kilometres, so d below comes out in kilometres and distance must be
		// given in kilometres.
		final double R = 6371; // Radius of the earth
        
		// GeoPoint stores microdegrees, so each coordinate is divided by 1E6 to get degrees before
		// the trigonometry.
		double p1Lat = p1.getLatitudeE6() / 1E6;
		double p1Lon = p1.getLongitudeE6() / 1E6;
		double p2Lat = p2.getLatitudeE6() / 1E6;
		double p2Lon = p2.getLongitudeE6() / 1E6;
		
        double latDistance = Math.toRadians(p1Lat - p2Lat);
        double lonDistance = Math.toRadians(p1Lon - p2Lon);
        // Haversine formula. For example, points 0.01 degrees of latitude apart give about
        // 0.000174533 rad for c and d of about 1.11 km, which is within a distance of 3.
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(p1Lat)) * Math.cos(Math.toRadians(p2Lat))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;

        L.p(TAG, "\uc9c0\uc810\uac04 \uac70\ub9ac: "+d);
        
        // The boundary is inclusive: a d exactly equal to distance counts as close.
        boolean isClose = (d <= distance) ? true : false;
        
		return isClose;
	}

	/**
	 * Merges a fetched batch into postOverlay without removing anything, so pins from earlier
	 * areas stay until the size limit or a category change clears them.
	 */
	private void drawPinInMap(List<Post> postList) {

		//기본 pin
		Drawable drawable;
		GeoPoint point;
		PostOverlayItem overlayItem;
		
		String postID; 
		
		for (Post post : postList) {
			
			postID = post.getPostID();
			
			// Skipping post IDs already shown keeps overlapping fetches, such as two pans over the
			// same area, from adding duplicate pins.
			boolean hasPost = postOverlay.hasPostWithPostID(postID);
				
			if(!hasPost) {
			
				// Each pin image is chosen from the post's type through myApp.getPinImgRes.
				drawable = getResources().getDrawable(myApp.getPinImgRes(post.getPostType(), true));
				
			    // Degrees are converted to the microdegree ints GeoPoint expects. The cast
			    // truncates, dropping anything below 1E-6 degree.
			    point = new GeoPoint((int)(post.getPostLati() * 1E6), (int)(post.getPostLongi() * 1E6));
			    overlayItem = new PostOverlayItem(point, post);
			    
			    // Evicts the oldest item before adding, so the overlay stays within the
			    // OVERLAY_ITEM_SIZE limit.
			    if(postOverlay.size() > OVERLAY_ITEM_SIZE) {
			    	postOverlay.removeItem(postOverlay.getItem(0));
			    }
		    	
				postOverlay.addItem(overlayItem, drawable);
			}
		}
		
		// postInvalidate can be called from any thread and schedules a redraw of the new pins.
		mvMap.postInvalidate();
	}

	/** 코스 핀 그리기*/
	public void drawCoursePinInMap(List<Course> courseList) {

		// Course pins are replaced, not merged: each call wipes the previous set first.
		if(courseOverlay != null) {
			courseOverlay.clear();
		}
		
		Drawable drawable;
		GeoPoint point;
		CourseOverlayItem overlayItem;
		
		int index = 0;
		for (Course course : courseList) {
				
		   // The pin image depends on the course's position in the list, so the first course gets
		   // index 0's image, the second index 1's, and so on.
		   drawable = getResources().getDrawable(Fing.getCoursePinImgRes(index++));
		   point = new GeoPoint((int)(course.getCourseLati() * 1E6), (int)(course.getCourseLongi() * 1E6));
		   overlayItem = new CourseOverlayItem(point, course);
		   
		   courseOverlay.addItem(overlayItem, drawable);
		}
		
		mvMap.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the clicked view's id. All buttons wired up in onCreate share this one
		// listener.
		switch (v.getId()) {
			case R.id.map_post_my_location: {
					// getMyLocation returns null until a fix exists; in that case the user gets a
					// toast and the map does not move.
					GeoPoint myLocation = myLocationOverlay.getMyLocation();
					
					if(myLocation != null) {
						mpd.setCurrentLati(myLocation.getLatitudeE6());
						mpd.setCurrentLongi(myLocation.getLongitudeE6());
						mpd.commit();
						
						moveLocationAndpinOnMap(myLocation);
					} else {
						myApp.simpleToast(R.string.dialog_lost_my_position_info);
					}
			
				break;
			}
			case R.id.map_post_ib_mode: {
				changeMapMode();
				break;
			}
			case R.id.post_bottom_menu_ib_menu1: {
				// Each of the three bottom menu buttons restarts the hide timer, so the menu stays
				// up for two more seconds after it is used.
				startMenuTimer();
				dialogPostCategory();
				break;
			}
			case R.id.post_bottom_menu_ib_menu2: {
				startMenuTimer();
				intent = myApp.simpleMakeIntent(KeywordSearchActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.post_bottom_menu_ib_menu3: {
				startMenuTimer();
				// Favourite places need a user account, so a logged-out user gets the login prompt
				// instead of the request.
				if(Fing.IS_LOGIN == false) {
					myApp.dialogSelectLogin(mContext);
				} else {
					try {
						getMyPlaceList();
					} catch(UnsupportedEncodingException uee) {
						Log.w(TAG, uee.getMessage(), uee);
					} catch(NoTargetSpecifiedException ntse) {
						Log.w(TAG, ntse.getMessage(), ntse);
					}
				}
				break;
			}	
			case R.id.title_bar_ib_left: {
				movePostListActivity();
				break;
			}
			case R.id.title_bar_ib_right: {
				
				// Adding a post also requires login. The extras tell PostAddActivity the map mode,
				// the title key and the activity it was opened from.
				if(Fing.IS_LOGIN) {
					
					intent = myApp.simpleMakeIntent(PostAddActivity.class);
					intent.putExtra("isMapIn", isMapIn);
					intent.putExtra("titleName", "regist");
					intent.putExtra("activityName", "MapPostListAcitivity");
					startActivity(intent);
				} else {
					myApp.dialogSelectLogin(mContext);
				}
				break;
			}
			default:
				break;
		}
	}

	private void changeMapMode() {
		// The button is disabled first and re-enabled one second later through mHandler, which
		// keeps a new flip from starting while one is still running.
		startMapModeTimer();
		
		if(isMapIn == false) {
			// The direction depends on the state before the toggle: out to in turns 0 to 90
			// degrees, and in to out turns 0 to -90.
			applyRotation (0, 90);
			isMapIn = true;
			L.p(TAG, "Map-in mode");
		} else {
			applyRotation (0, -90);
			isMapIn = false;
			L.p(TAG, "Map-out mode");
		}
	}
	
	/**
	 * Setup a new 3D rotation on the map mode button.
	 *
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(float start, float end) {
		// The pivot is the button's center, read from its current size, so this only works once
		// the button has been laid out.
		float centerX = ibMapMode.getWidth() / 2.0f;
		float centerY = ibMapMode.getHeight() / 2.0f;
	
		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		// fillAfter keeps the button at the end angle once the 500 ms animation finishes.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// DisplayNextView receives isMapIn before changeMapMode flips it, so it sees the old mode;
		// for example, going out to in it receives false.
		rotation.setAnimationListener(new DisplayNextView(isMapIn, ibMapMode));
		
		ibMapMode.startAnimation(rotation);
	}
	
	private void startMapModeTimer() {
		// A fresh Timer is used each time; MapModeTimerTask cancels it after its single run, which
		// ends the timer's thread.
		mapModeTimer = new Timer();
		mapModeTimer.schedule(new MapModeTimerTask(), 1000);
		
		ibMapMode.setEnabled(false);
	}
	
	/**
	 * Runs on the Timer's background thread. Views cannot be touched there, so it only sends
	 * message 1 for mHandler to act on.
	 */
	private class MapModeTimerTask extends TimerTask {
		
		@Override
		public void run() {
			mapModeTimer.cancel();
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Offers three choices: the location settings screen, the network operator settings screen, or
	 * simply closing the dialog.
	 */
	private void dialogRequireLocationProvider() {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.set_gps);
		dialog.setMessage(R.string.dialog_required_gps);
		dialog.setPositiveButton(R.string.set_gps_p, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
			}
		});
		dialog.setNeutralButton(R.string.set_wifi_p, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent("android.settings.NETWORK_OPERATOR_SETTINGS"));
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages and
	 * posted runnables such as longClickDetector run on the UI thread. Code 0 hides the menu and
	 * code 1 re-enables the map mode button.
	 */
	Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
				case 0:{
					controlMenu(false);
					break;
				}
				case 1: {
					ibMapMode.setEnabled(true);
					break;
				}
				default:
					break;
			}
	        super.handleMessage(msg);
	    }
	};
	
	/**
	 * 나의 관심 위치 목록 요청.
	 * 관심 위치 설정 다이얼로그 호출.
	 *     
	 * @throws UnsupportedEncodingException
	 * @throws NoTargetSpecifiedException
	 */
	public void getMyPlaceList() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		// Fetches the user's favourite places and opens dialogMyPlace with them. Result code 0 is
		// success; any other code, or no response, goes to CommonAjaxCallback's default handling.
		ListPositionRequest req = new ListPositionRequest();
		
		// A logged-out user is sent with an empty ID and token. The menu button checks login
		// first, but the other callers do not.
		req.setUserID(Fing.IS_LOGIN? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN? mpd.getAccessToken() : "");
		
		aq.progress(commonProgressDialog).transformer(new GsonTransformer()).ajax(req.getAjaxURL(), req.getParameterMap(), ListPositionResponse.class, new CommonAjaxCallback<ListPositionResponse>(mContext){
    		@Override
    		public void callback(String url, ListPositionResponse response, AjaxStatus status) {
    			L.p(TAG, "url="+url);
    			
    			if(response != null) {
    				L.p(TAG, "json || resultCode="+response.getResultCode()+", resultMsg="+response.getResultMsg() + ", " + response.toString());
    				
    				switch (response.getResultCode()) {
						case 0: {
							
							List<FavoritePosition> fpList = response.getPositionList();
							dialogMyPlace(fpList);
							
							break;
						}
						default: {
							L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg=" + status.getMessage());
            				L.p(TAG, "Any sort of error message needs here... ");
							
			        		super.callback(url, response, status);
							break;
						}
					}
    			} else {
    				L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg=" + status.getMessage());
    				
					super.callback(url, response, status);
    			}
    		}
		});
	}
	
	
	/**
	 * Moving the map and fetching go together: beforePoint becomes the new fetch center, so later
	 * pans are measured from here.
	 */
	private void moveLocationAndpinOnMap (GeoPoint movePoint) {
		mvMap.getController().animateTo(movePoint);
		
		beforePoint = movePoint;
		
		try {
			// The radius is recomputed from the current view before the request. Panning does not
			// change the zoom, so the span is the one the user sees.
			radius = myApp.setDistanse(mvMap);
			getPostListForMap(radius, postType, beforePoint); // 내 주변 게시물 정보 요청
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (NoTargetSpecifiedException e1) {
			e1.printStackTrace();
		}
		
	}
	

	/**
	 * 관심 위치 설정 다이얼로그.
	 * 
	 * @param fpList 관심 위치 정보 리스트.
	 */
	private final void dialogMyPlace(List<FavoritePosition> fpList) {
		
		// Dismissing the old dialog keeps one from stacking on another when the list reloads after
		// an add or a delete.
		if(myPlaceDialog != null) {
			myPlaceDialog.dismiss();
		}
		
		// The default point is rebuilt on every open from myApp's stored coordinates, converted to
		// microdegrees.
		defPoint = new GeoPoint((int)(myApp.getLati() * 1E6), (int)(myApp.getLongi() * 1E6));
		
		final View view = getLayoutInflater().inflate(R.layout.dialog_my_place, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Remembered so that dialogDelMyPlace can close this exact dialog after a delete is
		// confirmed.
		myPlaceDialog = dialog;
		
		OnClickListener listener;
		
		// 1. 기본 위치
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveLocationAndpinOnMap(defPoint);
				
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.dialog_my_place_ib_1).setOnClickListener(listener);
		
		// 2. 현재 위치
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			  	// Same handling as the my-location button: the fix is stored and the map moved, or
			  	// a toast is shown when no fix exists yet.
			  	GeoPoint myLocation = myLocationOverlay.getMyLocation();
			  	
			  	if(myLocation != null) {
			  		mpd.setCurrentLati(myLocation.getLatitudeE6());
			  		mpd.setCurrentLongi(myLocation.getLongitudeE6());
			  		mpd.commit();
			  		
			  		moveLocationAndpinOnMap(myLocation);
			  	} else {
			  		myApp.simpleToast(R.string.dialog_lost_my_position_info);
			  	}
			  	
			  	dialog.dismiss();
			}
		};
		view.findViewById(R.id.dialog_my_place_ib_2).setOnClickListener(listener);
		
		// 3. 또는 장소(동네)로 검색
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = myApp.simpleMakeIntent(PlaceSearchActivity.class);
				// The extra tells PlaceSearchActivity it was opened to pick a place; the
				// favourites dialog closes right after.
				intent.putExtra("setSearchForPlace", true);
				
				startActivity(intent);
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.dialog_my_place_ib_search).setOnClickListener(listener);
		
		// 4. 나머지 3개
		final ImageButton ibMyPlace3 = (ImageButton) view.findViewById(R.id.dialog_my_place_ib_3);
		// Slots 3 to 5 start as "add" buttons. The loop below turns one into a saved place for
		// each of the first three favourites.
		final ImageButton ibMyPlace4 = (ImageButton) view.findViewById(R.id.dialog_my_place_ib_4);
		final ImageButton ibMyPlace5 = (ImageButton) view.findViewById(R.id.dialog_my_place_ib_5);
		
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddMyPlace();
			}
		};
		ibMyPlace3.setOnClickListener(listener);
		ibMyPlace4.setOnClickListener(listener);
		ibMyPlace5.setOnClickListener(listener);
		((TextView) view.findViewById(R.id.dialog_my_place_tv_name_3)).setText(R.string.add);
		((TextView) view.findViewById(R.id.dialog_my_place_tv_name_4)).setText(R.string.add);
		((TextView) view.findViewById(R.id.dialog_my_place_tv_name_5)).setText(R.string.add);
		
		listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FavoritePosition fp = (FavoritePosition) v.getTag();
				
				// A saved place only animates the map; unlike the other buttons, it does not fetch
				// posts around the new center.
				mvMap.getController().animateTo(fp.getPositionByGeoPoint());
				dialog.dismiss();
			}
		};
		
		OnLongClickListener loListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long-press handler reads the FavoritePosition stored as the button's tag by
				// the loop below, so only filled slots have it.
				final FavoritePosition fp = (FavoritePosition) v.getTag();
				
				dialogDelMyPlace(fp.getPositionID(), fp.getPositionName());
				
				return false;
			}
		};
		
		for (FavoritePosition fp : fpList) {
			// The index decides the slot: 0 goes to slot 3, 1 to slot 4, 2 to slot 5. A fourth or
			// later entry falls to default and is not shown.
			int index = fpList.indexOf(fp);
			
			switch (index) {
				case 0: {
					ibMyPlace3.setTag(fp);
					((TextView) view.findViewById(R.id.dialog_my_place_tv_name_3)).setText(fp.getPositionName());
					((ImageView)view.findViewById(R.id.dialog_my_place_ib_3)).setBackgroundResource(R.drawable.icon_control_move_favorite_location);
					// The add listener is swapped for the move listener, and a long press is added
					// to offer deletion.
					ibMyPlace3.setOnClickListener(listener);
					ibMyPlace3.setOnLongClickListener(loListener);
					
					break;
				}
				case 1: {
					ibMyPlace4.setTag(fp);
					((TextView) view.findViewById(R.id.dialog_my_place_tv_name_4)).setText(fp.getPositionName());
					((ImageView)view.findViewById(R.id.dialog_my_place_ib_4)).setBackgroundResource(R.drawable.icon_control_move_favorite_location);
					ibMyPlace4.setOnClickListener(listener);
					ibMyPlace4.setOnLongClickListener(loListener);
					
					break;
				}
				case 2: {
					ibMyPlace5.setTag(fp);
					((TextView) view.findViewById(R.id.dialog_my_place_tv_name_5)).setText(fp.getPositionName());
					((ImageView)view.findViewById(R.id.dialog_my_place_ib_5)).setBackgroundResource(R.drawable.icon_control_move_favorite_location);
					ibMyPlace5.setOnClickListener(listener);
					ibMyPlace5.setOnLongClickListener(loListener);
					
					break;
				}
				default:
					break;
			}
			
		}
		
		dialog.show();
	}
	
	public void dialogGetUserPositionError() {
		
		// A single-button alert. Yes opens the favourites list so the user can pick a place
		// instead of a GPS fix.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.title_lost_my_position);
		dialog.setMessage(R.string.dialog_lost_my_position_info);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					getMyPlaceList();
				} catch(UnsupportedEncodingException uee) {
					Log.w(TAG, uee.getMessage(), uee);
				} catch(NoTargetSpecifiedException ntse) {
					Log.w(TAG, ntse.getMessage(), ntse);
				}
			}
		});
		dialog.show();
	}
	
	public void dialogSelectLogin() {
		
		// Confirming starts LoginActivity from mContext; no only closes the alert.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.login);
		dialog.setMessage(R.string.dialog_required_login);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.startActivity(myApp.simpleMakeIntent(LoginActivity.class));
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 관심 위치 삭제 확인.
	 * 
	 * @param posID 관심위치 아이디.
	 */
	private void dialogDelMyPlace(final int posID, final String posName) {
		
		// The message puts the place name in brackets in front of the confirmation text.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.del_place);
		dialog.setMessage("["+posName+"] " + getString(R.string.dialog_del_my_place));
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				try {
					// The request is asynchronous, so the favourites dialog is closed below before
					// the server has answered. dialogSuccessDelete reopens the list on success.
					removeMyFavoritePosition(posID);
				} catch(UnsupportedEncodingException uee) {
					Log.w(TAG, uee.getMessage(), uee);
				} catch(NoTargetSpecifiedException ntse) {
					Log.w(TAG, ntse.getMessage(), ntse);
				}
				
				if(myPlaceDialog != null) {
					L.p(TAG, "myPlaceDialog is not null");
				}
				
				myPlaceDialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/** 관심위치 추가 다이얼로그. */
	private void dialogAddMyPlace() {
		
		// The new place is stored at the current map center, not at a touched point.
		final View view = getLayoutInflater().inflate(R.layout.dialog_add_my_place, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		final EditText etName = (EditText) view.findViewById(R.id.dialog_add_my_place_et_name);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_add_my_place_bt_submit: {
						
						// Names that are empty after trimming are rejected with a toast, for
						// example "   ", and the dialog stays open. The untrimmed text is what
						// gets sent.
						if(etName.getText().toString().trim().length() < 1) {
							myApp.simpleToast(R.string.dialog_required_place_name);
						} else {
							dialog.dismiss();
							
							GeoPoint point = mvMap.getMapCenter();
							
							try {
								addMyFavoritePosition(etName.getText().toString(), point);
							} catch(UnsupportedEncodingException uee) {
								Log.w(TAG, uee.getMessage(), uee);
							} catch(NoTargetSpecifiedException ntse) {
								Log.w(TAG, ntse.getMessage(), ntse);
							}
						}
						break;
					}
					case R.id.dialog_add_my_place_bt_cancel: {
						
						dialog.dismiss();
						break;
					}
					default:
						break;
				}
			}
		};
		view.findViewById(R.id.dialog_add_my_place_bt_submit).setOnClickListener(listener);
		view.findViewById(R.id.dialog_add_my_place_bt_cancel).setOnClickListener(listener);
		
		dialog.show();
	}
	
	/**
	 * Sends the name and the position in degrees. On success the favourites list is reloaded, and
	 * dialogMyPlace rebuilds the dialog with the new entry.
	 */
	private void addMyFavoritePosition(String favPosition, GeoPoint point) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		AddPositionRequest req = new AddPositionRequest();
		
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPositionName(favPosition);
		// The map center is in microdegrees, so it is divided by 1E6 to send degrees.
		req.setLati(point.getLatitudeE6() / 1E6);
		req.setLongi(point.getLongitudeE6() / 1E6);
		
		L.p(TAG, "gson=" + req.toJSON());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext){
    		@Override
    		public void callback(String url, APIResponse response, AjaxStatus status) {
    			L.p(TAG, "url="+url);
    			
    			if(response != null) {
    				L.p(TAG, "json || resultCode="+response.getResultCode()+", resultMsg="+response.getResultMsg() + ", " + response.toString());
    				
    				switch (response.getResultCode()) {
						case 0: {
							L.p(TAG, "json || resultCode="+response.getResultCode()+", resultMsg="+response.getResultMsg() + ", " + response.toString());
							
							try {
								getMyPlaceList();
							} catch(UnsupportedEncodingException uee) {
								Log.w(TAG, uee.getMessage(), uee);
							} catch(NoTargetSpecifiedException ntse) {
								Log.w(TAG, ntse.getMessage(), ntse);
							}
							
							break;
						}
						// A result code of -1 is only logged, with no message for the user; other
						// nonzero codes go to the default handling.
						case -1: {
							L.p(TAG, "Error! code" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							
							break;
						}
						default: {
							L.p(TAG, "Error! code" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
			        		super.callback(url, response, status);
							
							break;
						}
					}
    			} else {
    				L.p(TAG, "Error! code" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
    			}
    		}
		});
	}
	
	private void removeMyFavoritePosition(int positionID) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		// Deletes one favourite by ID. Success opens the success dialog; a missing response shows
		// the network error toast and then the default handling.
		DelPositionRequest req = new DelPositionRequest();
		
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPositionID(positionID);

		L.p(TAG, "gson="+req.toJSON());
		
		aq.progress(commonProgressDialog).transformer(new GsonTransformer()).progress(R.id.progress).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext){
    		@Override
    		public void callback(String url, APIResponse response, AjaxStatus status) {
    			L.p(TAG, "url="+url);
    			
    			if(response != null) {
    				
    				switch (response.getResultCode()) {
						case 0: {
							L.p(TAG, "json || resultCode="+response.getResultCode()+", resultMsg="+response.getResultMsg() + ", " + response.toString());
							
							dialogSuccessDelete();
							
							break;
						}
						case -1: {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							
							break;
						}
						default: {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
			        		super.callback(url, response, status);
							
							break;
						}
					}
    			} else {
    				myApp.simpleToast(R.string.dialog_net_error);
    				
					super.callback(url, response, status);
    			}
    		}
		});
	}
	
	private void dialogSuccessDelete() {
	
		// Confirms a completed delete. Pressing OK reloads the favourites list, so the dialog
		// reappears without the deleted place.
		final View view = getLayoutInflater().inflate(R.layout.dialog_success_delete, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		final Button btnOk = (Button)view.findViewById(R.id.dialog_success_delete_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				try {
					getMyPlaceList();
				} catch(UnsupportedEncodingException uee) {
					Log.w(TAG, uee.getMessage(), uee);
				} catch(NoTargetSpecifiedException ntse) {
					Log.w(TAG, ntse.getMessage(), ntse);
				}
			}
		});
		dialog.show();
	}
	
	/** 포스팅 카테고리 다이얼로그. */
	private void dialogPostCategory() {
		
		// Changes the post category and refetches around the current map center. beforePoint is
		// not updated here, so the next pan is still measured from the previous fetch center.
		final View view = getLayoutInflater().inflate(R.layout.dialog_post_category, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		OnClickListener litener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				switch (v.getId()) {
					case R.id.dialog_post_category_ib_all: {
						// Button-to-code mapping: all 0, general 1, qna 2, date 3, item 4, course
						// 5.
						postType = 0;
						break;
					}
					case R.id.dialog_post_category_ib_general: {
						postType = 1;
						break;
					}
					case R.id.dialog_post_category_ib_qna: {
						postType = 2;
						break;
					}
					case R.id.dialog_post_category_ib_date: {
						postType = 3;
						break;
					}
					case R.id.dialog_post_category_ib_item: {
						postType = 4;
						break;
					}
					case R.id.dialog_post_category_ib_course: {
						postType = 5;
						break;
					}
					default:
						break;
				}
				
				if(postOverlay != null) {
					// The overlay must be cleared because drawPinInMap only adds unseen IDs and
					// would otherwise keep pins from the old category.
					postOverlay.clear();
				}
				
				try {
					radius = myApp.setDistanse(mvMap);
					getPostListForMap(radius, postType, mvMap.getMapCenter());
				} catch(UnsupportedEncodingException uee) {
					Log.w(TAG, uee.getMessage(), uee);
				} catch(NoTargetSpecifiedException ntse) {
					Log.w(TAG, ntse.getMessage(), ntse);
				}
			}
		};
		view.findViewById(R.id.dialog_post_category_ib_all).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_general).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_qna).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_date).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_item).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_course).setOnClickListener(litener);
		
		dialog.show();
	}
	
	private void movePostListActivity () {

		// Hands the current map center to the list screen as decimal-degree strings under "lati"
		// and "longi".
		GeoPoint point = mvMap.getMapCenter();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lati", (point.getLatitudeE6()/1E6)+"");
		map.put("longi", (point.getLongitudeE6()/1E6)+"");

		L.p(TAG, "PostList-Lati="+point.getLatitudeE6()+" || Longi="+point.getLongitudeE6());
		
		// Saving the zoom lets onCreate restore it the next time this screen opens.
		mpd.setZoomLevel(mvMap.getZoomLevel());
		mpd.commit();
		
		// Switches the activity group's content to PostListActivity, passing the coordinate map
		// along.
		myApp.simpleMoveActivityForGroup(3, PostListActivity.class, map);
	}
	
/////////////////// MapView Touch Event
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Kept so the delayed long-press check can read the press position after this call has
		// returned.
		globalEvent = event;
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			
			// Only single-finger presses start long-press detection. A pinch leaves isLongClick
			// and touchStartTime as they were.
			if(event.getPointerCount() == 1) {
				
				touchStartTime = System.currentTimeMillis();
				
				// Each press posts a new detector for two seconds later; whether it acts depends
				// on the state it finds when it runs.
				mHandler.postDelayed(longClickDetector, LONG_CLICK_MILLISECOND);
				isLongClick = true;
			}
			
			// Any new press removes an open long-press popup.
			if(puView != null){
				mvMap.removeView(puView);
			}
			
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			
			touchMove = true;
			
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Measured from the last single-finger press. Any release under 1000 ms opens the menu
			// if it is hidden.
			if(((int)(System.currentTimeMillis() - touchStartTime)) < SHORT_CLICK_MILLISECOND) {
				showMenu();
			}
			
			isLongClick = false;
			
			int maxZoomLevel = mvMap.getMaxZoomLevel();
			int newZoomLevel = mvMap.getZoomLevel();
			
			GeoPoint newPoint = mvMap.getMapCenter();
			
			// Pan refetch: the new center is compared with the last fetch center. For example,
			// with radius 1000 a distance of 800 exceeds 700 and triggers a fetch, while a
			// distance of 500 does not and beforePoint stays put, so small pans add up.
			if(touchMove && (beforePoint != null)) {
				
				int distance = myApp.setDistanse(newPoint, beforePoint);
				
				L.p(TAG, "radius = "+radius + "   distance = "+distance);
				
				if(distance > (radius * RADIUS_PER)){
					try {
						getPostListForMap(radius, postType, newPoint);
					} catch (UnsupportedEncodingException e) {
						Log.w(TAG, e.getMessage(), e);
					} catch (NoTargetSpecifiedException e) {
						Log.w(TAG, e.getMessage(), e);
					}
					// The request above still uses the old radius; the new one read from the view
					// applies to later fetches.
					radius = myApp.setDistanse(mvMap);
					beforePoint = newPoint;
				}
				
				touchMove = false;
				
			} else {
				/** 포스트 맵핀 말풍선 제거 및 코스 핀 리스트 제거 */
				postOverlay.hideBalloon();
				// Reached on any release without movement, and also when no fetch has happened
				// yet.
				courseOverlay.clear();
			}
			
			// Zooming out widens the view, so posts are fetched even when the map was not panned,
			// with the radius of the widened view. This compares against the previous zoom level,
			// so it must run before beforeZoomLevel is updated below.
			if(newZoomLevel < beforeZoomLevel) {
				radius = myApp.setDistanse(mvMap);
				try {
					getPostListForMap(radius, postType, newPoint); // 내 주변 게시물 정보 요청
				} catch (UnsupportedEncodingException e1) {
					Log.w(TAG, e1.getMessage(), e1);
		        } catch (NoTargetSpecifiedException e1) {
					Log.w(TAG, e1.getMessage(), e1);
				}
				// After a zoom-out fetch, the new center becomes the reference for pan distances.
				beforePoint = newPoint;
				touchMove = false;
			}
			
			L.p(TAG, "newZoomLevel ="+newZoomLevel+"   beforeZoomLevel = "+beforeZoomLevel);
			// Records the level read before the clamp below, so a clamp to 8 leaves 6 stored if
			// the user zoomed to 6.
			beforeZoomLevel = newZoomLevel;
			
			L.p(TAG, "newZoomLevel ="+newZoomLevel+"   beforeZoomLevel = "+beforeZoomLevel);
			// Keeps the zoom between level 8 and one below the map's maximum: a map at its maximum
			// is pulled back one level, and anything under 8 is raised to 8.
			if(newZoomLevel == maxZoomLevel) {
				mvMap.getController().setZoom(maxZoomLevel -1);
			} else if(newZoomLevel < 8) {
				mvMap.getController().setZoom(8);
			}
			
			break;
		}
		}
		
		// Returning false leaves the event unconsumed, so the MapView still pans and zooms itself.
		return false;
	}
	
	private void popupLongpressMenu() {
		
		// Inflated with the map as parent only to get layout params; addView below attaches it.
		puView = getLayoutInflater().inflate(R.layout.map_longpress_popup_fing, mvMap, false);
		
		// The popup is anchored to the geographic point under the press, bottom-centered, with a
		// 20-pixel vertical offset.
		MapView.LayoutParams mapParams = 
			new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					mvMap.getProjection().fromPixels((int)globalEvent.getX(), (int)globalEvent.getY()), 0, 20, MapView.LayoutParams.BOTTOM_CENTER);

		mvMap.addView(puView, mapParams);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Target screens get the position as microdegree ints under "latiKey" and
				// "longiKey".
				Bundle bundle = new Bundle();
				
				switch (v.getId()) {
					case R.id.map_ib_longpress_add_fing: {
						mvMap.removeView(puView);
						
						// longClickDetector animated the map to the pressed point before opening
						// the popup, so the map center is used as the chosen location.
						GeoPoint setPosition = mvMap.getMapCenter();

						// Adding a post needs login; setting a route start or end does not.
						if(Fing.IS_LOGIN) {
							Intent intent = myApp.simpleMakeIntent(PostAddActivity.class);
							
							bundle.putInt("latiKey", setPosition.getLatitudeE6());
							bundle.putInt("longiKey", setPosition.getLongitudeE6());
							
							intent.putExtras(bundle);
							intent.putExtra("isMapIn", isMapIn);
							intent.putExtra("titleName", "regist");
							startActivity(intent);
						} else {
							myApp.dialogSelectLogin(mContext);
						}
						
						break;
					}
					case R.id.map_ib_longpress_departure: {
						mvMap.removeView(puView);
						
						GeoPoint departPoint = mvMap.getMapCenter();
						
						Intent intent = myApp.simpleMakeIntent(MapRouteSearchActivity.class);

						bundle.putInt("latiKey", departPoint.getLatitudeE6());
						bundle.putInt("longiKey", departPoint.getLongitudeE6());
						
						intent.putExtras(bundle);
						// "setPoint" tells MapRouteSearchActivity whether the point is the
						// departure or the arrival.
						intent.putExtra("setPoint", "departPoint");
						
						startActivity(intent);
						L.p(TAG, "\ucd9c\ubc1c\uc9c0 :: lati="+departPoint.getLatitudeE6()+", longi="+departPoint.getLongitudeE6());
						
						break;
					}
					case R.id.map_ib_longpress_destination: {
						mvMap.removeView(puView);
						
						GeoPoint arrivePoint = mvMap.getMapCenter();
						
						Intent intent = myApp.simpleMakeIntent(MapRouteSearchActivity.class);

						bundle.putInt("latiKey", arrivePoint.getLatitudeE6());
						bundle.putInt("longiKey", arrivePoint.getLongitudeE6());
						intent.putExtras(bundle);
						intent.putExtra("setPoint", "arrivePoint");
						
						startActivity(intent);
						L.p(TAG, "\ucd9c\ubc1c\uc9c0 :: lati="+arrivePoint.getLatitudeE6()+", longi="+arrivePoint.getLongitudeE6());
						
						break;
					}
					default:
						break;
				}
			}
		};
		
		puView.findViewById(R.id.map_ib_longpress_add_fing).setOnClickListener(listener);
		puView.findViewById(R.id.map_ib_longpress_center).setOnClickListener(listener);
		puView.findViewById(R.id.map_ib_longpress_departure).setOnClickListener(listener);
		puView.findViewById(R.id.map_ib_longpress_destination).setOnClickListener(listener);
	}

	/**
	 * Runs on mHandler two seconds after a single-finger press. It acts only if the finger is
	 * still down, at least two seconds have passed and there was no movement, then centers the map
	 * on the press and opens the popup.
	 */
	private Runnable longClickDetector = new Runnable() {
		@Override
		public void run() {
			if(globalEvent != null) {
				if ( (isLongClick == true) && (((int)(System.currentTimeMillis() - touchStartTime)) >= LONG_CLICK_MILLISECOND) && !touchMove) {
					mvMap.getController().animateTo(mvMap.getProjection().fromPixels((int)globalEvent.getX(), (int)globalEvent.getY()));
					popupLongpressMenu();
				}
			}
		}
	};
	
/////////////////// Timer & Animation

	private void showMenu() {

		// An already visible menu is left alone, so the timer is not restarted from here.
		if (llMenu.getVisibility() != View.VISIBLE) {
			controlMenu(true);
			startMenuTimer();
		}
	}
	
	/** 메뉴 Show/Hide Timer 시작/reset */
	private void startMenuTimer() {
		
		// Cancelling first keeps an earlier deadline from hiding the menu early; for example,
		// after a tap at 0 s and a menu button at 1.5 s, the menu hides at 3.5 s.
		if(menuTimer != null){
			menuTimer.cancel();
		}
		menuTimer = new Timer();
		menuTimer.schedule(new MenuTimerTask(), 2000);
	}
	
	/**
	 * 메뉴 보이기/숨기기 제어.
	 * @param isShow
	 */
	private void controlMenu(boolean isShow) {
		
		// The menu slides up when shown and down when hidden. Fill is kept only for showing, and
		// hiding ends with GONE so it takes no space.
		try {
			Animation anim = 
				AnimationUtils.loadAnimation(this,
						isShow ? R.anim.slide_up : R.anim.slide_down);
			anim.setFillEnabled(isShow);
			anim.setFillAfter(isShow);
			llMenu.startAnimation(anim);
			llMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the Timer's thread and only sends code 0, so the hiding happens on the UI thread.
	 */
	private class MenuTimerTask extends TimerTask {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 위치기반 서비스로 리스트 추출.
	 *
	 * @param radius
	 * @param pType 0:all, 1:general, 2:qna, 3:date, 4:item, 5:course
	 * @param point
	 */
	
	private void getPostListForMap(int radius, int pType, GeoPoint point) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		// A logged-out user is sent empty credentials, so map posts can be fetched without login.
		ListPostForMapRequest req = new ListPostForMapRequest();
		
		req.setUserID(Fing.IS_LOGIN? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN? mpd.getAccessToken() : "");

		// The center is sent in degrees, converted from GeoPoint's microdegrees.
		req.setLati(point.getLatitudeE6() / 1E6);
		req.setLongi(point.getLongitudeE6() / 1E6);
		
		// The server is asked for at most 5000: for example, 8000 is sent as 5000, and 1200 is
		// sent unchanged.
		req.setRadius((radius > 5000) ? 5000 : radius);
		req.setPostType(pType);				
		
		L.p(TAG, "gson="+req.toJSON());
    	
    	aq.transformer(new GsonTransformer()).ajax(req.getAjaxURL(), req.getParameterMap(), ListPostForMapResponse.class, new CommonAjaxCallback<ListPostForMapResponse>(mContext){
    		@Override
    		public void callback(String url, ListPostForMapResponse response, AjaxStatus status) {
				L.p(TAG, "url="+url);
    			if(response != null) {
    				
					L.p(TAG, "json :: resultCode="+response.getResultCode() + " || msg="+ response.getResultMsg() + " || " + response.toString());

    		        switch (response.getResultCode()) {
						case 0: {
							
							// An empty result shows the no-posts toast only when nothing is on the
							// map already, so panning into an empty area next to existing pins
							// stays silent.
							if(response.getPostList().size()==0) {
								if(postOverlay.size() == 0) {
									myApp.simpleToast(R.string.no_nearby_post_info);
								}
							} else {
								drawPinInMap(response.getPostList());
							}
							
							break;
						}
						default: {
							// Any nonzero result code shows a generic task error and then runs the
							// default callback handling.
							myApp.simpleToast(R.string.dialog_task_error);
			        		super.callback(url, response, status);
							break;
						}
					}
    			} else {
    				L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg=" + status.getMessage());
					super.callback(url, response, status);
    			}
    		}
    	});
	}
	
	private void callApiAuthUserSSN (final String userName, final String ssn) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Sends the entered name and identity number with the stored credentials. A non-null
		// response is passed to AuthUserSSN, which reports the outcome.
		AuthUserSSNRequest request = new AuthUserSSNRequest();
		request.setUserID(mpd.getUserId());
		request.setAccessToken(mpd.getAccessToken());
		request.setSsn(ssn);
		request.setUserName(userName);
		
		// A separate AQuery instance is created for this call instead of the shared one.
		AQuery aq = new AQuery(this);
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(request.getAjaxURL(), request.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {
			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url="+url);
				if(response != null) {
					L.p(TAG, "json= "+response.toString());
					AuthUserSSN(response);
					
				} else {
					L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}
	
	/**
	 * Code -1 shows the failure message and 0 the success message; any other code shows nothing.
	 */
	private void AuthUserSSN(APIResponse response) {
		if(response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			switch (response.getResultCode()) {
				case -1: {
					onDialogMsg(R.string.dialog_auth_user_fail);
					break;
				}
				case 0: {
					onDialogMsg(R.string.dialog_auth_user_success);
					break;
				}
				default:
					break;
			}
		}
	}
	
	private void onDialogAuthUserSSN2() {
		
		// The first field is sent as the user name and the second as the identity number. The
		// dialog closes right after the request is sent, whatever its outcome.
		final View view = getLayoutInflater().inflate(R.layout.dialog_auth_user_ssn, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		final EditText etContent1 = (EditText)view.findViewById(R.id.et_dialog_auth_user_ssn1);
		final EditText etContent2 = (EditText)view.findViewById(R.id.et_dialog_auth_user_ssn2);
	
		final Button btnOk = (Button)view.findViewById(R.id.btn_dialog_auth_user_ssn);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					callApiAuthUserSSN(etContent1.getText().toString(), etContent2.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void onDialogIsPush() {
		
		// Reuses the delete/cancel layout with its texts replaced to ask for push consent. Either
		// answer is stored, clears the check flag and moves on to the location consent dialog.
		final View view = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		((TextView)view.findViewById(R.id.dialog_txt_my_delete_cancel)).setText(R.string.dialog_auth_user_push_msg);
		((Button)view.findViewById(R.id.dialog_btn_my_delete)).setText(R.string.dialog_auth_user_push_yes);
		((Button)view.findViewById(R.id.dialog_btn_my_cancel)).setText(R.string.dialog_auth_user_push_no);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_btn_my_delete: {
						// Push consent is stored and the check flag cleared in one commit, before
						// the next dialog opens.
						mpd.setIsPush(true);
						mpd.setChkSsn(false);
						mpd.commit();
						onDialogAuthUserSSN1();
						dialog.dismiss();
						
						break;
					}
					case R.id.dialog_btn_my_cancel: {
						mpd.setChkSsn(false);
						mpd.setIsPush(false);
						mpd.commit();
						onDialogAuthUserSSN1();
						dialog.dismiss();
						
						break;
					}
					default:
						break;
				}
			}
		};
		
		view.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);
		
		dialog.show();
	}
	
	private void onDialogAuthUserSSN1() {
		
		// Same reused layout, now asking for location consent. Either button stores the GPS choice
		// and closes the dialog before the code after the switch runs.
		final View view = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		((TextView)view.findViewById(R.id.dialog_txt_my_delete_cancel)).setText(R.string.dialog_auth_user_location_msg);
		((Button)view.findViewById(R.id.dialog_btn_my_delete)).setText(R.string.dialog_auth_user_push_yes);
		((Button)view.findViewById(R.id.dialog_btn_my_cancel)).setText(R.string.dialog_auth_user_push_no);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_btn_my_delete: {
						mpd.setIsGps(true);
						mpd.commit();
						
						dialog.dismiss();
						break;
					}
					case R.id.dialog_btn_my_cancel: {
						mpd.setIsGps(false);
						mpd.commit();
						
						dialog.dismiss();
						break;
					}
					default:
						break;
				}
				// 두 동의 답을 서버 설정에도 보낸 뒤 실명 확인을 묻는다
				try {
					// Sends the push, chat and GPS settings held in preferences, which now include
					// both answers.
					requestUpdate();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				onDialogAuthUserSSN2();
			}
		};
		
		view.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);
		
		dialog.show();
	}
	
	private void onDialogMsg(int index) {
		
		// Shows the string resource given as index, with a single button that closes the dialog.
		final View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView)view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		
		OnClickListener litener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
					case R.id.dialog_btn_my_default: {
						dialog.dismiss();
						break;
					}
					default:
						break;
				}
			}
		};
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(litener);
		
		dialog.show();
	}
	
	private void callApiLogin() {
		

		// Logs in again with the stored ID and password; platform type 1 is sent together with the
		// OS version.
		LoginRequest request = new LoginRequest();
		request.setUserID(mpd.getUserId());
		request.setUserPWD(mpd.getUserPw());
		request.setOsVersion(Util.getOsVersion());
		request.setPlatformType(1);
		
		try {
			// This request gets its own new progress dialog instead of the shared one.
			aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(mContext)).ajax(request.getAjaxURL(), request.getParameterMap(), LoginResponse.class, new CommonAjaxCallback<LoginResponse>(mContext) {
				@Override
				public void callback(String url, LoginResponse response, AjaxStatus status) {
					if(response != null) {
						if (response.getResultCode() == 0) {
							L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
							// Success sets the app-wide login flag and saves the new token and age
							// before the consent chain starts.
							Fing.IS_LOGIN = true;
							mpd.setAccessToken(response.getAccessToken());
							mpd.setAge(response.getAge());
							mpd.commit();
							// Only users aged 14 or over get the push, location and identity
							// dialogs.
							if(mpd.getAge() >= 14) onDialogIsPush();
						}
					} else {
						Log.e(TAG, "code="+status.getCode()+", message="+status.getMessage()+", Error="+status.getError());
					}
					// Unlike the other callbacks here, the default handling runs for every
					// outcome, success included.
					super.callback(url, response, status);
				}	
			});
		} catch (NoTargetSpecifiedException ntse) {
			Log.e(TAG, "Exception!",ntse);
		} catch (UnsupportedEncodingException uee) {
		    Log.e(TAG, "Exception!",uee);
		}
	}
	
	/**
	 * Sends the three preference switches to the server. The response is only logged, so a failure
	 * leaves the server settings as they were.
	 */
	private void requestUpdate() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		UpdMySettingRequest request = new UpdMySettingRequest();
		
		request.setUserID(mpd.getUserId());
		request.setAccessToken(mpd.getAccessToken());
		
		
		// Booleans are encoded as 2 for on and 1 for off; for example, GPS consent true is sent as
		// 2.
		request.setIsGps(mpd.getIsGps() ? 2 : 1);
		request.setIsChat(mpd.getIsChat() ? 2 : 1);
		request.setIsPush((mpd.getIsPush() ? 2 : 1));

		L.p(TAG, "gson =" + request.toJSON());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(request.getAjaxURL(), request.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {
			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url="+url);
				if(response != null) {
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
					
				} 
			}
		});
	}
	
	/** to get Network connection type */
	@SuppressWarnings("deprecation")
	public void whatIsNetworkOn() {
		// When the phone is not roaming and the GPS provider is off, the map moves to myApp's
		// stored coordinates and fetches posts there. A roaming phone is only logged.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		ConnectivityManager systemService = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	 
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		String provider = LocationManager.GPS_PROVIDER;
		
		if( tm.isNetworkRoaming() == false ) { // 로밍 상태가 아님
			L.p(TAG, "[\ub85c\ubc0d \uc5ec\ubd80 \uccb4\ud06c] : \ud604\uc7ac \ub85c\ubc0d \uc5ec\ubd80 = Nop");
			if(lm.isProviderEnabled(provider)) {
				L.p(TAG, "==============GPS \uc5f0\uacb0===============");
			} else {
				L.p(TAG, "==============\uac15\ub0a8\uc5ed\uc73c\ub85c \uc774\ub3d9===============");
				moveLocationAndpinOnMap(new GeoPoint((int)(myApp.getLati() * 1E6), (int)(myApp.getLongi() * 1E6)));
			}
		} else {
			L.p(TAG, "[\ub85c\ubc0d \uc5ec\ubd80 \uccb4\ud06c] : \ud604\uc7ac \ub85c\ubc0d \uc5ec\ubd80 = Yep");
		}
	
		ConnectivityManager connectivityMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
 
	    // getAllNetworkInfo is deprecated, hence the annotation. Each network's type and state is
	    // only logged.
	    NetworkInfo[] nwInfos = connectivityMgr.getAllNetworkInfo();
	 
	    for (NetworkInfo nwInfo : nwInfos) {
	    	L.p(TAG, "Network Type Name: "+nwInfo.getTypeName()); 
	    	L.p(TAG, "Network available: "+nwInfo.isAvailable());
	    	L.p(TAG, "Network c_or-c: "+nwInfo.isConnectedOrConnecting());
	    	L.p(TAG, "Network connected: "+nwInfo.isConnected());
	    }
	}
}
