/*
 * Lets the user write a new reply for a place or edit an existing one, with an optional attached
 * image. onCreate reads the placeID, placeReplyID and activityName extras; activityName picks the
 * title and whether submitting calls the add or the update API. The image path runs from a
 * camera-or-album dialog to an external crop screen, and the cropped bitmap comes back through
 * onActivityResult into imgFile and the preview. Submitting checks for non-blank content and
 * login, writes any bitmap to a cache file, and posts through AQuery. A result code of 0 returns
 * RESULT_OK to the caller and finishes the activity.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.UnsupportedEncodingException;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddPlaceReplyRequest;
import kr.co.telviren.api.request.UpdPlaceReplyRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class PlaceReplyAddActivity extends Activity implements OnClickListener {

	/**
	 * Prefix for the log lines written through L.p in this class.
	 */
	private static final String TAG = "[ PlaceReplyAddActivity ]";
	
	/**
	 * VIEWS
	 */
	ImageButton ibImg;
	TextView tvCount;
	EditText etContent;
	ImageView ivPreView;
	
	/**
	 * Used only when editing; callApiUpdPlaceReply parses it with Integer.parseInt.
	 */
	private String placeReplyID;
	private String placeID;
	/**
	 * Name of the calling screen, which must be supplied because onCreate calls equals on it
	 * directly. "PlaceInfoActivity" means add and "PlaceReplyActivity" means edit; any other value
	 * leaves the default title, and the submit button then does nothing.
	 */
	private String activityName;
	/**
	 * Cropped bitmap from the crop screen; it stays null until a crop succeeds and is only
	 * uploaded when non-null.
	 */
	Bitmap imgFile;
	
	/**
	 * Global
	 */
	Fing myApp;
	CommonProgressDialog commonProgressDialog;
	MyPreferenceData mpd;
	
	/**
	 * img file path
	 */
	private Uri imageUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture target so a camera or crop result still finds its image if the
		// activity was recreated while another app was in front.
		if(savedInstanceState != null){
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		setContentView(R.layout.post_reply_add);
		
		// 글로벌 선언
		commonProgressDialog = new CommonProgressDialog(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing)getApplicationContext();
		
		placeID = getIntent().getStringExtra("placeID");
		placeReplyID = getIntent().getStringExtra("placeReplyID");
		activityName = getIntent().getStringExtra("activityName");
		if(placeID != null)
			L.p(TAG, placeID);
		

		// 본문 타이틀바
		View title = findViewById(R.id.ic_title_bar);
		ImageButton ibLeft = (ImageButton) title.findViewById(R.id.title_bar_ib_left);
		ibLeft.setBackgroundResource(R.drawable.btn_back);
		ibLeft.setOnClickListener(this);
		ImageButton ibRight = (ImageButton) title.findViewById(R.id.title_bar_ib_right);
		ibRight.setBackgroundResource(R.drawable.btn_add_comp);
		ibRight.setOnClickListener(this);
		
		if(activityName.equals("PlaceInfoActivity")){
			TextView tv = (TextView) title.findViewById(R.id.title_bar_tv_name);
			tv.setText(R.string.title_reply_add);
		}
		else if(activityName.equals("PlaceReplyActivity")){
			TextView tv = (TextView) title.findViewById(R.id.title_bar_tv_name);
			tv.setText(R.string.title_reply_modify);
		}
		
		ivPreView = (ImageView) findViewById(R.id.post_reply_add_iv_preview);
		tvCount = (TextView) findViewById(R.id.post_reply_add_tv_count);
		etContent = (EditText) findViewById(R.id.post_reply_add_et_content);
		// 글자수 체크
		etContent.addTextChangedListener(new TextWatcher() {
					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the full current length against 500, so 12 typed characters display
				// "12/500".
				tvCount.setText(etContent.getText().length() + "/500");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
				});
				
		ibImg = (ImageButton) findViewById(R.id.post_reply_add_ib_upload);
		ibImg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_bar_ib_right:
				// Content is validated before the login check, so a logged-out user with empty
				// text sees the content toast, not the login dialog.
				if(chkData())
				{
					if(Fing.IS_LOGIN){
						if(activityName.equals("PlaceInfoActivity")){
							try {
								callApiAddPlaceReply();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							}
						}
						else if(activityName.equals("PlaceReplyActivity")){
							// 장소평 수정
							try {
								callApiUpdPlaceReply();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							}
						}
					}else{
						// Not logged in: nothing is sent, and the login choice dialog is shown
						// instead.
						myApp.dialogSelectLogin(this);
					}
				}
				break;
			case R.id.title_bar_ib_left:
				onBackPressed();
				break;
			case R.id.post_reply_add_ib_upload:
				selectUploadImgMethod();
				break;
		}
	}
	
	private boolean chkData(){
		// Trimming makes whitespace-only text count as empty, but the text that is sent is the
		// untrimmed original.
		if(etContent.getText().toString().trim().length()<1){
			myApp.simpleToast(R.string.dialog_required_content);
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * 이미지 등록 선택
	 */
	private void selectUploadImgMethod(){
		LayoutInflater li = getLayoutInflater();
		View view = li.inflate(R.layout.dialog_select_image, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before acting on the choice; the cancel button matches no case
				// below, so it only closes the dialog.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.dialog_select_image_bt_camera:
						pickFromCamera();
					break;
				case R.id.dialog_select_image_bt_album:
						pickFromAlbum();
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_select_image_bt_camera).setOnClickListener(listener);
		view.findViewById(R.id.dialog_select_image_bt_album).setOnClickListener(listener);
		view.findViewById(R.id.dialog_select_image_bt_cancel).setOnClickListener(listener);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
	    {
	    	// Camera success goes straight to cropping the file whose URI pickFromCamera stored in
	    	// imageUri.
	    	case R.request.pick_from_camera:
	    		if(resultCode == RESULT_OK)
	    			cropFromCamera();
	    	break;
	    	
	    	case R.request.crop_from_camera:
		    	if(resultCode != RESULT_OK) break;
		    	
		    	// The crop was started with return-data true, so the cropped bitmap arrives in the
		    	// "data" extra rather than as a file.
		    	final Bundle extras = data.getExtras();
	
		    	if (extras != null)
		    		setImgData((Bitmap)extras.getParcelable("data"));
		    
		    	// Removes the file at imageUri's path once cropping is done, which clears the
		    	// temporary camera capture; the file is deleted only if it exists.
		    	File f = new File(imageUri.getPath());
		    	if (f.exists()) f.delete();
	    	break;
	    	
	    	case R.request.pick_from_album:
	    		if(resultCode == RESULT_OK){
    				// An album pick replaces imageUri with the chosen image's URI, and that image
    				// is cropped the same way as a camera shot.
    				imageUri = data.getData();
    				cropFromCamera();
	    		}
	    	break;
	    }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate under the same "imageUri" key.
		outState.putParcelable("imageUri", imageUri);
	}
	
	// 카메라에서 사진촬영
	private void pickFromCamera() {
		// The file name is built from the current millisecond time, so each capture gets its own
		// temporary file in the external storage root.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
	    final Intent intent = new Intent();
	    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    
	    startActivityForResult(intent, R.request.pick_from_camera);
	}
	
	// 앨범에서 이미지 가져오기
	private void pickFromAlbum() {
	    final Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_PICK);
	    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(intent, R.request.pick_from_album);
	}
	
	// 이미지 사이즈 자르기
	private void cropFromCamera() {
	    // Asks a crop activity for a square 1:1 crop scaled to 350x350 pixels, returned as a
	    // bitmap in the result extras.
	    final Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(imageUri, "image/*");
	    intent.putExtra("outputX", 350);
	    intent.putExtra("outputY", 350);
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("scale", true);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, R.request.crop_from_camera);
	}
	
	private void setImgData(Bitmap bitmap) {
		// A missing bitmap leaves any earlier image and preview unchanged.
		if (bitmap == null) return;
		imgFile = bitmap;
		L.p("bitmap = ", imgFile.toString());
		ivPreView.setImageBitmap(bitmap);
	}
	
	// 장소평 등록 API
	private void callApiAddPlaceReply() throws UnsupportedEncodingException, NoTargetSpecifiedException{
		myApp.hideKeyboard(etContent);
		
		AddPlaceReplyRequest req = new AddPlaceReplyRequest();
		// Appending "" turns the stored user id and token into strings; the update request takes
		// them without conversion.
		req.setUserID(mpd.getUserId()+"");
		
		L.p("id = ", mpd.getUserId() + "");
		req.setAccessToken(mpd.getAccessToken() + "");
		req.setPlaceID(placeID);
		req.setReplyContent(etContent.getText().toString());
		if(imgFile != null){
			// The bitmap is written to a cache file with a fixed name, so each submission
			// overwrites the last one; the update request uses "temp1.png" instead.
			req.setImgFile(Util.writeBitmapToCache(this, imgFile, "temp.png"));
		}
		L.p(TAG, req.toString());
		
		// GsonTransformer parses the response body into APIResponse, and commonProgressDialog is
		// shown while the request runs.
		AQuery aq = new AQuery(this);
		aq 
			.transformer(new GsonTransformer())
			.progress(commonProgressDialog)
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, 
			
			new CommonAjaxCallback<APIResponse>(this) {
				@Override
				public void callback(String url, APIResponse json, AjaxStatus res) {
	
					L.p(TAG, "url="+url);
					if (json != null) {
						L.p(TAG, "json= resultCode= "+json.getResultCode()+"  Msg = "+json.getResultMsg()+" "+json.toString());
						// Code 0 finishes the screen through renewActivity. Code 1 and any other
						// code keep the screen open with a dialog, and only unexpected codes and
						// network failures also pass on to CommonAjaxCallback's own handling.
						if(json.getResultCode() == 0)			// 장소평 등록 성공
						{
							myApp.simpleToast(R.string.dialog_add_post_reply_success);
							renewActivity();
						}
						else if(json.getResultCode() == 1) // 장소평 등록 실패
						{
							onDialogMsg(R.string.dialog_add_post_reply_fail);
							
						}
						else {
							onDialogMsg(R.string.dialog_task_error);	// 오류, API 기타 오류
							super.callback(url, json, res);
						}
					}
					else {
						// A null json means no parsable response, so the AjaxStatus code and error
						// are logged as a network failure.
						L.p(TAG, "Error! code=" + res.getCode() + ", error=" + res.getError() + ", msg=" + res.getMessage());
						onDialogMsg(R.string.dialog_net_error);	// 네트워크 오류
						super.callback(url, json, res);
					}
				}
	
			});
	}
	
	// 장소평추가 완료 뒤, 본문 renew
	private void renewActivity(){
		// Only "PlaceInfoActivity" gets a PlaceInfoActivity intent; every other activityName,
		// edits included, gets a PlaceReplyActivity intent as the result data.
		Intent intent = null;
		//인포 > 장소평등록
		if(activityName.equals("PlaceInfoActivity"))
		{
			intent = myApp.simpleMakeIntent(PlaceInfoActivity.class);
		}
		//평 개별보기 > 평수정
		else{
			intent = myApp.simpleMakeIntent(PlaceReplyActivity.class);
		}
		setResult(RESULT_OK, intent);
		finish();	
	}
	
	
	// 장소평 수정 API
	private void callApiUpdPlaceReply() throws UnsupportedEncodingException, NoTargetSpecifiedException{
		myApp.hideKeyboard(etContent);
		
		UpdPlaceReplyRequest req = new UpdPlaceReplyRequest();
		req.setUserID(mpd.getUserId());
		
		L.p("id = ", mpd.getUserId() + "");
		req.setAccessToken(mpd.getAccessToken());
		// placeReplyID must be a decimal integer string; otherwise parseInt throws
		// NumberFormatException, which the catch blocks in onClick do not handle.
		req.setPlaceReplyID(Integer.parseInt(placeReplyID));
		req.setReplyContent(etContent.getText().toString());
		if(imgFile != null){
			req.setImgFile(Util.writeBitmapToCache(this, imgFile, "temp1.png"));
		}
		L.p(TAG, req.toString());
		
		AQuery aq = new AQuery(this);
		aq 
			.transformer(new GsonTransformer())
			.progress(commonProgressDialog)
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, 
			
			new CommonAjaxCallback<APIResponse>(this) {
				@Override
				public void callback(String url, APIResponse json, AjaxStatus res) {
	
					L.p(TAG, "url="+url);
					if (json != null) {
						L.p(TAG, "json= resultCode= "+json.getResultCode()+"  Msg = "+json.getResultMsg()+" "+json.toString());
						if(json.getResultCode() == 0)			// 장소평 수정 성공
						{
							// Editing reports success with the same string resource as adding a
							// reply.
							myApp.simpleToast(R.string.dialog_add_post_reply_success);
							renewActivity();
						}
						else if(json.getResultCode() == 1) // 장소평 수정 실패
						{
							onDialogMsg(R.string.dialog_add_post_reply_fail);
							
						}
						else {
							onDialogMsg(R.string.dialog_task_error);	// 오류, API 기타 오류
							super.callback(url, json, res);
						}
					}
					else {
						L.p(TAG, "Error! code=" + res.getCode() + ", error=" + res.getError() + ", msg=" + res.getMessage());
						onDialogMsg(R.string.dialog_net_error);	// 네트워크 오류
						super.callback(url, json, res);
					}
				}
	
			});
	}
	
	
	/*
	 * 장소평 등록 API RESPONSE
	 */
	public void resultApiAddPostReply(APIResponse response) {
		// Handles a finished add request with a different code scheme: -1 shows failure, 0 shows
		// success and finishes with RESULT_OK and no result intent, anything else shows the
		// generic error, and a null response shows the network error.
		if(response == null){
			myApp.simpleToast(R.string.dialog_net_error);
		}else{
			switch (response.getResultCode()) {
			case -1:
				myApp.simpleToast(R.string.dialog_add_post_reply_fail);
				break;
			case 0:	// 게시글 등록 완료
				myApp.simpleToast(R.string.dialog_add_post_reply_success);
				
				setResult(RESULT_OK);
				finish();
				break;
			default:
				myApp.simpleToast(R.string.dialog_task_error);
				break;
			}
		}
	}
	
	// 다이얼로그 메시지
	private void onDialogMsg(final int index){
		// Shows the given string resource in a title-less dialog whose single button only closes
		// it, so the reply screen stays open and the user can retry.
		LayoutInflater li = getLayoutInflater();
		View view = li.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		final OnClickListener listener = new OnClickListener() {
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
