/*
 * Fetches the list of place categories for a PlaceActivityGroup. A blocking AQuery call returns a
 * JSON reply, and the result code and message are copied from it. Only when resultCode is 0 is
 * categoryList turned into Category objects. Any missing key, or any element that is not a JSON
 * object, aborts the whole parse and returns null. onPostExecute runs the base handling and looks
 * up the group's MapPlaceListActivity child.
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
import kr.co.telviren.api.request.ListCategoryRequest;
import kr.co.telviren.api.response.ListCategoryResponse;
import kr.co.telviren.layout.MapPlaceListActivity;
import kr.co.telviren.layout.PlaceActivityGroup;
import kr.co.telviren.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategoryTask extends EnhancedAsyncTask<ListCategoryRequest, Void, ListCategoryResponse, PlaceActivityGroup> {

	private final String TAG = ListCategoryTask.class.getSimpleName();
	private AQuery aq = null;

	public ListCategoryTask(PlaceActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}
	
	@Override
	protected ListCategoryResponse doInBackground(PlaceActivityGroup target, ListCategoryRequest... params) {

		ListCategoryRequest request = params[0];
		Log.w(TAG, "request: " + request.toString());
		
		try {
			
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL());	
			cb.params(request.getParameterMap());
			cb.type(JSONObject.class);	
			
			aq.sync(cb);
			JSONObject jo = cb.getResult();
			if (jo == null) {
				Log.e(TAG, "no result: " + cb.getStatus().getCode());
				return null;
			}
			
			ListCategoryResponse response = new ListCategoryResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));
			
			// For any code other than 0, setCategoryList is never called, and the response carries
			// only the code and message.
			if(response.getResultCode() == 0) {
				JSONArray array = jo.getJSONArray("categoryList");
				
				List<Category> categoryList = new ArrayList<Category>();
				Category category = null;
		    	// Items are added in the order of the array. A three-element array gives a
		    	// three-item list in the same order, and an empty array gives an empty list rather
		    	// than null.
		    	for(int i = 0; i<array.length(); i++){
		    		// Each element is read back as a string and parsed again as an object, so an
		    		// element that is not a JSON object throws JSONException.
		    		JSONObject mJson = new JSONObject(array.getString(i));
		    		category = new Category();
		    		// categoryID must be numeric, and categoryName and imgURL must both be
		    		// present, or the whole response becomes null.
		    		category.setCategoryID(mJson.getInt("categoryID"));
		    		category.setCategoryName(mJson.getString("categoryName"));
		    		category.setImgURL(mJson.getString("imgURL"));
		    		
		    		categoryList.add(category);
		    	}
		    	
		    	response.setCategoryList(categoryList);
				
		    	return response;
		    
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
	protected void onPostExecute(PlaceActivityGroup target, ListCategoryResponse response) {
		super.onPostExecute(target, response);
	
		MapPlaceListActivity activity = (MapPlaceListActivity) target.getLocalActivityManager().getActivity("MapPlaceListActivity");
	}

}
