/*
 * Screen with two account lookups: one sends the entered email to find the user ID, the other
 * sends an email plus ID to find the password. onClick checks that the needed fields are
 * non-empty, builds the matching request and posts it through AQuery with a Gson transformer and
 * the shared progress dialog. Each anonymous callback maps the server's result code to a message
 * shown by onDialogMsg. Null responses and code -12 are handed to CommonAjaxCallback's own
 * handling.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.SearchUserIDRequest;
import kr.co.telviren.api.request.SearchUserPWDRequest;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;

public class SearchAccountActivity extends Activity implements View.OnClickListener
{
	private final String	TAG				= SearchAccountActivity.class.getSimpleName();

	private Fing			myApp;
	/**
	 * Passed to every AQuery call as its progress indicator, so one dialog instance serves both
	 * lookups.
	 */
	private CommonProgressDialog	commonProgressDialog;

	private AQuery			aq				= null;

	/**
	 * etEmail1 feeds the ID lookup; etEmail2 and etId feed the password lookup.
	 */
	private EditText		etEmail1, etEmail2, etId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_account);

		commonProgressDialog = new CommonProgressDialog(this);

		myApp = (Fing) getApplicationContext();
		aq = new AQuery(this);

		View v = findViewById(R.id.ic_title_bar);

		// The shared title bar is set up for this screen: the left button becomes a back button
		// and the right button is hidden.
		ImageButton btnLeft = (ImageButton) v.findViewById(R.id.title_bar_ib_left);
		btnLeft.setBackgroundResource(R.drawable.btn_back);
		btnLeft.setOnClickListener(this);

		View btnRight = v.findViewById(R.id.title_bar_ib_right);
		btnRight.setVisibility(View.GONE);

		TextView tvTitleName = (TextView) v.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.title_search_account);

		etEmail1 = (EditText) findViewById(R.id.search_account_et_email);
		etEmail2 = (EditText) findViewById(R.id.search_account_et_email2);
		etId = (EditText) findViewById(R.id.search_account_et_id);

		findViewById(R.id.search_account_ib_search_id).setOnClickListener(this);
		findViewById(R.id.search_account_ib_search_pw).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.search_account_ib_search_id:
			// Only the length is checked, so a value of spaces is still sent to the server; an
			// empty field shows the email prompt instead.
			if(etEmail1.getText().toString().length() != 0)
				try
				{
					callApiSearchUserIDRequest();
				}
				catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch(NoTargetSpecifiedException e)
				{
					e.printStackTrace();
				}
			else
				onDialogMsg(R.string.check_email);
			break;
		case R.id.search_account_ib_search_pw:
			// The email is checked before the ID, so when both are empty the user is told about
			// the email first.
			if(etEmail2.getText().toString().length() != 0)
				if(etId.getText().toString().length() != 0)
					try
					{
						callApiSearchUserPWDRequest();
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					catch(NoTargetSpecifiedException e)
					{
						e.printStackTrace();
					}
				else
					onDialogMsg(R.string.check_id);
			else
				onDialogMsg(R.string.check_email);
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * Builds a fresh one-button dialog from dialog_my_default on each call and sets its text from
	 * the given string resource id; the button only dismisses it.
	 */
	private void onDialogMsg(int id)
	{
		View dialogBuilder = getLayoutInflater().inflate(R.layout.dialog_my_default, null);

		final Dialog dialog = new Dialog(this);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 다이얼로그 바 없애기
		dialog.setContentView(dialogBuilder);

		TextView txtMsg = (TextView) dialogBuilder.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(id);

		View.OnClickListener CancelButtonlistener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch(v.getId())
				{
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};

		dialogBuilder.findViewById(R.id.dialog_btn_my_default).setOnClickListener(CancelButtonlistener);
		dialog.show();
	}

	private void callApiSearchUserPWDRequest() throws UnsupportedEncodingException, NoTargetSpecifiedException
	{

		SearchUserPWDRequest request = new SearchUserPWDRequest();
		request.setEmail(etEmail2.getText().toString());
		request.setUserID(etId.getText().toString());

		L.p(TAG, "request" + request.toString());

		// The request object supplies the URL and parameters, the transformer parses the reply
		// into APIResponse, and the progress dialog is shown while the call runs.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(request.getAjaxURL(), request.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this)
				{
					@Override
					public void callback(String url, APIResponse api, final AjaxStatus status)
					{
						L.p(TAG, "url=" + url);
						if(api != null)
						{
							L.p(TAG, "response= " + api.toString());
							// Result codes not listed here fall through the switch without showing
							// any message.
							switch(api.getResultCode())
							{
							case 0:
								onDialogMsg(R.string.dialog_pw_serch_succeed);
								break;
							case -2:
								onDialogMsg(R.string.dialog_id_is_not_exist);
								break;
							case -3:
								onDialogMsg(R.string.dialog_email_is_not_exist);
								break;
							case -4:
								onDialogMsg(R.string.dialog_email_is_not_matched);
								break;
							// -12 is left to the base CommonAjaxCallback handling rather than to a
							// local dialog.
							case -12:
								super.callback(url, api, status);
								break;
							}
						}
						else
						{
							// A null body is logged with the AjaxStatus code, error and message,
							// then passed to the base callback.
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, api, status);
						}
					}
				});

	}

	/**
	 * Follows the same flow as the password lookup but sends only the email. Here -2 means the
	 * email is unknown, while in the password lookup -2 means the ID is unknown and -3 the email.
	 */
	private void callApiSearchUserIDRequest() throws UnsupportedEncodingException, NoTargetSpecifiedException
	{
		SearchUserIDRequest request = new SearchUserIDRequest();
		request.setEmail(etEmail1.getText().toString());

		L.p(TAG, "request" + request.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(request.getAjaxURL(), request.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this)
				{
					@Override
					public void callback(String url, APIResponse api, final AjaxStatus status)
					{
						L.p(TAG, "url=" + url);
						if(api != null)
						{
							L.p(TAG, "response= " + api.toString());
							switch(api.getResultCode())
							{
							case 0:
								onDialogMsg(R.string.dialog_id_serch_succeed);
								break;
							case -2:
								onDialogMsg(R.string.dialog_email_is_not_exist);
								break;
							case -12:
								super.callback(url, api, status);
								break;
							}
						}
						else
						{
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, api, status);
						}
					}
				});

	}
}
