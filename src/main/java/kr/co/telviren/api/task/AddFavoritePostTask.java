/*
 * Sends an add-favorite request and reports the outcome to a PostInfoActivity. The constructor
 * binds one AQuery instance to the activity. doInBackground uses that instance to send the request
 * synchronously and reduces the JSON reply to an APIResponse that holds only resultCode and
 * resultMsg, or to null on any failure. onPostExecute then passes that value to the activity, null
 * included.
 */
package kr.co.telviren.api.task;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddFavoritePostRequest;
import kr.co.telviren.layout.PostInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoritePostTask extends EnhancedAsyncTask<AddFavoritePostRequest, Void, APIResponse, PostInfoActivity> {

	private final String TAG = AddFavoritePostTask.class.getSimpleName();
	
	/**
	 * This is the same object as the target activity, kept here as a Context only so the AQuery
	 * can be built from it.
	 */
	private Context mContext = null;
	private AQuery aq = null;

	public AddFavoritePostTask(PostInfoActivity target) {
		super(target);
		mContext = target;
		aq = new AQuery(mContext);
	}
	
	@Override
	protected APIResponse doInBackground(PostInfoActivity target, AddFavoritePostRequest... params) {

		// Only the first request is used; a call with no arguments throws
		// ArrayIndexOutOfBoundsException before the try block is reached.
		AddFavoritePostRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			// sync blocks the calling thread until the reply arrives or the request fails, so this
			// method must not run on the main thread.
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			if (jo == null) {
				Log.e(TAG, "no result: " + cb.getStatus().getCode());
				return null;
			}
			
			APIResponse response = new APIResponse();
			// If either key is missing, a JSONException is thrown, which the catch below logs
			// before the method returns null.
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
	protected void onPostExecute(PostInfoActivity target, APIResponse response) {
		super.onPostExecute(target, response);
		// The activity is called even when the response is null, so resultApiAddFavoritePost has
		// to handle null.
		target.resultApiAddFavoritePost(response);
	}
}
