/*
 * Fetches a place list for a map through a blocking AQuery call and converts the JSON reply into a
 * ListPlaceForMapResponse whose places carry coordinates as well as name, image, distance and
 * phone. The request object supplies the URL and the parameters, and the PlaceActivityGroup target
 * is the AQuery context. A null result means there was no reply, or a parse or request-building
 * error. A nonzero resultCode yields a response holding only the code and the message.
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
import kr.co.telviren.api.request.ListPlaceForMapRequest;
import kr.co.telviren.api.response.ListPlaceForMapResponse;
import kr.co.telviren.layout.MapPlaceListActivity;
import kr.co.telviren.layout.PlaceActivityGroup;
import kr.co.telviren.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPlaceForMapTask extends EnhancedAsyncTask<ListPlaceForMapRequest, Void, ListPlaceForMapResponse, PlaceActivityGroup> {
	private final String TAG = ListPlaceForMapTask.class.getSimpleName();
	
	/**
	 * Bound to the target activity group at construction and reused by doInBackground for the
	 * request.
	 */
	private AQuery aq = null;
	
	public ListPlaceForMapTask(PlaceActivityGroup target) {
		super(target);
		aq = new AQuery(target);
	}

	@Override
	protected ListPlaceForMapResponse doInBackground(PlaceActivityGroup target, ListPlaceForMapRequest... params) {
		ListPlaceForMapRequest request = params[0];
		
		Log.w(TAG, "request: " + request.toString());
		
		try {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(request.getAjaxURL()).params(request.getParameterMap()).type(JSONObject.class);
			
			// sync blocks the calling thread until the call finishes, so this method must not run
			// on the main thread.
			aq.sync(cb);
			
			JSONObject jo = cb.getResult();
			if (jo == null) {
				Log.e(TAG, "no result for request: " + request.toString());
				return null;
			}
			ListPlaceForMapResponse response = new ListPlaceForMapResponse();
			response.setResultCode(jo.getInt("resultCode"));
			response.setResultMsg(jo.getString("resultMsg"));

			// Only resultCode 0 reads placeList. A missing placeList there, or any missing field
			// below, throws JSONException and discards the whole result as null.
			if (response.getResultCode() == 0) {
				JSONArray array = jo.getJSONArray("placeList");
				List<Place> postList = new ArrayList<Place>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject mJson = new JSONObject(array.getString(i));

					Place place = new Place();
					place.setPlaceID(mJson.getString("placeID"));	
					place.setPlaceName(mJson.getString("placeName"));
					place.setImgURL(mJson.getString("imgURL"));
					place.setPlaceLati(mJson.getDouble("placeLati"));	
					place.setPlaceLongi(mJson.getDouble("placeLongi"));
					// getInt truncates a fractional number, so a distance of 12.7 is stored as the
					// string "12".
					place.setDistance("" + mJson.getInt("distance"));	
					place.setTel(mJson.getString("tel"));
					postList.add(place);
				}
				response.setPlaceList(postList);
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
	protected void onPostExecute(PlaceActivityGroup target, ListPlaceForMapResponse response) {
		super.onPostExecute(target, response);
		
		MapPlaceListActivity activity = (MapPlaceListActivity) target.getLocalActivityManager().getActivity("MapPlaceListActivity");
	}
}
