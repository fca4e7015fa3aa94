/*
 * Runs the phone verification step of sign-up. The user enters a phone number and requests an SMS
 * code; a success reply starts a five-minute countdown. Entering the code and pressing next sends
 * it for verification. If it is accepted, the timer stops and a join request is sent with the user
 * id, password and optional email taken from the launching intent. A successful join stores the
 * access token and opens ProfileInputActivity. The public resultApi methods handle each request's
 * outcome and show a toast for every failure code.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import kr.co.telviren.api.request.AuthSMSRequest;
import kr.co.telviren.api.request.JoinRequest;
import kr.co.telviren.api.request.RequestSMSAuthNumRequest;
import kr.co.telviren.api.response.JoinResponse;
import kr.co.telviren.api.task.AuthSMSTask;
import kr.co.telviren.api.task.RequestSMSAuthNumTask2;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class AuthActivity extends Activity implements View.OnClickListener {
	
	private final String TAG = AuthActivity.class.getSimpleName();

	private Fing myApp;
	private AQuery aq;
	private Intent intent;
	private MyPreferenceData mpd;

	private String email;
	private EditText etPhone;
	private EditText etAuth;
	private String userId;
	
	/**
	 * Five minutes in milliseconds; used both for the initial label and for each countdown.
	 */
	private final long authTime = 300000;
	private TextView tvCountTime;
	private CountDownTimer timer;
	/**
	 * Set when the countdown finishes; callApiAuthSMS refuses to send the code while it is true,
	 * and startTimer clears it.
	 */
	private boolean isOverTime;
	private boolean isMoveBack = false;
	private static final int MOVE_BACK = 11;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.auth);
		
		aq = new AQuery(this);
		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		
		intent = getIntent();
		
		userId = intent.getStringExtra("userId");
		
		View view = findViewById(R.id.ic_title_bar);
		ImageButton ib = (ImageButton) view.findViewById(R.id.title_bar_ib_left);
		ib.setBackgroundResource(R.drawable.btn_back);
		ib.setOnClickListener(this);
		view.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.title_bar_tv_name);
		title.setText(R.string.title_join);
		
		view = findViewById(R.id.ic_join_sub_title_bar);
		view.findViewById(R.id.join_sub_title_bar_iv_auth).setBackgroundResource(R.drawable.auth_on);
		
		etPhone = (EditText) findViewById(R.id.auth_et_phone);
		etAuth = (EditText) findViewById(R.id.auth_et_auth);
		
		findViewById(R.id.auth_ib_send_auth).setOnClickListener(this);
		findViewById(R.id.auth_ib_next).setOnClickListener(this);
		
		tvCountTime = (TextView) findViewById(R.id.auth_tv_count_time);
		// Shows the full "05 min 00 sec" style label before any code has been requested.
		setCountTime(authTime);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating the label after the activity is gone.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_ib_send_auth:
			if(chkData(false))
				callApiRequestSMSAuthNum();
			break;
		case R.id.auth_ib_next:
			if(chkData(true))
				callApiAuthSMS();
			break;
			
		case R.id.title_bar_ib_left:
			if(timer != null)
				timer.cancel();
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
    /**
     * Ticks once a second, as started by startTimer, refreshing the label; on finish it shows zero
     * and marks the code as expired.
     */
    class AuthCountDownTimer extends CountDownTimer {
        public AuthCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
 
        @Override
        public void onTick(long millisUntilFinished) {
            setCountTime(millisUntilFinished);
        }
 
        @Override
        public void onFinish() {
            setCountTime(0);
            isOverTime = true;
        }
    }
    
    /**
     * Cancelling the previous timer means that requesting a new code restarts a full five minutes
     * instead of running two timers.
     */
    private void startTimer() {
    	if(timer != null)
    		timer.cancel();
    	isOverTime = false;
    	timer = new AuthCountDownTimer(authTime, 1000);
    	timer.start();
    }
    
    private void setCountTime(long millisec) {
		// The milliseconds are formatted as a time after the epoch, showing only minutes and
		// seconds. With UTC, 125000 ms prints as 02 and 05, and the local zone offset cannot shift
		// the minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("mm"+ getString(R.string.minute) +" ss"+ getString(R.string.second));
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		tvCountTime.setText(getString(R.string.count_time) +" : "+ sdf.format(new Date(millisec)));
	}
	
	/**
	 * Requires at least 10 trimmed characters for the phone number and, when isAuth is true, at
	 * least 6 for the code. On failure it toasts, focuses the offending field and returns false.
	 * The requests themselves send the untrimmed text.
	 */
	private boolean chkData(boolean isAuth) {
		if(etPhone.getText().toString().trim().length() < 10) {
			myApp.simpleToast(R.string.dialog_required_phone);
			etPhone.requestFocus();
		} else if(isAuth && etAuth.getText().toString().trim().length() < 6) {
			myApp.simpleToast(R.string.dialog_required_auth);
			etAuth.requestFocus();
		} else
			return true;
		
		return false;
	}
    
	private void callApiAuthSMS() {
		// An expired countdown blocks the request locally; the user must request a new code, which
		// resets the flag.
		if(isOverTime) {
			myApp.simpleToast(R.string.dialog_sms_auth_fail_2);
		} else {
			myApp.hideKeyboard(etPhone);
			AuthSMSRequest request = new AuthSMSRequest();
			request.setPhoneNum(etPhone.getText().toString());
			request.setSmsAuthNum(etAuth.getText().toString());
			
			new AuthSMSTask(this).execute(request);
		}
	}
	
	public void resultApiAuthSMS(APIResponse result) {
		if(result == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			// -3 means expired, -1 and -2 share one failure message, and 0 moves on to the join
			// request. Exceptions from building that request are only printed, so the user then
			// sees no message.
			switch (result.getResultCode()) {
			case -3:
				myApp.simpleToast(R.string.dialog_sms_auth_fail_2);
				break;
			case -2:
			case -1:
				myApp.simpleToast(R.string.dialog_sms_auth_fail_1);
				break;
			case 0:
				if(timer != null)
	    			timer.cancel();
				try {
					callApiJoin();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				break;
			default:
				myApp.simpleToast(R.string.dialog_task_error);
				break;
			}
		}
	}
	
	/**
	 * The password and email come from the launching intent rather than from this screen; platform
	 * type is sent as 1.
	 */
	private void callApiJoin() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		JoinRequest req = new JoinRequest();
		
		req.setUserID(userId);
		req.setUserPWD(intent.getStringExtra("userPw"));
		req.setPhoneNum(etPhone.getText().toString());
		req.setOsVersion(Util.getOsVersion());
		req.setPlatformType(1);
		req.setDeviceID(Util.getMyDeviceId(this));
		// An empty email extra is left out of the request.
		if(!intent.getStringExtra("email").equals(""))
			req.setEmail(intent.getStringExtra("email"));

		// AQuery parses the JSON into a JoinResponse through GsonTransformer. A null response, or
		// a result code that resultApiJoin does not handle, falls through to the default handling
		// of CommonAjaxCallback.
		aq.transformer(new GsonTransformer()).ajax(req.getAjaxURL(), req.getParameterMap(), JoinResponse.class, new CommonAjaxCallback<JoinResponse>(this) {
			@Override
			public void callback(String url, JoinResponse response, AjaxStatus status) {
				L.p(TAG, "url="+ url);
				if(response != null) {
					L.p(TAG, "json= resultCode= "+ response.getResultCode() +"  Msg = "+ response.getResultMsg() + " "+ response.toString());
					if(!resultApiJoin(response))
						super.callback(url, response, status);
				} else {
					L.p(TAG, "Error! code="+ status.getCode() +", error="+ status.getError() +", msg="+ status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MOVE_BACK:
			if(resultCode == RESULT_CANCELED) {
				isMoveBack = true;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true for codes 0, -1 and -2, which it reports itself. Any other code shows a generic
	 * error and returns false, so the callback also runs the common handling.
	 */
	public boolean resultApiJoin(JoinResponse result) {
		boolean ret= false;
		
		switch (result.getResultCode()) {
		case 0:
			myApp.simpleToast(R.string.dialog_join_success);
			// The token is committed before ProfileInputActivity is started.
			mpd.setAccessToken(result.getAccessToken());
			mpd.commit();
			
			Intent intent = myApp.simpleMakeIntent(ProfileInputActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			ret= true;
			break;
		case -1:
			myApp.simpleToast(R.string.dialog_join_fail_1);
			ret= true;
			break;
		case -2:
			myApp.simpleToast(R.string.dialog_join_fail_2);
			ret= true;
			break;
		default:
			myApp.simpleToast(R.string.dialog_task_error);
			break;
		}
		return ret;
	}

	private void callApiRequestSMSAuthNum() {
		myApp.hideKeyboard(etPhone);
		RequestSMSAuthNumRequest request = new RequestSMSAuthNumRequest(etPhone.getText().toString());
		new RequestSMSAuthNumTask2(this).execute(request);
	}
	
	/**
	 * Only a 0 result starts the countdown, so a failed request leaves any running timer and the
	 * expiry flag unchanged.
	 */
	public void resultApiRequestSMSAuthNum(APIResponse result) {
		if(result == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			switch (result.getResultCode()) {
			case 0:
				myApp.simpleToast(R.string.dialog_request_auth_success);
				startTimer();
				break;
			case -1:
				myApp.simpleToast(R.string.dialog_request_auth_fail);
				break;
			default:
				myApp.simpleToast(R.string.dialog_task_error);
				break;
			}
		}
	}
	
}
