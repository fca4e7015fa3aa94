package kr.co.telviren.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class Util {
    private static final String TAG = Util.class.getSimpleName();
    /**
     * 8 * 1024 = 8192 bytes, used as the stream buffer in writeBitmapToCache.
     */
    public static final int BUFFER_SIZE = 8 * (1024);
    /**
     * Shared by every list set up through setListViewScrollable, so those lists all see the same
     * last touch action.
     */
    private static int listViewTouchAction=0, 
                       lastTouchX=0, 
                       lastTouchY=0;
    
    /**
    *<pre>
    * dp 를 pixel 로 변환해준다.
    *</pre>
    * @param context
    * @param dip   pixel 로 변환하고자 하는 dp 값
    * @return 변환된 pixel 값
    */
    public static int DipToPixel(Context context, float dip){
        // The result truncates toward zero, e.g. 3dp at density 1.5 gives 4.5, which becomes 4.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return value;
    }
    
    /**
    *<pre>
    * 디바이스의 화면 높이를 구한다.
    *</pre>
    * @param context
    * @return 디바이스 화면 높이(픽셀단위)
    */

    public static int getDisplayHeight(Context context) {
          // The context must be an Activity or the cast throws.
          return ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
    }
    
    /**
    *<pre>
    * 디바이스의 화면 너비를 구한다.
    *</pre>
    * @param context
    * @return 디바이스의 화면 너비 (픽셀단위)
    */
    public static int getDisplayWidth(Context context) {
          return ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    }
	
	/**
	*<pre>
	* 리스트뷰안의 내용을 전부 표시할 수 있도록 실제 활성화되어있지 않은 상태로 리스트뷰의 
	* 높이를 변경한다.
	*</pre>
	* @param listView
	*/
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
	    ListAdapter listAdapter = listView.getAdapter();  
	    if (listAdapter == null)  { 
	          return;  
	    } 
	    int totalHeight = 0;  
	       for (int i = 0; i < listAdapter.getCount(); i++)  { 
	             View listItem = listAdapter.getView(i, null, listView);  
	             listItem.measure(0, 0);  
	             totalHeight += listItem.getMeasuredHeight();  
	       } 
	       ViewGroup.LayoutParams params = listView.getLayoutParams();  
	       params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
	       listView.setLayoutParams(params); 
	    
	 } 
	
	/**
	*<pre>
	* 리스트뷰안에 스크롤뷰가 있을경우,
	* 리스트뷰안에서 스크롤이 먼저 작동하도록 할때 사용한다.
	* 터치이벤트 체크, 스크롤 outdated 문제 해결
	*</pre>
	*
	* @param list scrollView 안에서 스크롤 할 리스트뷰
    */
    public static void setListViewScrollable(final ListView list) {
    	list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
            	listViewTouchAction = motion.getAction();

                switch (listViewTouchAction){
                    case MotionEvent.ACTION_UP:
                        L.p(TAG, "onTouch: ACTION_UP ("+motion.getX()+","+motion.getY()+"), delta=("+(motion.getX()-lastTouchX)+","+(motion.getY()-lastTouchY)+")");
                        break;
                    case MotionEvent.ACTION_DOWN:
                        L.p(TAG, "onTouch: ACTION_DOWN ("+motion.getX()+","+motion.getY()+")");
                        lastTouchX = (int) motion.getX();
                        lastTouchY = (int) motion.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        L.p(TAG, "onTouch: ACTION_MOVE ("+motion.getX()+","+motion.getY()+")");
                        // A move nudges the list 1px down. onScroll below undoes it by 1px while
                        // the last action is still MOVE. Returning false leaves normal touch
                        // handling to the list.
                        list.scrollBy(0, 1);
                }
                return false;
            }
        });
    	list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(listViewTouchAction==MotionEvent.ACTION_MOVE){
                	list.scrollBy(0, -1);
                }
            }
        });
    }
    
    /**
    *<pre>
    *  리스트뷰 안에서 스크롤 할 때, 연쇄 스크롤이 가능하도록 해준다.
    *</pre>
    * @param scroll 리스트뷰를 담고있는 스크롤뷰
    * @param list 스크롤뷰에 담겨있는 리스트뷰
    * @see 리스트뷰 하나에만 적용됨
    */
    public static void smartScroll(final ListView scroll, final ListView list){
    	scroll.requestDisallowInterceptTouchEvent(true);
    	list.setOnTouchListener(new View.OnTouchListener()  {   
      	    private float oldY = 0.0f;
            private boolean isListTop = false;
            private boolean isListBottom = false;
            float delta = 0.0f;
    	    
    	    @Override
    	    public boolean onTouch(View v, MotionEvent motion)  {  
    	         
    	        switch (motion.getAction()) {   
    	        	case MotionEvent.ACTION_DOWN: {
    	        		oldY = motion.getY(); 
    	        		break;
    	        	}
    			case MotionEvent.ACTION_UP: {
    				delta    = 0.0f;
    			    break;
    			}
    			case MotionEvent.ACTION_MOVE: {
        			 // Positive delta means the finger moved down since the last event, e.g. y 100
        			 // -> 112 gives 12.
        			 delta  = motion.getY() - oldY;  
    			    oldY    = motion.getY();  
    			    
    			    isListTop    = false;  
	                isListBottom = false;  
	                
	    			final View topView = list.getChildAt(0);
	    			final View bottomView = list.getChildAt(list.getChildCount()-1);
	                
	                if(topView != null && 
	                    list.getFirstVisiblePosition() == 0 &&   
	                    topView.getTop() == 0) {   
	                	if(delta > 0)
	                    isListTop = true;
	                }  
	                if(bottomView != null &&   
	                	list.getLastVisiblePosition() == list.getCount()-1 &&  
	                    (bottomView.getBottom()<=list.getHeight())) {  
	                	if(delta < 0)
	                    isListBottom = true;
	                }
	                // Only when the list cannot move further (top edge dragged down, or bottom
	                // edge dragged up) does the outer view scroll, by the opposite of delta. For
	                // example, delta 12 gives smoothScrollBy(0, -12).
	                if((isListTop&&(delta > 0)) || (isListBottom&&(delta < 0))) {   
	                	scroll.post(new Runnable() {  
	                        @Override
	                        public void run() {   
	                        	scroll.smoothScrollBy(0, -(int)delta);   
	                        }  
	                    });   
	                }
	                break;
        		}
        	}
            scroll.requestDisallowInterceptTouchEvent(true);  
            // Returning false lets the list still receive and handle the event itself.
            return false;
        }
		});
	}
   
	/**
	 *<pre>
	 * 현재 시스템 시간을 초 단위로 반환한다.
	 *</pre>
	 * @return 초 단위 타임스탬프
	 */
	public static long getSystemTimestamp() {
		// Seconds since the epoch. The getFormatted* methods take this unit and multiply by 1000.
		return (long) System.currentTimeMillis() / 1000;
	}

	public static String getFormattedDate(long svrTimestamp) {
		
		String formattedTime = "";
		String pattern = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Input is in seconds. Date needs milliseconds, e.g. 60 -> 60000. Output uses the default
		// locale and time zone.
		svrTimestamp = svrTimestamp * 1000;
		formattedTime = sdf.format(new Date((long) svrTimestamp));
		
		return formattedTime;
	}
	
	/**
	 *<pre>
	 * 현재 시간을 기준으로 오늘 날짜를 반환한다.
	 *</pre>
	 * @param none
	 * @return 오늘날짜
	 */
	public static String getCurrentDate() {
		
		String currentDate = "";
		String pattern = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		currentDate = sdf.format(new Date());
		
		return currentDate;
	}
	
	public static String getCurrentDateFormatted() {
		
		String formattedTime = "";
		String pattern = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		formattedTime = sdf.format(new Date());
		
		return formattedTime;
	}
	
	public static String getFormattedHourAndMinute(long svrTimestamp) {
		
		String retTime = "";
		
		String pattern = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		svrTimestamp = svrTimestamp * 1000;
		retTime = sdf.format(new Date((long) svrTimestamp));
		
		return retTime;
	}
	
	public static String getFormattedDay(long svrTimestamp) {
		
		String retTime = "";
		
		String pattern = "MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		svrTimestamp = svrTimestamp * 1000;
		retTime = sdf.format(new Date((long) svrTimestamp));
			
		return retTime;
	}
	
	public static String getFormattedWeek(long svrTimestamp) {
		
		String retTime = "";
		
		String pattern = "E";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		svrTimestamp = svrTimestamp * 1000;
		retTime = sdf.format(new Date((long) svrTimestamp));
			
		return retTime;
	}
	
	
	/**
	*<pre>
	* OS의 상태바 높이를 구한다.
	*</pre>
	* @param a
	* @return 상태바 높이
	*/
	public static int getStatusBarHeight(Activity a){
        Rect rectgle= new Rect();
        Window window= a.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int StatusBarHeight= rectgle.top;
        return StatusBarHeight;
	}
	
	/**
	 *<pre>
	 * 크로미움 내에서 Text align이 JUSTIFY가 되도록 하는
	 * HTML 속성을 처리해준다.
	 * 전체 컨텍스트에 Justify 적용
	 *</pre>
	 * @param context
	 * @return
	 */
	public static String getJustificationHTML(String context){
		String align_header =   "<html><head></head>" +
								"<body style=\"font-size:12px; " +
								"text-align:justify; color:#383838; " +
								"background-color:white; " +
								"margin: 0px;\">" ;
		String align_footer = "</body></html>";
		
		String ret = align_header + context + align_footer;
		L.p(TAG, "ret=" + ret);		
		return ret ;
	}
	
	/**
	 *<pre>
	 * 현재 디스플레이의 화면크기를 구한다.
	 *</pre>
	 * @return
	 */
	public static int getScreenWidth(Activity c){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		
		c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int width = displaymetrics.widthPixels;
		return width;
	}
	
	/**
	 *<pre>
	 * 현재 디스플레이의 높이를 구한다.
	 *</pre>
	 * @return
	 */
	public static int getScreenHeight(Activity c){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		
		c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int height = displaymetrics.heightPixels;
		return height;
	}
	
	/**
	 *<pre>
	 * 기기 고유값을 반환한다.
	 *</pre>
	 *
     * <uses-permission android:name="android.permission.READ_PHONE_STATE"/> 추가해야됨.
	 * @return
	 */
	public static String getMyDeviceId(Context c){
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getDeviceId();
	}
	
	/**
	 *<pre>
	 * 핸드폰에 저장된 단말번호 받아오기
	 *</pre>
	 *
     * <uses-permission android:name="android.permission.READ_PHONE_STATE"/> 추가해야됨.
	 * @return
	 */
	
	public static String getMyPhoneNumber(Context c){
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getLine1Number();
	}
	
	/**
	 *<pre>
	 * 지정한 바이트 길이를 넘는 뒷부분은 ...으로 처리합니다.
	 *</pre>
	 * 
	 * @param str
	 * @param length
	 * @return
	 */
	public static String subStringBytes(String str, int length) {
		// The loop counts any char above 127 as 2 and others as 1. It stops before the count would
		// pass length, then always appends "...". With length 5, "abcdefg" gives "abcde..." and
		// "가나다" gives "가나...". A null str throws.
		if(str.getBytes().length>length){
			int len 	 =str.length();
			int retLength	 = 0;
			int tempSize = 0;	    
			boolean flag = false;

			for (int i = 1; i <= len; i++) {
			    // 한글이면 2를 더한다.
			    if (str.charAt(i - 1) > 127) {
			        if(length < tempSize + 2) {
			            flag = false;
			            break;
			        } else {
			            tempSize += 2;    
			            retLength++;
			            flag = true;
			        }
			    }	    
			    else { // 영문이면 1을 더한다.
			        if(length > tempSize) {
			            tempSize ++;
			            retLength++;
			            flag = true;
			            
			        } else {
			            flag = false;
			            break;
			        }
			    }
			}
			
			if(flag) {
			    return str.substring(0, retLength) + "...";
			} else {
			    return str.substring(0, retLength) + "...";
			}
		}
		
		return str;
    }
	
	public static boolean isNotEmpty(String str){
		// Only null and "" count as empty. " " returns true.
		if(str != null && !str.equals("")){
			return true;
		}
		
		return false;
	}
	
	public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }
	
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxImgWidth, int maxImgHeigh){		
		Bitmap resizedBitmap = bitmap;
		try {
			int _width = bitmap.getWidth();
			int _height = bitmap.getHeight();
			int _maxWidth = maxImgWidth;
			int _maxHeight = maxImgHeigh;
			
			// Either side over its limit scales to exactly maxImgWidth x maxImgHeigh without
			// keeping proportions, e.g. 2000x1000 with 800x800 gives 800x800. Any exception
			// returns the input bitmap.
			if(_width > _maxWidth || _height > _maxHeight){		
				resizedBitmap = Bitmap.createScaledBitmap(bitmap, _maxWidth, _maxHeight, true);
			}
		} catch(Exception e) {
			
		}
		return resizedBitmap;
	}
	
	public static Drawable getDownloadDrawable(String url) {
  		Drawable loadImages = null;
  		try {
  			// get() blocks the calling thread until the task finishes. Interruption or a failed
  			// task returns null.
  			loadImages = new BitmapDrawable(
  					new DownloadImageTask().execute(url).get());
  		} catch (InterruptedException e) {
  			e.printStackTrace();
  		} catch (ExecutionException e) {
  			e.printStackTrace();
  		}
  		
  		return loadImages;
  	}
	
	/**
	*<pre>
	* 전화번호에 하이픈을 입힌다.
	*</pre>
	* @param phoneNum
	* @return 전화번호(예 010-1234-5678)
	*/
	public static String setFmtPhoneNumber(String phoneNum){
		String formattedPhoneNumber = phoneNum;
		
		try {
			// If formatting throws, the unformatted input is returned.
			formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNum);
		} catch(Exception e) {
		}
		return formattedPhoneNumber;
	}
	
	public static String mToKm(String meter){
		String km = "";
		try {
			int myMeter = Integer.parseInt(meter);
			if(myMeter >= 1000){
				DecimalFormat df = new DecimalFormat("#,##0");
				// Integer division truncates, e.g. "1999" -> "1km" and "12345" -> "12km". Below
				// 1000 the input is kept with "m". Non-numeric input also falls back to input +
				// "m", e.g. "abc" -> "abcm".
				km = df.format(myMeter/1000) + "km";			
			}else{
				km = meter + "m";
			}			
		} catch(Exception e) {
			km = meter + "m";
		}		
		return km;
	}
	
	public static String getOriginImgUrl(String imgUrl){
		String oriImgUrl = "";
		
		try {
			// Removes every "_th", e.g. "a_th.jpg" -> "a.jpg". A null url throws inside the try
			// and null is returned.
			oriImgUrl = imgUrl.replace("_th", "");
		} catch(Exception e) {
			oriImgUrl = imgUrl;
		}
		
		return oriImgUrl;
	}
	
	/**
	 *<pre>
	 * 메모리 상황을 체크하기 위한 함수
	 *</pre>
	 */
	public static void checkMemory() {
		
		L.p(TAG, "----------------------------------------------------");
		L.p(TAG, "memory - " + Runtime.getRuntime().totalMemory() + " / " + Runtime.getRuntime().maxMemory() + " remain:" + Runtime.getRuntime().freeMemory());
		L.p(TAG, "heap - " + Debug.getNativeHeapAllocatedSize() + " / " + Debug.getNativeHeapSize() + " remain:" + Debug.getNativeHeapFreeSize());
		L.p(TAG, "----------------------------------------------------");
	}
	
	public static void recycleViewRecursively(View v) {
		// 하위 뷰부터 재귀적으로 내려가며 이미지와 배경 드로어블을 해제한다.
		if (v != null) {
			if (v instanceof ViewGroup) {
				ViewGroup viewGroup = ((ViewGroup) v);
				// Children are cleared before their parent so the whole subtree releases its
				// drawables.
				for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
					recycleViewRecursively(viewGroup.getChildAt(i)); 
				}

				// AdapterView does not support removeAllViews and would throw, so its children are
				// left attached.
				if (!(v instanceof AdapterView)) {
					viewGroup.removeAllViews();
				}
			} 

			if (v instanceof ImageView) {
				((ImageView) v).setImageDrawable(null);
			}

			v.setBackgroundDrawable(null);
		}
	}
	
	/**
	 *<pre>
	 * MD5 해석법을 적용한 스트링파싱
	 *</pre>
	 *
	 * @param s - 절대값
	 * @return MD5방식으로 변환시킨 값
	 */
	public static String getMD5Hash(String s) {
		String digest = null;

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");

			// Bytes come from the platform default charset, so non-ASCII input hashes differently
			// under other charsets.
			byte[] bytes = s.getBytes();
			m.update(bytes, 0, bytes.length);
			
			// Zero-padded to the full 32 hex chars, as BigInteger alone drops leading zeros.
			digest = String.format("%032x", new BigInteger(1, m.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return digest;
	}
	
	/**
	 *<pre>
	 * wireless network에 연결되어 있는지 확인한다.
	 *</pre>
	 * 
	 * @param context
	 * @return true if wireless network connected, otherwise false
	 */
	public static boolean isWIFI(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnectedOrConnecting();
	}
	
	/**
	 *<pre>
	 * Mobile network에 연결되어 있는지 확인한다.
	 *</pre>
	 * 
	 * @param context
	 * @return true if Mobile network connected, otherwise false
	 */
	public static boolean isMobile(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnectedOrConnecting();
	}
	
	/**
	 *<pre>
	 * WIMAX network에 연결되어 있는지 확인한다.
	 *</pre>
	 * 
	 * @param context
	 * @return true if WIMAX network connected, otherwise false
	 */
	public static boolean isWIMAX(Context context) {
	    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	    return info != null && info.isConnectedOrConnecting();
	}
	
	/**
	 *<pre>
	 * 네트워크 연결 상태를 확인한다. WIFI, MOBILE, WIMAX 전부 체크.
	 *</pre>
	 * 
	 * @param context
	 * @return true if data network connected, otherwise false
	 */
	public static boolean isNetworkAvailable(Context c) {
		return isWIFI(c) || isMobile(c) || isWIMAX(c);
	}
	
	/**
	 *<pre>
	 * External media가 사용가능한지 
	 *</pre>
	 *
	 * @return true - external media is mounted and writable mode.
	 *		   false - otherwise.
	 */
	public static boolean isExternalMediaExist() {
		boolean isMounted = false;
		
		// check update able media
		String ext_storage_state = Environment.getExternalStorageState();
		// Only a writable mount counts. Read-only and all other states return false.
		if (Environment.MEDIA_MOUNTED.equals(ext_storage_state)) {
		    // We can read and write the media
			isMounted = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(ext_storage_state)) {
			;
		    // We can only read the media
		} else {
			;
		    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		}
		
		return isMounted;
	}
	
	
	public static byte[] getBitmapBytes(Bitmap bmp){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte [] byte_arr = stream.toByteArray();
		return byte_arr;
	}
	
	@SuppressWarnings("deprecation")
	public static HashMap<String, Object> getHashMapFromJson(String jsonStr) {
		// The top level must be a JSON object. An array or primitive fails the cast.
		JsonObject jsonobj = (JsonObject) new JsonParser().parse(jsonStr);
		Set<Map.Entry<String, JsonElement>> set = jsonobj.entrySet();
		
		Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
		
		HashMap<String, Object> rHash = new HashMap<String, Object>();
		
		while(iterator.hasNext()) {
			Map.Entry<String, JsonElement> e = (Map.Entry<String, JsonElement>) iterator.next();
			
			String key = (String) e.getKey();
			JsonElement value = (JsonElement) e.getValue();
		
			// Objects, arrays and JSON null stay as JsonElement values. Primitives become strings,
			// e.g. 1 -> "1" and true -> "true".
			if(!value.isJsonPrimitive()) {
				rHash.put(key, new JsonParser().parse(value.toString()));
			} else {
				rHash.put(key, value.getAsString());
			}
		}
		
		return rHash;
	}
	
	public static File writeBitmapToCache(Context c, Bitmap bitmap, String filename) {
		FileOutputStream fos = null;
		BufferedOutputStream bos;
		File ret = null;

		try {
			// Writes into the app-private files directory, not the cache directory. The filename
			// must not contain a path separator.
			fos = c.openFileOutput(filename, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(fos, Util.BUFFER_SIZE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();

			bos.close();
			fos.close();

			// Set only after a successful write. Any I/O failure returns null.
			ret = new File(c.getFilesDir() + File.separator + filename);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		}
		
		return ret;
	}
}
