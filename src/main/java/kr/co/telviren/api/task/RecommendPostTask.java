/*
 * Sends a recommend request for a post through a blocking AQuery call and reduces the reply to an
 * APIResponse holding just resultCode and resultMsg. PostInfoActivity receives it through
 * resultApiRecommendPost. Null is passed there when the call fails or the reply cannot be parsed.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.RecommendPostRequest;
import kr.co.telviren.layout.PostInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPostTask extends EnhancedAsyncTask<RecommendPostRequest, Void, APIResponse, PostInfoActivity> {
	private final String TAG = RecommendPostTask.class.getSimpleName();
	
	private AQuery aq = null;
	
	public RecommendPostTask(PostInfoActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected APIResponse doInBackground(PostInfoActivity target, RecommendPostRequest... params) {
		// Only the first request in params is sent.
		RecommendPostRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);

			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				Log.e(TAG, "no JSON result, status: " + cb.getStatus().getCode());
				return null;
			}
			// Only the two common fields are read; a reply lacking either throws JSONException and
			// yields null.
			APIResponse response = new APIResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));			
			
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
	protected void onPostExecute(PostInfoActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// Called with null as well as with a nonzero resultCode, so the handler must check both.
		target.resultApiRecommendPost(response);
	}
}
