/*
 * Loads the terms texts with a synchronous AQuery call on a background thread and hands the result
 * to TermsActivity.resultApiViewTerms on the UI thread. The reply's code and message are copied
 * into a ViewTermsResponse. The two terms texts are added only when the code is 0. Null is
 * delivered when the call, JSON parsing or parameter encoding fails.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ViewTermsRequest;
import kr.co.telviren.api.response.ViewTermsResponse;
import kr.co.telviren.layout.TermsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTermsTask extends EnhancedAsyncTask<ViewTermsRequest, Void, ViewTermsResponse, TermsActivity> {
	private final String TAG = ViewTermsTask.class.getSimpleName();
	private AQuery aq = null;

	public ViewTermsTask(TermsActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected ViewTermsResponse doInBackground(TermsActivity target, ViewTermsRequest... params) {
		ViewTermsRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			// A null result means the call failed or its body was not JSON; the status code is
			// logged for diagnosis.
			if(jo == null) {
				Log.e(TAG, "no result: " + cb.getStatus().getCode());
				return null;
			}
			
			ViewTermsResponse response = new ViewTermsResponse();
			
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));
			
			// Only a success code of 0 carries terms1 and terms2; for other codes the activity
			// gets just the code and message to act on.
			if(response.getResultCode()==0) {
				response.setTerms1(jo.getString("terms1"));
				response.setTerms2(jo.getString("terms2"));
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
	protected void onPostExecute(TermsActivity target, ViewTermsResponse response) {
		super.onPostExecute(target, response);
		
		// The activity receives null after any failure, so resultApiViewTerms has to handle that
		// case.
		target.resultApiViewTerms(response);
	}

}
