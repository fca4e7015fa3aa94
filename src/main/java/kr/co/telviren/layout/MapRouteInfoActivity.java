/*
 * Shows a route between a departure and an arrival point taken from the launching intent on a
 * MapView. onCreate sets up the title bar and map, then mainAction zooms and centers on the two
 * points, drops a pin on each, and starts a background thread. That thread downloads an encoded
 * polyline, decodes it into GeoPoints and hands them back to the UI thread to be drawn as line
 * segments. The coordinates stored by mainAction are reused by the favorite-save request, and the
 * shareable directions link built there is what the Facebook and Twitter posts send.
 */
package kr.co.telviren.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.auth.TwitterHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddFavoriteLocationRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.map.PostOverlayItem;
import kr.co.telviren.map.SetLocationItemizedOverlay;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.RouteOverlay;

import org.json.JSONObject;

public class MapRouteInfoActivity extends MapActivity implements
					View.OnClickListener, View.OnTouchListener{
	private final String TAG = MapRouteInfoActivity.class.getSimpleName();
	private Fing myApp;
	private Intent intent;
	private MyPreferenceData		mpd;
	private AQuery									aq;
	private CommonProgressDialog		commonProgressDialog;
	private ImageButton ibTitleLeft, ibTitleRight;
	private MapView mvMap;
	private List<Overlay> mapOverlays;
	private MapController mc;
	/**
	 * Filled by the pin-drawing methods: index 0 is the departure and index 1 the arrival, which
	 * is the order sharedUrl reads them in.
	 */
	private List<GeoPoint> pointList = new ArrayList<GeoPoint>();
	/**
	 * When true, the option rows and bottom bar are hidden, so the switch, favorite and share
	 * buttons get no listeners.
	 */
	private boolean myFavorite;
	boolean isAvailableMapMode;
	Bundle bundle = null;
	/**
	 * Route endpoints in microdegrees (degrees times one million), read from the intent in
	 * mainAction and sent again by addMyFavorite.
	 */
	int depLati = 0;
	int depLongi = 0;
	int arrLati = 0;
	int arrLongi = 0;
	/**
	 * Google Maps directions link for the route, built at the end of mainAction and posted by
	 * authFacebook and authTwitter.
	 */
	private String sharedUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_search_draw);
		myApp = (Fing) getApplicationContext();
		intent = getIntent();
		mpd = new MyPreferenceData(MapRouteInfoActivity.this);
		aq = new AQuery(this);
		myFavorite = getIntent().getBooleanExtra("myFavorite", false);
		commonProgressDialog = new CommonProgressDialog(MapRouteInfoActivity.this);
		
		View titleView = findViewById(R.id.ic_title_bar);
		ibTitleLeft = ((ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left));
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back); // label 교체
		ibTitleLeft.setOnClickListener(this);
		ibTitleRight = ((ImageButton) titleView
				.findViewById(R.id.title_bar_ib_right));
		ibTitleRight.setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name))
				.setText(R.string.title_route_show); // 타이틀 이름	수정
		
		// The listeners are only set in the non-favorite branch, so those buttons do nothing when
		// myFavorite is true.
		if (myFavorite) {
			findViewById(R.id.map_route_ll_with_three_options).setVisibility(View.GONE);
			findViewById(R.id.map_place_route_ll_bottom).setVisibility(View.GONE);
		} else {
			((ImageButton) findViewById(R.id.map_route_ib_switch))
					.setOnClickListener(this);
			((ImageButton) findViewById(R.id.map_route_ib_add_favorite_2))
					.setOnClickListener(this);
			((ImageButton) findViewById(R.id.map_route_ib_share_2))
					.setOnClickListener(this);
		}
		
		/* 지도 화면 */
		mvMap = (MapView)findViewById(R.id.map_place_route_display);
		mvMap.setBuiltInZoomControls(false);
		mvMap.setSatellite(false);
		mvMap.setOnTouchListener(this);

		mc = mvMap.getController();
		// The stored zoom applies only until mainAction calls setZoomLevel, which replaces it with
		// a zoom that fits both points.
		mc.setZoom(mpd.getZoomLevel());
		
		mapOverlays = mvMap.getOverlays();
		
		// Must run after mvMap, mc and mapOverlays are set, because mainAction and the methods it
		// calls use all three.
		mainAction();
	}
	
	// ========================= functions =========================
	
	public void mainAction(){	
		// If the intent has no extras, getExtras returns null and the getInt calls throw. A
		// missing key reads as 0.
		bundle = getIntent().getExtras();
		depLati = bundle.getInt("dep_lati");
		depLongi = bundle.getInt("dep_longi");
		arrLati = bundle.getInt("arr_lati");
		arrLongi = bundle.getInt("arr_longi");	
		GeoPoint depart = new GeoPoint(depLati, depLongi);
		GeoPoint arrive = new GeoPoint(arrLati, arrLongi);
		
		L.p(TAG, "depart=" + depart + ", arrive=" + arrive);
		
		// Order matters: the pins must be drawn before sharedUrl is built, because drawPinsOnMap
		// is what fills pointList.
		setZoomLevel(depart, arrive);
		drawPinsOnMap(depart, arrive);
		
		// 출발지와 도착지로 URL 를 만든다.
		final String pmUrl = getUrl(depart, arrive);
		
		// pmUrl 문자열로 Place Marker 를 받아온다. (네트워크는 UI 스레드 밖에서)
		new Thread(new Runnable() {
			// Network reading must not run on the UI thread, so getPlaceMarker runs here and posts
			// its drawing back through runOnUiThread.
			@Override
			public void run() {
				getPlaceMarker(pmUrl);
			}
		}).start();
		
		// Divides each microdegree value by 1E6 to get degrees. For example, 37566500 becomes
		// 37.5665. The dirflg parameter is added only to this shared link, not to the polyline
		// URL.
		sharedUrl = "http://maps.google.com/maps?saddr=" + pointList.get(0).getLatitudeE6() / 1E6 + "," + pointList.get(0).getLongitudeE6() / 1E6 + "&daddr=" + pointList.get(1).getLatitudeE6() / 1E6 + "," + pointList.get(1).getLongitudeE6() / 1E6 + "&dirflg=r";
	}
	
	/**
	 * Fits the map to the box spanned by the two points, then pans to its center. For example,
	 * latitudes 37500000 and 37600000 give a span of 100000 and a center of 37550000. The sums
	 * stay far below the int limit because latitudes are at most 90,000,000 and longitudes
	 * 180,000,000 in microdegrees.
	 */
	private void setZoomLevel(GeoPoint depart, GeoPoint arrive) {
		mvMap.getController().zoomToSpan(java.lang.Math.abs(depart.getLatitudeE6()-arrive.getLatitudeE6()), java.lang.Math.abs(depart.getLongitudeE6()-arrive.getLongitudeE6()));
		mvMap.getController().animateTo(new GeoPoint(
				(depart.getLatitudeE6() + arrive.getLatitudeE6()) / 2, (depart.getLongitudeE6() + arrive.getLongitudeE6()) / 2));
	}

	/**
	 * MapActivity requires this override. It returns true because this screen shows driving-route
	 * information.
	 */
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/* 출발, 도착지 좌표로 구글 맵 경로 URL을 만드는 부분 */
	public String getUrl(GeoPoint src, GeoPoint dest) {
	
		// from to url make
		
		StringBuilder urlString = new StringBuilder();
		// Builds the request from the base URL returned by outsideURL, then appends the departure
		// and arrival as decimal degrees. Each value is the E6 integer divided by 1.0E6.
		urlString.append(kr.co.telviren.api.APIConfiguration.outsideURL("http://maps.google.com/maps?output=dragdir"));
		urlString.append("&saddr=");	//출발지 주소
		urlString.append( Double.toString((double)src.getLatitudeE6()/1.0E6 ));
		urlString.append(",");
		urlString.append( Double.toString((double)src.getLongitudeE6()/1.0E6));
		urlString.append("&daddr=");	//도착지 주소
		urlString.append( Double.toString((double)dest.getLatitudeE6()/1.0E6 ));
		urlString.append(",");
		urlString.append( Double.toString((double)dest.getLongitudeE6()/1.0E6));
		L.p(TAG, "urlString=" + urlString.toString());
		return urlString.toString();
	}
	
	public void getPlaceMarker(String pmUrl) 
    {
        try 
        {
            //1. 출발지 ~ 도착지 사이의 Place Marker 문자열을 받아서
            
            URL url = new URL(pmUrl);
            
            // Only the first line of the response is read. If the stream is empty, readLine
            // returns null and the split below throws a NullPointerException, which is caught and
            // logged at the bottom.
            URLConnection urlc = url.openConnection();
            
            Log.d("1 )URLEncoder : ",URLEncoder.encode(pmUrl, "UTF-8"));
            
            String line = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            L.p(TAG, "BufferedReader=" + br);
            line = br.readLine();
            L.p(TAG, "String line=" + line);
            
            // Keeps the text after "points:" up to the next comma, turns doubled backslashes into
            // single ones and removes quotes. If "points:" is absent, the split has one element,
            // index 1 throws, and no path is drawn.
            line=line.split("points:")[1].split(",")[0];
            line=line.replace("\\\\", "\\");
            line=line.replace("\"", "");
             
            L.p(TAG, "String encoded=" + line);
            
            //2. 받은 Place Marker 문자열을 디코딩하여 GeoPoint 리스트 작성
            
            // =========== Decode polyline into latlng pairs ==============================
            final List<GeoPoint> poly = new ArrayList<GeoPoint>();
            // lat and lng accumulate deltas, so each decoded point is relative to the one before
            // it. The first delta is taken against zero.
            int index = 0, len = line.length();
            int lat = 0, lng = 0;
       
            while (index < len) 
            {
                // Each character minus 63 gives a 6-bit chunk. The low 5 bits are payload, placed
                // at increasing shifts, and bit 0x20 set means another chunk follows.
                int b, shift = 0, result = 0;
                do 
                {
                    b = line.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } 
                while (b >= 0x20);
                
                // An odd result marks a negative value, recovered as ~(result >> 1). For example,
                // a single chunk of 3 is below 0x20, so the loop stops with result 3, which is
                // odd, and dlat is ~1, or -2. A result of 4 gives +2.
                int dlat = (((result & 1)!=0) ? ~(result >> 1) : (result >> 1));
                lat += dlat;
       
                shift = 0;
                result = 0;
                do 
                {
                    // The longitude is decoded the same way. A string that ends partway through a
                    // value throws StringIndexOutOfBoundsException, which the outer catch logs.
                    b = line.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } 
                while (b >= 0x20);
                
                int dlng = (((result & 1)!=0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;
       
                // Decoded values are in units of 1e-5 degrees, and GeoPoint needs 1e-6, so each is
                // scaled by ten. For example, 3756650 becomes 37.5665 degrees and then 37566500.
                GeoPoint p = new GeoPoint((int) (((double) lat / 1E5) * 1E6),(int) (((double) lng / 1E5) * 1E6));
                
                poly.add(p);
            }
            for (GeoPoint gp: poly) {
            	L.p(TAG, "List<GeoPoint> poly=" + gp);
            }
            // ===========================================================================
 
            // The route is read off the UI thread, so the overlays are added back on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // drawPath adds to the overlay list that already holds the two pins, so the
                    // route segments are drawn after them in overlay order.
                    drawPath(poly, Color.BLUE);
                    mvMap.invalidate();
                }
            });
            
        } catch (Exception e) {
            // Any failure in downloading, parsing or decoding ends up here. The pins stay on the
            // map and no route line is drawn.
            Log.e(TAG, e.getMessage(), e);
        }
    }
	
	/**
	 * Prints each byte of msg in the platform default charset as a signed decimal followed by a
	 * space, then a newline, to standard output.
	 */
	private void dump(String msg) {
		byte[] ba = msg.getBytes();
		for(int loop=0; loop<ba.length; loop++)
			System.out.print(ba[loop] + " ");
		System.out.println("");
	}
	
	/**  곡선을 그리기 위해  **/
	private void drawPath(List<GeoPoint> geoPoints, int color) {
		mapOverlays = mvMap.getOverlays();
		// Adds one RouteOverlay per consecutive pair of points, so n points give n-1 segments.
		// With fewer than two points, nothing is added.
		for(int i=1; i<geoPoints.size(); i++) {
			mapOverlays.add(new RouteOverlay(geoPoints.get(i-1), geoPoints.get(i), color));
		}
	}
	
	/**  경로 안내 핀 찍기  **/
	private void drawPinsOnMap(GeoPoint dep, GeoPoint arr) {
		L.p(TAG, "=== 지도에 핀 그리기 ===");

		// Clearing first means only the two new pins, and later the route, are on the map. The
		// pins are added before the route segments.
		resetMapOverlays();	// 오버레이 초기화
		drawStartPinOnMap(dep);
		drawEndPinOnMap(arr);
		mvMap.invalidate();
	}
	
	/**  출발지에 핀 찍기  **/
	private void drawStartPinOnMap(GeoPoint dep) {
		GeoPoint gpDep;
		// Adding here is what makes the departure entry 0 of pointList, because drawPinsOnMap
		// calls this before drawEndPinOnMap.
		pointList.add(dep);
		Drawable drawDep = getResources().getDrawable(R.drawable.icon_route_pin_departure); 
		// Each pin gets its own itemized overlay holding a single item that carries an empty Post.
		SetLocationItemizedOverlay itemizedOverlay = new SetLocationItemizedOverlay(drawDep, mvMap);
		gpDep = new GeoPoint(dep.getLatitudeE6(), dep.getLongitudeE6());
		itemizedOverlay.addOverlay(new PostOverlayItem(gpDep, new Post()));
		mapOverlays.add(itemizedOverlay);
		L.p(TAG, "출발지 위치=" + gpDep.getLatitudeE6() + ", " + gpDep.getLongitudeE6());
	}
	
	/**  도착지에 핀 찍기  **/
	private void drawEndPinOnMap(GeoPoint arr) {
		GeoPoint gpArr;
		// Becomes entry 1 of pointList, which mainAction reads as the arrival for sharedUrl.
		pointList.add(arr);
		Drawable drawArr = getResources().getDrawable(R.drawable.icon_route_pin_arrival); 
		SetLocationItemizedOverlay itemizedOverlay = new SetLocationItemizedOverlay(drawArr, mvMap);
		gpArr = new GeoPoint(arr.getLatitudeE6(), arr.getLongitudeE6());
		itemizedOverlay.addOverlay(new PostOverlayItem(gpArr, new Post()));
		mapOverlays.add(itemizedOverlay);
		L.p(TAG, "도착지 위치=" + gpArr.getLatitudeE6() + ", " + gpArr.getLongitudeE6());
	}	
	
	private void resetMapOverlays() {
		// The map is redrawn only when something was actually removed.
		if(!mapOverlays.isEmpty()) {
			mapOverlays.clear(); //초기화
			mvMap.invalidate();
		}
	}
	
	/**  지도를 소재지로로 옮김  **/
	private void moveToDeparturePosition(GeoPoint gp) {
		// Pans the map to the point when it is non-null. A null point only logs a warning.
		if (gp != null)
			mc.animateTo(gp);
		else
			Log.w(TAG, "Location is null");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_route_ll_switch: 
		case R.id.map_route_ib_switch:
			myApp.simpleToast("전환 클릭!!");
			break;
		case R.id.map_route_ll_add_favorite_2: 
		case R.id.map_route_ib_add_favorite_2:
			myApp.simpleToast("찜 클릭!!");
			try {
				addMyFavorite();
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (NoTargetSpecifiedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;
		case R.id.map_route_ll_share_2: 
		case R.id.map_route_ib_share_2:
			// Sharing needs a logged-in user. Otherwise the app's login-selection dialog is shown
			// instead of the share picker.
			if (Fing.IS_LOGIN) 
				dialogShare();
			else
				myApp.dialogSelectLogin(this);
			break;
		case R.id.title_bar_ib_left: // 뒤로가기
			onBackPressed();
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so the MapView still handles panning
		// and zooming.
		return false;
	}
	
	// ============================ 찜하기 기능 ============================
	
	public void addMyFavorite() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// The start and end names come from intent extras and may be null if absent. The
		// coordinates are the fields set in mainAction.
		AddFavoriteLocationRequest req = new AddFavoriteLocationRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setStartName(intent.getStringExtra("startName"));
		req.setStartLati(depLati);
		req.setStartLongi(depLongi);
		req.setEndName(intent.getStringExtra("endName"));
		req.setEndLati(arrLati);
		req.setEndLongi(arrLongi);
		aq.progress(new ProgressBar(this))
			.transformer(new GsonTransformer())
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
				@Override
				public void callback(String url, APIResponse response, AjaxStatus status) {
					L.p(TAG, "url=" + url);

					if (response != null) {
						L.p(TAG, "json || resultCode=" + response.getResultCode() + 
								", resultMsg=" + response.getResultMsg() + ", " + response.toString());
						// A result code of 0 counts as success. Any other code, or a null response
						// as in the else branch, is handed to CommonAjaxCallback's own handling.
						switch (response.getResultCode()) {
							case 0:
								dialogAddFavoriteSucceed();
								break;
							default:
								L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
								super.callback(url, response, status);
								break;
						}
					} else {
						L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
						super.callback(url, response, status);
					}
				}
			});
	}
	
	public void dialogAddFavoriteSucceed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MapRouteInfoActivity.this);
		dialog.setTitle(R.string.title_set_my_favorite_success);
		dialog.setMessage(R.string.set_my_favorite_success);
		dialog.setIcon(R.drawable.img_alert_fing);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener( ){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
		});
		dialog.show();
	}
	
	// ============================ 공유하기 기능 ============================
	
	private void authFacebook() {
		FacebookHandle fbHandle = new FacebookHandle(this, "YOUR_FACEBOOK_APP_ID", "publish_stream,offline_access");

		Map<String, Object> params = new HashMap<String, Object>();
		// The post title joins the route label with the start and end names, for example "label :
		// A >> B", and the link is sharedUrl.
		params.put("name", getString(R.string.route_show) + " : " + intent.getStringExtra("startName")
				+ " >> " + intent.getStringExtra("endName"));
		params.put("link", sharedUrl);
		
		((AQuery) aq.auth(fbHandle).progress(commonProgressDialog))
		.ajax(kr.co.telviren.api.APIConfiguration.outsideURL("https://graph.facebook.com/me/feed"), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				L.p(TAG, "status: code=" + status.getCode() + ", msg=" + status.getMessage() + 
						", error=" + status.getError());
				// Any non-null JSON response is treated as success. A null response, which is what
				// an error produces, shows the failure message.
				if (response != null) {
					L.p(TAG, "response=" + response.toString());
					onDialogMsg(R.string.dialog_send_to_facebook_succeed);
				} else {
					onDialogMsg(R.string.dialog_send_to_facebook_failed);
				}
			}
		});
	}
	
	private void authTwitter() {
		TwitterHandle twHandle = new TwitterHandle(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		Map<String, Object> params = new HashMap<String, Object>();
		// The tweet text is the route label followed by sharedUrl.
		params.put("status", getString(R.string.route) + " : " + sharedUrl);
		
		((AQuery) aq.auth(twHandle).progress(commonProgressDialog))
		.ajax(kr.co.telviren.api.APIConfiguration.outsideURL("https://api.twitter.com/1/statuses/update.json"), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				if (response != null) {
					L.p(TAG, "response=" + response.toString());
					onDialogMsg(R.string.dialog_send_to_twitter_succeed);
				} else {
					onDialogMsg(R.string.dialog_send_to_twitter_failed);
				}
			}
		});
	}
	
	/**  값 공유 타입 선택 Dialog  **/
	private void dialogShare() {
		LayoutInflater li = getLayoutInflater();
		final View view = li.inflate(R.layout.dialog_share, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		// One listener serves all four buttons and dispatches on the view id. The dialog is
		// dismissed before any action starts.
		View.OnClickListener litener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.btn_dialog_send_type_message:
					myApp.simpleToast("쪽지");
					dialog.dismiss();
					break;
				case R.id.btn_dialog_send_type_twitter:
					authTwitter();
					dialog.dismiss();
					break;
				case R.id.btn_dialog_send_type_facebook:
					authFacebook();
					dialog.dismiss();
					break;
				case R.id.btn_dialog_cancel:
					myApp.simpleToast("쪽지");
					dialog.dismiss();
					break;
				}
			}
		};
		view.findViewById(R.id.btn_dialog_send_type_message).setOnClickListener(litener);
		view.findViewById(R.id.btn_dialog_send_type_twitter).setOnClickListener(litener);
		view.findViewById(R.id.btn_dialog_send_type_facebook).setOnClickListener(litener);
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(litener);
		
		dialog.show();
	}
	
	/**
	 * index is a string resource id shown as the message. The single button only dismisses the
	 * dialog.
	 */
	private void onDialogMsg(int index) {
		LayoutInflater li = getLayoutInflater();
		final View view = li.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		TextView txtMsg = (TextView)view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
		dialog.show();
	}
 }
