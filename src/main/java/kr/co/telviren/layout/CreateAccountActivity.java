/*
 * Runs the sign-up form: it checks the ID, password, password confirmation and optional email as
 * the user edits, then passes the ID, password and email to AuthActivity. The ID and email fields
 * are first checked for format when they lose focus, then checked against the server. A
 * CheckUserIDTask handles the ID, and resultApiCheckUserIDPost applies its result. An AQuery ajax
 * call handles the email. Each result is shown as a YES/NO label. When next is pressed, chkData
 * reads those labels together with the userID, strEmail and isVal fields, so the server check for
 * the current text must have finished before the form can proceed.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.CheckEmailRequest;
import kr.co.telviren.api.request.CheckUserIDRequest;
import kr.co.telviren.api.task.CheckUserIDTask;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class CreateAccountActivity extends Activity implements
		OnClickListener {
	private final String TAG = CreateAccountActivity.class.getSimpleName();
	private Fing myApp;
	private AQuery aq;
	private MyPreferenceData mpd;
	// 1. check_et
	private EditText etId, etPw, etPwConf, etEmail;
	// validate_tv
	private TextView tvValId, tvValPw, tvValPwConf, tvEmail;
	// 비교하기위해서..
	private String userID;
	/**
	 * Email text last sent for the server check; set to "false" when the server rejects it, so
	 * chkData's equality test fails.
	 */
	private String strEmail;
	/**
	 * Becomes false only after a failed local email format check; starts true so an untouched
	 * email field does not block the form.
	 */
	private boolean isVal = true;

	/**
	 * on create
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);

		// This AQuery instance is reused for the email ajax request in callApiCheckEmail.
		aq = new AQuery(this);
		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);

		// title bar
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		titleView.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_join);

		// join sub title bar
		View SubtitleView = findViewById(R.id.ic_join_sub_title_bar);
		SubtitleView.findViewById(R.id.join_sub_title_bar_iv_create)
				.setBackgroundResource(R.drawable.create_on);

		// 2. check_et setting.
		etId = (EditText) findViewById(R.id.create_account_et_id);
		etPw = (EditText) findViewById(R.id.create_account_et_pw);
		etPwConf = (EditText) findViewById(R.id.create_account_et_pw_conf);
		etEmail = (EditText) findViewById(R.id.create_account_et_email);
		// validate_tv setting
		tvValId = (TextView) findViewById(R.id.create_account_validate_id);
		tvValPw = (TextView) findViewById(R.id.create_account_validate_pw);
		tvValPwConf = (TextView) findViewById(R.id.create_account_validate_pw_conf);
		tvEmail = (TextView) findViewById(R.id.tv_create_account_validate_email);

		// 3. bt_next setting ( AUTH 화면 )
		findViewById(R.id.create_account_ib_next).setOnClickListener(this);

		// ID userData check.
		etId.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when focus leaves the field; a locally invalid ID is marked NO
				// without contacting the server.
				if (!hasFocus) {
					if (!isValidData(etId.getText().toString())) {
						validateResult(tvValId, false);
					} else {
						callApiCheckUserID();
					}
				}
			}
		});

		// e-mail userData check.
		etEmail.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// An empty email is optional: the label is hidden but set to YES, because
					// chkData insists on a YES label.
					tvEmail.setVisibility(View.VISIBLE);
					if (etEmail.getText().length() != 0) {
						if (!isValidDatForEmail(etEmail.getText().toString())) {
							onDialogMsg(R.string.check_email);
							isVal = false;
							validateResult(tvEmail, false);

						} else {
							isVal = true;
							try {
								// The checked exceptions are only logged; the email label then
								// keeps whatever it showed before.
								callApiCheckEmail();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
							}
						}
					} else {
						tvEmail.setVisibility(View.GONE);
						validateResult(tvEmail, true);
						isVal = true;
					}
				}
			}
		});
		// Password1, Password2 userData check.
		etPw.addTextChangedListener(pwWatcher);
		etPwConf.addTextChangedListener(pwConfWatcher);
	}

	/**
	 * button click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// go to auth activity
		case R.id.create_account_ib_next:
			// Stored preferences are written before AuthActivity starts, and chkData must pass
			// first.
			etPwConf.setFocusable(true);
			if (chkData()) {
				mpd.setUserId(etId.getText().toString());
				mpd.setUserPw(etPw.getText().toString());
				mpd.commit();
				Intent intent = myApp.simpleMakeIntent(AuthActivity.class);
				intent.putExtra("userId", etId.getText().toString());
				intent.putExtra("userPw", etPw.getText().toString());
				if (etEmail.getText().length() != 0) {
					intent.putExtra("email", etEmail.getText().toString());
				} else {
					// An empty email is sent as an empty string rather than omitted, so the extra
					// is always present.
					intent.putExtra("email", "");
				}
				startActivity(intent);
			}
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		}

	}

	/**
	 * watch to et_PW.
	 */
	TextWatcher pwWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke, so the label always reflects the current password format.
			validateResult(tvValPw, isValidData(etPw.getText().toString()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * watch to tf_PW_CONF
	 */
	TextWatcher pwConfWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Compares the untrimmed text. Only edits to the confirmation field refresh this
			// label; chkData compares the two passwords again anyway.
			validateResult(tvValPwConf, etPw.getText().toString()
					.equals(etPwConf.getText().toString()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * YES/NO 표시. 파랑은 참 true , 빨강은 거짓 false
	 **/
	private void validateResult(TextView tv, boolean isOk) {
		if (isOk) {
			// The literal "YES" is part of validation, because chkData compares the label text
			// against it.
			tv.setText("YES");
			tv.setTextColor(Color.BLUE);

		} else {
			tv.setText("NO");
			tv.setTextColor(Color.RED);

		}
		L.p(TAG, "DDDD" + isOk);
	}

	/**
	 * Check tv_id
	 */
	private void callApiCheckUserID() {
		CheckUserIDTask task = new CheckUserIDTask(this);
		task.setProgressEnabled(false);
		task.execute(new CheckUserIDRequest(etId.getText().toString()));
		// Records the ID the pending server check applies to; chkData later requires the field to
		// still equal it.
		userID = etId.getText().toString();
	}

	/**
	 * ID 중복 체크 결과를 처리함.
	 * 
	 * @param res 서버 응답
	 */
	public void resultApiCheckUserIDPost(APIResponse res) {
		// Clearing userID on a missing response makes chkData reject the ID until a new check
		// succeeds.
		if (res == null) { // 서버에서 응답이 없는 경우
			userID = null;
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			switch (res.getResultCode()) {
			// Result code 0 means the ID is available; any other code counts as a duplicate and
			// clears userID.
			case 0:
				// Check_ID Result
				validateResult(tvValId, true);
				break;
			default:
				// 서버 응답 CallBack 이상(ID중복사용)
				userID = null;
				validateResult(tvValId, false);
				break;
			}
		}
	}

	/**
	 * 이메일 중복 체크 요청.
	 */
	private void callApiCheckEmail() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {
		// 이메일 중복 체크
		CheckEmailRequest req = new CheckEmailRequest();
		req.setEmail(etEmail.getText().toString());
		// Saved before the request so a later edit to the field can be detected by chkData.
		strEmail = etEmail.getText().toString();

		L.p(TAG, "gson=" + req.toJSON());
		((AQuery) aq.transformer(new GsonTransformer())).ajax(req.getAjaxURL(),
				req.getParameterMap(), APIResponse.class,
				new CommonAjaxCallback<APIResponse>(this) {
					@Override
					public void callback(String url, APIResponse json,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (json != null) {
							L.p(TAG, "json= resultCode= "
									+ json.getResultCode() + "  Msg = "
									+ json.getResultMsg() + " "
									+ json.toString());

							// Result code 0 accepts the email. Other codes, and null responses,
							// are passed to the shared callback's own handling after the label is
							// updated.
							if (json.getResultCode() == 0) {
								validateResult(tvEmail, true);
							} else {
								strEmail = "false";
								validateResult(tvEmail, false);
								super.callback(url, json, status);
							}
						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, json, status);
						}
					}
				});

	}

	/**
	 * validate check issue
	 */
	private boolean chkData() {
		// Fields are trimmed, then tested in order; the first failing test shows its dialog,
		// focuses that field and returns false. Example: ID "ab" (length 2) stops at the first
		// test with dialog_required_id.
		String id = etId.getText().toString().trim();
		String pw = etPw.getText().toString().trim();
		String pwConf = etPwConf.getText().toString().trim();
		boolean result = false;

		if (!(id.length() >= 4 && id.length() <= 12)) {
			onDialogMsg(R.string.dialog_required_id);
			etId.requestFocus();
		} else if (!(pw.length() >= 4 && pw.length() <= 12)) {
			onDialogMsg(R.string.dialog_required_pw);
			etPw.requestFocus();
		} else if (!(pwConf.length() >= 4 && pwConf.length() <= 12)
				|| !pw.toString().equals(pwConf.toString())) {
			onDialogMsg(R.string.dialog_not_matched_pw);
			etPwConf.requestFocus();
		} else if (!tvValId.getText().toString().equals("YES")) {
			onDialogMsg(R.string.dialog_required_chk_id);
			etId.requestFocus();

		}
		else if(!tvEmail.getText().toString().equals("YES")) {
			onDialogMsg(R.string.dialog_required_chk_email);
			etEmail.requestFocus();
		}else if (!isVal) {
			onDialogMsg(R.string.check_email);
			etEmail.requestFocus();
		} else if (!id.equals(userID)) { // 비교대상이 null 처리가 필요하다.

			onDialogMsg(R.string.dialog_required_id);
			etId.requestFocus();
		} else if (etEmail.getText().length() != 0 && !etEmail.getText().toString().equals(strEmail)) {
			onDialogMsg(R.string.check_email);
			etEmail.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * ID, PW 체크 소문자 영문 혹은 소문자 영문과 숫자 4~12 자릿수
	 * 
	 * @return 정상이면 true 아니면 false
	 */
	private boolean isValidData(String data) {
		boolean result = false;
		// The third pattern covers the other two, so any 4–12 character string of lowercase
		// letters and digits passes. "abc1" passes, while "Abc1" and "ab_1" fail.
		if (data.length() >= 4 && data.length() <= 12) {
			Matcher m = Pattern.compile("^[a-z]*").matcher(data);
			Matcher m2 = Pattern.compile("^[0-9]*").matcher(data);
			Matcher m3 = Pattern.compile("^[a-z0-9]*").matcher(data);
			if (m.matches() || m2.matches() || m3.matches()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * email check (6~30 자릿수)
	 */

	private boolean isValidDatForEmail(String data) {
		boolean result = false;
		if ((data.length() >= 6 && data.length() <= 30)) {
			String regex = "^[_a-z0-9-]+([.+][_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(data);
			if (m.matches()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Dialog
	 */
	private void onDialogMsg(int index) {
		// A fresh dialog is built on each call and closed only by its own button.
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		TextView txtMsg = (TextView) view
				.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		OnClickListener litener = new OnClickListener() {
			@Override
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
		dialog.show();
	}

}
