/*
 * Requests places through a blocking AQuery call, parses each JSON entry into a Place with
 * content, reply and recommend counts, distance and phone, and delivers the ListPlaceResponse to
 * PlaceListActivity. The request supplies the URL and the parameters. The PlaceActivityGroup
 * target provides both the AQuery context and, on completion, the child activity that receives the
 * result.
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
import kr.co.telviren.api.request.ListPlaceRequest;
import kr.co.telviren.api.response.ListPlaceResponse;
import kr.co.telviren.layout.PlaceActivityGroup;
import kr.co.telviren.layout.PlaceListActivity;
import kr.co.telviren.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPlaceTask extends EnhancedAsyncTask<ListPlaceRequest, Void, ListPlaceResponse, PlaceActivityGroup> {
	private final String TAG = ListPlaceTask.class.getSimpleName();
	
	private AQuery aq = null;
	
	public ListPlaceTask(PlaceActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}

	// Obtain the ArrayList<Place> from JSON data
	@Override
	protected ListPlaceResponse doInBackground(PlaceActivityGroup target, ListPlaceRequest... params) {
		// Only the first request is used. Executing with no arguments throws
		// ArrayIndexOutOfBoundsException, which the catches below do not handle.
		ListPlaceRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			// A null result means the call failed or the body did not parse as a JSON object, and
			// the caller then receives null rather than a response.
			if (jo == null) {
				Log.e(TAG, "no JSON result");
				return null;
			}
			ListPlaceResponse response = new ListPlaceResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));

			if (response.getResultCode() == 0) {
				JSONArray array = jo.getJSONArray("placeList");
				List<Place> placeList = new ArrayList<Place>();
				for (int i = 0; i < array.length(); i++) {
					// Each array element is read back as text and reparsed. An element that is not
					// a JSON object throws JSONException, and the whole list is lost.
					JSONObject mJson = new JSONObject(array.getString(i));

					Place place = new Place();
					place.setPlaceID(mJson.getString("placeID"));
					place.setPlaceName(mJson.getString("placeName"));
					place.setContent(mJson.getString("content"));	
					place.setImgURL(mJson.getString("imgURL"));
					place.setPlaceReplyCnt(mJson.getInt("placeReplyCnt"));	
					place.setRecommendCnt(mJson.getInt("recommendCnt"));
					place.setDistance("" + mJson.getInt("distance"));	
					place.setTel(mJson.getString("tel"));
					placeList.add(place);
				}
				response.setPlaceList(placeList);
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
	protected void onPostExecute(PlaceActivityGroup target, ListPlaceResponse response) {
		super.onPostExecute(target, response);
		
		// The group must have started the list under the id "PlaceListActivity"; otherwise
		// getActivity returns null and the call below fails. The activity also receives null
		// responses, so resultApiListPlace must handle them.
		PlaceListActivity activity = (PlaceListActivity) target.getLocalActivityManager().getActivity("PlaceListActivity");
		activity.resultApiListPlace(response);
	}
}
