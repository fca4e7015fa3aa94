/*
 * Reports a post reply through a blocking AQuery call and reduces the reply to an APIResponse with
 * resultCode and resultMsg. The response is delivered to PostReplyActivity through
 * resultApiReportPostReply. Null is delivered when there is no reply or it fails to parse.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ReportPostReplyRequest;
import kr.co.telviren.layout.PostReplyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPostReplyTask extends EnhancedAsyncTask<ReportPostReplyRequest, Void, APIResponse, PostReplyActivity> {
	private final String TAG = ReportPostReplyTask.class.getSimpleName();
	
	/**
	 * Built from the target activity in the constructor. sync on it blocks, so doInBackground must
	 * run off the main thread.
	 */
	private AQuery aq = null;
	
	public ReportPostReplyTask(PostReplyActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected APIResponse doInBackground(PostReplyActivity target, ReportPostReplyRequest... params) {
		ReportPostReplyRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);

			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				// The status code is logged because a null result does not say whether the
				// transport or the JSON parsing failed.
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
	protected void onPostExecute(PostReplyActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// The activity receives either null or a response and must tell them apart.
		target.resultApiReportPostReply(response);
	}
}
