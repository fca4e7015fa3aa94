/*
 * Sends a RequestSMSAuthNumRequest through a blocking AQuery call and keeps resultCode and
 * resultMsg from the JSON reply. The APIResponse, or null on failure, goes to AuthActivity through
 * resultApiRequestSMSAuthNum.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.RequestSMSAuthNumRequest;
import kr.co.telviren.layout.AuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSMSAuthNumTask2 extends EnhancedAsyncTask<RequestSMSAuthNumRequest, Void, APIResponse, AuthActivity> {
	private final String TAG = RequestSMSAuthNumTask2.class.getSimpleName();
	
	private AQuery aq = null;
	
	public RequestSMSAuthNumTask2(AuthActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected APIResponse doInBackground(AuthActivity target, RequestSMSAuthNumRequest... params) {
		// Only params[0] is sent, and its toString is logged at warning level.
		RequestSMSAuthNumRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			// A null result returns null directly; unlike the catches below, this path writes no
			// log entry.
			if (jo == null) {
				return null;
			}
			APIResponse response = new APIResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));			
			
			// resultCode is returned whatever its value, and deciding success is left to
			// AuthActivity.
			return response;
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}		
	}	
	
	@Override
	protected void onPostExecute(AuthActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// super runs first, then the activity handles the response, which may be null.
		target.resultApiRequestSMSAuthNum(response);
	}
}
