/*
 * Shows a form for registering a new place or editing an existing one, then sends it to the server
 * through AQuery requests. onCreate reads the intent extras: titleName ("regist" or otherwise),
 * placeID, integer coordinates, wrmID and placeName. In edit mode it fetches the stored place, and
 * setPlaceInfo fills the form and downloads the saved images on a worker thread. Images come from
 * the camera or the album through the onActivityResult chain pick, then crop, then decode, then
 * setImgData. The index field picks which of the three slots receives the result and is saved
 * across activity recreation. Submitting runs chkData, then a confirmation dialog, then
 * setAddPlace, which sends either the add request or the update request.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddPlaceRequest;
import kr.co.telviren.api.request.ViewPlaceRequest;
import kr.co.telviren.api.request.updPlaceRequest;
import kr.co.telviren.api.response.ViewPlaceResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.PlaceContents;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * 플레이스 추가 및 수정 클래스 
 * 
 * */
public class PlaceAddActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private final String TAG = PlaceAddActivity.class.getSimpleName();

	/**
	 * Request code for the location screen started by setPlaceLocation; onActivityResult tells
	 * this result apart from the image request codes by it.
	 */
	static final int REQUEST_PLACE_LOCATION = 0;
	/**
	 * Maximum length of the homepage field; onCreate combines it with the application's
	 * alphanumeric filter.
	 */
	private final int EMAIL_MAX_LENGTH = 50;

	/**
	 * One AQuery shared by all three API calls; each call sets the transformer and progress dialog
	 * on it just before calling ajax.
	 */
	private AQuery aq = null;

	private MyPreferenceData mpd;
	private Fing myApp;

	private CommonProgressDialog commonProgressDialog;
	private Geocoder geoCoder;

	// 이미지 url,건물내부값, 카테고리아이디.
	private int categoryID = 0;
	/**
	 * Parking choice sent as is: 0 while neither box has been checked, 1 for chPossible, 2 for
	 * chImpossible. It is set by onCheckedChanged and by setPlaceInfo.
	 */
	private int isParking;
	private boolean isIndoor = false;
	/**
	 * toString values of the bitmaps downloaded in edit mode; callApiUpdPlace compares each slot's
	 * current bitmap against these to decide whether that slot is uploaded again.
	 */
	private String imgString1, imgString2, imgString3;

	// wrmID, 장소이름, 장소아이디
	private String wrmID = null;
	/**
	 * placeID is read only in edit mode; callApiViewPlace parses it as an int, while the update
	 * request receives it as a string.
	 */
	private String placeName, placeID;

	/**
	 * Name of the calling screen; the success dialogs in both save calls compare it to decide
	 * between opening MainActivity and going back.
	 */
	private String activityName;

	// X,Y위치.
	private int latiKey;
	/**
	 * Coordinates in degrees. They come from the intent at start, from the server in edit mode, or
	 * from the location screen. chkData treats a latitude of 0 as "no location chosen".
	 */
	private double lati, longi;

	// 타이틀 name
	private String titleName;

	// URI, 비트맵 이미지
	private Uri mImageCaptureUri;
	private Uri imageUri;

	/**
	 * Full-size bitmaps for the three image slots, with null meaning empty. They are written to
	 * cache files on upload and recycled in onDestroy.
	 */
	private Bitmap imgFile1 = null;
	private Bitmap imgFile2 = null;
	private Bitmap imgFile3 = null;

	/**
	 * Category popup, created again by each popupMenu call; the category clicks in onClick dismiss
	 * it.
	 */
	private PopupWindow popup;
	private View puView;

	private ImageButton ibRest, ibCoffee, ibPub, ibMovie, ibFasion, ibBank,
			ibShop, ibHospital, ibBeauty, ibEdu, ibBook, ibOther;

	private List<PlaceContents> placeContentsList;
	private ImageButton ibSelect, ibLocaton, ibPopupClose;
	private ImageButton ibImg1, ibImg2, ibImg3 = null;

	private EditText etPlaceName, etAddress, etTel, etHomepage,
			etTime1, etTime2, etHoly, etContent, etseat, etproduct = null;
	private TextView tvCategory;

	private CheckBox chPossible, chImpossible;

	// 선택한 이미지 인덱스
	private int index;

	/**
	 * The saved mImageCaptureUri and index are restored first, because the camera and crop screens
	 * can cause this activity to be recreated before their result arrives. Without them, the crop
	 * step would have no file to read and no slot to fill. The titleName extra and the extras
	 * bundle must be present, because both are dereferenced without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
			index = savedInstanceState.getInt("index");
		}
		setContentView(R.layout.place_add);

		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		geoCoder = new Geocoder(this);
		myApp = (Fing) getApplicationContext();

		titleName = getIntent().getStringExtra("titleName");// 타이틀 이름.
		activityName = getIntent().getStringExtra("activityName"); // 넘어온
																	// 액티비티
		// 이름.

		// 액티비티 이름이 modify이면 ,placeID를 받는다
		if (titleName.equals("modify")) {
			placeID = getIntent().getStringExtra("placeID"); // 플레이스 아이디
		}

		// 프로그래스 다이얼로그
		commonProgressDialog = new CommonProgressDialog(this);

		// 번들, 넘어온 GPS위치값을 받는다.
		Bundle b = new Bundle();
		b = getIntent().getExtras();
		// The intent carries integer microdegrees, so dividing by 1E6 gives degrees; for example
		// 37566000 becomes 37.566.
		lati = b.getInt("latiKey") / 1E6;
		longi = b.getInt("longiKey") / 1E6;

		L.p(TAG, lati + "  " + longi);

		// 넘어온 wrmID, 장소이름
		wrmID = getIntent().getStringExtra("wrmID");
		placeName = getIntent().getStringExtra("placeName");

		// 타이틀
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_add_comp);
		ibTitleRight.setOnClickListener(this);

		// EditText
		etPlaceName = (EditText) findViewById(R.id.et_place_add_name);
		etAddress = (EditText) findViewById(R.id.et_place_add_address);
		etContent = (EditText) findViewById(R.id.et_place_add_content);
		etTel = (EditText) findViewById(R.id.et_place_add_tel);
		etHomepage = (EditText) findViewById(R.id.et_place_add_homepage);
		// The homepage field accepts only what the application's alphanumeric filter allows, up to
		// EMAIL_MAX_LENGTH characters.
		etHomepage.setFilters(new InputFilter[] { myApp.filterAlphaNum,
				new InputFilter.LengthFilter(EMAIL_MAX_LENGTH) });
		etTime1 = (EditText) findViewById(R.id.et_place_add_time1);
		etTime2 = (EditText) findViewById(R.id.et_place_add_time2);
		etHoly = (EditText) findViewById(R.id.et_place_add_holy);
		etseat = (EditText) findViewById(R.id.et_place_add_seat);
		etproduct = (EditText) findViewById(R.id.et_place_add_product);
		tvCategory = (TextView) findViewById(R.id.tv_place_add_category);

		// 타이틀 바 이름값 regist면 장소등록, modify이면 장소수정
		if (titleName.equals("regist")) {
			((TextView) titleView.findViewById(R.id.title_bar_tv_name))
					.setText(R.string.title_place_add);
		} else {
			((TextView) titleView.findViewById(R.id.title_bar_tv_name))
					.setText(R.string.title_modify);
			// setPlaceInfo writes to the check boxes and image buttons that are assigned further
			// down in this method, so it depends on the response arriving after onCreate has
			// finished.
			try {
				callApiViewPlace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
		}

		// CheckButton
		chPossible = (CheckBox) findViewById(R.id.cb_place_add_possible);
		chPossible.setOnCheckedChangeListener(this);
		chImpossible = (CheckBox) findViewById(R.id.cb_place_add_impossible);
		chImpossible.setOnCheckedChangeListener(this);

		// imageBumton
		ibLocaton = (ImageButton) findViewById(R.id.ib_place_add_location);
		ibLocaton.setOnClickListener(this);
		ibSelect = (ImageButton) findViewById(R.id.ib_place_add_select);
		ibSelect.setOnClickListener(this);
		ibImg1 = (ImageButton) findViewById(R.id.ib_place_add_info_img1);
		ibImg1.setOnClickListener(this);
		ibImg2 = (ImageButton) findViewById(R.id.ib_place_add_info_img2);
		ibImg2.setOnClickListener(this);
		ibImg3 = (ImageButton) findViewById(R.id.ib_place_add_info_img3);
		ibImg3.setOnClickListener(this);

		// 넘어온 값에 따라 플레이스네임 설정, wrmID가 있으면 위치등록버튼 보이지
		// 않게 설정
		if (placeName != null) {
			if (placeName.length() > 0) {
				etPlaceName.setText(placeName);
			}
		}
		// A non-empty wrmID hides the location button, so the coordinates taken from the intent
		// above are the ones sent with the request.
		if (wrmID != null) {
			if (wrmID.length() > 0) {
				ibLocaton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Handles both the main screen's buttons and the category buttons inside the popup, because
	 * popupMenu registers this activity as their listener. The category numbers are not in display
	 * order (book 1, restaurant 2, ... bank 11, others 12). setPlaceInfo maps the same numbers
	 * back to labels, so the two switches must stay in step.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bar_ib_left:
			onBackPressed();
			break;

		case R.id.title_bar_ib_right:
			// 입력값 확인 후 등록 확인 다이얼로그를 띄운다.
			if (chkData()) {
				onDialogPlaceAddQeustion();
			}
			break;

		case R.id.ib_place_add_location:
			// 장소등록 위치버튼 클릭 이벤트
			setPlaceLocation();
			break;

		case R.id.ib_place_add_info_img1:
			// 메인 이미지 다이얼로그, index= 1
			dialogPostImg(1);
			break;

		case R.id.ib_place_add_info_img2:
			// 서브 이미지 다이얼로그, index= 2
			dialogPostImg(2);
			break;

		case R.id.ib_place_add_info_img3:
			// 서브 이미지 다이얼로그, index= 3
			dialogPostImg(3);
			break;

		case R.id.ib_place_add_select:
			// 카테고리 선택 팝업메뉴를 띄운다.
			popupMenu();
			break;

		case R.id.ib_place_add_rest:
			// 식당 클릭시, 카테고리아이디 2번 카테고리 명 식당, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_rest);
			categoryID = 2;
			popup.dismiss();
			break;

		case R.id.ib_place_add_pub:
			// 술집 클릭시, 카테고리아이디 3번 카테고리 명 술집, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_pub);
			categoryID = 3;
			popup.dismiss();
			break;

		case R.id.ib_place_add_coffee:
			// 커피 클릭시, 카테고리아이디 4번 카테고리 명 커피, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_coffee);
			categoryID = 4;
			popup.dismiss();
			break;

		case R.id.ib_place_add_movie:
			// 영화 클릭시, 카테고리아이디 5번 카테고리 명 영화, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_movie);
			categoryID = 5;
			popup.dismiss();
			break;

		case R.id.ib_place_add_fasion:
			// 쇼핑 또는 패션 클릭시, 카테고리아이디 6번 카테고리 명 패션, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_fashion);
			categoryID = 6;
			popup.dismiss();
			break;

		case R.id.ib_place_add_bank:
			// 은행 클릭시, 카테고리아이디 11번 카테고리 명 은행, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_bank);
			categoryID = 11;
			popup.dismiss();
			break;

		case R.id.ib_place_add_shop:
			// 편의점 클릭시, 카테고리아이디 7번 카테고리 명 편의점, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_shop);
			categoryID = 7;
			popup.dismiss();
			break;

		case R.id.ib_place_add_hospital:
			// 병원 클릭시, 카테고리아이디 8번 카테고리 명 병원 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_hospital);
			categoryID = 8;
			popup.dismiss();
			break;

		case R.id.ib_place_add_beauty:
			// 화장품 클릭시, 카테고리아이디 9번 카테고리 명 화장품, 팝업메뉴를 종료한다.
			tvCategory.setText(R.string.place_search_beauty);
			categoryID = 9;
			popup.dismiss();
			break;

		case R.id.ib_place_add_edu:
			// 교육 클릭시, 카테고리아이디 10번 카테고리 명 교육, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_edu);
			categoryID = 10;
			popup.dismiss();
			break;

		case R.id.ib_place_add_book:
			// 도서 클릭시, 카테고리아이디 1번 카테고리 명 도서, 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_book);
			categoryID = 1;
			// Only this category and the close button test popup before dismissing it. The other
			// category cases call dismiss directly, because they are reachable only from buttons
			// inside a popup that is already showing.
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;

		case R.id.ib_place_add_others:
			// 기타 클릭시, 카테고리아이디 12번 카테고리 명 기타 팝업메뉴를 종료한다
			tvCategory.setText(R.string.place_search_others);
			categoryID = 12;
			popup.dismiss();
			break;

		case R.id.ib_place_add_closed:
			// 팝업 메뉴를 닫는다.
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;

		default:
			break;
		}

	}

	/*
	 * onDestroy() 이미지 비트맵값 들 recycle()
	 */
	@Override
	protected void onDestroy() {
		// Recycles whichever slot bitmaps exist, including those set by the download thread in
		// setPlaceInfo, before the activity is torn down.
		try {
			if (imgFile1 != null) {
				imgFile1.recycle();
			}
			if (imgFile2 != null) {
				imgFile2.recycle();
			}
			if (imgFile3 != null) {
				imgFile3.recycle();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	/*
	 * setAddPlace() 타이틀 이름에 따라 addPlace 또는 updataPlace 호출
	 */
	private void setAddPlace() {
		// "regist" sends the add request; any other titleName sends the update. Encoding and
		// missing-target exceptions are only logged, so the user sees no dialog in that case.
		if (titleName.equals("regist")) {
			try {
				callApiAddPlace();
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e.getMessage(), e);
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				Log.w(TAG, e.getMessage(), e);
				e.printStackTrace();
			}
		} else {
			try {
				callApiUpdPlace();
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e.getMessage(), e);
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				Log.w(TAG, e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}

	/*
	 * callApiViewPlace() ViewPlace AQuery => metod , url,
	 * paramterMap, JsonClass
	 */
	private void callApiViewPlace() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {

		ViewPlaceRequest req = new ViewPlaceRequest();
		// Without a login, the user id and token are sent as empty strings; parseInt throws
		// NumberFormatException if placeID is not numeric.
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
		req.setPlaceID(Integer.parseInt(placeID));
		L.p(TAG, "request = " + req.toString());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog);
		aq.ajax(req.getAjaxURL(), req.getParameterMap(), ViewPlaceResponse.class,
				new CommonAjaxCallback<ViewPlaceResponse>(this) {
					@Override
					public void callback(String url, ViewPlaceResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);
						// Only a non-null response with result code 0 fills the form. Every other
						// outcome, including a null response from a network failure, is left to
						// CommonAjaxCallback's own callback.
						if (response != null
								&& response.getResultCode() == 0) {
							L
									.p(
											TAG,
											"response= " + "resultCode= "
													+ response.getResultCode()
													+ "  Msg = "
													+ response.getResultMsg()
													+ " " + response.toString());
							setPlaceInfo(response);
						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/*
	 * setPlaceInfo() response 값들을 설정한다.
	 * 
	 * @param ViewPlaceResponse response
	 */
	private void setPlaceInfo(ViewPlaceResponse response) {
		etPlaceName.setText(response.getPlaceName());
		etAddress.setText(response.getAddress());
		etContent.setText(response.getContent());
		etHomepage.setText(response.getHomepage());
		etTel.setText(response.getTel());
		etHoly.setText(response.getHoliday());
		// Concatenating with "" turns the numeric seat count into text, so setText does not treat
		// it as a resource id.
		etseat.setText("" + response.getSeatNum());
		etproduct.setText(response.getProduct());
		// 저장된 시간은 등록/수정 때처럼 "여는 시간 ~ 닫는 시간" 으로 나눠 채운다
		String[] time = (response.getTime() == null ? "" : response.getTime()).split(" ~ ", 2);
		etTime1.setText(time[0]);
		etTime2.setText(time.length > 1 ? time[1] : "");
		// 주차 체크박스를 채우면 onCheckedChanged 가 isParking 을 맞춘다 (0 은 둘 다 비운다)
		isParking = response.getIsParking();
		chPossible.setChecked(isParking == 1);
		chImpossible.setChecked(isParking == 2);
		// The category id arrives as a string. A number outside 1 to 12 is kept in categoryID, but
		// the label is left unchanged.
		categoryID = Integer.parseInt(response.getCategoryID());
		switch (categoryID) {
		case 1:
			tvCategory.setText(getString(R.string.place_search_book));
			break;

		case 2:
			tvCategory.setText(getString(R.string.place_search_rest));
			break;

		case 3:
			tvCategory.setText(getString(R.string.place_search_pub));
			break;

		case 4:
			tvCategory.setText(getString(R.string.place_search_coffee));
			break;

		case 5:
			tvCategory.setText(getString(R.string.place_search_movie));
			break;

		case 6:
			tvCategory.setText(getString(R.string.place_search_fashion));
			break;

		case 7:
			tvCategory.setText(getString(R.string.place_search_shop));
			break;

		case 8:
			tvCategory.setText(getString(R.string.place_search_hospital));
			break;

		case 9:
			tvCategory.setText(getString(R.string.place_search_beauty));
			break;

		case 10:
			tvCategory.setText(getString(R.string.place_search_edu));
			break;

		case 11:
			tvCategory.setText(getString(R.string.place_search_bank));
			break;

		case 12:
			tvCategory.setText(getString(R.string.place_search_others));
			break;

		default:
			break;
		}

		placeContentsList = new ArrayList<PlaceContents>();
		placeContentsList = response.getImgURLList();

		final List<PlaceContents> contents = placeContentsList;
		// The images are downloaded on a separate thread because the stream reads block. A URL
		// that is malformed or cannot be decoded is skipped, which leaves its slot untouched. The
		// list position decides the slot, so only the first three entries are ever shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < contents.size(); i++) {
					URL url = null;
					try {
						url = new URL(contents.get(i).getImgURL());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					Bitmap bitmap = null;
					if (url != null) {
						try {
							bitmap = BitmapFactory.decodeStream(url.openStream());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap == null) {
						continue;
					}

					final int slot = i;
					final Bitmap loaded = bitmap;
					// The bitmap is handed to the UI thread, so the fields and ImageButtons are
					// changed only there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (slot) {
							case 0:
								imgFile1 = loaded;
								ibImg1.setImageBitmap(imgFile1);
								// Recording toString lets callApiUpdPlace later see that this slot
								// still holds the downloaded image and skip re-uploading it.
								imgString1 = loaded.toString();
								break;

							case 1:
								imgFile2 = loaded;
								ibImg2.setImageBitmap(imgFile2);
								imgString2 = loaded.toString();
								break;

							case 2:
								imgFile3 = loaded;
								ibImg3.setImageBitmap(imgFile3);
								imgString3 = loaded.toString();
								break;

							default:
								break;
							}
						}
					});
				}
			}
		}).start();

		// Taking the stored coordinates lets chkData's location check pass in edit mode, and the
		// update then sends the same position unless the location screen replaces it.
		lati = response.getPlaceLati();
		longi = response.getPlaceLongi();
	}

	/*
	 * callApiAddPlace() addPlace AQuery 값들 전달(method, url,
	 * parameterMap, JsonClass )
	 */
	private void callApiAddPlace() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {

		AddPlaceRequest req = new AddPlaceRequest();
		// The opening and closing fields are joined with " ~ ", for example "09:00" and "21:00"
		// become "09:00 ~ 21:00". This is the separator setPlaceInfo splits on.
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceName(etPlaceName.getText().toString());
		req.setAddress(etAddress.getText().toString());
		req.setCategoryID(categoryID);
		req.setContent(etContent.getText().toString());
		req.setTel(etTel.getText().toString());
		req.setHomepage(etHomepage.getText().toString());
		req.setTime(etTime1.getText().toString() + " ~ "
				+ etTime2.getText().toString());
		req.setHoliday(etHoly.getText().toString());

		// An empty seat field is sent as 0; any other text goes through parseInt, which throws
		// NumberFormatException for non-numeric input such as "abc".
		if (!etseat.getText().toString().equals("")) {
			L.p(TAG, "seat = " + etseat.getText().toString());
			req.setSeatNum(Integer.parseInt(etseat.getText().toString()));
		} else
			req.setSeatNum(0);

		req.setProduct(etproduct.getText().toString() + "");
		req.setIsParking(isParking);
		// A null wrmID is sent as an empty string.
		if (wrmID != null) {
			req.setWrmID(wrmID);
		} else
			req.setWrmID("");

		// Each non-empty slot is written to its own cache file name before upload; empty slots are
		// left unset on the request.
		if (imgFile1 != null)
			req.setImgFile1(Util.writeBitmapToCache(this, imgFile1, "temp1.png"));
		if (imgFile2 != null)
			req.setImgFile2(Util.writeBitmapToCache(this, imgFile2, "temp2.png"));
		if (imgFile3 != null)
			req.setImgFile3(Util.writeBitmapToCache(this, imgFile3, "temp3.png"));
		L.p(TAG, lati);
		req.setPlaceLati(lati);
		req.setPlaceLongi(longi);
		L.p(TAG, "request= " + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog);
		aq.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
				new CommonAjaxCallback<APIResponse>(this) {
					@Override
					public void callback(String url, APIResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG,
									"json= " + "resultCode= "
											+ response.getResultCode()
											+ "  Msg = "
											+ response.getResultMsg() + " "
											+ response.toString());
							// Navigation waits for the user to press the success dialog's button,
							// because the Runnable runs only from that button's click.
							if (response.getResultCode() == 0) {
								onDialogMsg(R.string.dialog_add_my_place_success,
										new Runnable() {
											@Override
											public void run() {
												// 지도(MapPlaceListActivity 의 등록 버튼)에서 왔으면
												// MainActivity 를 공간 탭으로 새로 연다. 그 밖에는 돌아간다.
												if (activityName != null
														&& activityName
																.equals("MaplaceListActivity")) {
													// Opens MainActivity with tabIndex 0 instead of
													// returning to the previous screen.
													Intent i = myApp.simpleMakeIntent(MainActivity.class);
													i.putExtra("tabIndex",0);
													PlaceAddActivity.this.startActivity(i);
												} else {
													PlaceAddActivity.this.onBackPressed();
												}
											}
										});
							} else {
								super.callback(url, response, status);
							}
						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/*
	 * callApiUpdPlace() updPlace AQuery 값들 전달(method, url,
	 * parameterMap, JsonClass )
	 */
	private void callApiUpdPlace() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {
		// Builds the same fields as the add request, plus placeID and without wrmID.
		updPlaceRequest req = new updPlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceName(etPlaceName.getText().toString());
		req.setAddress(etAddress.getText().toString());
		req.setCategoryID(categoryID);
		req.setPlaceID(placeID);
		req.setContent(etContent.getText().toString());
		req.setTel(etTel.getText().toString());
		req.setHomepage(etHomepage.getText().toString());
		req.setTime(etTime1.getText().toString() + " ~ "
				+ etTime2.getText().toString());
		req.setHoliday(etHoly.getText().toString());

		if (!etseat.getText().toString().equals("")) {
			L.p(TAG, "seat = " + etseat.getText().toString());
			req.setSeatNum(Integer.parseInt(etseat.getText().toString()));
		} else
			req.setSeatNum(0);

		req.setProduct(etproduct.getText().toString() + "");
		req.setIsParking(isParking);
		// A slot is uploaded only when it holds a bitmap whose toString differs from the one
		// recorded at download. An image picked through setImgData is a new Bitmap object, so its
		// toString differs and it is sent; a slot still holding the downloaded bitmap is skipped.
		if (imgFile1 != null && !imgFile1.toString().equals(imgString1)) {
			req.setImgFile1(Util.writeBitmapToCache(this, imgFile1, "temp1.png"));
		}
		if (imgFile2 != null && !imgFile2.toString().equals(imgString2)) {
			req.setImgFile2(Util.writeBitmapToCache(this, imgFile2, "temp2.png"));
		}
		if (imgFile3 != null && !imgFile3.toString().equals(imgString3)) {
			req.setImgFile3(Util.writeBitmapToCache(this, imgFile3, "temp3.png"));
		}
		L.p(TAG, lati);
		req.setPlaceLati(lati);
		req.setPlaceLongi(longi);

		L.p(TAG, "request= " + req.toString());
		aq.progress(commonProgressDialog);
		aq.transformer(new GsonTransformer());
		aq.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
				new CommonAjaxCallback<APIResponse>(this) {
					@Override
					public void callback(String url, APIResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG,
									"json= " + "resultCode= "
											+ response.getResultCode()
											+ "  Msg = "
											+ response.getResultMsg() + " "
											+ response.toString());
							if (response.getResultCode() == 0) {
								onDialogMsg(R.string.dialog_update_my_place_success,
										new Runnable() {
											@Override
											public void run() {
												// On success, either opens MainActivity at tabIndex
												// 0 after committing the preference data, or returns
												// with onBackPressed.
												if (activityName.equals("MapPlaceListAcitivity")) {
													
														Intent i = myApp.simpleMakeIntent(MainActivity.class);
														i.putExtra("tabIndex",0);
														mpd.commit();
														PlaceAddActivity.this.startActivity(i);
												} else {
													PlaceAddActivity.this.onBackPressed();
												}
											}
										});
							} else {
								super.callback(url, response, status);
							}
						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/*
	 * onActivityResult 사진정보 값들을 받아 비트맵값으로 형변환 및 좌표값과 위치값을 위도, 경도로 형변환
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles four request codes. The location result fills the coordinates and the address.
		// The album result copies the picked image and then continues into the camera case. The
		// camera case launches the crop screen. The crop result decodes the cropped file into the
		// current slot.
		switch (requestCode) {
		case REQUEST_PLACE_LOCATION:
			// 위치 설정 화면에서 위치값을 받아 좌표설정
			if (resultCode == RESULT_OK) {
				Bundle b = new Bundle();
				b = data.getExtras();
				if (b != null) {
					// The location screen returns plain doubles in degrees, unlike the microdegree
					// integers that onCreate receives.
					lati = b.getDouble("lati");
					longi = b.getDouble("longi");
					// titleName is replaced by the value the location screen returns;
					// setPlaceLocation passed it the current titleName.
					titleName = data.getStringExtra("titleName");

					try {
						// Asks for one address only. The Geocoder call blocks and runs here on the
						// UI thread. It throws IOException when no lookup is possible, which is
						// reported by the toast in the catch block.
						List<Address> addr = geoCoder.getFromLocation(lati,
								longi, 1);
						if (addr != null && addr.size() > 0) {
							for (Address a : addr) {
								L.p(TAG,
										"getAdminArea=" + a.getAdminArea());
								L.p(TAG, "getCountryCode="
										+ a.getCountryCode());
								L.p(TAG, "getCountryName="
										+ a.getCountryName());
								L.p(TAG, "getFeatureName="
										+ a.getFeatureName());
								L
										.p(TAG,
												"getLocality="
														+ a.getLocality());
								L.p(TAG, "getMaxAddressLineIndex="
										+ a.getMaxAddressLineIndex());
								L.p(TAG, "getPremises=" + a.getPremises());
								L.p(TAG, "getSubAdminArea="
										+ a.getSubAdminArea());
								L.p(TAG, "getSubLocality="
										+ a.getSubLocality());
								L
										.p(TAG,
												"getSubThoroughfare="
														+ a
																.getSubThoroughfare());
								L.p(TAG,
										"getThoroughfare="
												+ a.getThoroughfare());
								L.p(TAG, "getUrl=" + a.getUrl());

								// Joins locality, sub-locality, thoroughfare and sub-thoroughfare
								// with spaces; string concatenation turns a missing part into the
								// text "null".
								final String juso = a.getLocality() + " "
										+ a.getSubLocality() + " "
										+ a.getThoroughfare() + " "
										+ a.getSubThoroughfare();
								if (juso != null && juso.length() > 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											etAddress.setText(juso); // 위치값을
																		// 설정한다.
										}
									});
								}
							}
						} else {
							Toast
									.makeText(getApplicationContext(),
											"좌표로 부터 주소를 얻어오지 못했습니다",
											Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"좌표로 부터 주소를 얻어오지 못했습니다",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;

		// The picked image is copied to a new tmp_ file on external storage, so the crop screen
		// writes into a file this activity owns. mImageCaptureUri then points at that copy. If the
		// copy fails, break skips the crop. Otherwise control falls into the camera case below,
		// which starts the crop on the copy. A cancelled pick also falls through, but the camera
		// case's own RESULT_OK check stops it there.
		case R.request.pick_from_album: {
			// 앨범 이미지를 임시 파일로 복사한 뒤 아래의 크롭 처리로 이어진다
			if (resultCode == RESULT_OK) {
				L.p(TAG, "PICK_FROM_ALBUM");
				mImageCaptureUri = data.getData();

				File original_file = getImageFile(mImageCaptureUri);
				mImageCaptureUri = createSaveCropFile();
				File cpoy_file = new File(mImageCaptureUri.getPath());

				if (original_file == null || !copyFile(original_file, cpoy_file)) {
					super.onActivityResult(requestCode, resultCode, data);
					break;
				}
			}
		}
		// fall through

		case R.request.pick_from_camera:
			// 촬영하거나 앨범에서 가져온 이미지를 크롭한다
			if (resultCode == RESULT_OK) {
				L.p(TAG, "PICK_FROM_CAMERA");
				// The crop screen receives the same URI as input and output, so the cropped image
				// overwrites the temporary file. Its result returns under crop_from_camera.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				intent.putExtra("output", mImageCaptureUri);
				startActivityForResult(intent, R.request.crop_from_camera);
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;

		case R.request.crop_from_camera:
			// 크롭한 이미지를 가져와 비트맵으로 변환
			if (resultCode == RESULT_OK) {
				L.p(TAG, "CROP_FROM_CAMERA");
				L.p(TAG, "mImageCaptureUri = " + mImageCaptureUri);

				String full_path = mImageCaptureUri.getPath();
				String photo_path = full_path;
				L.p(TAG, "full_path = " + mImageCaptureUri.getPath());
				L.p(TAG, "비트맵 Image path = " + photo_path);

				// Decodes the full cropped file. setImgData keeps this bitmap for upload, and only
				// a resized copy is displayed.
				Bitmap photo = BitmapFactory.decodeFile(photo_path);
				setImgData(photo);

				// 임시 파일 삭제
				File file = new File(full_path);
				file.delete();
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Saves the pending capture URI and the target slot so that onCreate can restore them if the
	 * activity is recreated while the camera or crop screen is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
		outState.putInt("index", index);
	}

	/*
	 * dialogPostImg()
	 * @param 이미지 인덱스 - index= 1 메인 이미지, index= 2 서브이미지1, index= 3 서브이미지2 Dialog 
	 * 클릭 이벤트(카메라촬영, 앨범, 취소)
	 */
	private void dialogPostImg(int index) {
		// Stores the slot before any picker starts, because the result callbacks read index later.
		// The cancel button matches no case, so it only dismisses the dialog.
		this.index = index;
		View view = getLayoutInflater().inflate(
				R.layout.dialog_select_image, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		View.OnClickListener litener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.dialog_select_image_bt_camera:
					pickFromCamera();// 카메라 촬영 및 가져오기
					break;
				case R.id.dialog_select_image_bt_album:
					pickFromAlbum();// 앨범 가져오기
					break;
				}
			}
		};

		view.findViewById(R.id.dialog_select_image_bt_camera)
				.setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_album)
				.setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_cancel)
				.setOnClickListener(litener);

		dialog.show();
	}

	/**
	 * @return 선택한 이미지를 가져온다
	 */
	private File getImageFile(Uri uri) {
		// Reads the file-path column for the picked URI. For a null URI it queries the whole
		// external image table sorted newest first, so the first row is the most recent image. It
		// returns null when the query yields no cursor or no rows.
		String[] projection = { MediaStore.Images.ImageColumns.DATA };
		if (uri == null) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = getContentResolver().query(uri, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (mCursor == null || mCursor.getCount() < 1) {
			if (mCursor != null) {
				mCursor.close();
			}
			return null;
		}

		int column_index = mCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		mCursor.moveToFirst();

		String path = mCursor.getString(column_index);

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

		return new File(path);
	}

	/**
	 * 복사
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		// This returns false when the source cannot be opened or the copy fails.
		boolean result = false;
		// Opens the source and hands the copy to copyToFile. The input stream is closed in
		// finally, whether the copy succeeds or fails.
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = copyToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Copies through a 4096-byte buffer until read returns -1, overwriting destFile. It returns
	 * true only after every write and the close of the output have completed without an
	 * IOException.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		boolean result = false;
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * 절대경로를 이용해서 sd memory 접근위한 uri얻어 오기
	 * 
	 * @return
	 */
	private Uri createSaveCropFile() {
		Uri uri;
		// The name is tmp_ followed by the current millisecond count, in the external storage
		// root. Two calls within the same millisecond would produce the same file.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		return uri;
	}

	/**
	 * 카메라에서 이미지 가져오기
	 */
	private void pickFromCamera() {
		L.p(TAG, "doTakePhotoAction()");
		// The camera writes its full-size image to the new file instead of returning a thumbnail.
		// That file's URI stays in mImageCaptureUri for the crop step.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, R.request.pick_from_camera);
	}

	/**
	 * 앨범에서 이미지 가져오기
	 */
	private void pickFromAlbum() {
		L.p(TAG, "doTakeAlbumAction()");
		// The album result returns the picked image's content URI through the result Intent's
		// data, which the album case reads.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, R.request.pick_from_album);
	}

	/*
	 * setImgData(Bitmap bitmap)
	 * @param bitmap(추가한 이미지값)
	 * 이미지 추가후 인덱서값에 따라 비트맵값 셋팅
	 */
	private void setImgData(Bitmap bitmap) {
		// The full bitmap is stored for upload, while the button shows a 90 by 90 rounded copy. An
		// index outside 1 to 3 drops the bitmap.
		switch (index) {
		case 1: // 메인 이미지
			imgFile1 = bitmap;
			ibImg1.setImageBitmap(resizedRoundBitmap(bitmap));
			break;

		case 2: // 정보 이미지1
			imgFile2 = bitmap;
			ibImg2.setImageBitmap(resizedRoundBitmap(bitmap));
			break;

		case 3: // 정보 이미지2
			imgFile3 = bitmap;
			ibImg3.setImageBitmap(resizedRoundBitmap(bitmap));
			break;

		default:
			break;
		}
	}

	/*
	 * resizedRoundBitmap() 이미지 폭 및 높이값 설정 모서리 둥글게
	 * 
	 * @param bitmap(이미지)
	 */
	private Bitmap resizedRoundBitmap(Bitmap bitmap) {
		// Resizes the bitmap to 90 by 90 first, then rounds the corners of the resized copy.
		return ImageHelper.getRoundedCornerBitmap(Util.resizeBitmap(bitmap, 90, 90));
	}

	/**
	 * The checks run in a fixed order, and only the first failing one shows its message. Content
	 * is trimmed, so whitespace alone fails; name and address are not trimmed, so spaces pass. The
	 * location check tests only the latitude.
	 */
	private boolean chkData() {
		boolean ret = false;
		if (etContent.getText().toString().trim().length() < 1) {
			onDialogMsg(R.string.dialog_required_content);
		} else if (etPlaceName.getText().toString().equals("")) {
			onDialogMsg(R.string.dialog_need_placename);
		} else if (etAddress.getText().toString().equals("")) {
			onDialogMsg(R.string.dialog_need_address);
		} else if (categoryID == 0) {
			onDialogMsg(R.string.dialog_need_category);
		} else if (lati == 0) {
			onDialogMsg(R.string.dialog_need_location);
		} else{
			ret = true;
		}
		return ret;
	}

	/**
	 * 장소 등록 위치
	 * 
	 */
	private void setPlaceLocation() {
		// Passes the current titleName along; onActivityResult reads the coordinates and titleName
		// back under REQUEST_PLACE_LOCATION.
		Intent intent = myApp.simpleMakeIntent(PlaceAddSetLocationActivity.class);
		intent.putExtra("titleName", titleName);
		startActivityForResult(intent, REQUEST_PLACE_LOCATION);
	}

	/**
	 * 장소등록시 카테고리 선택
	 * 
	 */
	public void popupMenu() {
		// Inflates a new popup view on each call and registers this activity as the listener for
		// every category button and the close button.
		puView = View.inflate(this, R.layout.place_add_balloon, null);
		ibPopupClose = (ImageButton) puView
				.findViewById(R.id.ib_place_add_closed);
		ibPopupClose.setOnClickListener(this);

		ibRest = (ImageButton) puView.findViewById(R.id.ib_place_add_rest);
		ibRest.setOnClickListener(this);
		ibCoffee = (ImageButton) puView.findViewById(R.id.ib_place_add_coffee);
		ibCoffee.setOnClickListener(this);
		ibPub = (ImageButton) puView.findViewById(R.id.ib_place_add_pub);
		ibPub.setOnClickListener(this);
		ibMovie = (ImageButton) puView.findViewById(R.id.ib_place_add_movie);
		ibMovie.setOnClickListener(this);
		ibFasion = (ImageButton) puView.findViewById(R.id.ib_place_add_fasion);
		ibFasion.setOnClickListener(this);
		ibBank = (ImageButton) puView.findViewById(R.id.ib_place_add_bank);
		ibBank.setOnClickListener(this);
		ibShop = (ImageButton) puView.findViewById(R.id.ib_place_add_shop);
		ibShop.setOnClickListener(this);
		ibHospital = (ImageButton) puView
				.findViewById(R.id.ib_place_add_hospital);
		ibHospital.setOnClickListener(this);
		ibBeauty = (ImageButton) puView.findViewById(R.id.ib_place_add_beauty);
		ibBeauty.setOnClickListener(this);
		ibEdu = (ImageButton) puView.findViewById(R.id.ib_place_add_edu);
		ibEdu.setOnClickListener(this);
		ibBook = (ImageButton) puView.findViewById(R.id.ib_place_add_book);
		ibBook.setOnClickListener(this);
		ibOther = (ImageButton) puView.findViewById(R.id.ib_place_add_others);
		ibOther.setOnClickListener(this);

		// Fixed 480 by 530 pixel window; true makes it focusable.
		popup = new PopupWindow(puView, 480, 530, true);

		// PopupWindow dismisses itself on outside touches only when a background drawable is set,
		// so an empty one is supplied. An animation style of -1 selects the default animation.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setAnimationStyle(-1);
		popup.showAsDropDown(etPlaceName);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two boxes mutually exclusive. Checking one clears the other, which calls this
		// listener again with isChecked false, and that call is ignored. Unchecking a box by hand
		// leaves isParking at its previous value.
		switch (buttonView.getId()) {
		case R.id.cb_place_add_possible:
			if (isChecked) {
				chPossible.setChecked(true);
				chImpossible.setChecked(false);
				isParking = 1;
			}
			break;

		case R.id.cb_place_add_impossible:
			if (isChecked) {
				chPossible.setChecked(false);
				chImpossible.setChecked(true);
				isParking = 2;
			}
			break;
		}
	}

	/**
	 * Shows a message dialog and runs the given Runnable after the button dismisses it; the save
	 * callbacks use this to delay navigation until the user confirms. The dialog is shown directly
	 * on the UI thread or posted to it from any other thread.
	 */
	private void onDialogMsg(final int index, final Runnable onDismissRunnable) {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default,
				null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		TextView txtMsg = (TextView) view
				.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		View.OnClickListener litener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();

					if (onDismissRunnable != null) {
						onDismissRunnable.run();
					}

					break;
				}
			}
		};

		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(
				litener);

		if (AQUtility.isUIThread()) {
			dialog.show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}

	/**
	 * Same message dialog as above, but the button only dismisses it; chkData uses this form for
	 * its validation messages.
	 */
	private void onDialogMsg(final int index) {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default,
				null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		TextView txtMsg = (TextView) view
				.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		View.OnClickListener litener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};

		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(
				litener);

		if (AQUtility.isUIThread()) {
			dialog.show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}

	/**
	 * The confirmation text depends on titleName. OK calls setAddPlace before dismissing, and
	 * cancel only closes the dialog.
	 */
	private void onDialogPlaceAddQeustion() {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel,
				null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		TextView txtMsg = (TextView) view
				.findViewById(R.id.dialog_txt_my_delete_cancel);
		if (titleName.equals("regist")) {
			txtMsg.setText(R.string.dialog_place_add_question);
		} else {
			txtMsg.setText(R.string.dialog_place_upd_question);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_delete:// 확인.
					setAddPlace();
					dialog.dismiss();
					break;
				case R.id.dialog_btn_my_cancel: // 취소.
					dialog.dismiss();
					break;
				}
			}
		};

		TextView tv = (TextView) view.findViewById(R.id.dialog_btn_my_delete);
		tv.setText(R.string.ok);
		tv.setOnClickListener(listener);
		view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(
				listener);
		dialog.show();
	}
}
