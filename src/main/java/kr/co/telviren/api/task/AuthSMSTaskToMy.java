/*
 * Runs the same SMS authentication call as AuthSMSTask, with the same AuthSMSRequest type, but
 * reports to a MyPhoneAuthActivity. A blocking AQuery request fetches the JSON reply, which
 * becomes an APIResponse with resultCode and resultMsg or becomes null. onPostExecute then hands
 * the value to that activity's resultApiAuthSMS.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AuthSMSRequest;
import kr.co.telviren.layout.MyPhoneAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSMSTaskToMy extends EnhancedAsyncTask<AuthSMSRequest, Void, APIResponse, MyPhoneAuthActivity> {

	private final String TAG = AuthSMSTaskToMy.class.getSimpleName();
	private AQuery aq = null;

	public AuthSMSTaskToMy(MyPhoneAuthActivity target) {
		super(target);
		aq = new AQuery(target);
	}
	
	@Override
	protected APIResponse doInBackground(MyPhoneAuthActivity target, AuthSMSRequest... params) {

		AuthSMSRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			// Unlike AuthSMSTask, this path logs nothing, so a network or parse failure here
			// leaves no trace in the log.
			if (jo == null) {
				return null;
			}
			
			APIResponse response = new APIResponse();
			// resultCode has to be numeric, or getInt throws, and the whole result becomes null
			// through the catch.
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));
			
			return response;
			
			
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(), e);
		} 
		
		return null;
	}
	
	@Override
	protected void onPostExecute(MyPhoneAuthActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// A null response reaches the activity for a failed request as well as for a reply that
		// could not be read.
		target.resultApiAuthSMS(response);
	}

}
