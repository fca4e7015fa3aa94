/*
 * Login form that checks the entered ID and password, posts a LoginRequest and, on result code 0,
 * stores the credentials, token and account flags before returning RESULT_LOGIN_OK. The caller's
 * tab indexes arrive as intent extras and are echoed back in the result intent. When auto-login
 * was enabled earlier, the fields are prefilled from stored values, and the checkbox state is
 * saved only when a login succeeds.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.LoginRequest;
import kr.co.telviren.api.response.LoginResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class LoginActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "LoginActivity";
	public static final int REQUEST_LOGIN_CALLBACK = 0;
	public static final int RESULT_LOGIN_OK = Activity.RESULT_OK;
	public static final int RESULT_LOGIN_ERROR_1 = 2;
	public static final int RESULT_LOGIN_ERROR_2 = 3;
	/**
	 * Both keys are read from the incoming intent and written unchanged into the result intent.
	 */
	public static final String INTENT_PARAM_KEY_TABINDEX_OK = "currentTabIndex";
	public static final String INTENT_PARAM_KEY_TABINDEX_FAIL = "fallbackTabIndex";
	
	EditText etId;
	EditText etPw;
	CheckBox cbAutoLogin;
	
	MyPreferenceData mpd;
	Fing myApp;
	AQuery aq;
	
	/**
	 * Stays -1 when the caller passes no extra.
	 */
	private int callerTabIndex = -1;
	private int callerTabIndexFail = -1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		aq = new AQuery(this);
		
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		titleView.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_login);
		
		etId= (EditText)findViewById(R.id.login_et_id);
		etPw = (EditText)findViewById(R.id.login_et_pw);
		cbAutoLogin = (CheckBox)findViewById(R.id.login_cb_auto_login);
		findViewById(R.id.login_ib_submit).setOnClickListener(this);
		findViewById(R.id.login_ib_join).setOnClickListener(this);
		findViewById(R.id.login_tv_search_account).setOnClickListener(this);
		
		callerTabIndex = getIntent().getIntExtra(INTENT_PARAM_KEY_TABINDEX_OK, -1);
		callerTabIndexFail = getIntent().getIntExtra(INTENT_PARAM_KEY_TABINDEX_FAIL, -1);

		// Runs after the views are bound, because it writes into the id and password fields.
		chkAutoLogin();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_ib_submit:
			// The request is sent only when both lengths pass chkData.
			if(chkData()) callApiLogin();
			break;
		case R.id.login_tv_search_account:
			startActivity(myApp.simpleMakeIntent(SearchAccountActivity.class));
			break;
		case R.id.login_ib_join:
			startActivity(myApp.simpleMakeIntent(TermsActivity.class));
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void chkAutoLogin() {
		if(mpd.getIsAutoLogin()){
			cbAutoLogin.setChecked(true);
			String userID = mpd.getUserId();
			String userPWD = mpd.getUserPw();
			etId.setText(userID);
			etPw.setText(userPWD);
		}
	}
	
	/**
	 * Both trimmed lengths must be 4 to 12 inclusive; the id is checked first, so only one toast
	 * appears, e.g. an id "abc" gives length 3 and the id toast with focus on that field.
	 */
	private boolean chkData() {
		boolean ret = false;
		String userID = etId.getText().toString();
		String userPW = etPw.getText().toString();
		
		userID = userID.trim();
		userPW = userPW.trim();

		int idLength = userID.length();
		int pwLength= userPW.length();
		
		if (idLength >= 4 && idLength <= 12) {
			if (pwLength >= 4 && pwLength <= 12) {
				ret = true;
			} else {
				myApp.simpleToast(R.string.dialog_required_pw);
				etPw.requestFocus();
			}
		} else {
			myApp.simpleToast(R.string.dialog_required_id);
			etId.requestFocus();
		}
		
		return ret;
	}

	private void callApiLogin() {
		myApp.hideKeyboard(etId);

		LoginRequest request = new LoginRequest();

		request.setUserID(etId.getText().toString());
		request.setUserPWD(etPw.getText().toString());
		request.setOsVersion(Util.getOsVersion());
		request.setPlatformType(1);

		try {
			Map<String, ?> m = request.getParameterMap();
			String url = request.getAjaxURL();

			aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(this)).ajax(url, m, LoginResponse.class, new CommonAjaxCallback<LoginResponse>(this) {
				@Override
				public void callback(String url, LoginResponse response, AjaxStatus status) {
					// A non-200 status is only logged, with no toast; when processLoginResponse
					// returns false the base CommonAjaxCallback handling runs.
					if (status.getCode() == 200) {
						if (!processLoginResponse(response)) {
							super.callback(url, response, status);
						}
					} else {
						Log.e(TAG, "code=" + status.getCode() + ", message=" + status.getMessage() + ", Error=" + status.getError());
					}
				}
			});
		} catch (NoTargetSpecifiedException ntse) {
			Log.e(TAG, "Exception!", ntse);
		} catch (UnsupportedEncodingException uee) {
			Log.e(TAG, "Exception!", uee);
		}
	}

	/**
	 * Returns false only for a null response or code 12; codes -1, -2 and -3 show their toast and
	 * return true, leaving the form open for another try.
	 */
	public boolean processLoginResponse(LoginResponse response) {

		boolean ret = true;

		Intent data = null;

		L.p(TAG, "reponse=" + response);

		if (response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
			ret = false;
			return ret;
		}

		// Built before the switch, but it is only set as the result on code 0.
		data = new Intent();
		data.putExtra(INTENT_PARAM_KEY_TABINDEX_OK, callerTabIndex);
		data.putExtra(INTENT_PARAM_KEY_TABINDEX_FAIL, callerTabIndexFail);

		switch (response.getResultCode()) {
		case 12:
			ret = false;
			break;
		case -1:
			myApp.simpleToast(R.string.dialog_login_fail_1);
			break;
		case -2:
			myApp.simpleToast(R.string.dialog_login_fail_2);
			break;
		case -3:
			myApp.simpleToast(R.string.dialog_login_fail_3);
			break;
		case 0:
			myApp.simpleToast(R.string.dialog_login_success);

			Fing.IS_LOGIN = true;

			// The raw field text is stored, not the trimmed values that chkData checked.
			mpd.setUserId(etId.getText().toString());
			mpd.setUserPw(etPw.getText().toString());
			mpd.setAccessToken(response.getAccessToken());
			mpd.setIsPush(response.getIsPush() == 2);
			mpd.setIsGps(response.getIsGPS() == 2);
			mpd.setIsOkName(response.getIsOKName() == 2 ? true : false);
			mpd.setIsChat(response.getIsChat() == 2);
			// Saving the checkbox here means the next LoadActivity launch decides on auto-login
			// from this choice.
			mpd.setIsAutoLogin(cbAutoLogin.isChecked());
			mpd.setAge(response.getAge());
			mpd.commit();

			String savedPnsToken = mpd.getSavedPnsToken();

			if (savedPnsToken != null) {
				Fing.updateDeviceToken(this, savedPnsToken);
			}
			
			// The caller receives both tab indexes back along with RESULT_LOGIN_OK.
			setResult(RESULT_LOGIN_OK, data);
			finish();

			break;
		default:
			myApp.simpleToast(R.string.dialog_task_error);
			break;
		}

		return ret;
	}
}
