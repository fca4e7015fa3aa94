/*
 * Edits the signed-in user's profile: nickname, intro, gender, birth year and up to three profile
 * images, all loaded from the server and saved back in one update request. onCreate wires the
 * views, asks the server for the profile and builds the birth-year spinner, and the profile
 * response then fills the fields and downloads each image into a slot. Tapping an image opens a
 * menu that can take a camera shot or album image (copied, cropped, then put in the slot chosen by
 * the index field) or call the server to set a main image or delete one. The title bar's back
 * button saves only while validChk is true, which the nickname check keeps up to date, and it
 * uploads only images that changed since loading.
 */
package kr.co.telviren.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.CheckNickRequest;
import kr.co.telviren.api.request.DelMyContentsRequest;
import kr.co.telviren.api.request.SelectMyMainContentsRequest;
import kr.co.telviren.api.request.UpdMyProfileRequest;
import kr.co.telviren.api.request.ViewMyProfileRequest;
import kr.co.telviren.api.response.SearchPlaceByCategoryResponse;
import kr.co.telviren.api.response.ViewMyProfileResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonChildActivity;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.ProfileImg;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * Acts as its own click listener for the image buttons, the title bar and the settings buttons,
 * and as the checked listener that keeps the two gender boxes exclusive.
 */
public class MyProfileActivity extends CommonChildActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		
	private final String TAG = MyProfileActivity.class.getSimpleName();
	
	private Fing myApp;
	private View viewToLoad;
	private Context mContext1;
	private Intent intent;
	
	private EditText etNick;
	private EditText etIntro;
	private CheckBox chkMan;
	private CheckBox chkWoman;
	private ImageButton imgButton1;
	private ImageButton imgButton2;
	private ImageButton imgButton3;
	private ImageButton imgButtonPhone;
	private ImageButton imgButtonPwd;
	private TextView tvCount;
	private Spinner spAge;

	private List<Integer> ageList;
	
	private int userContentsID1;
	private int userContentsID2;
	private int userContentsID3;	

	/**
	 * File Uri that carries an image through capture, album copy and crop; it is static, so it
	 * lives on the class rather than on one instance of this screen.
	 */
	public static Uri mImageCaptureUri;
    private Uri imageUri;
	private MyPreferenceData mpd;
	private int age;
	
	/**
	 * String forms of the bitmaps as they were downloaded, kept so updApiMyProfile can tell
	 * whether a slot now holds a different bitmap.
	 */
	private String imgString1;
	private String imgString2;
	private String imgString3;
	
	/**
	 * Full-size bitmaps for the three slots, null when a slot is empty or its image was deleted;
	 * these are what get uploaded, not the rounded thumbnails.
	 */
	private Bitmap imgFile1 = null;
	private Bitmap imgFile2 = null;  
	private Bitmap imgFile3 = null;
	
	/**
	 * Nickname as loaded from the server, used by the focus listener to skip the server check when
	 * the text is unchanged.
	 */
	private String strNick=  null;
	
	/**
	 * Slot (1 to 3) whose image menu was opened last; setImgData reads it later, when a picked or
	 * cropped image comes back.
	 */
	private int index;
	
	private CommonProgressDialog commonProgressDialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		
		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		// The group's parent activity is the context for the progress dialog, the message dialogs
		// and every server callback below.
		mContext1 = MeActivityGroup.group.getParent();
		commonProgressDialog = new CommonProgressDialog(mContext1);
		
		// The layout is inflated again through the parent's inflater and replaces the one set
		// above, so the findViewById calls below search this view.
		viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.my_profile, null);
		setContentView(viewToLoad);
		
		/* Initiate Title Bar */
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		View ibTitleRight = titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setVisibility(View.GONE);
		
		TextView tvTitle = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.title_my_profile);
			
		tvCount = (TextView) findViewById(R.id.profile_input_tv_count);
		etNick = (EditText) findViewById(R.id.my_profile_nickname);
				
		etNick.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss a changed nickname is checked locally and then on the server.
				// validChk holds the outcome, and the save on the back button depends on it.
				if(!etNick.getText().toString().equals(strNick)){
					if(!hasFocus){
						if(!isValidData(etNick.getText().toString())){
							validChk = false;
						}else {										
							try {
								// The server reply sets validChk later in resultApiCheckNick, so
								// until it arrives validChk keeps its earlier value.
								callApiCheckNick();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (NoTargetSpecifiedException e) {							
								e.printStackTrace();
							}
						}
					}
				} else if(!hasFocus){
					validChk = true;
				}
			}
		});
		etIntro = (EditText) findViewById(R.id.my_profile_intro);
		etIntro.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the intro's current length, for example "42/500" for 42 characters; the
				// counter itself does not stop further typing.
				tvCount.setText(etIntro.getText().length()+ "/500");				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
			
			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
		chkWoman = (CheckBox) findViewById(R.id.my_profile_chk_woman);
		chkWoman.setOnCheckedChangeListener(this);
		chkMan = (CheckBox) findViewById(R.id.my_profile_chk_man);
		chkMan.setOnCheckedChangeListener(this);
		imgButton1 = (ImageButton) findViewById(R.id.img_btn_my_profile1);
		imgButton1.setOnClickListener(this);
		imgButton2 = (ImageButton) findViewById(R.id.img_btn_my_profile2);
		imgButton2.setOnClickListener(this);
		imgButton3 = (ImageButton) findViewById(R.id.img_btn_my_profile3);
		imgButton3.setOnClickListener(this);
		
		imgButtonPwd = (ImageButton) findViewById(R.id.img_btn_my_pw_change_page);
		imgButtonPwd.setOnClickListener(this);
		imgButtonPhone = (ImageButton) findViewById(R.id.btn_phone_confirm);
		imgButtonPhone.setOnClickListener(this);
		
		// The profile response fills spAge, so the fields are filled only once the reply arrives,
		// after the spinner and its adapter are set up below.
		try {
			callAPIMyProfile();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		spAge = (Spinner)viewToLoad.findViewById(R.id.sp_my_profile);
		setSpinnerForAge();
				
	}
	
	@Override
	public void onBackPressed() {		
		// Leaves for MeActivity without saving; only the title bar's back button sends the update.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.img_btn_my_profile1:
			// The stored content id is passed so the menu can set or delete that image on the
			// server; for a slot that never loaded an image the id is still 0.
			dialogProfileImg(1, userContentsID1);
			break;
		case R.id.img_btn_my_profile2:
			dialogProfileImg(2, userContentsID2);
			break;
		case R.id.img_btn_my_profile3:
			dialogProfileImg(3, userContentsID3);
			break;
		case R.id.img_btn_my_pw_change_page:
			myApp.simpleMoveActivityForGroup(4, MyPwChangeActivity.class, null);
			break;
		case R.id.btn_phone_confirm:
			myApp.simpleMoveActivityForGroup(4, MyPhoneAuthActivity.class, null);
			break;
		case R.id.title_bar_ib_left:
			// When the nickname is invalid or taken, the press is ignored and no message is shown.
			if(validChk){
				try {
					updApiMyProfile();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			break;
		default :
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		try{
			// Releases the full-size slot bitmaps held by this screen before it goes away.
			if (imgFile1!=null) imgFile1.recycle();
			if (imgFile2!=null) imgFile2.recycle();
			if (imgFile3!=null) imgFile3.recycle();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Starts true so an untouched nickname does not block saving; it turns false after a failed
	 * local check or a nonzero server result.
	 */
	private boolean validChk = true;
	private void callApiCheckNick() throws UnsupportedEncodingException, NoTargetSpecifiedException{
	
		// Sends only the typed nickname; the reply's result code decides whether it can be used.
		CheckNickRequest req = new CheckNickRequest();
		req.setNick(etNick.getText().toString());
		L.p(TAG, "gson="+req.toJSON());
		AQuery aq = new AQuery(this);		
		aq.transformer(new GsonTransformer()).
			progress(commonProgressDialog).
			ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext1){
				@Override
				public void callback(String url, APIResponse response, AjaxStatus status)
				{
					L.p(TAG, "url="+url);
					if (response==null) {
						L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
						super.callback(url, response, status);
						return;
					}
						
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = "
							+ response.getResultMsg() + " " + response.toString());
					
					// A nonzero code has already set validChk false inside resultApiCheckNick, and
					// the shared callback then handles the reply.
					if(!resultApiCheckNick(response)){
						super.callback(url, response, status);						
						return;
					}					
				}
			});
		
	}
	
	/**
	 * Returns true and sets validChk true only for result code 0; any other code sets validChk
	 * false and returns false.
	 */
	public boolean resultApiCheckNick(APIResponse response){
		boolean ret = false;
		if (response==null){
			myApp.simpleToast(R.string.dialog_net_error);
			return ret;
		}
		
		switch(response.getResultCode()){
			case 0 :
				validChk = true;
				ret = true;
				break;
			default :
				validChk = false;
				break;
		}
		return ret;
	}
	
	
	private void callAPIMyProfile() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		// User id and access token come from stored preferences and identify the profile to fetch.
		ViewMyProfileRequest req = new ViewMyProfileRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		L.p(TAG, "gson="+req.toJSON());
		AQuery aq = new AQuery(this);		
		aq.transformer(new GsonTransformer()).
			progress(commonProgressDialog).
			ajax(req.getAjaxURL(), req.getParameterMap(), ViewMyProfileResponse.class, new CommonAjaxCallback<ViewMyProfileResponse>(mContext1){
				@Override
				public void callback(String url, ViewMyProfileResponse response, AjaxStatus status)
				{
					L.p(TAG, "url="+url);
					if (response==null) {
						L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
						super.callback(url, response, status);
						return;
					}
						
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = "
							+ response.getResultMsg() + " " + response.toString());
					
					// Any nonzero result goes to the shared callback handling and leaves the
					// fields empty.
					if(response.getResultCode() != 0){
						super.callback(url, response, status);
						return;
					}else{
						try {
							setMyProfileFromAPI(response);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		
	}
	
	
	private void setMyProfileFromAPI(ViewMyProfileResponse response) throws IOException{
		
		// Kept so the focus listener can tell whether the nickname was edited.
		strNick = response.getNick();
		etNick.setText(response.getNick());
		etIntro.setText(response.getIntro());
		int yearBorn;
		// Spinner position p means year 1900 + p, and age counts the birth year as 1, so the
		// position is currentYear - 1900 - age + 1. In 2025 an age of 20 gives 106, the year 2006.
		if(response.getAge() == 0){
			L.p(TAG, "age = "+response.getAge());
			// With age 0 this is the last position (2025 - 1901 = 124, the year 2024), and a
			// dialog asks the user to set an age.
			yearBorn = Calendar.getInstance().get(Calendar.YEAR)-1901;
			onDialogMsg(R.string.dialog_profile_set_age);			
		} else {
			yearBorn = Calendar.getInstance().get(Calendar.YEAR) - 1900 - response.getAge() +1;	
		}
		// The age is stored as received, including 0.
		mpd.setAge(response.getAge());
		mpd.commit();	
		spAge.setSelection(yearBorn);
		
		// Setting a box here also runs onCheckedChanged; a gender value other than 0, 1 or 2
		// leaves both boxes as they are.
		switch(response.getGender()){
		case 0 :
			chkWoman.setChecked(false);
			chkMan.setChecked(false);
			break;
		case 1 :
			chkWoman.setChecked(true);
			chkMan.setChecked(false);
			break;
		case 2 :
			chkWoman.setChecked(false);
			chkMan.setChecked(true);
			break;
		}
		ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
		List<ProfileImg> profileImgList = response.getProfileImgList();
		
		// Only the first three entries fill slots; the switches ignore later positions.
		for(int i =0; i < profileImgList.size(); i++){
			// Copies made final so the download callback, which runs later, still knows its slot
			// and id.
			final int pos = i;
			final int ContentsID = profileImgList.get(i).getUserContentsID();
			// The ids are set at once, so the image menu works before the picture arrives.
			switch(pos){
			case 0 :
				userContentsID1 = ContentsID;
				break;
			case 1 :
				userContentsID2 = ContentsID;
				break;
			case 2 :
				userContentsID3 = ContentsID;
				break;
			}
			// Each image downloads on its own, so slots can fill in any order, and a failed
			// download leaves the slot's default picture.
			new AQuery(this).ajax(profileImgList.get(i).getImgURL(), Bitmap.class, new AjaxCallback<Bitmap>(){
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status){
				if (bitmap == null) return;
				switch(pos){
				case 0 :
					imgFile1 = bitmap;
					// Records the loaded bitmap's string form; updApiMyProfile compares it with
					// the slot's bitmap at save time to upload only replaced images.
					imgString1 = bitmap.toString();
					// The button shows a 90 by 90 rounded copy, and the full bitmap stays in the
					// slot field.
					imgButton1.setImageBitmap(resizedRoundBitmap(bitmap));
					break;
				case 1 :
					imgFile2 = bitmap;
					imgString2 = bitmap.toString();
					imgButton2.setImageBitmap(resizedRoundBitmap(bitmap));					
					break;
				case 2 :
					imgFile3 = bitmap;
					imgString3 = bitmap.toString();
					imgButton3.setImageBitmap(resizedRoundBitmap(bitmap));					
					break;
				}
				}
			});
		}
	}
	
	private void updApiMyProfile() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		UpdMyProfileRequest req = new UpdMyProfileRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setNick(etNick.getText().toString());		
		req.setIntro(etIntro.getText().toString());
		L.p(TAG, "imagebtn = "+imgFile1);
		// Woman checked sends 1, man checked sends 2, and neither box checked sends 0.
		if(chkWoman.isChecked()){
			req.setGender(1);
		} else if(chkMan.isChecked()){
			req.setGender(2);
		} else {
			req.setGender(0);
		}
		
		// Mirrors the load formula. With 2024 and position 95 (1995),
		// the age is 2024 - 1995 + 1 = 30. The age is stored locally, but the server receives the
		// year. This also holds at position 0.
		age = Calendar.getInstance().get(Calendar.YEAR) - ageList.get(spAge.getSelectedItemPosition()) + 1;
		
		mpd.setAge(age);
		mpd.commit();			
		L.p(TAG, "age = "+age);
		// The position maps straight back to a year because the list starts at 1900 and rises by
		// one.
		int yearBorn = ageList.get(spAge.getSelectedItemPosition());
		L.p(TAG, "year = "+yearBorn);
		req.setAge(yearBorn);		
		// An empty slot sends nothing, and a slot still holding its downloaded bitmap has an equal
		// string and is also skipped; otherwise the bitmap is written to a cache file and sent.
		if ((imgFile1!=null) && (!imgFile1.toString().equals(imgString1)))
			req.setImgFile1( Util.writeBitmapToCache(this, imgFile1, "temp1.png") );
		if ((imgFile2!=null) && (!imgFile2.toString().equals(imgString2)))
			req.setImgFile2( Util.writeBitmapToCache(this, imgFile2, "temp2.png") );
		if ((imgFile3!=null) && (!imgFile3.toString().equals(imgString3)))
			req.setImgFile3( Util.writeBitmapToCache(this, imgFile3, "temp3.png") );
		AQuery aq = new AQuery(this);		
		aq.transformer(new GsonTransformer()).
			progress(commonProgressDialog).
			ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext1){
				@Override
				public void callback(String url, APIResponse response, AjaxStatus status)
				{
					L.p(TAG, "url="+url);
					// On a failed save the user sees the failure message and still leaves the
					// screen; the edits are not kept.
					if (response==null || response.getResultCode()!=0) {
						L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
						onDialogMsg(R.string.dialog_profile_upd_failed_msg);
						onBackPressed();
						super.callback(url, response, status);
						return;
					}
						
					L.p(TAG, "json= " + response.toString());				
	
					// A successful save returns to MeActivity.
					onBackPressed();
				}
			});
		
	}
	
	private void callApiSelectMyMainContents(int userContentsID) throws UnsupportedEncodingException, NoTargetSpecifiedException{
		
		SelectMyMainContentsRequest req = new SelectMyMainContentsRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserContentID(userContentsID);
		
		L.p(TAG, "request = "+req.toString());
		AQuery aq = new AQuery(this);		
		aq.transformer(new GsonTransformer()).
			progress(commonProgressDialog).
			ajax(req.getAjaxURL(), req.getParameterMap(), SearchPlaceByCategoryResponse.class, new CommonAjaxCallback<SearchPlaceByCategoryResponse>(mContext1){
				@Override
				public void callback(String url, SearchPlaceByCategoryResponse response, AjaxStatus status)
				{
					L.p(TAG, "url="+url);
					if (response!=null) {
						L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = "
								+ response.getResultMsg() + " " + response.toString());
						// Code 0 shows success and -1 shows failure; any other code goes to the
						// shared callback handling.
						if (response.getResultCode()==0) {
							onDialogMsg(R.string.dialog_set_main_img_succeed);
						}else if (response.getResultCode()==-1) {
							onDialogMsg(R.string.dialog_set_main_img_failed);
						}else {	
							super.callback(url, response, status);							
							return;
						}							
					}else {
						// No parsed reply shows the network error dialog before the shared
						// handling runs.
						onDialogMsg(R.string.dialog_net_error);
						L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
						super.callback(url, response, status);
						return;
					}
				}
			});
		
	}
	
	/**
	 * index is the slot to reset on success, captured when the menu opened, and userContentsID is
	 * that slot's server id.
	 */
	private void callApiDelMyContents(int index, int userContentsID) throws UnsupportedEncodingException, NoTargetSpecifiedException{
		
		DelMyContentsRequest req = new DelMyContentsRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserContentID(userContentsID);
		
		L.p(TAG, "request = "+req.toString());
		L.p(TAG, "request = "+req.toString());
		AQuery aq = new AQuery(this);		
		aq.transformer(new GsonTransformer()).
			progress(commonProgressDialog).
			ajax(req.getAjaxURL(), req.getParameterMap(), SearchPlaceByCategoryResponse.class, new CommonAjaxCallback<SearchPlaceByCategoryResponse>(mContext1){
				@Override
				public void callback(String url, SearchPlaceByCategoryResponse response, AjaxStatus status)
				{
					L.p(TAG, "url="+url);
					if (response!=null) {
						L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = "
								+ response.getResultMsg() + " " + response.toString());
						if (response.getResultCode()==0) {
							// The slot is cleared only after the server confirms, so a failed
							// delete leaves the picture in place.
							setDefaulImg(index);
							onDialogMsg(R.string.dialog_delete_img_succeed);
						}else if (response.getResultCode()==-1) {
							onDialogMsg(R.string.dialog_delete_img_failed);
						}else {	
							super.callback(url, response, status);							
							return;
						}							
					}else {
						onDialogMsg(R.string.dialog_net_error);
						L.p(TAG, "Error! code="+status.getCode()+", error="+status.getError()+", msg="+status.getMessage());
						super.callback(url, response, status);
						return;
					}
				}
			});
		
	}

	/**
	 * Clearing the slot bitmap means the next save uploads nothing for it; values other than 1 to
	 * 3 change nothing.
	 */
	private void setDefaulImg(int imgID){
		
		switch(imgID){
		case 1 :
			imgFile1 = null;
			imgButton1.setImageResource(R.drawable.btn_add_profile_img);
			break;
		case 2 :
			imgFile2 = null;
			imgButton2.setImageResource(R.drawable.btn_add_profile_img);
			break;
		case 3 :
			imgFile3 = null;
			imgButton3.setImageResource(R.drawable.btn_add_profile_img);
			break;
		}
	}
	
	private void dialogProfileImg(int index, final int userContentsID){
		
		// Stored in the field because the chosen image comes back later through onActivityResult
		// or setBitmapFromPicker, which put it in this slot.
		this.index = index;
		View view = getLayoutInflater().inflate(R.layout.dialog_select_image, null); 
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		View.OnClickListener litener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every choice closes the menu first; cancel does nothing more.
				dialog.dismiss();
				switch(v.getId()){
				case R.id.dialog_select_image_bt_camera : 
					pickFromCamera();
					break;
				case R.id.dialog_select_image_bt_album :
					pickFromAlbum();
					break;
				case R.id.dialog_select_image_bt_cancel :
					dialog.dismiss();
					break;
				case R.id.dialog_set_main_img :
					try {
						// The content id is the one captured when this menu was built, not re-read
						// from the fields at click time.
						callApiSelectMyMainContents(userContentsID);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					break;
				case R.id.dialog_delete_img :
					try {
						callApiDelMyContents(index, userContentsID);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_select_image_bt_camera).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_album).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_cancel).setOnClickListener(litener);
		view.findViewById(R.id.dialog_set_main_img).setOnClickListener(litener);
		// Both server actions are shown each time the menu opens, whether or not the slot holds an
		// image.
		view.findViewById(R.id.dialog_set_main_img).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dialog_delete_img).setOnClickListener(litener);
		view.findViewById(R.id.dialog_delete_img).setVisibility(View.VISIBLE);
		dialog.show();
	}
	
	/**
	 * The parameter is a string resource id; it shows that text in a one-button dialog on the
	 * group's parent context.
	 */
	private void onDialogMsg(int index){
		
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null); 
		final Dialog dialog = new Dialog(mContext1);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		View.OnClickListener litener = new View.OnClickListener() {
									
			@Override
			public void onClick(View v) {
				switch (v.getId()){
				
				case R.id.dialog_btn_my_default :
					dialog.dismiss();
					break;
				}
			}
		};
				
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(litener);
		dialog.show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String full_path;
        String photo_path;

        switch(requestCode)
        {
	        // A camera result needs no work here; the break leads to the crop step below, which
	        // crops the file the camera wrote to mImageCaptureUri.
	        case R.request.pick_from_camera :
	        	break;
	        	
	        case R.request.crop_from_camera:
	        	if (resultCode==RESULT_OK) {
	        		L.p(TAG, "CROP_FROM_CAMERA");
	        		L.p(TAG, "mImageCaptureUri = " + mImageCaptureUri);
					// The crop was told to write its output to this Uri, so the cropped picture is
					// read back from that file path.
					full_path = mImageCaptureUri.getPath();
					photo_path = full_path;
					L.p(TAG, "비트맵 Image path = " + photo_path);
					
					Bitmap photo = BitmapFactory.decodeFile(photo_path);
					setImgData(photo);
	        	}    	
	        	super.onActivityResult(requestCode, resultCode, data);
	        	return;
	        case R.request.pick_from_album:
	        	if (resultCode==RESULT_OK) {
	        		L.p(TAG, "PICK_FROM_ALBUM");
					// The picked image's file path is found through the media store, then copied
					// to a new file, and the crop below writes its output into that copy.
					mImageCaptureUri = data.getData();
					File original_file = getImageFile(mImageCaptureUri);
					mImageCaptureUri = createSaveCropFile();
					File cpoy_file = new File(mImageCaptureUri.getPath());				
					
					copyFile(original_file, cpoy_file);
		        	break;
	        	} else {
	        		super.onActivityResult(requestCode, resultCode, data);	        		
	        		return;
	        	}
	        	
	        default :
	        	super.onActivityResult(requestCode, resultCode, data);		      
	        	return;
        }       

        // a camera shot or a copied album image goes on to cropping
        if (resultCode==RESULT_OK) {
        	L.p(TAG, "PICK_FROM_CAMERA");
        	Intent intent = new Intent("com.android.camera.action.CROP");
        	intent.setDataAndType(mImageCaptureUri, "image/*");
        	intent.putExtra("output", mImageCaptureUri);
        	startActivityForResult(intent, R.request.crop_from_camera);
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Overrides the parent's picker hook; a null bitmap is ignored and any other goes into the
	 * current slot.
	 */
	@Override
	public void setBitmapFromPicker(Bitmap bm) {
		if (bm!=null) {
			setImgData(bm);
		}
	}
	@Override
	public void setFilePathFromPicker(String path) {
	}

	public File getImageFile(Uri uri)
    {
		// Reads the file path column for the given Uri.
		String[] projection = new String[] {MediaStore.Images.Media.DATA};
		
		// With no Uri the whole external image collection is queried, and the
		// newest-modified-first order makes the first row the most recent image.
		if (uri==null) { uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;} 
		Cursor mCursor= getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// Returns null when the query gives no cursor or no rows, closing any empty cursor first.
		if(mCursor == null || mCursor.getCount() < 1) {
			if (mCursor != null) mCursor.close();
			return null; // no cursor or no record
		}
		int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		mCursor.moveToFirst();
		
		String path = mCursor.getString(column_index);
		
		if (mCursor!=null ) {
			mCursor.close();
			mCursor = null;
		}
		return new File(path);
	}
	
	/**
	 * Returns true only when the whole copy succeeded; an IOException while opening, copying or
	 * closing gives false, and the input stream is closed in every case.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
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
	 * Copies in 4096-byte chunks until read returns -1, and closes the output even when a write
	 * fails; the caller owns and closes the input stream.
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
	 * Builds a Uri for a new png in the external storage root, named by the current time in
	 * milliseconds; the file itself is not created here.
	 */
	private Uri createSaveCropFile(){
        Uri uri;
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
        return uri;
	}
	
	/**
	 * The camera app is asked to write its picture to a fresh file, whose Uri stays in
	 * mImageCaptureUri for the crop step; the request goes through the parent activity.
	 */
	private void pickFromCamera() {
		L.p(TAG, "doTakePhotoAction()");
	
	    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	    mImageCaptureUri = createSaveCropFile();
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	    getParent().startActivityForResult(intent, R.request.pick_from_camera);
	}
	
	private void pickFromAlbum() {
		L.p(TAG, "doTakeAlbumAction()");
	   // Asks for any image from the media store; the result comes back as pick_from_album with
	   // the chosen item's Uri.
	   Intent intent = new Intent(Intent.ACTION_PICK);
	   intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
	   getParent().startActivityForResult(intent, R.request.pick_from_album);                      
	}
	
	private void cropFromCamera(){        
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("outputX", 500);     
        intent.putExtra("outputY", 500);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, R.request.crop_from_camera);
    }

	/**
	 * Puts the bitmap into the slot named by index and shows a thumbnail; being a new object, it
	 * no longer matches the recorded string, so the next save uploads it.
	 */
	private void setImgData(Bitmap bitmap){
		
		switch (index){
		case 1:
			imgFile1 = bitmap;
			imgButton1.setImageBitmap(resizedRoundBitmap(imgFile1));
			break;
		case 2:
			imgFile2 = bitmap;
			imgButton2.setImageBitmap(resizedRoundBitmap(imgFile2));
			break;
		case 3 :
			imgFile3 = bitmap;
			imgButton3.setImageBitmap(resizedRoundBitmap(imgFile3));
			break;
		}
	}
	
	/**
	 * Scales to 90 by 90 first, then rounds the corners of that smaller copy.
	 */
	private Bitmap resizedRoundBitmap(Bitmap bitmap){		
		return ImageHelper.getRoundedCornerBitmap(Util.resizeBitmap(bitmap, 90, 90));
	}
	
	private void setSpinnerForAge(){
		// Years run from 1900 to the year before the current one, so in 2025 there are 125
		// entries, 1900 to 2024, and position p is year 1900 + p.
		ageList = new ArrayList<Integer>();
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i=1900 ; i<currentYear ; i++) {			
			ageList.add(i);
		}
		
		AgeAdapter adapter = new AgeAdapter(getParent(), android.R.layout.simple_spinner_item, ageList);
		adapter.setDropDownViewResource(R.layout.spinner_age_row);
		
		spAge.setAdapter(adapter);
	}
		
	/**
	 * Shows plain year numbers in the closed spinner and marks the selected year in the drop-down
	 * list.
	 */
	class AgeAdapter  extends ArrayAdapter<Integer>{
		Context mContext;
		private final int resId;	
		private List<Integer> items = new ArrayList<Integer>();
		
		public AgeAdapter(Context context, int textViewResourceId, List<Integer> items) {
			super(context, textViewResourceId, items);
			mContext = context;
			this.resId = textViewResourceId;
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			
			// Reuses the row the spinner passes in and inflates one only when there is none.
			if(row == null) {
				LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflator.inflate(resId, null);
			}
			
			int year = items.get(position);
			
			// Every entry in the list is at least 1900, so the text is always set.
			if (year>0) {
				TextView tvYear = (TextView) row.findViewById(android.R.id.text1);			
				tvYear.setText(""+year);
			}
		return row;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
					
			// New drop-down rows get a holder stored as their tag so later reuse skips the view
			// lookups.
			if(row == null) {
				LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflator.inflate(R.layout.spinner_age_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper = (ViewWrapper)row.getTag();
			}
			
			int year = items.get(position);
			if(year>0){
				// Rows are reused, so the marker is shown or hidden every time; otherwise a reused
				// row would keep a stale marker.
				if (position==spAge.getSelectedItemPosition()) {
					wrapper.getSelect().setVisibility(View.VISIBLE);
				}	else {
					wrapper.getSelect().setVisibility(View.GONE);
				}						
				wrapper.getYear().setText(""+year);
			}	
			return row;
		}
	}
	
	/**
	 * Holder for a drop-down row that looks up its year text and selection marker once, on first
	 * use, and caches them.
	 */
	class ViewWrapper {
		View base;
		TextView tvYear;
		ImageView ivSelect;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public ImageView getSelect() {
			if(ivSelect == null) {
				ivSelect = (ImageView)base.findViewById(R.id.spinner_age_row_iv_select);
			}
			return ivSelect;
		}
		
		public TextView getYear(){
			if(tvYear == null){
				tvYear = (TextView) base.findViewById(R.id.spinner_age_row_tv_year);				
			}
			return tvYear;
		}
	}
	
	/**
	 * Checking one box unchecks the other; unchecking a box changes nothing else, so both may end
	 * up unchecked, which saves as gender 0.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		
		switch(buttonView.getId()){
		case R.id.my_profile_chk_woman:
			if(isChecked){
				// setChecked on a box already in that state fires no callback, so these nested
				// calls stop after one round.
				chkWoman.setChecked(true);
				chkMan.setChecked(false);				
			}
			break;
		case R.id.my_profile_chk_man : 
			if(isChecked){
				chkWoman.setChecked(false);
				chkMan.setChecked(true);
			}
			break;
		}	
	}
	
	private boolean isValidData(String data) {
		 
		boolean flag = false;
		
		// Nicknames shorter than 2 or longer than 12 characters fail before any pattern is tried.
		if (data.length() < 2 || data.length() >12) {
			return flag;
		}
		
		Pattern pStr = Pattern.compile("^[a-z]*");
		Pattern pNum = Pattern.compile("^[0-9]*");
		Pattern pStrNum = Pattern.compile("^[a-z0-9]*");
		
		Matcher mStr = pStr.matcher(data);
		Matcher mNum = pNum.matcher(data);
		Matcher mStrNum = pStrNum.matcher(data);
		
		// matches() needs the whole string, and the letters-and-digits pattern covers the other
		// two, so only lowercase ASCII letters and digits pass: "ab12" passes, "Ab1" fails.
		if(mStr.matches() || mNum.matches() || mStrNum.matches()){
			flag = true;
		}
		
		return flag;
	}
	
	private void validateResult(TextView tv, boolean isOk) {
		
		if (isOk) {
			tv.setText("YES");
			tv.setTextColor(Color.BLUE);
		} else {
			tv.setText("NO");
			tv.setTextColor(Color.RED);
		}
	}			
}
