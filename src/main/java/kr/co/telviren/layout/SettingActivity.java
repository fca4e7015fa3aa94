/*
 * Settings screen Activity: it shows the login row, three setting checkboxes, links to the notice,
 * guide and FAQ web pages, and the app version. onCreate wires the views. onResume fills them from
 * the static Fing.IS_LOGIN flag and from the values stored in mpd. onClick sends each tap to one
 * of these: logout, the login screen, a server update of the settings, or a web page. onResume is
 * also called directly as a refresh, after logout and after a failed update, so the screen shows
 * mpd's saved state again.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIConfiguration;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.request.UpdMySettingRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.common.CommonWebviewActivity;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * 설정 탭의 첫 화면. 로그인 상태, 알림/위치공개/채팅 설정, 공지사항/이용안내/FAQ 페이지, 버전.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Tag passed to L.p when the settings request throws.
	 */
	private final String TAG = SettingActivity.class.getSimpleName();

	private Fing myApp;
	private MyPreferenceData mpd;
	private Context mContext;
	private CommonProgressDialog commonProgressDialog;

	private TextView tvLogin;
	private CheckBox cbPush, cbGps, cbChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		// SettingActivityGroup.group must be non-null before onCreate runs, or this line throws
		// NullPointerException. The parent context is used for the logout dialog, the login prompt
		// and the progress dialog.
		mContext = SettingActivityGroup.group.getParent();
		// This progress dialog is handed to AQuery, which shows it while the settings update
		// request is running.
		commonProgressDialog = new CommonProgressDialog(mContext);

		//타이틀
		View titleBar = findViewById(R.id.ic_title_bar);
		// Both side buttons of the title bar are hidden, so the bar shows only the title text.
		titleBar.findViewById(R.id.title_bar_ib_left).setVisibility(View.GONE);
		titleBar.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
		((TextView) titleBar.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_setting);

		tvLogin = (TextView) findViewById(R.id.setting_row_0);
		tvLogin.setOnClickListener(this);
		cbPush = (CheckBox) findViewById(R.id.button_permit_notification);
		cbGps = (CheckBox) findViewById(R.id.button_open_location);
		cbChat = (CheckBox) findViewById(R.id.button_permit_chat);
		cbPush.setOnClickListener(this);
		cbGps.setOnClickListener(this);
		cbChat.setOnClickListener(this);
		findViewById(R.id.button_notice).setOnClickListener(this);
		findViewById(R.id.button_guide).setOnClickListener(this);
		findViewById(R.id.button_qna).setOnClickListener(this);
		((TextView) findViewById(R.id.text_current_version)).setText(Fing.mVersionName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 로그인 상태와 저장된 설정을 보인다.
		if (Fing.IS_LOGIN)
			tvLogin.setText(mpd.getUserId() + " (" + getString(R.string.dialog_logout_title) + ")");
		else
			tvLogin.setText(R.string.login);
		// When logged out, all three boxes are unchecked even if mpd still holds true values.
		cbPush.setChecked(Fing.IS_LOGIN && mpd.getIsPush());
		cbGps.setChecked(Fing.IS_LOGIN && mpd.getIsGps());
		cbChat.setChecked(Fing.IS_LOGIN && mpd.getIsChat());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same row acts as logout when logged in and as the login entry when logged out.
		case R.id.setting_row_0:
			if (Fing.IS_LOGIN)
				dialogLogout();
			else
				startActivity(myApp.simpleMakeIntent(LoginActivity.class));
			break;
		case R.id.button_permit_notification:
		case R.id.button_open_location:
		case R.id.button_permit_chat:
			// By the time this listener runs, the CheckBox has already toggled itself, so
			// callApiUpdMySetting reads the new state. When logged out, the toggle is undone and
			// the user is prompted to log in.
			if (Fing.IS_LOGIN) {
				// The update always sends all three current states, not just the one that was
				// tapped.
				callApiUpdMySetting();
			} else {
				((CheckBox) v).setChecked(false);
				myApp.dialogSelectLogin(mContext);
			}
			break;
		case R.id.button_notice:
			// The page name is appended to the web URL built in moveWebview, giving a URL that
			// ends in web/notice_list.
			moveWebview(R.string.title_setting_notice, "notice_list");
			break;
		case R.id.button_guide:
			moveWebview(R.string.title_setting_guide, "guide_list");
			break;
		case R.id.button_qna:
			moveWebview(R.string.setting_qna, "FAQ_list");
			break;
		}
	}

	/**
	 * 설정 그룹 안에서 웹 페이지를 연다.
	 */
	private void moveWebview(int titleRes, String page) {
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put(CommonWebviewActivity.INTENT_PARAM_TITLE, getString(titleRes));
		// The URL is DEFAULT_HOST, then ":", then DEFAULT_PORT, then DEFAULT_API_PATH, then "web/"
		// and the page name.
		extras.put(CommonWebviewActivity.INTENT_PARAM_URL, APIConfiguration.DEFAULT_HOST + ":" + APIConfiguration.DEFAULT_PORT
				+ APIConfiguration.DEFAULT_API_PATH + "web/" + page);
		// The title and URL go to CommonWebviewActivity as extras under its own INTENT_PARAM keys.
		myApp.simpleMoveActivityForGroup(5, CommonWebviewActivity.class, extras);
	}

	/**
	 * 로그아웃 확인. 저장된 로그인 정보를 지운다.
	 */
	private void dialogLogout() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_logout_title);
		dialog.setMessage(R.string.dialog_logout_ask);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logout clears the static flag and every stored credential and setting. It then
				// commits them in one step, so nothing stays partly cleared in preferences.
				Fing.IS_LOGIN = false;
				mpd.setUserId(null);
				mpd.setUserPw(null);
				mpd.setAccessToken(null);
				mpd.setIsAutoLogin(false);
				mpd.setIsPush(false);
				mpd.setIsGps(false);
				mpd.setIsChat(false);
				mpd.setIsOkName(false);
				mpd.commit();
				// onResume is called by hand here to redraw the login row as the login text and to
				// uncheck all boxes.
				onResume();
			}
		});
		// A null listener means No just closes the dialog and changes nothing.
		dialog.setNegativeButton(R.string.no, null);
		dialog.show();
	}

	/**
	 * 알림, 위치 공개, 채팅 허용 설정을 서버에 보낸다. 성공하면 저장한다.
	 */
	private void callApiUpdMySetting() {
		// The states are captured at request time and must be final to be used inside the
		// callback. These are the values saved on success, even if the user toggles a box again
		// while the request is running.
		final boolean isPush = cbPush.isChecked(), isGps = cbGps.isChecked(), isChat = cbChat.isChecked();
		UpdMySettingRequest req = new UpdMySettingRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setIsPush(isPush ? UpdMySettingRequest.VALUE_ON : UpdMySettingRequest.VALUE_OFF);
		req.setIsGps(isGps ? UpdMySettingRequest.VALUE_ON : UpdMySettingRequest.VALUE_OFF);
		req.setIsChat(isChat ? UpdMySettingRequest.VALUE_ON : UpdMySettingRequest.VALUE_OFF);
		try {
			// GsonTransformer parses the reply into APIResponse, and the progress dialog stays up
			// until the callback runs.
			new AQuery(this).transformer(new GsonTransformer()).progress(commonProgressDialog)
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {
				@Override
				public void callback(String url, APIResponse response, AjaxStatus status) {
					// Only a non-null response with result code 0 counts as success. Only then are
					// the new states written to mpd.
					if (response != null && response.getResultCode() == 0) {
						mpd.setIsPush(isPush);
						mpd.setIsGps(isGps);
						mpd.setIsChat(isChat);
						mpd.commit();
					} else {
						// A null response gets a network error toast. A non-zero result code skips
						// the toast but still reaches super.callback below.
						if (response == null)
							myApp.simpleToast(R.string.dialog_net_error);
						// Redrawing from mpd puts the boxes back to their last saved values, which
						// undoes the user's toggle.
						onResume();
						super.callback(url, response, status);
					}
				}
			});
		} catch (Exception e) {
			// Any exception while building or starting the request is passed to L.p with the tag
			// and method name, and it is not rethrown.
			L.p(TAG, "callApiUpdMySetting", e);
		}
	}
}
