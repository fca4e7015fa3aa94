/*
 * Sends a user SSN authentication request on behalf of a PostActivityGroup and turns the JSON
 * reply into an APIResponse that carries resultCode and resultMsg. As in the other tasks, the
 * request is sent through a blocking AQuery call, and any failure returns null. No method on the
 * group is called with the outcome.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AuthUserSSNRequest;
import kr.co.telviren.layout.PostActivityGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserSSNTask extends EnhancedAsyncTask<AuthUserSSNRequest, Void, APIResponse, PostActivityGroup> {

	private final String TAG = AuthUserSSNTask.class.getSimpleName();
	private AQuery aq = null;

	public AuthUserSSNTask(PostActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}
	
	@Override
	protected APIResponse doInBackground(PostActivityGroup target, AuthUserSSNRequest... params) {

		// Exactly one request is expected; a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		AuthUserSSNRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			if (jo == null) {
				// The recorded HTTP status is logged, so a failed call can be told apart from a
				// bad JSON body, which is logged in the catch below instead.
				Log.e(TAG, "no result, status: " + cb.getStatus().getCode());
				return null;
			}
			
			APIResponse response = new APIResponse();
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
	protected void onPostExecute(PostActivityGroup target, APIResponse response) {
		// Only the base-class handling runs here; the response is not passed to any method of the
		// target.
		super.onPostExecute(target, response);
	}

}
