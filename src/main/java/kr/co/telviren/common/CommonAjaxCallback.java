/*
 * AQuery callback base that checks results for the code -12 and, when it appears, asks the user to
 * log in again. Subclasses can delegate to its callback to get this check. Confirming the dialog
 * clears the stored login data and switches, sets IS_LOGIN to false and opens MainActivity with
 * tabIndex 4.
 */
package kr.co.telviren.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.layout.MainActivity;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class CommonAjaxCallback<T> extends AjaxCallback<T> {
	Context context = null;
	
	public CommonAjaxCallback(Context c) {
		context = c;
	}
	
	@Override
	public void callback(String url, T object, AjaxStatus status) {
		// Only results of type APIResponse are inspected; a result of any other type, such as a
		// String, passes through with no effect.
		if(object != null && object instanceof APIResponse) {
			APIResponse response = (APIResponse) object;
			
			if (response != null) {
				// -12: the login information is no longer valid
				if (response.getResultCode() == -12) {
					L.p(context.toString(), "response!! = " + response.toString());
					dialogSelectLogin();
				} else {
					L.p(context.getPackageName(), "response = " + response.toString());
				}
			}
		}
	}
	
	/**
	 * Shows the logout dialog; on OK clears the stored login data and returns to the main tab.
	 */
	private void dialogSelectLogin() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(R.string.dialog_logout_msg);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Fing.IS_LOGIN = false;
				MyPreferenceData mpd = new MyPreferenceData(context);
				// Credentials, token and every switch are reset first and then saved together by
				// commit.
				mpd.setUserId(null);
				mpd.setUserPw(null);
				mpd.setAccessToken(null);
				mpd.setIsPush(false);
				mpd.setIsGps(false);
				mpd.setIsChat(false);
				mpd.setIsOkName(false);
				mpd.commit();
				
				// The application object must be a Fing, which builds the intent for MainActivity;
				// the tabIndex extra selects the tab that opens.
				Fing myApp = (Fing) context.getApplicationContext();
				Intent intent = myApp.simpleMakeIntent(MainActivity.class);
				intent.putExtra("tabIndex", 4);
				context.startActivity(intent);
			}
		});
		dialog.show();
	}
}
