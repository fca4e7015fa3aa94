/*
 * Reports a post through a blocking AQuery call and keeps only resultCode and resultMsg from the
 * JSON reply. The APIResponse, or null on failure, goes to PostInfoActivity via
 * resultApiReportPost.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ReportPostRequest;
import kr.co.telviren.layout.PostInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPostTask extends EnhancedAsyncTask<ReportPostRequest, Void, APIResponse, PostInfoActivity> {
	private final String TAG = ReportPostTask.class.getSimpleName();
	
	private AQuery aq = null;
	
	public ReportPostTask(PostInfoActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected APIResponse doInBackground(PostInfoActivity target, ReportPostRequest... params) {
		ReportPostRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);

			// sync waits for the call to finish, so getResult below reads the completed reply.
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				Log.e(TAG, "no result, status: " + cb.getStatus().getCode());
				return null;
			}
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
		// PostInfoActivity is shared with RecommendPostTask; each task calls its own result
		// method.
		target.resultApiReportPost(response);
	}
}
