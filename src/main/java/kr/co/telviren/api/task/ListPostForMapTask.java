/*
 * Fetches posts for a map through a blocking AQuery call and builds a ListPostForMapResponse. Each
 * Post carries its coordinates along with type, content, reply count, author id, nick and profile
 * image, registration date and the ago text. The PostActivityGroup target serves as the AQuery
 * context. The completion hook passes the result to the base class and looks up the group's child
 * registered as MapPostListActivity.
 */
package kr.co.telviren.api.task;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.api.EnhancedAsyncTask;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListPostForMapRequest;
import kr.co.telviren.api.response.ListPostForMapResponse;
import kr.co.telviren.layout.MapPostListActivity;
import kr.co.telviren.layout.PostActivityGroup;
import kr.co.telviren.model.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPostForMapTask extends EnhancedAsyncTask<ListPostForMapRequest, Void, ListPostForMapResponse, PostActivityGroup> {
	private final String TAG = ListPostForMapTask.class.getSimpleName();
	
	/**
	 * Created once from the target group; each execution builds its own AjaxCallback on it.
	 */
	private AQuery aq = null;
	
	public ListPostForMapTask(PostActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}

	// Obtain the ArrayList<Post> from JSON data
	@Override
	protected ListPostForMapResponse doInBackground(PostActivityGroup target, ListPostForMapRequest... params) {
		ListPostForMapRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				// The status code is logged because a null result alone does not say why the call
				// failed.
				Log.e(TAG, "no result: " + cb.getStatus().getCode());
				return null;
			}
			ListPostForMapResponse response = new ListPostForMapResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));

			// Success is resultCode 0. Any other code is returned with just the code and the
			// message, which keeps it distinct from the null used for transport and parse
			// failures.
			if (response.getResultCode() == 0) {
				JSONArray array = jo.getJSONArray("postList");
				List<Post> postList = new ArrayList<Post>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject mJson = new JSONObject(array.getString(i));

					Post post = new Post();
					post.setPostID(mJson.getString("postID"));	
					post.setPostType(mJson.getInt("postType"));
					post.setContent(mJson.getString("content"));
					post.setPostReplyCnt(mJson.getInt("postReplyCnt"));	
					// regDate and ago are kept as the server's strings; no date parsing happens
					// here.
					post.setRegDate(mJson.getString("regDate"));	
					post.setUserID(mJson.getString("userID"));
					post.setNick(mJson.getString("nick"));
					post.setProfileImgURL(mJson.getString("profileImgURL"));
					// getDouble also accepts numeric strings, so a coordinate sent as "37.5"
					// parses to 37.5.
					post.setPostLati(mJson.getDouble("postLati"));	
					post.setPostLongi(mJson.getDouble("postLongi"));
					post.setAgo(mJson.getString("ago"));
					postList.add(post);
				}
				response.setPostList(postList);
				return response;
			} else {
				return response;
			}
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
	protected void onPostExecute(PostActivityGroup target, ListPostForMapResponse response) {
		super.onPostExecute(target, response);
		
		MapPostListActivity activity = (MapPostListActivity) target.getLocalActivityManager().getActivity("MapPostListActivity");
	}
}
