/*
 * Checks whether a user ID is available and reports the answer to a CreateAccountActivity. The
 * CheckUserIDRequest goes out through a blocking AQuery call. The JSON reply's resultCode and
 * resultMsg are copied into a response object. A missing reply, a missing key or a caught
 * exception returns null, and onPostExecute forwards the result to resultApiCheckUserIDPost.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.CheckUserIDRequest;
import kr.co.telviren.api.response.ViewPostReplyResponse;
import kr.co.telviren.layout.CreateAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserIDTask extends EnhancedAsyncTask<CheckUserIDRequest, Void, APIResponse, CreateAccountActivity> {

	private final String TAG = CheckUserIDTask.class.getSimpleName();
	private AQuery aq = null;

	public CheckUserIDTask(CreateAccountActivity target) {
		super(target);
		aq = new AQuery(target);
	}
	
	@Override
	protected APIResponse doInBackground(CreateAccountActivity target, CheckUserIDRequest... params) {

		CheckUserIDRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			if (jo == null) {
				// The status code AQuery recorded is logged to help find out why no JSON object
				// came back.
				Log.e(TAG, "no result, status: " + cb.getStatus().getCode());
				return null;
			}
			
			// The reply is held in a ViewPostReplyResponse, but only the two fields inherited from
			// APIResponse are filled, and the caller sees it through the APIResponse return type.
			ViewPostReplyResponse response = new ViewPostReplyResponse();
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
	protected void onPostExecute(CreateAccountActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// The activity gets null when the request or the parsing failed, and otherwise gets the
		// result code and message.
		target.resultApiCheckUserIDPost(response);
	}

}
