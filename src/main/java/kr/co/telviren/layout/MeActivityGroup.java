package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.common.CommonActivityGroup;
import kr.co.telviren.common.CommonChildActivity;
import kr.co.telviren.util.L;

/**
 * Hosts the Me tab's screens as embedded activities and keeps their views in a history stack for
 * back navigation.
 */
public class MeActivityGroup extends CommonActivityGroup {

	/**
	 * Holds the last created instance. Children reach the group, and its parent context, through
	 * it.
	 */
	public static MeActivityGroup group; // 리소스를 참조하기 위해 사용됨
	private String activityName;         // 현재 subActivity명 (예 : MyFriendListActivity)
	private ArrayList<View> history;     // subActivity에서 Subactivity호출 되었을 때 backView를 위해 사용함
	private Fing myApp;                   // BaseApp 객체
	private Uri imageUri;                // 사진촬영시 저장될 uri(sdcard)
	private int index;                   // 분기할 값에 대한 인덱스 변수

	private final String TAG = MeActivityGroup.class.getSimpleName();    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (Fing) getApplicationContext();

		initHistory();
		initActivity();
	}

	/**
	 * history 초기화
	 * @param void
	 * @return void
	 */
	public void initHistory() {
		history = new ArrayList<View>();
		group = this;
	}

	/**
	 * activity 초기화
	 * @param void
	 * @return void
	 */
	public void initActivity() {
		// Resets the history so MeActivity becomes the only entry.
		initHistory();
		Class<?> c = MeActivity.class;
		activityName = String.valueOf(c.getSimpleName());

		Intent intent = 
				new Intent(getApplicationContext(), c)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP with the same id makes the local manager recreate MeActivity instead of
		// keeping an old one.
		View v = getLocalActivityManager().startActivity(activityName, intent).getDecorView();
		replaceView(v, activityName);
	}

	/**
	 * 뒤로가기 버튼 처리
	 * @param void
	 * @return void
	 */
	@Override
	public void onBackPressed() {
		// Back is routed through the static group instance.
		group.back();
	}

	/**
	 * view 교체
	 * @param view (교체될 view)
	 * @return void
	 */
	public void replaceView(View view, String activityName) {
		history.add(view);
		setContentView(view);
		this.activityName = activityName;
	}

	/**
	 * view 변경
	 * @param view (변화될 view)
	 * @return void
	 */
	public void changeView(View view, String activityName) {
		// Replaces the top view only when a sub-screen is showing. With one view or none it just
		// pushes, so the root view is never replaced.
		if(history.size() > 1) {
			history.remove(history.size()-1);
		}
		history.add(view);
		setContentView(view);
		this.activityName = activityName;
	}

	/**
	 * back view처리
	 * @param void
	 * @return void
	 */
	public void back() {
		// Pops the top view. chkFinishActivity then either finishes at the root or lets the
		// current child handle back.
		if(history.size() > 0) {
			history.remove(history.size()-1);
		}
		chkFinishActivity();
	}

	/**
	 * 현재 activity에 onBackPressed 호출
	 * @param void
	 * @return void
	 */
	private void childOnBackPressed() {
		Activity currentActivity = getLocalActivityManager().getActivity(activityName);
		currentActivity.onBackPressed();
	}

	/**
	 * 첫화면일 경우 activity 종료
	 * @param void
	 * @return void
	 */
	private void chkFinishActivity() {
		// On the root screen, back closes the app through finishApp.
		if( activityName.equals( MeActivity.class.getSimpleName() ) ) {
			finishApp();
		} else {
			childOnBackPressed();
		}
	}

	/**
	 * 액티비티에서 결과값을 받을 경우의 분기처리
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// A picked album image is copied into a new crop file, then falls through to the camera
		// case so both paths get cropped the same way. A cancelled pick, or one whose file is not
		// found or not copied, breaks out before cropping.
		switch( requestCode ) {
		//앨범에서 사진선택하여 이미지 뷰에 설정
		case R.request.pick_from_album:
		{
			if( resultCode == RESULT_OK ) {
				L.p( TAG , "PICK_FROM_ALBUM" );
				MyProfileActivity.mImageCaptureUri = data.getData();
				File original_file = myApp.getImageFile(MyProfileActivity.mImageCaptureUri);   // 선택한 이미지의 파일
				MyProfileActivity.mImageCaptureUri = Fing.createSaveCropFile();               // crop된 이미지를 저장할 파일 객체 생성합니다.
				File cpoy_file = new File(MyProfileActivity.mImageCaptureUri.getPath());
				if( original_file == null || !Fing.copyFile(original_file, cpoy_file) ) {
					break;
				}
			} else {
				break;
			}
		}
		// 앨범에서 복사한 이미지도 카메라 이미지처럼 crop 처리
		case R.request.pick_from_camera:
		{
			if ( resultCode == RESULT_OK ) {    
				L.p( TAG , "PICK_FROM_CAMERA" );
				L.p( TAG , "mImageCaptureUri = " + MyProfileActivity.mImageCaptureUri);
				// 카메라에서 받은 이미지를 이용
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(MyProfileActivity.mImageCaptureUri, "image/*");
				// "output" tells the crop activity to write over the same file it reads.
				intent.putExtra("output", MyProfileActivity.mImageCaptureUri);
				startActivityForResult(intent, R.request.crop_from_camera);
			}
			break;
		}
		case R.request.crop_from_camera:
			if ( resultCode == RESULT_OK ) {      
				L.p(TAG, "CROP_FROM_CAMERA");
				L.p(TAG, "mImageCaptureUri = " + MyProfileActivity.mImageCaptureUri);
				String full_path = MyProfileActivity.mImageCaptureUri.getPath();
				// 잘라낸 파일 경로 그대로 읽는다 (앞 4글자를 떼면 "/mnt" 로 시작하지 않는 저장소에서 파일을 못 찾는다)
				String photo_path = full_path;
				L.p(TAG, "비트맵 Image path = " + photo_path);      
				Bitmap photo = BitmapFactory.decodeFile(photo_path);
				Class<CommonChildActivity> c = CommonChildActivity.class;
				Activity currentActivity = getLocalActivityManager().getCurrentActivity();
				// Only children that extend CommonChildActivity receive the cropped bitmap.
				if(c.isInstance(currentActivity)){
					CommonChildActivity ca = (CommonChildActivity)currentActivity;
					ca.setBitmapFromPicker(photo);
				}
				// The crop file is deleted once it has been decoded.
				File file = new File(full_path);
				file.delete();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
