/*
 * Collects a new member's profile (up to three photos, gender, birth year, nickname and intro) and
 * submits it to the server, then opens MainActivity on success. Each image button records its slot
 * in index and offers camera or album. The chosen picture goes through a temp file under external
 * storage, the system crop screen and onActivityResult, and lands in the matching bitmap field.
 * The nickname is checked when its field loses focus, and the verdict is kept only as the YES/NO
 * text of tvValNick, which the submit button reads back. index and mImageCaptureUri are saved with
 * the instance state because the camera and crop screens can outlive this Activity.
 */
package kr.co.telviren.layout;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.CheckNickRequest;
import kr.co.telviren.api.request.UpdMyProfileRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * @desc 프로파일 정보 입력 화면
 */
public class ProfileInputActivity extends Activity implements
		OnClickListener, OnCheckedChangeListener {
	private final String TAG = ProfileInputActivity.class.getSimpleName();
	
	Fing myApp;

	/**
	 * Filled in onActivityResult after the camera or album round trip, not by the image button
	 * clicks themselves.
	 */
	private int userContentsID1, userContentsID2, userContentsID3;
	private String userId;
	private CommonProgressDialog commonProgressDialog;

	private List<Integer> ageList;

	MyPreferenceData mpd;

	// 이미지 선택/자르기
	private Context mContext1;
	/**
	 * Temp file Uri shared by the camera, copy and crop steps; each step reads or writes this same
	 * path.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Image slot (1 to 3) being edited, set by dialogProfileImg and read by setImgData after the
	 * activity results return.
	 */
	private int index;
	private String imgString1, imgString2, imgString3;
	private ImageButton imgButton1, imgButton2, imgButton3;

	private View viewToLoad;
	private Uri imageUri;
	private Bitmap imgFile1 = null, imgFile2 = null, imgFile3 = null;

	private String strNick = null;
	private RadioButton chkWoman, chkMan;

	TextView tvValNick, tvCount;
	Spinner spAge;
	/**
	 * Set by the drop-down row renderer, so it stays false until the year list has been opened and
	 * drawn once; submit refuses to proceed while it is false.
	 */
	private boolean validChk = true;
	private boolean chkAge = false;
	
	ImageButton ibProfile1, ibProfile2, ibProfile3;
	EditText etNick, etIntro;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_input);
		// Restores the pending capture target and slot when the Activity was recreated while the
		// camera or crop screen was in front.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
			index = savedInstanceState.getInt("index");
		}

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		commonProgressDialog = new CommonProgressDialog(this);

		// Sent with the profile update as the account identifier.
		userId = getIntent().getStringExtra("userId");

		View ic = findViewById(R.id.ic_title_bar); // 타이틀 설정
		ic.findViewById(R.id.title_bar_ib_left).setVisibility(View.GONE);
		ic.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
		((TextView) ic.findViewById(R.id.title_bar_tv_name))
				.setText(R.string.title_profile_input);

		ic = findViewById(R.id.ic_join_sub_title_bar);
		ic = ic.findViewById(R.id.join_sub_title_bar_iv_profile);
		ic.setBackgroundResource(R.drawable.profile_on);
		TextView tvJoinMsg1 = (TextView) findViewById(R.id.profile_input_tv_join_message);
		String userIdString = getIntent().getStringExtra("userId");
		tvJoinMsg1.setText(userIdString + getString(R.string.join_message_1));
				
		//init widget
		ibProfile1 = (ImageButton) findViewById(R.id.profile_input_ib_image_1);
		ibProfile1.setOnClickListener(this);
		ibProfile2 = (ImageButton) findViewById(R.id.profile_input_ib_image_2);
		ibProfile2.setOnClickListener(this);
		ibProfile3 = (ImageButton) findViewById(R.id.profile_input_ib_image_3);
		ibProfile3.setOnClickListener(this);
		
		chkWoman = (RadioButton) findViewById(R.id.profile_input_rb_woman);
		chkWoman.setOnCheckedChangeListener(this);
		chkMan = (RadioButton) findViewById(R.id.profile_input_rb_man);
		chkMan.setOnCheckedChangeListener(this);
		
		tvValNick = (TextView) findViewById(R.id.profile_input_tv_validate_nick);
		etNick = (EditText) findViewById(R.id.profile_input_et_nick);
		etNick.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only on focus loss. An empty nickname is marked YES without a server call,
				// a length outside 2 to 12 is marked NO locally, and only a length in range is
				// sent to the server check.
				if (!hasFocus) {
					if(etNick.getText().length() != 0) {
						if (!isValidData(etNick.getText().toString())) {
							validateResult(tvValNick, false);
						} else {
							try {
								callApiCheckNick();
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							} catch (NoTargetSpecifiedException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						validateResult(tvValNick, true);
					}
				}
			}
		});
		
		tvCount = (TextView) findViewById(R.id.profile_input_tv_count);
		etIntro = (EditText) findViewById(R.id.profile_input_et_intro);
		etIntro.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counter only; for example 12 characters show "12/500". Nothing here stops input
				// beyond 500.
				tvCount.setText(etIntro.getText().length() + "/" + "500");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		spAge = (Spinner) findViewById(R.id.profile_input_sp_age);

		findViewById(R.id.profile_input_ib_comp).setOnClickListener(this);
		setSpinnerForAge();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so the Activity's own key handling,
		// including the back key, does not run for key-down events here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.profile_input_ib_image_1:
			dialogProfileImg(1);
			break;
		case R.id.profile_input_ib_image_2:
			dialogProfileImg(2);
			break;
		case R.id.profile_input_ib_image_3:
			dialogProfileImg(3);
			break;
		case R.id.profile_input_ib_comp:
			// Submit is blocked only when the label reads exactly "NO". Any other text, including
			// whatever the layout starts with, lets the request go.
			if (!tvValNick.getText().toString().equals("NO")) {
				if (chkAge) {
					
					try {
						callApiUpdMyProfile();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					
				} else {
					onDialogMsg(R.string.dialog_check_age_msg);
				}
			} else {
				onDialogMsg(R.string.dialog_required_nick);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Must match the keys read in onCreate so a recreated Activity can finish the capture
		// flow.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
		outState.putInt("index", index);
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the full-size picked bitmaps held for upload.
			if (imgFile1 != null)
				imgFile1.recycle();
			if (imgFile2 != null)
				imgFile2.recycle();
			if (imgFile3 != null)
				imgFile3.recycle();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * SD 카드에서 실제 물리적 파일 경로 가져오기
	 */
	private File getImageFile(Uri uri) {
		// Resolves a content Uri to a file path by reading the DATA column of the first row. A
		// null Uri falls back to the external image table, and the DATE_MODIFIED desc order then
		// makes the first row the most recent image. Returns null when the query yields no cursor
		// or no rows.
		String[] projection = { MediaStore.Images.Media.DATA };
		if (uri == null)
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor mCursor = getContentResolver().query(uri, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (mCursor == null || mCursor.getCount() < 1) {
			if (mCursor != null)
				mCursor.close();
			return null; // no cursor or no record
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
	 * Returns true only when the whole copy succeeds; any IOException while opening, copying or
	 * closing gives false. The input stream is closed in finally even if the copy throws.
	 */
	public static boolean copyFile(File src, File dst) {
		boolean ret = false;
		try {
			InputStream in = new FileInputStream(src);
			try {
				ret = copyToFile(in, dst);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}
	
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		boolean ret = false;
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				// Copies in 4 KB chunks until read returns -1. The output stream is closed in
				// finally, and ret turns true only after that close succeeds.
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			ret = true;
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}

	private Uri createSaveCropFile() {
		Uri uri;
		// Builds a unique name from the current millisecond time, e.g. tmp_1700000000000.png, in
		// the external storage root. Only the Uri is made here; the file comes into being when the
		// camera, copy or crop writes to it.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis())
				+ ".png";
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				url));
		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Album case. The picked image is copied into a fresh temp file so that crop can write its
		// output to a plain file path.
		case R.request.pick_from_album:
			if (resultCode == RESULT_OK) {
				L.p(TAG, "PICK_FROM_ALBUM");
				mImageCaptureUri = data.getData();		

				File original_file = getImageFile(mImageCaptureUri); // 실제 물리적 경로를 알아오기 위한 처리 - 카메라로 찍은 사진의 경우는 이 코드가 필요하지 않지만 앨범에서 가져왔을때는 필요하다.
				mImageCaptureUri = createSaveCropFile(); // 저장할 파일 미리 생성
				File cpoy_file = new File(mImageCaptureUri.getPath());
				// On a failed lookup or copy it breaks out before the crop step. On success it
				// falls through into the camera case, so both sources reach the same crop request.
				if (original_file == null || !copyFile(original_file, cpoy_file)) {
					myApp.simpleToast(R.string.dialog_task_error);
					break;
				}
			}
			// 앨범에서 가져온 이미지도 카메라와 같이 자르기 화면으로 넘긴다.
		case R.request.pick_from_camera:

			// Also reached by fall-through when the album pick was cancelled; this check then
			// fails as well and nothing is launched.
			if (resultCode == RESULT_OK) {
				L.p(TAG, "PICK_FROM_CAMERA");

				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				// Crop writes its result back over the same temp file, which the crop case below
				// decodes.
				intent.putExtra("output", mImageCaptureUri);

				startActivityForResult(intent, R.request.crop_from_camera);
			}

			break;
			
		case R.request.crop_from_camera:

			if (resultCode == RESULT_OK) {
				L.p(TAG,"CROP_FROM_CAMERA");
				L.p(TAG,"mImageCaptureUri = " + mImageCaptureUri);
				// 크롭이 완료된 이미지가 넘어온다.
				String full_path = mImageCaptureUri.getPath();
				String photo_path = full_path;
				L.p(TAG, "비트맵 Image path = " + photo_path);
				Bitmap photo = BitmapFactory.decodeFile(photo_path);
				setImgData(photo);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private int validNick(String data) {
		// Returns 1 for an empty string, 2 for a length outside 2 to 12 (e.g. 13 characters), and
		// 0 when the length is in range.
		int length = data.length();
		if (length >= 1) {
			if (data.length() >= 2 && data.length() <= 12) {
				return 0;
			} else {
				return 2;
			}
		} else {
			return 1;
		}
	}
	
	private void validateResult(TextView tv, boolean isOk) {
		// The label text is the state: onClick compares it against "NO" to decide whether submit
		// may proceed.
		if (isOk) {
			tv.setText("YES");
			tv.setTextColor(Color.BLUE);
		} else {
			tv.setText("NO");
			tv.setTextColor(Color.RED);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Acts only on a check event and then unchecks the other button; uncheck events are
		// ignored, so the setChecked(false) calls made here do not trigger further changes.
		switch (buttonView.getId()) {
		case R.id.my_profile_chk_woman:
			if (isChecked) {
				chkWoman.setChecked(true);
				chkMan.setChecked(false);
			}
			break;
		case R.id.my_profile_chk_man:
			if (isChecked) {
				chkWoman.setChecked(false);
				chkMan.setChecked(true);
			}
			break;
		}
	}
	
	private void callApiCheckNick() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		CheckNickRequest req = new CheckNickRequest();
		// Sends whatever text is in the field at focus loss; the outcome arrives asynchronously
		// and updates tvValNick.
		req.setNick(etNick.getText().toString());

		L.p(TAG, "gson=" + req.toJSON());
		
		AQuery aq = new AQuery(this);
		aq.transformer(new GsonTransformer()).
		ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if (response != null) {
					L.p(TAG, "json= resultCode= " + response.getResultCode() +
							  "  Msg = " + response.getResultMsg() +" "+ response.toString());
					// The shared CommonAjaxCallback handling runs when the response is null or the
					// nickname was rejected; an accepted nickname skips it.
					if (!resultApiCheckNick(response)) {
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

	/**
	 * @param response
	 * @desc Api Check Nick Result
	 */
	public boolean resultApiCheckNick(APIResponse response) {
		// Result code 0 marks the nickname YES and returns true. Every other code marks it NO and
		// returns false, so the caller also runs the shared callback handling.
		boolean ret = false;
		if (response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			switch (response.getResultCode()) {
			case 0: // 닉네임이 유효함
				validateResult(tvValNick, true);
				ret = true;
				break;
			default:
				validateResult(tvValNick, false);
				break;
			}
		}
		return ret;
	}
	
	private void callApiUpdMyProfile() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		UpdMyProfileRequest req = new UpdMyProfileRequest();
		//set userId
		req.setUserID(userId);
		//set accessToken
		req.setAccessToken(mpd.getAccessToken());
		//set nick
		req.setNick(etNick.getText().toString());
		//set intro
		req.setIntro(etIntro.getText().toString());
		//set genderType - 1:여자 , 2:남자
		L.p(TAG, "imagebtn = " + imgFile1);
		// Gender is 1 only when the woman button is checked; otherwise, including when neither is
		// checked, 2 is sent.
		if (chkWoman.isChecked())
			req.setGender(1);
		else
			req.setGender(2);
		//set year
		L.p(TAG, "age2 = " + String.valueOf(ageList.get(spAge.getSelectedItemPosition())));
		// ageList positions line up with spinner positions, so the selected position maps straight
		// to a year, e.g. position 80 gives 1980.
		int yearBorn = ageList.get(spAge.getSelectedItemPosition());
		L.p(TAG, "year = " + yearBorn );
		req.setAge(yearBorn);
		
		//set imgFile
		if (imgFile1 != null && !imgFile1.toString().equals(imgString1)) {
			req.setImgFile1(Util.writeBitmapToCache(this, imgFile1, "temp1.png"));
		}
		if (imgFile2 != null && !imgFile2.toString().equals(imgString2)) {
			req.setImgFile2(Util.writeBitmapToCache(this, imgFile2, "temp2.png"));
		}
		if (imgFile3 != null && !imgFile3.toString().equals(imgString3)) {
			req.setImgFile3(Util.writeBitmapToCache(this, imgFile3, "temp3.png"));
		}
		L.p(TAG, "request = " + req.toString());
		AQuery aq = new AQuery(this);
		// Unlike the nickname check, this call shows commonProgressDialog while the request runs.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if (response != null) {
					L.p(TAG, "json= " + response.toString());
					if (!resultApiUpdMyProfile(response)) {
						super.callback(url, response, status);
					}
				} else {
					L.p(TAG, "Error! code=" + status.getCode()
							+ ", error=" + status.getError() + ", msg="
							+ status.getMessage());
					// A null response shows a network error toast here, then the shared callback
					// handling also runs.
					myApp.simpleToast(R.string.dialog_net_error);
					super.callback(url, response, status);
				}
			}
		});
	}

	/**
	 * @param response
	 * @desc Api Upd My Profile Result
	 */
	public boolean resultApiUpdMyProfile(APIResponse response) {
		boolean ret = false;
		// Only called with a non-null response. Code -1 and unknown codes show a toast and return
		// false, so the shared callback handling runs too. Code 0 sets the preference flag,
		// commits it, opens MainActivity and finishes this screen.
		switch (response.getResultCode()) {
		case -1:
			myApp.simpleToast(R.string.dialog_input_my_profile_fail);
			break;
		case 0:
			mpd.setChkSsn(true);
			mpd.commit();
			Intent intent = myApp.simpleMakeIntent(MainActivity.class);
			startActivity(intent);
			finish();
			ret = true;
			break;
		default:
			myApp.simpleToast(R.string.dialog_task_error);
			break;
		}
		return ret;
	}

	/*
	 * 생년월일 정보 셋팅.
	 */
	private void setSpinnerForAge() {
		// Years run from 1900 up to the year before the current one, e.g. 1900 through 2023 when
		// the current year is 2024. The 124 entries then have positions 0 to 123.
		ageList = new ArrayList<Integer>();
		// 시작 년도.
		int startYear = 1900;
		// 현재 시간.
		Calendar ca = Calendar.getInstance();
		int currentYear = ca.get(Calendar.YEAR);

		for (int i = startYear; i < currentYear; i++)
			ageList.add(Integer.valueOf(i));

		AgeAdapter adapter = new AgeAdapter(this,
				android.R.layout.simple_spinner_item, ageList);
		adapter.setDropDownViewResource(R.layout.spinner_age_row);
		spAge.setAdapter(adapter);
		// Position 80 is 1900 + 80 = 1980, the default shown before the user picks.
		spAge.setSelection(80); // 1980년
	}

	/**
	 * Shows the selected year with the resource passed in and draws drop-down rows with a check
	 * mark on the current selection. Drawing a drop-down row is also what sets chkAge.
	 */
	class AgeAdapter extends ArrayAdapter<Integer> {

		Context mContext;
		private final int resId;
		private List<Integer> items;

		public AgeAdapter(Context context, int textViewResourceId,
				List<Integer> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			resId = textViewResourceId;
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflator = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflator.inflate(resId, null);
			}
			// Every year in ageList is at least 1900, so the year > 0 test always passes for this
			// list.
			int year = (int) items.get(position);

			if (year > 0) {
				TextView tvYear = (TextView) row
						.findViewById(android.R.id.text1);
				tvYear.setText("" + year);
			}
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			View row = convertView;
			// The wrapper is stored in the row's tag so recycled rows reuse their looked-up views
			// instead of searching again.
			ViewWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflator = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflator.inflate(R.layout.spinner_age_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			int year = (int) items.get(position);

			if (year > 0) {
				// Compares against the spinner's current selection each time a row is drawn, so
				// only the selected year shows the check mark.
				if (position == spAge.getSelectedItemPosition()) { // 선택된것은
					// 체크 표시
					// 있는것으로 변경.
					wrapper.getSelect().setVisibility(View.VISIBLE);
				} else {
					wrapper.getSelect().setVisibility(View.GONE);
				}
				wrapper.getYear().setText("" + year);
				chkAge = true;
			}
			return row;
		}
	}

	/**
	 * Caches the row's year text and check image, looking each up with findViewById on first use
	 * only.
	 */
	class ViewWrapper {
		View base;
		TextView tvYear;
		ImageView ivSelect;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public ImageView getSelect() {
			if (ivSelect == null) {
				ivSelect = (ImageView) base
						.findViewById(R.id.spinner_age_row_iv_select);
			}
			return ivSelect;
		}

		public TextView getYear() {
			if (tvYear == null) {
				tvYear = (TextView) base
						.findViewById(R.id.spinner_age_row_tv_year);
			}
			return tvYear;
		}
	}

	/**
	 * @desc 이미지 선택 다이얼로그
	 */
	private void dialogProfileImg(int index) {
		// Stored in the field because the slot is needed again in setImgData, after the camera or
		// album and crop screens return.
		this.index = index;		

		View view = getLayoutInflater().inflate(R.layout.dialog_select_image,
				null);
		final Dialog dialog = new Dialog(ProfileInputActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		OnClickListener litener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button closes the dialog first; cancel only closes it, through the default
				// branch.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.dialog_select_image_bt_camera:
					pickFromCamera();
					break;
				case R.id.dialog_select_image_bt_album:
					pickFromAlbum();
					break;
				default:
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_select_image_bt_camera).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_album).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_cancel).setOnClickListener(litener);
		dialog.show();
	}

	/**
	 * 카메라에서 사진 촬영
	 */
	private void pickFromCamera() {
		L.p(TAG, "doTakePhotoAction()");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this temp file; the crop step then reads it and
		// overwrites it with the cropped result.
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, R.request.pick_from_camera);
	}

	/**
	 * 앨범에서 이미지 가져오기
	 */
	private void pickFromAlbum() {
		L.p(TAG, "doTakeAlbumAction()");
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		// The result Uri from the album is turned into a file path by getImageFile in
		// onActivityResult.
		startActivityForResult(intent, R.request.pick_from_album);
	}

	/**
	 * 이미지 설정
	 */
	private void setImgData(Bitmap bitmap) {
		// The full-size bitmap is kept for upload, while the button shows a 90x90 rounded copy. An
		// index outside 1 to 3 is ignored.
		switch (index) {
		case 1:
			imgFile1 = bitmap;
			ibProfile1.setImageBitmap(resizedRoundBitmap(bitmap));
			break;

		case 2:
			imgFile2 = bitmap;
			ibProfile2.setImageBitmap(resizedRoundBitmap(bitmap));
			break;

		case 3:
			imgFile3 = bitmap;
			ibProfile3.setImageBitmap(resizedRoundBitmap(bitmap));
			break;
		}
	}

	private Bitmap resizedRoundBitmap(Bitmap bitmap) {
		// Scales to 90x90 before rounding, so the corner rounding works on the small image.
		bitmap = Util.resizeBitmap(bitmap, 90, 90);
		bitmap = ImageHelper.getRoundedCornerBitmap(bitmap);
		return bitmap;
	}
	
	private boolean isValidData(String data) {
		// Same bounds as validNick: "ab" passes, "a" and any 13-character string fail.
		if (data.length() >= 2 && data.length() <= 12) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * @param index 표시할 메시지의 문자열 리소스 ID
	 */
	private void onDialogMsg(int index) {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default,
				null);
		final Dialog dialog = new Dialog(ProfileInputActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_default);
		// index is a string resource ID here, not an image slot, so setText resolves it to the
		// message.
		txtMsg.setText(index);

		OnClickListener litener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the single OK button is wired, and it just closes the dialog.
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};

		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(
				litener);
		dialog.show();
	}
}
