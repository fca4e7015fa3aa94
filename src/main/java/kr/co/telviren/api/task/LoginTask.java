/*
 * Sends login parameters through a blocking AQuery call and turns the reply into a LoginResponse.
 * The access token and the isPush, isGPS and isOKName flags are added only when resultCode is 0.
 * LoginActivity is both the AQuery context and the receiver of the result through
 * processLoginResponse, which is also given null on failure.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.LoginRequest;
import kr.co.telviren.api.response.LoginResponse;
import kr.co.telviren.layout.LoginActivity;
import kr.co.telviren.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends EnhancedAsyncTask<LoginRequest, Void, LoginResponse, LoginActivity> {
	private final String TAG = LoginTask.class.getSimpleName();
	
	private AQuery aq = null;
	
	public LoginTask(LoginActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected LoginResponse doInBackground(LoginActivity target, LoginRequest... params) {
		LoginRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		L.p(TAG, "request: " + request.toJSON());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);

			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				Log.e(TAG, "no result: " + cb.getStatus().getCode());
				return null;
			}
			// resultCode and resultMsg are read first and are required even on failure; a reply
			// missing either becomes null.
			LoginResponse response = new LoginResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));
			
			L.p(TAG, "resultCode=" + response.getResultCode() + " || resultMsg=" + response.getResultMsg());

			// On success all four extra fields are required. For example, if accessToken is
			// present but isGPS is missing, the reply is discarded as null even though the server
			// reported success.
			if (response.getResultCode() == 0) {
				response.setAccessToken(jo.getString("accessToken"));
				response.setIsPush(jo.getInt("isPush"));
				response.setIsGPS(jo.getInt("isGPS"));
				response.setIsOKName(jo.getInt("isOKName"));
			}			
			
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
	protected void onPostExecute(LoginActivity target, LoginResponse response) {
		// super runs first, so the base class finishes its completion work before
		// processLoginResponse sees the result.
		super.onPostExecute(target, response);
		target.processLoginResponse(response);
	}
}
