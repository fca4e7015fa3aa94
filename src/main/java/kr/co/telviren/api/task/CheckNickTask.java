/*
 * Asks the server whether a nickname can be used and delivers the reply to a ProfileInputActivity.
 * doInBackground sends the CheckNickRequest through a blocking AQuery call and copies resultCode
 * and resultMsg into a new APIResponse. Any failure along the way gives null. onPostExecute passes
 * the result to resultApiCheckNick.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.CheckNickRequest;
import kr.co.telviren.layout.ProfileInputActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNickTask extends EnhancedAsyncTask<CheckNickRequest, Void, APIResponse, ProfileInputActivity> {

	private final String TAG = CheckNickTask.class.getSimpleName();
	private AQuery aq = null;

	public CheckNickTask(ProfileInputActivity target) {
		super(target);
		aq = new AQuery(target);
	}
	
	@Override
	protected APIResponse doInBackground(ProfileInputActivity target, CheckNickRequest... params) {

		CheckNickRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			// A null result is returned without being logged, so callers see the same null for a
			// network failure as for a reply that is not a JSON object.
			if (jo == null) {
				return null;
			}
			
			APIResponse response = new APIResponse();
			// Only the code and message are read; any other keys in the reply are ignored.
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
	protected void onPostExecute(ProfileInputActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// resultApiCheckNick has to interpret resultCode itself, because this task does not branch
		// on it.
		target.resultApiCheckNick(response);
	}

}
