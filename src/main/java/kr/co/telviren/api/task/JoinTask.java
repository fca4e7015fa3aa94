/*
 * Sends a JoinRequest to register an account and returns a JoinResponse to an AuthActivity. After
 * the blocking AQuery call, resultCode and resultMsg are always read, and accessToken is read only
 * when resultCode is 0. Any failure yields null, which onPostExecute passes to resultApiJoin like
 * any other value.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.JoinRequest;
import kr.co.telviren.api.response.JoinResponse;
import kr.co.telviren.layout.AuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTask extends EnhancedAsyncTask<JoinRequest, Void, JoinResponse, AuthActivity> {

	private final String TAG = JoinTask.class.getSimpleName();
	private AQuery aq = null;

	public JoinTask(AuthActivity target) {
		super(target);
		aq = new AQuery(target);
	}
	
	@Override
	protected JoinResponse doInBackground(AuthActivity target, JoinRequest... params) {

		JoinRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			// A null result means no JSON object came back; nothing is logged in that case.
			if(jo == null) {
				return null;
			}
			
			JoinResponse response = new JoinResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));
			
			// Reading the token depends on the code. If resultCode is 0 and accessToken is
			// present, the token is stored. If resultCode is 0 but accessToken is missing,
			// getString throws, and the whole response becomes null. If the code is not 0, any
			// token is ignored and the response keeps only the code and message.
			if(response.getResultCode() == 0) {
				response.setAccessToken(jo.getString("accessToken"));
			}
			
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
	protected void onPostExecute(AuthActivity target, JoinResponse response) {
		super.onPostExecute(target, response);
		// A caller that receives a non-null response should check resultCode before it reads the
		// access token.
		target.resultApiJoin(response);
	}

}
