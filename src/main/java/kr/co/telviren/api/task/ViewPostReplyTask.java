/*
 * Fetches one post reply on a background thread through a synchronous AQuery call and copies the
 * JSON fields into a ViewPostReplyResponse. The result code and message are read whenever a JSON
 * reply arrives. The reply text, image, date and author details are read only when the code is 0.
 * Any failure, including a missing field, yields null. onPostExecute only calls the base
 * implementation, so nothing is passed on to the PostReplyActivity from here.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ViewPostReplyRequest;
import kr.co.telviren.api.response.ViewPostReplyResponse;
import kr.co.telviren.layout.PostReplyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPostReplyTask extends EnhancedAsyncTask<ViewPostReplyRequest, Void, ViewPostReplyResponse, PostReplyActivity> {
	private final String TAG = ViewPostReplyTask.class.getSimpleName();
	private AQuery aq = null;

	public ViewPostReplyTask(PostReplyActivity target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected ViewPostReplyResponse doInBackground(PostReplyActivity target, ViewPostReplyRequest... params) {
		ViewPostReplyRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			// sync blocks until the call completes, so cb holds the finished result on the next
			// line.
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if(jo == null) {
				Log.e(TAG, "no result: " + cb.getStatus().getCode());
				return null;
			}
			
			ViewPostReplyResponse response = new ViewPostReplyResponse();
			
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));	
			// A code of 0 marks success; for any other code the response carries just the code and
			// message.
			if(response.getResultCode()==0) {
				// getString and getInt throw JSONException when a key is absent, so one missing
				// field, e.g. no "ago", discards the whole response and the task returns null.
				response.setReplyContent(jo.getString("replyContent"));
				response.setPostReplyImgURL(jo.getString("postReplyImgURL"));
				response.setRegDate(jo.getString("regDate"));
				response.setUserID(jo.getString("userID"));
				response.setNick(jo.getString("nick"));
				response.setProfileImgURL(jo.getString("profileImgURL"));
				// getInt also accepts a numeric string, so a value sent as "30" still sets age 30.
				response.setAge(jo.getInt("age"));
				response.setGender(jo.getInt("gender"));
				response.setIntro(jo.getString("intro"));
				response.setAgo(jo.getString("ago"));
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
	protected void onPostExecute(PostReplyActivity target, ViewPostReplyResponse response) {
		super.onPostExecute(target, response);
	}

}
