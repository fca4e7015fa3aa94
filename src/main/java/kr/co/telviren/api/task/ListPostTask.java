/*
 * Requests a post list through a blocking AQuery call, maps each JSON entry to a Post with author
 * details, age, gender, image, best flag and recommend count, and hands the ListPostResponse to
 * PostListActivity. The request gives the URL and the parameters. The PostActivityGroup target is
 * both the AQuery context and the holder of the receiving child activity.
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
import kr.co.telviren.api.request.ListPostRequest;
import kr.co.telviren.api.response.ListPostResponse;
import kr.co.telviren.layout.PostActivityGroup;
import kr.co.telviren.layout.PostListActivity;
import kr.co.telviren.model.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPostTask extends EnhancedAsyncTask<ListPostRequest, Void, ListPostResponse, PostActivityGroup> {
	private final String TAG = ListPostTask.class.getSimpleName();
	
	private AQuery aq = null;
	
	public ListPostTask(PostActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}

	// Obtain the ArrayList<Post> from JSON data
	@Override
	protected ListPostResponse doInBackground(PostActivityGroup target, ListPostRequest... params) {
		// params[0] must be present; any further requests are ignored.
		ListPostRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				// The URL is logged so the failing endpoint can be identified.
				Log.e(TAG, "no JSON result for " + request.getAjaxURL());
				return null;
			}
			ListPostResponse response = new ListPostResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));

			if (response.getResultCode() == 0) {
				JSONArray array = jo.getJSONArray("postList");
				List<Post> postList = new ArrayList<Post>();
				// An empty postList yields an empty list, not null.
				for (int i = 0; i < array.length(); i++) {
					JSONObject mJson = new JSONObject(array.getString(i));

					// Fields are copied one by one, so a new server field needs its own line here.
					Post post = new Post();
					post.setPostID(mJson.getString("postID"));	
					post.setPostType(mJson.getInt("postType"));
					post.setContent(mJson.getString("content"));
					post.setPostReplyCnt(mJson.getInt("postReplyCnt"));	
					post.setRegDate(mJson.getString("regDate"));	
					post.setUserID(mJson.getString("userID"));
					post.setNick(mJson.getString("nick"));
					post.setProfileImgURL(mJson.getString("profileImgURL"));
					post.setAgo(mJson.getString("ago"));	
					// age, gender and isBest must be integers or numeric strings. A value like "M"
					// throws JSONException, and the whole response becomes null.
					post.setAge(mJson.getInt("age"));	
					post.setGender(mJson.getInt("gender"));
					post.setPostImgURL(mJson.getString("postImgURL"));
					post.setIsBest(mJson.getInt("isBest"));	
					post.setRecommendCnt(mJson.getInt("recommendCnt"));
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
	protected void onPostExecute(PostActivityGroup target, ListPostResponse response) {
		super.onPostExecute(target, response);
		
		// The activity is looked up by the id "PostListActivity" under which the group started it,
		// and an absent id gives null here. Null responses are delivered too.
		PostListActivity activity = (PostListActivity) target.getLocalActivityManager().getActivity("PostListActivity");
		activity.resultApiListPost(response);
	}
}
