/*
 * Lets the signed-in user change their password. onCreate wires the title bar back button and the
 * change button to onClick, which runs chkData and, only if it passes, callAPIMyPWD. chkData
 * checks the three fields against each other, against isValidData's format rule and against the
 * password kept in MyPreferenceData. callAPIMyPWD sends the new password with the stored user ID
 * and access token. On result code 0 the new password replaces the stored one, and a dialog's OK
 * button returns to MyProfileActivity through onBackPressed.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.UpdMyPWDRequest;
import kr.co.telviren.api.response.ViewMyProfileResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyPwChangeActivity extends Activity implements View.OnClickListener
{	
	private final String TAG = MyPwChangeActivity.class.getSimpleName();

	private Fing myApp;
	private MyPreferenceData mpd;
	private AQuery aq = null;	
	Intent intent;
	CommonProgressDialog commonProgressDialog;
	
	private Context mContext;
	
	private ImageButton btnPwdChange;
	
	TextView tvValPw,tvValPwConf;
	
	EditText etPw,etPwChange,etPwChangeConf;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pw_change);
		
		mpd = new MyPreferenceData(this);
		// The context comes from MeActivityGroup's static group, so that group must exist before
		// this activity is created or this line throws NullPointerException; every dialog here is
		// built on this parent context.
		mContext = MeActivityGroup.group.getParent();
		myApp = (Fing) getApplicationContext();
		aq = new AQuery(this);
		commonProgressDialog = new CommonProgressDialog(mContext);
		
		//타이틀
		View titleBar = findViewById(R.id.ic_title_bar);
		ImageButton ibLeft = (ImageButton) titleBar.findViewById(R.id.title_bar_ib_left);
		ibLeft.setBackgroundResource(R.drawable.btn_back);
		ibLeft.setOnClickListener(this);
		
		ImageButton ibRight = (ImageButton) titleBar.findViewById(R.id.title_bar_ib_right);
		ibRight.setVisibility(View.GONE);
		
		TextView txtTitle = (TextView) titleBar.findViewById(R.id.title_bar_tv_name);
		txtTitle.setText(R.string.title_pw_change);
		
		etPw = (EditText)findViewById(R.id.et_my_pw_input);
		etPwChange = (EditText)findViewById(R.id.et_my_pw_change_input);
		etPwChangeConf = (EditText)findViewById(R.id.et_my_pw_change_confirm_input);
		
		btnPwdChange = (ImageButton)findViewById(R.id.img_btn_my_pw_change);
		btnPwdChange.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back returns to MyProfileActivity through the application object rather than finishing
		// this activity; the title bar's left button takes the same path.
		myApp.simpleMoveActivityForGroup(
				4, 
				MyProfileActivity.class, 
				null);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.img_btn_my_pw_change :
				// Nothing is sent unless chkData passes; when it fails, chkData has already shown
				// the reason.
				if(chkData())
				{
					// Both exceptions are only printed, so a request that cannot be built shows
					// the user no message.
					try{
						callAPIMyPWD();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case R.id.title_bar_ib_left :
				onBackPressed();
		}
	}
	
	/**
	 * Builds UpdMyPWDRequest and sends it asynchronously through AQuery, with GsonTransformer
	 * parsing the reply into ViewMyProfileResponse and the progress dialog shown meanwhile; the
	 * callback runs later, so nothing after this call waits for the result.
	 */
	private void callAPIMyPWD() throws UnsupportedEncodingException, NoTargetSpecifiedException
	{
		UpdMyPWDRequest req = new UpdMyPWDRequest();
		
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		// The password sent is the trimmed new-password field.
		req.setUserPWD(etPwChange.getText().toString().trim());	
		
		L.p(TAG, "gson request prepared");
		
		AQuery aq = new AQuery(this);
		aq
		.transformer(new GsonTransformer())
		.progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), req.getParameterMap(), ViewMyProfileResponse.class, new CommonAjaxCallback<ViewMyProfileResponse>(mContext){
			@Override
			public void callback(String url, ViewMyProfileResponse response, AjaxStatus status)
			{
				L.p(TAG, "url="+ url);
				
				if(response!=null)
				{
					L.p(TAG, "json= resultCode= "+ response.getResultCode() + "  Msg = " + response.getResultMsg() + " "+ response.toString());
					
					// Result code 0 is the success case: the new password is read from the field
					// again and committed to preferences, so later chkData calls compare against
					// it.
					if(response.getResultCode()==0)
					{
						mpd.setUserPw(etPwChange.getText().toString().trim());
						
						mpd.commit();
						
						onDialogMoveBack(R.string.dialog_pwd_change_succeed_msg);
					}
					else
					{
						// Non-zero codes show the failure dialog and then hand over to
						// CommonAjaxCallback's own handling.
						onDialogMsg(R.string.dialog_send_message_fail);
						super.callback(url, response, status);	
					}
				}
				else
				{
					// A null response means no parsed body, so the AjaxStatus code, error and
					// message are logged instead.
					L.p(TAG, 
							"Error! code=" + status.getCode() + 
							", error=" + status.getError() + 
							", msg=" + status.getMessage());
					
					onDialogMsg(R.string.dialog_send_message_fail);
					super.callback(url, response, status);	
				}
			}
		});
	}
	
	/**
	 * Returns true only when all fields are filled, the new and confirm fields match, the new
	 * password passes isValidData, it differs from the stored password, and the current field
	 * equals the stored one after trimming. Checks stop at the first failure, each showing its own
	 * message and focusing a field; for example current "abcd", new "abcd12", confirm "abcd13"
	 * stops at the mismatch before the current password is ever compared.
	 */
	private boolean chkData()
	{
		boolean result=false;
		
		String pw = etPw.getText().toString().trim();
		String pwChange = etPwChange.getText().toString().trim();
		String pwChangeConf = etPwChangeConf.getText().toString().trim();
		
		L.p(TAG, "checking password input");
		
		// Any empty field, after trimming, shows message 4 and focuses the new password field,
		// whichever one was empty.
		if(pw.length()!=0 && pwChange.length()!=0 && pwChangeConf.length()!=0)
		{
			if(!pwChange.equals(pwChangeConf))
			{
				onDialogMsg(R.string.dialog_pwd_change_failed_msg3);
				etPwChange.requestFocus();
			}
			else if(!isValidData(pwChange))
			{
				onDialogMsg(R.string.dialog_pwd_change_failed_msg1);
				etPwChange.requestFocus();
			}
			else if(!isValidData(pwChangeConf))
			{
				onDialogMsg(R.string.dialog_pwd_change_failed_msg1);
				etPwChangeConf.requestFocus();
			}
			else if(pwChange.equals(mpd.getUserPw()) || pwChangeConf.equals(mpd.getUserPw()))
			{
				onDialogMsg(R.string.dialog_pwd_change_failed_msg2);
				etPwChange.requestFocus();
			}
			else if(!pw.equals(mpd.getUserPw().toString().trim()))
			{
				L.p(TAG, "current password mismatch");
				onDialogMsg(R.string.dialog_pwd_change_failed_msg1);
				etPw.requestFocus();
			}
			else
				result = true;
		}
		else
		{
			onDialogMsg(R.string.dialog_pwd_change_failed_msg4);
			etPwChange.requestFocus();
		}
		
		return result;
	}
	
	/**
	 * Accepts 4 to 12 characters made only of lowercase ASCII letters and digits. matches()
	 * requires each pattern to cover the whole string; for example "ab12" fails the letters-only
	 * and digits-only tests and passes the third, while "Ab12" fails all three and "abc" is
	 * rejected by length.
	 */
	private boolean isValidData(String data)
	{
		boolean result=false;
		//4~12 자, 영어(소문자), 숫자

		Matcher mat;
		if(data.length()>=4 && data.length()<=12)
		{
			mat = Pattern.compile("^[a-z]*").matcher(data);//영소
			
			if(mat.matches())
			{
				result = true;
			}
			else
			{
				mat = Pattern.compile("^[0-9]*").matcher(data);//숫자
				
				if(mat.matches())
				{
					result = true;
				}
				else
				{
					mat = Pattern.compile("^[a-z0-9]*").matcher(data);//영소,숫자
					
					if(mat.matches())
					{
						result = true;
					}
				}
			}
		}
		return result;
	}	
	//Dialog
	private void onDialogMsg(int index)
	{
		// Shows a one-button message dialog with the given string resource; its button only
		// dismisses it.
		LayoutInflater inflater = getLayoutInflater();
		final View dialogLayout = inflater.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);
		
		TextView txtMsg = (TextView)dialogLayout.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		
		View.OnClickListener btnEventListener = new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				switch (view.getId())
				{
				case R.id.dialog_btn_my_default :
					dialog.dismiss();
					break;
				}
			}
		};
		dialogLayout.findViewById(R.id.dialog_btn_my_default).setOnClickListener(btnEventListener);
		
		dialog.show();
	}
	
	//Dialog
	private void onDialogMoveBack(int index)
	{
		// Same dialog as onDialogMsg, but the button also calls onBackPressed, which moves to
		// MyProfileActivity.
		LayoutInflater inflater = getLayoutInflater();
		final View dialogLayout = inflater.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);
		
		TextView txtMsg = (TextView)dialogLayout.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		
		View.OnClickListener btnEventListener = new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				switch (view.getId())
				{
				case R.id.dialog_btn_my_default :
					dialog.dismiss();
					onBackPressed();
					break;
				}
			}
		};
		dialogLayout.findViewById(R.id.dialog_btn_my_default).setOnClickListener(btnEventListener);
		
		dialog.show();
	}
}
