/*
 * Fing is the Application object. It holds app-wide static state (the login flag and the version
 * name) and helpers used by many screens: toasts, dialogs, moving between screens inside the tab
 * ActivityGroups, map distance and zoom math on E6 coordinates, pin images picked by type codes,
 * image file handling, and server calls. The push-token path writes the token to MyPreferenceData
 * before any network call. It clears the saved copy only after a response with resultCode 0, so a
 * skipped or failed send keeps the token pending. mVersionName is filled in onCreate, so it is
 * valid only once the Application has been created.
 */
package kr.co.telviren;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.UpdDeviceTokenRequest;
import kr.co.telviren.api.request.UpdUserLocationRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.layout.LoginActivity;
import kr.co.telviren.layout.MeActivityGroup;
import kr.co.telviren.layout.MessageActivityGroup;
import kr.co.telviren.layout.PlaceActivityGroup;
import kr.co.telviren.layout.PostActivityGroup;
import kr.co.telviren.layout.SettingActivityGroup;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * 앱 공통 객체. 로그인 상태와 화면 이동, 다이얼로그, 지도 계산 등 여러 화면이 같이 쓰는 기능을 가진다.
 */
public class Fing extends Application {
	/**
	 * TAG is the log tag used when updateDeviceToken swallows an exception.
	 */
	private static final String TAG = Fing.class.getSimpleName();

	/** 배지 갱신 브로드캐스트 (MainActivity가 받는다) */
	public static final String BROADCAST_ACTION_BADGE_UPDATE = "kr.co.telviren.BADGE_UPDATE";

	/** 강남역 위치 (위도, 경도) */
	private static final double GANGNAM_LATI = 37.497916;
	private static final double GANGNAM_LONGI = 127.027686;
	private static final double EARTH_RADIUS_M = 6371000;

	/**
	 * updateDeviceToken reads this flag to decide whether to contact the server or only store the
	 * token.
	 */
	public static boolean IS_LOGIN = false;
	public static String mVersionName;

	/** 영문, 숫자와 홈페이지 주소 기호만 받는 입력 필터 */
	public InputFilter filterAlphaNum = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				// The '-' at the end of the character class is a literal hyphen, not a range.
				if (!String.valueOf(source.charAt(i)).matches("[a-zA-Z0-9.:/_~?&=%#-]"))
					return "";
			}
			return null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// On lookup failure an empty string is stored, so later uses of the version name do
			// not meet null.
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			mVersionName = "";
		}
	}

	/**
	 * @return 실내 지도 파일(WRM)이 저장되는 폴더. 끝에 구분자가 붙는다.
	 */
	public static String getExternalStorageWRMBase() {
		// The path is rebuilt on every call. The trailing separator lets callers append a file
		// name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "fing" + File.separator + "wrm" + File.separator;
	}

	public void simpleToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void simpleToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public Intent simpleMakeIntent(Class<?> cls) {
		return new Intent(this, cls);
	}

	/**
	 * 탭(1 공간, 2 메시지, 3 게시글, 4 나, 5 설정)의 그룹 안에서 cls 화면으로 이동한다.
	 *
	 * @param extras 문자열 extra (null 가능)
	 */
	public void simpleMoveActivityForGroup(int tab, Class<?> cls, HashMap<String, String> extras) {
		ActivityGroup group;
		// Any tab value other than 1 to 4 falls through to the settings group.
		switch (tab) {
		case 1: group = PlaceActivityGroup.group; break;
		case 2: group = MessageActivityGroup.group; break;
		case 3: group = PostActivityGroup.group; break;
		case 4: group = MeActivityGroup.group; break;
		default: group = SettingActivityGroup.group; break;
		}
		// The intent is built against the group as context, and CLEAR_TOP is added.
		Intent intent = new Intent(group, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			// Every extra is put as a String value.
			for (Map.Entry<String, String> e : extras.entrySet())
				intent.putExtra(e.getKey(), e.getValue());
		}
		String name = cls.getSimpleName();
		// The local activity is started under the class's simple name, and its decor view is then
		// handed to the group's changeView under the same name.
		View view = group.getLocalActivityManager().startActivity(name, intent).getDecorView();
		// This switch must map tabs exactly as the first one does, or the view would land in a
		// different group than the one that started the activity.
		switch (tab) {
		case 1: PlaceActivityGroup.group.changeView(view, name); break;
		case 2: MessageActivityGroup.group.changeView(view, name); break;
		case 3: PostActivityGroup.group.changeView(view, name); break;
		case 4: MeActivityGroup.group.changeView(view, name); break;
		default: SettingActivityGroup.group.changeView(view, name); break;
		}
	}

	/**
	 * 로그인이 필요할 때 로그인 화면으로 갈지 묻는다.
	 */
	public void dialogSelectLogin(final Context context) {
		// The caller's context is used rather than the Application, because Android can show an
		// AlertDialog only in an activity window.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.login);
		dialog.setMessage(R.string.dialog_required_login);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The intent is built from the Application context but started through the
				// caller's context.
				context.startActivity(simpleMakeIntent(LoginActivity.class));
			}
		});
		// A null listener means "no" just closes the dialog.
		dialog.setNegativeButton(R.string.no, null);
		dialog.show();
	}

	public void simpleDialog(Context context, int titleRes, int msgRes) {
		// The message resource is resolved to text here, then passed to the String overload.
		simpleDialog(context, titleRes, getString(msgRes));
	}

	public void simpleDialog(Context context, int titleRes, String msg) {
		new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msg).setPositiveButton(R.string.ok, null).show();
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 강남역 위도 */
	public double getLati() {
		// This always returns the fixed constant, not the device position.
		return GANGNAM_LATI;
	}

	/** 강남역 경도 */
	public double getLongi() {
		return GANGNAM_LONGI;
	}

	/**
	 * Haversine distance on a sphere of radius EARTH_RADIUS_M, truncated to whole metres. For
	 * example, two points 0.001° of latitude apart give about 111.19 m, which is returned as 111.
	 */
	private static int distance(double lati1, double longi1, double lati2, double longi2) {
		double dLat = Math.toRadians(lati2 - lati1);
		double dLon = Math.toRadians(longi2 - longi1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lati1)) * Math.cos(Math.toRadians(lati2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) (EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * @return 지도에 보이는 영역의 반지름(m). 중심에서 모서리까지의 거리.
	 */
	public int setDistanse(MapView mapView) {
		// Each E6 integer is divided by the double 1E6 to get degrees. The second point is the
		// center moved by half the latitude span and half the longitude span, so the result is the
		// diagonal center-to-corner distance.
		GeoPoint c = mapView.getMapCenter();
		return distance(c.getLatitudeE6() / 1E6, c.getLongitudeE6() / 1E6,
				(c.getLatitudeE6() + mapView.getLatitudeSpan() / 2) / 1E6, (c.getLongitudeE6() + mapView.getLongitudeSpan() / 2) / 1E6);
	}

	/** @return 두 지점 사이의 거리(m) */
	public int setDistanse(GeoPoint a, GeoPoint b) {
		return distance(a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6, b.getLatitudeE6() / 1E6, b.getLongitudeE6() / 1E6);
	}

	/** @return 두 지점 사이의 거리(m) */
	public int setDistanse2(org.osmdroid.util.GeoPoint a, org.osmdroid.util.GeoPoint b) {
		return distance(a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6, b.getLatitudeE6() / 1E6, b.getLongitudeE6() / 1E6);
	}

	/**
	 * 코스의 모든 지점이 보이도록 지도의 중심과 확대 수준을 맞춘다.
	 */
	public void setZoomLevelForThreePoints(List<GeoPoint> points, MapView mapView) {
		// zoomToSpan takes the latitude span and the longitude span in E6. With a single point,
		// both spans are 0.
		int[] span = span(points);
		mapView.getController().zoomToSpan(span[2] - span[0], span[3] - span[1]);
		// The center is the midpoint of the bounding box. For latitudes 37490000 and 37510000 it
		// is 37500000.
		mapView.getController().animateTo(new GeoPoint((span[0] + span[2]) / 2, (span[1] + span[3]) / 2));
	}

	public void setZoomLevelForThreePoints2(List<GeoPoint> points, org.osmdroid.api.IMapView mapView) {
		// The loop in span handles any number of points. This version moves the osmdroid map with
		// setCenter instead of animating.
		int[] span = span(points);
		mapView.getController().zoomToSpan(span[2] - span[0], span[3] - span[1]);
		mapView.getController().setCenter(new org.osmdroid.util.GeoPoint((span[0] + span[2]) / 2, (span[1] + span[3]) / 2));
	}

	/** @return {최소 위도, 최소 경도, 최대 위도, 최대 경도} (E6) */
	private static int[] span(List<GeoPoint> points) {
		// Starting from the opposite extremes lets the first point overwrite all four values.
		int[] span = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (GeoPoint p : points) {
			span[0] = Math.min(span[0], p.getLatitudeE6());
			span[1] = Math.min(span[1], p.getLongitudeE6());
			span[2] = Math.max(span[2], p.getLatitudeE6());
			span[3] = Math.max(span[3], p.getLongitudeE6());
		}
		return span;
	}

	/**
	 * @return 게시글 유형(1 일반, 2 Q&A, 3 데이트, 4 아이템, 5 코스)의 핀 이미지. 호출하는 곳은 모두 true를 넘긴다.
	 */
	public int getPinImgRes(int postType, boolean isNormal) {
		// isNormal does not affect the result. Type 1 and any unknown type get the general pin.
		switch (postType) {
		case 2: return R.drawable.pin_qna;
		case 3: return R.drawable.pin_date;
		case 4: return R.drawable.pin_item;
		case 5: return R.drawable.pin_course;
		default: return R.drawable.pin_general;
		}
	}

	/**
	 * @return 공간 분류(1~12)의 핀 이미지. 호출하는 곳은 모두 true를 넘긴다.
	 */
	public int getPlacePinImgRes(int categoryID, boolean isNormal) {
		// Category 12 and any value outside 1 to 11 get the extra pin.
		switch (categoryID) {
		case 1: return R.drawable.pin_place_bookstore;
		case 2: return R.drawable.pin_place_restaurant;
		case 3: return R.drawable.pin_place_drinks;
		case 4: return R.drawable.pin_place_coffee;
		case 5: return R.drawable.pin_place_movie;
		case 6: return R.drawable.pin_place_fashion;
		case 7: return R.drawable.pin_place_shopping;
		case 8: return R.drawable.pin_place_medical;
		case 9: return R.drawable.pin_place_beauty_shop;
		case 10: return R.drawable.pin_place_education;
		case 11: return R.drawable.pin_place_bank;
		default: return R.drawable.pin_place_extra;
		}
	}

	/** @return 코스의 index(0~2)번째 지점 핀 이미지 */
	public static int getCoursePinImgRes(int index) {
		// Any index other than 0 or 1, negatives included, gets the third pin.
		switch (index) {
		case 0: return R.drawable.pin_set_location_1;
		case 1: return R.drawable.pin_set_location_2;
		default: return R.drawable.pin_set_location_3;
		}
	}

	/** @return 교통 정보 핀 이미지 (-1 강남역, 그 밖은 버스 정류장). 호출하는 곳은 모두 true를 넘긴다. */
	public int getTrafficReportImgRes(int kind, boolean isNormal) {
		// isNormal is ignored here as well. Only -1 selects the subway icon.
		return kind == -1 ? R.drawable.icon_place_subway : R.drawable.icon_place_bus;
	}

	/** @return 게시글 내용 앞에 붙는 유형 문구 */
	public String getPostType(int postType) {
		switch (postType) {
		case 1: return getString(R.string.dialog_post_category_general);
		case 2: return getString(R.string.dialog_post_category_qna);
		case 3: return getString(R.string.dialog_post_category_date);
		case 4: return getString(R.string.dialog_post_category_item);
		case 5: return getString(R.string.dialog_post_category_course);
		// An unknown type gives an empty prefix.
		default: return "";
		}
	}

	/**
	 * @return 앨범에서 고른 이미지 파일
	 */
	public File getImageFile(Uri uri) {
		// With a null uri the whole external image store is queried, newest modified first, so the
		// first row is the most recent image.
		String[] projection = { MediaStore.Images.ImageColumns.DATA };
		if (uri == null)
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// query can return null, in which case no file is returned.
		if (cursor == null)
			return null;
		try {
			if (cursor.getCount() < 1)
				return null;
			cursor.moveToFirst();
			// getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is missing.
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			return new File(path);
		} finally {
			// Closing in finally also covers both early returns inside the try.
			cursor.close();
		}
	}

	/**
	 * @return 외부 저장소에 만든 임시 이미지 파일(tmp_시각.png)의 Uri
	 */
	public static Uri createSaveCropFile() {
		// Millisecond time keeps names distinct between calls. Only a Uri is built here; this
		// method does not create or write the file.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
	}

	/**
	 * 파일 복사. 실패하면 false.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		try {
			InputStream in = new FileInputStream(srcFile);
			OutputStream out;
			try {
				// If the output cannot be opened, the input is closed before rethrowing. The outer
				// catch then turns the failure into false.
				out = new FileOutputStream(destFile);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, so the loop copies chunks of up to 4096 bytes
				// until then.
				for (int n; (n = in.read(buffer)) >= 0;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			// Any IOException during copying returns false, and destFile may be left partly
			// written.
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 로그인 사용자의 현재 위치를 서버에 알린다. Application 에서는 대화상자를 띄울 수 없으므로,
	 * 만료된 로그인(-12)은 화면 자신의 요청이 알린다.
	 */
	public void callApiUpdUserLocation(double lati, double longi) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// The user ID and access token come from stored preferences at call time.
		MyPreferenceData mpd = new MyPreferenceData(this);
		UpdUserLocationRequest req = new UpdUserLocationRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati(lati);
		req.setLongi(longi);
		// A plain AjaxCallback is passed, so the response is not examined. Exceptions from
		// building the URL or parameters propagate to the caller.
		new AQuery(this).transformer(new GsonTransformer()).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new AjaxCallback<APIResponse>());
	}

	/**
	 * 푸시 토큰을 저장하고, 로그인 중이면 서버에 보낸다. 보내지 못한 토큰은 로그인 뒤에 다시 보내도록 남겨 둔다.
	 */
	public static void updateDeviceToken(Context context, String token) {
		// The token is stored both as the current token and as the saved pending copy, and
		// committed before any network step.
		final MyPreferenceData mpd = new MyPreferenceData(context);
		mpd.setPnsToken(token);
		mpd.setSavedPnsToken(token);
		mpd.commit();
		// When not logged in, the saved copy stays so it can be sent later.
		if (!IS_LOGIN)
			return;
		UpdDeviceTokenRequest req = new UpdDeviceTokenRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPnsToken(token);
		try {
			// CommonAjaxCallback is given the caller's context. Only this callback decides whether
			// the pending copy is cleared.
			new AQuery(context).transformer(new GsonTransformer()).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(context) {
				@Override
				public void callback(String url, APIResponse object, AjaxStatus status) {
					// A null object or a nonzero resultCode leaves the saved token in place.
					if (object != null && object.getResultCode() == 0) {
						mpd.clearSavedPnsToken();
						mpd.commit();
					}
				}
			});
		} catch (Exception e) {
			// Failures while building or sending are logged and swallowed, and the saved token
			// remains.
			L.p(TAG, "updateDeviceToken", e);
		}
	}

	/** C2DM 등록 요청 */
	public static void registerC2DM(Context context) {
		// The register intent is aimed at the gsf package. The "app" extra carries an immutable
		// PendingIntent created from this context.
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", android.app.PendingIntent.getBroadcast(context, 0, new Intent(), android.app.PendingIntent.FLAG_IMMUTABLE));
		context.startService(intent);
	}

	/** C2DM 등록 해제 요청 */
	public static void unregistrerC2DM(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", android.app.PendingIntent.getBroadcast(context, 0, new Intent(), android.app.PendingIntent.FLAG_IMMUTABLE));
		context.startService(intent);
	}

	/** 탭의 메시지 배지를 다시 세게 한다 */
	public static void broadcastBadgeUpdate(Context context) {
		// Any receiver listening for this action gets the badge update.
		context.sendBroadcast(new Intent(BROADCAST_ACTION_BADGE_UPDATE));
	}

	/** 열려 있는 대화 화면에 새 메시지를 알린다 */
	public static void broadcastMessageReceived(Context context) {
		// The action string is taken from C2DMReceiver, so senders and listeners share one
		// constant.
		context.sendBroadcast(new Intent(C2DMReceiver.BROADCAST_ACTION_MESSAGE_RECEIVED));
	}
}
