/*
 * Lets the user write a new reply to a post or edit an existing reply; the "activityName" extra
 * picks the mode: "PostInfoActivity" adds, and "PostReplyActivity" updates. Reply text is
 * required, and an optional image can come from the camera or the album. The image passes through
 * the system crop screen, which returns a 350x350 bitmap; it is kept in imgFile for upload and
 * shown as a small rounded preview. The done button checks the text, then the login, then sends an
 * AQuery request whose JSON is parsed into APIResponse. Result code 0 finishes with RESULT_OK
 * through renewActivity, and other outcomes show a dialog.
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
import kr.co.telviren.api.request.AddPostReplyRequest;
import kr.co.telviren.api.request.UpdPostReplyRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * 게시 Activity에 댓글을 등록하는 화면
 */
public class PostReplyAddActivity extends Activity implements OnClickListener {

	private static final String TAG = "[ PostReplyActivity ]";
	
	/**
	 * Handed to AQuery's progress() in both API calls, so it is shown while a request is running.
	 */
	CommonProgressDialog commonProgressDialog;		//! ProgressDialog

	Fing myApp;
	
	/**
	 * Holds the camera's output file URI or the album's content URI and is the input to the crop
	 * step; it is saved in onSaveInstanceState so it survives if the activity is recreated while
	 * another app is in front.
	 */
	private Uri imageUri;
	
	//! UI
	EditText etContent;	
	ImageView ivPreView;
	TextView tvCount;
	ImageButton ibImg;
	
	//! FOR SHARED DATA
	MyPreferenceData mpd;

	/**
	 * postID is sent only when adding; postReplyID is used only when updating and must parse as an
	 * int; activityName chooses the mode, title and result target, so callers must always pass it.
	 */
	private String postID;
	private String postReplyID;
	private String activityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			// Restored before anything else because onActivityResult may run on a recreated
			// instance and still needs the URI for cropping and cleanup.
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		setContentView(R.layout.post_reply_add);
		
		commonProgressDialog	= new CommonProgressDialog(this);				//! ProgressDialog
		mpd						= new MyPreferenceData(this);					//! Shared Data Class
		myApp					= (Fing) getApplicationContext();				//! APP

		//! GET Activity Data
		postID = getIntent().getStringExtra("postID");			//! PostID
		postReplyID = getIntent().getStringExtra("postReplyID");
		activityName = getIntent().getStringExtra("activityName");
		
		//! PostID 확인
		if(postID != null){
			L.p(TAG, postID);
		}
		
		//! Title Bar
		View titleBar = findViewById(R.id.ic_title_bar);

		ImageButton ibTitleLeft		= (ImageButton) titleBar.findViewById(R.id.title_bar_ib_left);		//! BACK Button
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);			//! - UI SETTING
		ibTitleLeft.setOnClickListener(this);							//! - EVENT
		ImageButton ibTitleRight	= (ImageButton) titleBar.findViewById(R.id.title_bar_ib_right);		//! COMP Button
		ibTitleRight.setBackgroundResource(R.drawable.btn_add_comp);	//! - UI SETTING
		ibTitleRight.setOnClickListener(this);							//! - EVENT

		// Any activityName other than the two known values keeps the layout's default title.
		if(activityName.equals("PostInfoActivity")){
			TextView tvTitle			= (TextView)	titleBar.findViewById(R.id.title_bar_tv_name);	//! TITLE TEXT
			tvTitle.setText(R.string.title_reply_add);
		}else if(activityName.equals("PostReplyActivity")){
			TextView tvTitle			= (TextView)	titleBar.findViewById(R.id.title_bar_tv_name);	//! TITLE TEXT
			tvTitle.setText(R.string.title_reply_modify);
		}
		
		//! INIT UI
		ivPreView 		= (ImageView) findViewById(R.id.post_reply_add_iv_preview);
		tvCount			= (TextView) findViewById(R.id.post_reply_add_tv_count);
		
		//! GET EditText
		etContent		= (EditText) findViewById(R.id.post_reply_add_et_content);
		//! EditText Listener
		etContent.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole field, not the changed range, so typing "hello" shows "5/500";
				// it only displays the count and blocks nothing past 500.
				tvCount.setText(etContent.getText().length() + "/500");
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});						
		
		//! Image PICK
		ibImg = (ImageButton) findViewById(R.id.post_reply_add_ib_upload);
		//! EVENT
		ibImg.setOnClickListener(this);
		
		
	}
	

	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.title_bar_ib_left:
				onBackPressed();
				break;
			case R.id.title_bar_ib_right:
				// Order matters: empty text is rejected before the login check, and the login
				// check comes before any request is built. If activityName matches neither mode,
				// nothing is sent.
				if(chkData()){
					if ( Fing.IS_LOGIN ){
						if(activityName.equals("PostInfoActivity")){
							try {
								callApiAddPostReply();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							}
						}else if(activityName.equals("PostReplyActivity")){
							try {
								callApiUpdPostReply();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
								myApp.simpleToast(R.string.dialog_task_error);
							}							
						}
					}
					else
						myApp.dialogSelectLogin( this );
				}
				break;
			case R.id.post_reply_add_ib_upload:
				//! Method Dialog
				selectUploadImgMethod();
				break;
		}
		
	}
	
	//! 데이터 체크
	private boolean chkData(){
		
		boolean chk = true;

		// Text that is only spaces counts as empty, but the text that is sent is not trimmed.
		if(etContent.getText().toString().trim().length() <1){
			myApp.simpleToast(R.string.dialog_required_content);
			chk = false;
		}		
		return chk;
	}

	
	//! 업로드 이미지 취득 방법 선택
	private void selectUploadImgMethod(){

		View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_image, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		
		OnClickListener litener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed before the camera or album is started, so it is not left
				// open behind the other screen; Cancel only closes it.
				dialog.dismiss();
				
				switch(v.getId()){
				case R.id.dialog_select_image_bt_camera:
					pickFromCamera();
					break;
				case R.id.dialog_select_image_bt_album:
					pickFromAlbum();
					break;
				case R.id.dialog_select_image_bt_cancel:
					break;
				}				
			}
		};

		dialogView.findViewById(R.id.dialog_select_image_bt_camera).setOnClickListener(litener);
		dialogView.findViewById(R.id.dialog_select_image_bt_album).setOnClickListener(litener);
		dialogView.findViewById(R.id.dialog_select_image_bt_cancel).setOnClickListener(litener);
		
		dialog.show();
		
	}
	
	//! RESULT OF CAMERA / ALBUM / CROP
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		// Camera success goes straight to cropping, which reads the JPEG that pickFromCamera asked
		// the camera to write at imageUri.
		case R.request.pick_from_camera:
			if(resultCode == Activity.RESULT_OK){
				cropFromCamera();
			}
			break;
		case R.request.crop_from_camera:
			if(resultCode == Activity.RESULT_OK){
				// Because the crop intent sets return-data to true, the cropped bitmap comes back
				// in the extras under "data" and is not written to a file.
				Bundle extras = data.getExtras();
				if(extras != null){
					Bitmap selectedBitmap = extras.getParcelable("data");
					
					// crop를 통해 처리된 Bitmap
					setImgData(selectedBitmap);
				}
				// 임시로 만들어진 파일이 있다면 삭제
				File f = new File(imageUri.getPath());
				// Runs after every successful crop, even when no bitmap came back; in the camera
				// flow this removes the temporary tmp_ JPEG.
				if(f.exists()){
					f.delete();
				}
			}
			break;
		case R.request.pick_from_album:
			if(resultCode == Activity.RESULT_OK){
				// Replaces imageUri with the chosen image's content URI, so the album flow reuses
				// the same crop request and result handling as the camera flow.
				imageUri = data.getData();
				
				cropFromCamera();
			}
			break;
		default :
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; the key "imageUri" must match in both places.
		outState.putParcelable("imageUri", imageUri);
	}
	
	//! PICK IMG FROM CAMERA
	private void pickFromCamera(){
		
		// The millisecond timestamp gives each capture its own file name.
		final String tmpname = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		
	    imageUri = Uri.fromFile( new File ( Environment.getExternalStorageDirectory(), tmpname ) );
		
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to this file, which the crop step then
		// reads.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, R.request.pick_from_camera);
	}
	
	//! PICK IMG FROM ALBUM
	private void pickFromAlbum(){
		
		//! ACTION PICK에서 EXTERNAL 정보를 읽음
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// The album picker lists images from external storage.
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, R.request.pick_from_album);
	}
	
	//! CROP
	private void cropFromCamera(){
		
		// Asks for a square (aspectX and aspectY both 1), scaled 350x350 result; every path,
		// camera or album, ends in crop_from_camera.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, R.request.crop_from_camera);
		
	}
	
	private void setImgData(Bitmap bitmap){
		// A null bitmap is ignored, so any earlier image and preview stay as they are.
		if (bitmap == null) return;
		
		// The full cropped bitmap is kept for upload; only the preview gets the smaller rounded
		// copy.
		imgFile = bitmap;
		L.p("bitmap = " , imgFile.toString());
		ivPreView.setImageBitmap(resizedRoundBitmap(bitmap));		
	}
	
///////////////////////////////////////////////////////////////////////////////////  
	
	Bitmap imgFile;
	
	//! API 댓글 등록
	private void callApiAddPostReply() throws UnsupportedEncodingException, NoTargetSpecifiedException{
		myApp.hideKeyboard(etContent);
		// API REQUEST Class
		AddPostReplyRequest req = new AddPostReplyRequest();
		
		// set ID & TOKEN
		req.setUserID( String.valueOf(mpd.getUserId()));
		L.p("id = ", String.valueOf(mpd.getUserId()));
		req.setAccessToken(String.valueOf(mpd.getAccessToken()));
		req.setPostID(postID);
		req.setReplyContent(etContent.getText().toString());
		if(imgFile != null){
			// The bitmap is written to the cache under the fixed name temp1.png at send time, and
			// that result is what gets attached to the request.
			req.setImgFile(Util.writeBitmapToCache(this, imgFile, "temp1.png"));
		}
		L.p(TAG, req.toString());
		// CALL API
		AQuery aq = new AQuery(this);
		
		// The GsonTransformer turns the JSON reply into APIResponse; when that fails or the
		// network fails, the callback gets a null response.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
			
			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if(response != null){			
					//! SUCCESS
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " +
							response.getResultMsg() + " " + response.toString());
					
					// Code 0 is success and closes the screen, 1 is the server's refusal, and any
					// other code is treated as an unexpected error.
					if(response.getResultCode() == 0){
						myApp.simpleToast(R.string.dialog_add_post_reply_success);
						renewActivity();
					}else if(response.getResultCode() == 1){
						onDialogMsg(R.string.dialog_add_post_reply_fail);
					}else{
						onDialogMsg(R.string.dialog_task_error);
						// The shared CommonAjaxCallback handling runs only for unexpected codes
						// and network failures, after this screen's own dialog.
						super.callback(url, response, status);
					}				
					
				}else{		
					//! FAIL
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError()
							+ ", msg=" + status.getMessage());
					
					onDialogMsg(R.string.dialog_net_error);	
					
					super.callback(url, response, status);
				}				
			}
		});    			
	}
	
	//! INTENT + FINISH
	private void renewActivity(){
		Intent intent; 
		// Any name other than "PostInfoActivity" sends the result intent toward PostReplyActivity.
		if(activityName.equals("PostInfoActivity")){
			intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		}else{
			intent = myApp.simpleMakeIntent(PostReplyActivity.class);
		}		
		
		// The caller gets RESULT_OK along with the intent and can then refresh its list.
		setResult(RESULT_OK, intent);
		finish();
	}
///////////////////////////////////////////////////////////////////////////////////
	
	
	
	//! API 댓글 수정
		private void callApiUpdPostReply() throws UnsupportedEncodingException, NoTargetSpecifiedException{
			myApp.hideKeyboard(etContent);
			// API REQUEST Class
			UpdPostReplyRequest req = new UpdPostReplyRequest();
			
			// set ID & TOKEN
			req.setUserID( mpd.getUserId());
			L.p("id = ", String.valueOf(mpd.getUserId()));
			req.setAccessToken(mpd.getAccessToken());
			// postReplyID must be a decimal integer string; a null or non-numeric extra makes
			// Integer.parseInt throw NumberFormatException.
			req.setPostReplyID(Integer.parseInt(postReplyID));
			req.setReplyContent(etContent.getText().toString());	
			if(imgFile != null){
				req.setImgFile(Util.writeBitmapToCache(this, imgFile, "temp1.png"));
			}
			L.p(TAG, req.toString());
			// CALL API
			AQuery aq = new AQuery(this);
			
			aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
				
				@Override
				public void callback(String url, APIResponse response, AjaxStatus status) {
					L.p(TAG, "url=" + url);
					if(response != null){
					
						//! SUCCESS
						L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " +
								response.getResultMsg() + " " + response.toString());
						
						if(response.getResultCode() == 0){
							// Editing reuses the same success and failure strings as adding a
							// reply.
							myApp.simpleToast(R.string.dialog_add_post_reply_success);
							renewActivity();
						}else if(response.getResultCode() == 1){
							onDialogMsg(R.string.dialog_add_post_reply_fail);
						}else{
							onDialogMsg(R.string.dialog_task_error);
							super.callback(url, response, status);
						}			
						
					}else{
						
						//! FAIL
						L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError()
								+ ", msg=" + status.getMessage());
						
						onDialogMsg(R.string.dialog_net_error);							

						super.callback(url, response, status);
					}
	
				}
			});    			
		}

///////////////////////////////////////////////////////////////////////////////////
		
	public void resultApiAddPostReply(APIResponse response){
		// A null response is reported as a network error in a toast, not in a dialog.
		if ( response == null ) {
    		myApp.simpleToast( R.string.dialog_net_error );
    		return;
    	}
		
	   	switch(response.getResultCode()){    	
	    	case 0:
	    		//! ADD SUCCESS
	    		myApp.simpleToast(R.string.dialog_add_post_reply_success);
	
	    		// Unlike renewActivity, this finishes with RESULT_OK but no data intent; here -1,
	    		// not 1, is the failure code.
	    		setResult(RESULT_OK);
	    		finish();    		
	    		break;
	    	case -1:
	    		//! ADD FAIL
	    		myApp.simpleToast(R.string.dialog_add_post_reply_fail);
	    		break;
	    	default:
	    		myApp.simpleToast(R.string.dialog_task_error);
	    		break;
	    }		
	}
	
	/**
	 * Takes a string resource id and shows a dialog with no title and one button that closes it.
	 */
	private void onDialogMsg(int strDialogMsg){
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		
		TextView txtMsg = ( TextView )dialogView.findViewById( R.id.dialog_txt_my_default );		
		txtMsg.setText( strDialogMsg );
		
		OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch( v.getId() ){
					case R.id.dialog_btn_my_default:
						dialog.dismiss();
						break;
					default:
						break;
				}
				
			}
		};
		
		dialogView.findViewById( R.id.dialog_btn_my_default ).setOnClickListener( listener );
		dialog.show();
		
	}
	
	/**
	 * The bitmap is scaled to 90x90 before its corners are rounded; this copy is for the preview
	 * only.
	 */
	private Bitmap resizedRoundBitmap(Bitmap bitmap){		

		// resize & Rounded Img
		return ImageHelper.getRoundedCornerBitmap(Util.resizeBitmap(bitmap, 90, 90));		
	}	
}
