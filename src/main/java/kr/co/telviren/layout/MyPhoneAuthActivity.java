/*
 * Runs a screen where the user confirms a mobile number by SMS code. On creation it shows the
 * number the server holds for the stored user and a full five-minute countdown label. The send
 * button validates the number and asks the server to send a code; on success a countdown timer
 * restarts. The next button validates number and code and submits both. Each server reply is
 * mapped to a message dialog, and a successful confirmation cancels the timer and returns to the
 * profile screen.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.RequestSMSAuthNumRequest;
import kr.co.telviren.api.request.UpdPhoneNumRequest;
import kr.co.telviren.api.request.ViewPhoneNumRequest;
import kr.co.telviren.api.response.ViewPhoneNumResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * 휴대폰 본인인증 Activity
 */
public class MyPhoneAuthActivity extends Activity implements View.OnClickListener {

	private final String TAG = MyPhoneAuthActivity.class.getSimpleName();
	/**
	 * Code lifetime in milliseconds: 1000 * 60 * 5 = 300000, i.e. five minutes, used both for the
	 * initial label and for every countdown.
	 */
	private final long authTime = 1000 * 60 * 5;	
	
    private Context mContext;
	private String userId;
	/**
	 * Set to false by startTimer and true when the countdown finishes; nothing else in this class
	 * reads it.
	 */
	private boolean isOverTime;
	/**
	 * Holds at most one live countdown; startTimer and onBackPressed cancel it before it is
	 * replaced or abandoned.
	 */
	CountDownTimer timer;

	Fing myApp;
	MyPreferenceData mpd;

	//lay
	EditText etPhone, etAuth;
	TextView tvCountTime;
	private AQuery aq = null;
	CommonProgressDialog commonProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_phone_auth);
		
		aq = new AQuery(this);
		// Dialogs and the progress dialog are built on the activity group's parent context, not on
		// this activity.
		mContext = MeActivityGroup.group.getParent();
		myApp = (Fing)getApplicationContext();
		mpd = new MyPreferenceData(this);

		commonProgressDialog = new CommonProgressDialog(mContext);
		
		View containTitleBar = findViewById(R.id.ic_title_bar);
		ImageButton ibLeft = (ImageButton)containTitleBar.findViewById(R.id.title_bar_ib_left);
		ibLeft.setBackgroundResource(R.drawable.btn_back);
		ibLeft.setOnClickListener(this);
		View ibRight = containTitleBar.findViewById(R.id.title_bar_ib_right);
		ibRight.setVisibility(View.GONE);
		TextView tvName = (TextView)containTitleBar.findViewById(R.id.title_bar_tv_name);
		tvName.setText(R.string.title_my_phone_confirm);

		etPhone = (EditText)findViewById(R.id.my_auth_et_phone);

		etAuth = (EditText)findViewById(R.id.my_auth_et_auth);
		findViewById(R.id.my_auth_ib_send_auth).setOnClickListener(this);
		findViewById(R.id.my_auth_ib_next).setOnClickListener(this);
		tvCountTime = (TextView)findViewById(R.id.my_auth_tv_count_time);
		
		// Asynchronous: the phone field is filled later by the response callback, so the field may
		// still be empty when the user first sees the screen.
		try {
			callApiViewPhoneNum();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}

		// Shows the full "05 00" style label before any code has been requested; the timer itself
		// only starts after a successful send.
		setCountTime(authTime);
	}

    @Override
    public void onBackPressed() {
    	// Cancels the countdown so onTick no longer updates this screen after leaving it.
    	if(timer != null) timer.cancel();
    	myApp.simpleMoveActivityForGroup(4, MyProfileActivity.class, null);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;

		case R.id.my_auth_ib_send_auth:
			//휴대폰 번호 입력체크
    		boolean isChkData = chkData(false);
    		// On failure chkData has already shown a dialog and moved focus, so nothing else
    		// happens here.
    		if(isChkData) {
    			//서버에 인증번호 요청
    			try {
					callApiRequestSMSAuthNum();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
    		}
			break;
			
		case R.id.my_auth_ib_next:    			
    		//휴대폰 번호 및 인증번호 입력체크
    		boolean isChkDataWAuth = chkData(true);
    		// With true, both the phone length and the code length must pass before anything is
    		// sent.
    		if(isChkDataWAuth) {
    			//인증번호를 서버에 보내 인증요청
				try {
					callApiUpdPhoneNum();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
    		}
			break;
			
		default:
			break;
		}
	}
	
	private void startTimer() {
		// Re-sending a code restarts the countdown from five minutes instead of running two timers
		// side by side.
		if(timer != null) timer.cancel();
		isOverTime = false;
		
		timer = new AuthCountDownTimer(authTime, 1000);
		timer.start();
	}

	/**
	 * Timer 설정
	 * @param  milliSec
	 */
	private void setCountTime(long milliSec) {
		// Formats the remaining milliseconds as a date from the epoch, so the minute and second
		// fields read as a duration; 299000 ms gives 04 minutes 59 seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("mm" + getString(R.string.minute) + " ss" + getString(R.string.second));
		// UTC keeps the local time zone offset from being added to the minute field.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		tvCountTime.setText(getString(R.string.count_time) + " : " + sdf.format(new Date(milliSec)));
	}

	/**
	 * 휴대폰 번호 및 인증번호(옵션) 을 체크하는 함수
	 * @param  isAuth
	 */
	private boolean chkData(boolean isAuth) {
    	boolean ret = false;
		// Length is counted after trimming, so a number with fewer than 10 characters left, such
		// as "010123456", is rejected.
		if(etPhone.getText().toString().trim().length() < 10) {
			onDialogMsg(R.string.dialog_required_phone);
			etPhone.requestFocus();
		} else if(isAuth && etAuth.getText().toString().trim().length() < 6) {
			onDialogMsg(R.string.dialog_required_auth);
			etAuth.requestFocus();
		} else {
			ret = true;
		}
		return ret;
	}

	private void callApiUpdPhoneNum() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		L.p(TAG, "phone = " + etPhone.getText().toString());
		UpdPhoneNumRequest req = new UpdPhoneNumRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPhoneNum(etPhone.getText().toString().trim());
		req.setSmsAuthNum(etAuth.getText().toString().trim());

		L.p(TAG, "gson=" + req.toString());

		// The response is parsed into APIResponse by GsonTransformer and the progress dialog is
		// shown while the request is in flight.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
                .ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {

			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if(response != null) {
					L.p(TAG, response.toString());
					// The base callback runs only when the result code is not 0, or when no
					// response was parsed.
					if(!resultApiAuthSMS(response)) super.callback(url, response, status);
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}

	/**
	 * Returns true only for result code 0; every other code shows an error dialog and returns
	 * false so the caller falls back to the base callback.
	 */
	public boolean resultApiAuthSMS(APIResponse response) {
		boolean ret = false;
		switch(response.getResultCode()) {
			case 0:
				if(timer != null) timer.cancel();
				onDialogMsg(R.string.dialog_auth_success);
				// onBackPressed cancels the timer again and moves to the profile screen.
				onBackPressed();
				ret = true;
				break;
			// Codes -1 and -2 share the same failure message; -3 has its own.
			case -1:
			case -2:
				onDialogMsg(R.string.dialog_sms_auth_fail_1);
				break;
			case -3:
				onDialogMsg(R.string.dialog_sms_auth_fail_2);
				break;
			default:
				onDialogMsg(R.string.dialog_task_error);
				break;
		}
		return ret;
	}

	private void callApiRequestSMSAuthNum() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		L.p(TAG, "phone = " + etPhone.getText().toString());
		RequestSMSAuthNumRequest req = new RequestSMSAuthNumRequest();
		req.setPhoneNum(etPhone.getText().toString().trim());

		L.p(TAG, "gson= " + req.toString());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
                .ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {

			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if(response != null) {
					L.p(TAG, response.toString());

					// resultApiRequestSMSAuthNum always returns true, so the base callback is
					// never reached for a parsed response.
					if(!resultApiRequestSMSAuthNum(response)) super.callback(url, response, status);
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					// A missing response shows the network error dialog here, and the base
					// callback still runs afterwards.
					onDialogMsg(R.string.dialog_net_error);
					super.callback(url, response, status);
				}
			}
		});
	}

	private boolean resultApiRequestSMSAuthNum(APIResponse response) {
		switch (response.getResultCode()) {
			case 0:
				onDialogMsg(R.string.dialog_request_auth_success);
				// The countdown only starts after the server reports success (code 0).
				startTimer();
				break;
			case -1:
				onDialogMsg(R.string.dialog_request_auth_fail);
				break;
			default:
				onDialogMsg(R.string.dialog_task_error);
				break;
		}
		// Always true, including for error codes, because each case has already shown its own
		// dialog.
		return true;
	}

	private void callApiViewPhoneNum() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		L.p(TAG, "phone = " + etPhone.getText().toString());
		ViewPhoneNumRequest req = new ViewPhoneNumRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());

		L.p(TAG, "gson=" + req.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
                .ajax(req.getAjaxURL(), req.getParameterMap(), ViewPhoneNumResponse.class, new CommonAjaxCallback<ViewPhoneNumResponse>(mContext) {

			@Override
			public void callback(String url, ViewPhoneNumResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				// A parsed response with a nonzero result code is handled like a failed request
				// and passed to the base callback.
				if(response != null && response.getResultCode() == 0) {
					L.p(TAG, response.toString());

					etPhone.setText(response.getPhoneNum());
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
        });
	}

    /**
     * 진행여부 Dialog Msg생성
     * @param  msgId
     */
    private void onDialogMsg(int msgId) {
    	View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
    	// Each call makes a new dialog, so several messages in a row stack up until each is
    	// dismissed.
    	final Dialog dialog = new Dialog(mContext);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView)view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(msgId);

        // Only the dialog's own button dismisses it; other ids are ignored.
        View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
		dialog.show();
	}
	
	class AuthCountDownTimer extends CountDownTimer {

		public AuthCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Called about once per second (the 1000 ms interval) with the time left, which is
		 * rendered by setCountTime.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			setCountTime(millisUntilFinished);
		}

		/**
		 * Forces the label to 00 00 because the last tick may have shown a value just above zero.
		 */
		@Override
		public void onFinish() {
			setCountTime(0);
			isOverTime = true;
		}
	}
}
