/*
 * Sends a profile update to the server as a multipart POST on a background thread and hands the
 * parsed result code and message to the ProfileInputActivity that started the task. doInBackground
 * builds the body from the request's optional image files and its text fields. It posts the body
 * with a new HTTP client whose timeouts are 5 seconds and parses the JSON reply. onPostExecute
 * then passes that result, or null when any step failed, to resultApiUpdMyProfile. The request
 * must be the first argument given to execute.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.UpdMyProfileRequest;
import kr.co.telviren.layout.ProfileInputActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdMyProfileTask extends EnhancedAsyncTask<UpdMyProfileRequest, Void, APIResponse, ProfileInputActivity> {
	private final String TAG = UpdMyProfileTask.class.getSimpleName();

	public UpdMyProfileTask(ProfileInputActivity target) {
		super(target);
	}

	@Override
	protected APIResponse doInBackground(ProfileInputActivity target, UpdMyProfileRequest... params) {
		// Only the first request is used; any further arguments passed to execute are ignored.
		UpdMyProfileRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			// Browser-compatible mode lays out the parts the way an HTML form upload does.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        Charset chars = Charset.forName("UTF-8");
	        
	        // Each image part is added only when its file is set, so the server receives between
	        // zero and three of imgFile1 to imgFile3, depending on what the request holds.
	        if (request.getImgFile1() != null) {
	        	reqEntity.addPart("imgFile1", new FileBody(request.getImgFile1()));
	        }
	        if (request.getImgFile2() != null) {
	        	reqEntity.addPart("imgFile2", new FileBody(request.getImgFile2()));
	        }
	        if (request.getImgFile3() != null) {
	        	reqEntity.addPart("imgFile3", new FileBody(request.getImgFile3()));
	        }
	        
	        // Text fields are encoded as UTF-8 so that non-ASCII text, such as in the nickname and
	        // intro, keeps its characters.
	        reqEntity.addPart("userID", new StringBody(request.getUserID(), chars));
	        reqEntity.addPart("accessToken", new StringBody(request.getAccessToken(), chars));
	        reqEntity.addPart("nick", new StringBody(request.getNick(), chars));
	        reqEntity.addPart("intro", new StringBody(request.getIntro(), chars));
	        // Gender and age are ints and are sent as their decimal text; for example, age 25
	        // becomes the part value "25".
	        reqEntity.addPart("gender", new StringBody("" + request.getGender(), chars));
	        reqEntity.addPart("age", new StringBody("" + request.getAge(), chars));
	        
	        HttpPost httpPost = new HttpPost(request.getBaseURI());
	        httpPost.setEntity(reqEntity);
	        
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			// Both connecting and waiting for data give up after 5000 ms, which surfaces as an
			// IOException caught below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
			try {
	        
	        HttpResponse httpResponse = httpclient.execute(httpPost);
	        BasicResponseHandler basicHandler = new BasicResponseHandler();
	        // handleResponse returns the body as a string for a successful status and throws an
	        // HttpResponseException, a ClientProtocolException, for a status of 300 or above, so
	        // error statuses end up in the catch blocks below.
	        String res = basicHandler.handleResponse(httpResponse);
	        Log.w(TAG, "response: " + res);
	        JSONObject jo = new JSONObject(res);
			
			APIResponse response = new APIResponse();
			
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));
			
			return response;
			} finally {
				// The connection manager is shut down in finally, so the client's connections are
				// released whether the request returned or threw.
				httpclient.getConnectionManager().shutdown();
			}
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(ProfileInputActivity target, APIResponse response) {
		// Runs on the UI thread after doInBackground and forwards the response to the activity,
		// which must accept null after a failure.
		super.onPostExecute(target, response);
		
		target.resultApiUpdMyProfile(response);
	}

}
