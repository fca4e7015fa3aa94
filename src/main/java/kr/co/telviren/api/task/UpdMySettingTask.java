/*
 * Sends a settings update as a synchronous AQuery call on a background thread and turns the JSON
 * reply into an APIResponse holding a result code and message. The AQuery instance is bound to the
 * PostActivityGroup passed to the constructor. The request supplies the URL and the parameter map.
 * Failures are logged and give null. onPostExecute looks up the child activity registered as
 * MapPostListActivity in the group.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.UpdMySettingRequest;
import kr.co.telviren.layout.MapPostListActivity;
import kr.co.telviren.layout.PostActivityGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdMySettingTask extends EnhancedAsyncTask<UpdMySettingRequest, Void, APIResponse, PostActivityGroup> {
	private final String TAG = UpdMySettingTask.class.getSimpleName();
	private AQuery aq = null;

	public UpdMySettingTask(PostActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected APIResponse doInBackground(PostActivityGroup target, UpdMySettingRequest... params) {
		UpdMySettingRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			// sync blocks this background thread until the call completes, which is why the result
			// can be read right after it.
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			// A null result means the call failed or the reply could not be read as JSON; the HTTP
			// status code is logged and null is returned.
			if (jo == null) {
				Log.e(TAG, "no result, status: " + cb.getStatus().getCode());
				return null;
			}
			
			APIResponse response = new APIResponse();
			
			// getInt and getString throw JSONException when either key is missing, which also
			// leads to a null result.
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
		super.onPostExecute(target, response);
		
		// Child activities of the group are found by the id they were started under in its
		// LocalActivityManager.
		MapPostListActivity activity = (MapPostListActivity) target.getLocalActivityManager().getActivity("MapPostListActivity");
	}

}
