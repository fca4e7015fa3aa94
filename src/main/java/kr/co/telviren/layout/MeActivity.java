package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ViewMyProfileRequest;
import kr.co.telviren.api.response.ViewMyProfileResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.custom.ImagePopupDialog;
import kr.co.telviren.model.ProfileImg;
import kr.co.telviren.util.DownloadImageTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyLocationInfo;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * Profile screen of the Me tab, run embedded in MeActivityGroup. It reloads the profile on every
 * resume and shows up to three profile images in a popup.
 */
public class MeActivity extends Activity implements View.OnClickListener {

	private final String TAG = MeActivity.class.getSimpleName(); // Class 이름

	//UI 관련 인스턴스 변수 선언
	private View titleView; 						// 타이틀 바 레이아웃
	private PopupWindow popup; 						// 팝업 객체
	private View puView; 							// 팝업 객체에 붙이는 View 객체
	ImageButton ibFingPlace; 						// 핑 플레이스(내가쓴 게시물) 이미지 버튼
	ImageButton ibMyFriends; 						// 내 친구 이미지 버튼
	ImageButton ibMyInterests; 						// 내 관심사(찜)
	RelativeLayout ibProfilePage; 					// 프로필 페이지로 가는 버튼
	private ImageButton ibPopupProfileImg; 			// 프로필 이미지 팝업 보여주는 버튼
	private LinearLayout ll; 						// 레이아웃 객체
	private ImageButton imgButton1; 				// 0번째 이미지
	private ImageButton imgButton2; 				// 1번째 이미지
	private ImageButton imgButton3; 				// 2번째 이미지
	Button btnPopupClose; 							// 팝업 객체 종료 버튼
	ImageView ivProfileImg; 						// 현재(선택된) 이미지 팝업
	// 프로필에서 받아올 데이터 인스턴스 변수 선언
	private String strMainImgurl; 					// 현재 이미지 URL
	/**
	 * strImgurl1 is overwritten on each loop pass, so after loading it holds the last image's
	 * thumbnail URL.
	 */
	private String strImgurl1; 						// 1번째(0번지) 이미지 URL
	private String strImgurl2; 						// 2번째(1번지) 이미지 URL
	private String strImgurl3; 						// 3번째(2번지) 이미지 URL
	/**
	 * Full-size URLs ("_th" removed) for slots 0 to 2. getFocusImage picks one by imagefocused.
	 */
	private String imgUrl1; 						// 프로필 변경시 1번째 이미지 URL
	private String imgUrl2; 						// 프로필 변경시 2번째 이미지 URL
	private String imgUrl3; 						// 프로필 변경시 3번째 이미지 URL
	private String strMainImgurl2; 					// 현재 이미지 URL
	private String strMainImgurl3; 					// 현재 이미지 URL
	TextView tvNick; 							// 메인화면 닉네임
	TextView tvIntro; 							// 메인화면 자기소개 문구
	TextView tvGenerAndAge; 					// 메인화면 나이 & 성별 표시 문구
	/**
	 * Thumbnails for slots 0 to 2. They stay null when the profile has fewer images, and popupMenu
	 * then skips that slot's button.
	 */
	private Bitmap imgFile1 = null; 				// 비트맵 이미지1(0번째)
	private Bitmap imgFile2 = null; 				// 비트맵 이미지2(1번째)
	private Bitmap imgFile3 = null; 				// 비트맵 이미지3(2번째)
	/**
	 * Full-size bitmaps for slots 0 to 2, shown in the popup's large view when a thumbnail is
	 * tapped.
	 */
	private Bitmap mainImg1 = null; 				// 팝업(선택) 이미지1(0번째)
	private Bitmap mainImg2 = null; 				// 팝업(선택) 이미지2(1번째)
	private Bitmap mainImg3 = null; 				// 팝업(선택) 이미지3(2번째)
	private Bitmap isMain = null; 					// 메인 이미지
	CommonProgressDialog commonProgressDialog; 		// 로딩 객체 선언
	Context mContext; 								// 컨텍스트 객체 선언
	Intent intent; 									// Intent 객체 선언
	/**
	 * Slot index 0 to 2 used by the full-screen dialog. Any other value makes getFocusImage return
	 * null.
	 */
	private int imagefocused = 0; 					// 이미지 버튼 포커스
	private int mainFocused = 0; 					// 메인 이미지 위치
	Location lo; 									// GPS 현재 위치 정보
	MyLocationInfo myLocation = new MyLocationInfo(); // 현재 위치 정보
	private MyPreferenceData mpd;
	private Fing myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);    

		// Dialogs and the progress indicator use the group's parent because this activity runs
		// inside MeActivityGroup. MeActivityGroup.group must already be set by initHistory().
		mContext = MeActivityGroup.group.getParent();

		commonProgressDialog = new CommonProgressDialog(mContext);
		titleView = findViewById(R.id.ic_title_bar);
		((ImageButton)titleView.findViewById(R.id.title_bar_ib_left)).setVisibility(View.GONE);
		((Button)titleView.findViewById(R.id.title_bar_ib_left_button)).setBackgroundResource(R.drawable.btn_common_bg);
		((Button)titleView.findViewById(R.id.title_bar_ib_left_button)).setText("그룹관리");
		((Button)titleView.findViewById(R.id.title_bar_ib_left_button)).setVisibility(View.VISIBLE);
		((Button)titleView.findViewById(R.id.title_bar_ib_left_button)).setOnClickListener(this);

		ImageButton ibTitleRight = (ImageButton)titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
		ibTitleRight.setOnClickListener(this);
		((TextView)titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_me);

		// Main 탭 추가 정보 
		// 뷰 핑 플레이스 
		ibFingPlace = (ImageButton) findViewById(R.id.ib_me_fing_place);
		ibFingPlace.setOnClickListener(this);
		// 내 친구 리스트 
		ibMyFriends = (ImageButton) findViewById(R.id.ib_me_my_friends);
		ibMyFriends.setOnClickListener(this);
		// 나의 찜 리스트 
		ibMyInterests = (ImageButton) findViewById(R.id.ib_me_my_interests);
		ibMyInterests.setOnClickListener(this);
		// 나의 소개 & 프로필 이미지 
		tvNick = (TextView) findViewById(R.id.post_info_tv_nick);
		tvIntro = (TextView) findViewById(R.id.my_greeting_msg);
		tvGenerAndAge = (TextView) findViewById(R.id.post_info_tv_info);
		ivProfileImg = (ImageView) findViewById(R.id.my_profile_img);
		ivProfileImg.setOnClickListener(this);
		ibProfilePage = (RelativeLayout) findViewById(R.id.my_fing_post);
		ibProfilePage.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Recycles every decoded bitmap to free memory before the activity goes. The null checks
		// cover slots that were never loaded.
		try {
			if(imgFile1 != null) {
				imgFile1.recycle();
			}
			if(imgFile2 != null) { 
				imgFile2.recycle();
			}
			if(imgFile3 != null) {
				imgFile3.recycle();
			}
			if(mainImg1 != null) {
				mainImg1.recycle();
			}
			if(mainImg2 != null) {
				mainImg2.recycle();
			}
			if(mainImg3 != null) {
				mainImg3.recycle();
			}
			if(isMain != null) {
				isMain.recycle();
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();  
	}
	
	@Override
	protected void onResume() {
		
		// The profile is fetched on every resume, so edits made in MyProfileActivity show on
		// return.
		try {
			// 내 프로필 정보 API 호출.
			callAPIMyProfile();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		
		// 사용자 위치 API 호출.
		L.p(TAG, "myLocation = " + mpd.getCurrentLati() + " " + mpd.getCurrentLongi());    
		
		// Location is sent only when GPS is on in preferences. Stored coordinates are divided by
		// 1E6, e.g. 37566000 becomes 37.566.
		if(mpd.getIsGps()) {
			try {
				myApp.callApiUpdUserLocation(mpd.getCurrentLati()/1E6, mpd.getCurrentLongi()/1E6);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
		}
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		// 현재 사진 눌렀을 시 팝업 현재 사진/ 사진1/ 사진2/ 사진3 보여주는 버튼 ( 커플 미적용 )
		case R.id.my_profile_img:
			popupMenu();
			break;

			// 현재 핑 플레이스 눌렀을 시 핑 플레이스로 이동하는 버튼
		case R.id.ib_me_fing_place:
			myApp.simpleMoveActivityForGroup(4, MyPostListActivity.class, null);
			break;
			// 현재 친구 눌렀을시
		case R.id.ib_me_my_friends:
			myApp.simpleMoveActivityForGroup(4, MyFriendListActivity.class, null);
			break;
			// 현재 관심사 눌렀을시
		case R.id.ib_me_my_interests:
			myApp.simpleMoveActivityForGroup(4, MyFavoriteListActivity.class, null);
			break;

			/*
			 * 팝업 이미지 클릭시 아래 이미지 버튼 눌렀으면(메인 ImageButton) 팝업에 이미지 나타내는게 아니라
			 * selected로 커진 사진이 나타나도록 구현 
			 */
			// 현재 사진(position 1) 눌를 시 큰 팝업으로 변경
		case R.id.btn_my_profile_change_img_selected:
			// Opens the focused slot's full-size image in a full-screen dialog. The dialog gets
			// the URL, not the bitmap.
			Dialog cd = new ImagePopupDialog(mContext, getFocusImage(imagefocused), null);
			WindowManager.LayoutParams lpWindowManager = new WindowManager.LayoutParams();
			// Start from the dialog's current attributes so only width and height change.
			lpWindowManager.copyFrom(cd.getWindow().getAttributes());
			lpWindowManager.width = WindowManager.LayoutParams.FILL_PARENT;
			lpWindowManager.height = WindowManager.LayoutParams.FILL_PARENT;
			cd.show();
			cd.getWindow().setAttributes(lpWindowManager);
			break;

			// position 2 눌를시 포커스 주기 position_1
		case R.id.btn_my_profile_change_img_select1:
			// Shows slot 0's full-size image in the large view and records slot 0 for the
			// full-screen dialog.
			ibPopupProfileImg.setImageBitmap(mainImg1);
			// 눌린 사진 기억 0, 1, 2
			imagefocused = 0;
			break;

			// position 3 눌를시 포커스 주기 position_2
		case R.id.btn_my_profile_change_img_select2:
			ibPopupProfileImg.setImageBitmap(mainImg2);
			// 눌린 사진 기억 0, 1, 2
			imagefocused = 1;
			break;

			// position 4 눌를시 포커스 주기 position_3
		case R.id.btn_my_profile_change_img_select3:
			ibPopupProfileImg.setImageBitmap(mainImg3);
			// 눌린 사진 기억 0, 1, 2
			imagefocused = 2;
			break;

			// 팝업 종료 버튼 눌를 시 현재 띄우운 팝업 종료
		case R.id.btn_my_profile_popup_closed:
			// 눌린 사진 기억 0, 1, 2 ( 메인 사진은 -> 0 )
			imagefocused = 0;
			// Focus goes back to slot 0 before closing; popupMenu moves it to the main image's slot
			// when it shows that image.
			popup.dismiss();
			break;   
			
		case R.id.title_bar_ib_left:
			myApp.simpleToast("편집");
			break;
			
		case R.id.title_bar_ib_left_button:
            myApp.simpleMoveActivityForGroup(4, MyGroupListActivity.class, null);
            break;
            
		case R.id.title_bar_ib_right:
            myApp.simpleMoveActivityForGroup(4, MyProfileActivity.class, null);
            break;
		}
	} 

	/**
	 *  API연동 메소드 선언부
	 */
	/**
	 * AQuery - 내 프로필 조회 API  
	 * @throws NoTargetSpecifiedException 
	 * @throws UnsupportedEncodingException 
	 */
	private void callAPIMyProfile() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// 조회 요청을 위한 Request 객체 생성
		ViewMyProfileRequest req = new ViewMyProfileRequest();
		// 필수 파라미터 셋팅
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		L.p(TAG, "token = " + mpd.getAccessToken());
		L.p(TAG, "gson=" + req.toJSON());    

		/* AQuery - Start */
		AQuery aq = new AQuery(MeActivity.this);
		// GsonTransformer maps the JSON to ViewMyProfileResponse, and the progress dialog shows
		// while the request runs.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), req.getParameterMap(), ViewMyProfileResponse.class, new CommonAjaxCallback<ViewMyProfileResponse>(mContext) {
			@Override
			public void callback(String url, ViewMyProfileResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if(response != null) {
					L.p(TAG, "json= " + "resultCode= " + response.getResultCode() + "  Msg = " +  response.getResultMsg() + " " + response.toString());

					// resultCode 0 means success. Any other code, or a null response, goes to
					// CommonAjaxCallback's shared error handling.
					if(response.getResultCode() == 0) {
						// 받아온 데이터들을 UI 컴포넌트 인스턴스들에 셋팅
						try {
							setMyPrfileFromAPI(response);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					} else {
						// Error 처리
						super.callback(url, response, status);
					}
				} else {
					L.p(TAG, "Error!" + " code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
		/* AQuery - End */
	}

	/**
	 * 마이 프로필 API로 부터 가져온 값들을 화면에 셋팅시켜주는 메소드
	 * @param response 내 프로필 응답 객체
	 * @throws IOException
	 * @throws ExecutionException 
	 * @throws InterruptedException 
	 */
	private void setMyPrfileFromAPI(ViewMyProfileResponse response) throws IOException, InterruptedException, ExecutionException {
		ViewMyProfileResponse res = response;

		tvNick.setText(response.getNick());
		tvIntro.setText(response.getIntro());
		String gender = "";
		// Gender 1 is woman and 2 is man. Any other value leaves gender empty, giving text like
		// "/25".
		switch(response.getGender()) {
		case 1 :
			gender = getString(R.string.woman);
			break;
		case 2 :
			gender = getString(R.string.man);
			break;	
		}
		tvGenerAndAge.setText(gender + "/" + response.getAge());

		List<ProfileImg> profileImgList = new ArrayList<ProfileImg>();
		profileImgList = res.getProfileImgList();
		L.p(TAG, "size = " +profileImgList.size());
		// A reload starts from empty slots, so deleted images and an unset main image don't stay.
		ivProfileImg.setImageResource(R.drawable.btn_user_empty_img);
		imgFile1 = imgFile2 = imgFile3 = mainImg1 = mainImg2 = mainImg3 = isMain = null;
		imgUrl1 = imgUrl2 = imgUrl3 = null;
		mainFocused = 0;
		// Each image is fetched twice: once by its "_th" URL and once by the full-size URL. Only
		// indices 0 to 2 are stored in slots; later entries are kept only when marked main.
		for ( int i = 0 ; i < profileImgList.size() ; i++ )
		{
			URL url = new URL(profileImgList.get(i).getImgURL());
			strImgurl1 = url.toString();

			// 이미지는 UI 스레드 밖(DownloadImageTask)에서 받아 디코딩, 실패하면 null
			Bitmap bitmap = new DownloadImageTask().execute(url.toString()).get();

			// 팝업 이미지 _th 없지
			String strUrl =  url.toString(); 
			// replace strips every "_th" in the URL, e.g. ".../p1_th.jpg" becomes ".../p1.jpg".
			strUrl =  strUrl.replace("_th", "");
			URL url1 = new URL(strUrl);
			Bitmap mainBitmap = new DownloadImageTask().execute(url1.toString()).get();

			// 메인 이미지 식별자
			if(profileImgList.get(i).getIsMain() == 1) {
				ivProfileImg.setImageBitmap(resizedRoundBitmap(bitmap));
				isMain = mainBitmap;
				imagefocused = i;
				mainFocused = i;
			}

			// 받아온 0,1,2 번지의 이미지들을 비트맵 인스턴스에 대입
			switch( i ) {
			case 0 :  
				imgFile1 = bitmap;  
				mainImg1 = mainBitmap;
				imgUrl1 = url1.toString();
				break;
			case 1 : 
				imgFile2 = bitmap; 
				mainImg2 = mainBitmap;
				imgUrl2 = url1.toString();
				break;
			case 2 : 
				imgFile3 = bitmap; 
				mainImg3 = mainBitmap;
				imgUrl3 = url1.toString();
				break;
			}
		}
	}

	/**
	 * 포커스 위치 받아서 터치 이미지 연동
	 * @param imagefocused 현재 이미지 focusing position
	 * @return 현재 이미지 위치 URL 리턴
	 */
	private String getFocusImage(int imagefocused) {
		// Returns null for indices outside 0 to 2 and for slots not loaded.
		String imgUrl = null;

		switch ( imagefocused ) {
		case 0 :
			imgUrl = imgUrl1;
			break;
		case 1 :
			imgUrl = imgUrl2;
			break;
		case 2 :
			imgUrl = imgUrl3;
			break;
		}
		return imgUrl;
	}

	/**
	 * 이미지 클릭시 팝업 보여주는 메소드
	 */
	public void popupMenu() {
		// 프로필 이미지 클릭시 노출되는 이미지
		puView = View.inflate(this, R.layout.my_profile_img_popup, null);

		// Slot buttons are bound only for loaded images. Empty slots keep the layout default and
		// get no click listener.
		if(imgFile1 != null) {
			imgButton1 = (ImageButton) puView.findViewById(R.id.btn_my_profile_change_img_select1);
			imgButton1.setImageBitmap(imgFile1);
			imgButton1.setOnClickListener(this);
			L.p(TAG, "Hit1!");
		}

		if(imgFile2 != null) {
			imgButton2 = (ImageButton) puView.findViewById(R.id.btn_my_profile_change_img_select2);
			imgButton2.setImageBitmap(imgFile2);
			imgButton2.setOnClickListener(this);
			L.p(TAG, "Hit2!");
		}

		if(imgFile3 != null) {
			imgButton3 = (ImageButton) puView.findViewById(R.id.btn_my_profile_change_img_select3);
			imgButton3.setImageBitmap(imgFile3);
			imgButton3.setOnClickListener(this);
			L.p(TAG, "Hit3!");
		}

		// ibPopupProfileImg is always bound to this popup, since tapping a thumbnail shows its
		// image there; the main image, its focus and the click listener are set only when a main
		// image exists.
		ibPopupProfileImg = (ImageButton) puView.findViewById(R.id.btn_my_profile_change_img_selected);
		if(isMain != null) {
			ibPopupProfileImg.setImageBitmap(isMain);
			imagefocused = mainFocused;
			ibPopupProfileImg.setOnClickListener(this);
		}

		// 팝업 닫기 버튼 
		btnPopupClose = (Button) puView.findViewById(R.id.btn_my_profile_popup_closed);
		btnPopupClose.setOnClickListener(this);

		// 팝업 띄우는 class 
		popup = new PopupWindow(puView, 480, 450, true);
		// A background drawable is set so touching outside or pressing back dismisses the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		// -1 keeps the default window animation.
		popup.setAnimationStyle(-1);
		popup.showAsDropDown(titleView);
	}

	/**
	 * Scales to 90x90 first, then rounds the corners for the header image.
	 */
	private Bitmap resizedRoundBitmap(Bitmap bitmap) {
		return
				ImageHelper.getRoundedCornerBitmap(
						Util.resizeBitmap(bitmap, 90, 90));
	}

}
