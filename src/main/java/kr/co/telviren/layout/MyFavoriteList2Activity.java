/*
 * Shows the signed-in user's favorite places as a paged list inside an activity group. Tab buttons
 * switch to the sibling favorite screens, and a title-bar button toggles a delete button on each
 * row. onCreate wires the views and sends the first list request; callApiListFavoritePlace loads
 * page 0, and setMyList builds an IconicAdapter over the returned list. IconicAdapter.getView asks
 * callApiListFavoritePlaceNext for the next page when the last loaded row is bound, and that call
 * appends the results. A long press or a row's delete button opens a confirmation dialog, which
 * calls callApiDelPlace; that reloads from page 0 on success.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelFavoritePlaceRequest;
import kr.co.telviren.api.request.ListFavoritePlaceRequest;
import kr.co.telviren.api.response.ListFavoritePlaceResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class MyFavoriteList2Activity extends Activity implements OnClickListener {
	private final String TAG = MyFavoriteList2Activity.class.getSimpleName();
	private Context mContext;
	private Fing myApp;
	private MyPreferenceData mpd;
	/**
	 * Index of the last requested page; callApiListFavoritePlace resets it to 0, and
	 * IconicAdapter.getView increments it before each next-page request.
	 */
	private int pageNum = 0;
	private AQuery aq = null;
	private List<Place> myPlaceList;
	TextView tvEmpty, tvPopupTxt;
	ListView lvList;
	ImageButton btnMyFavoriteList1, btnMyFavoriteList2, btnMyFavoriteList3,ibTitleRight;
	LinearLayout llRadius;
	IconicAdapter adapter;
	CommonProgressDialog commonProgressDialog;
	/**
	 * 1 is normal mode (edit icon, row delete buttons hidden) and 0 is delete mode (complete icon,
	 * buttons visible); setDeleteMode flips it and getView reads it.
	 */
	int modeChanged= 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_list);
		// Dialogs, the progress dialog and the API callbacks are built on the activity group's
		// parent context, not on this activity.
		mContext = MeActivityGroup.group.getParent();
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		commonProgressDialog = new CommonProgressDialog(mContext);
		View titleView =(View)findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft =(ImageButton)titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ibTitleRight=(ImageButton)titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
		ibTitleRight.setOnClickListener(this);
		((TextView)titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_my_favorite);
		
		btnMyFavoriteList1 = (ImageButton) findViewById(R.id.my_favorite_list1);
		btnMyFavoriteList1.setBackgroundResource(R.drawable.btn_me_favorite_post_unpressed);
		btnMyFavoriteList1.setOnClickListener(this);
		btnMyFavoriteList2 = (ImageButton) findViewById(R.id.my_favorite_list2);
		// The place tab starts pressed because this screen lists places; changeMode(1) produces
		// the same three backgrounds.
		btnMyFavoriteList2.setBackgroundResource(R.drawable.btn_me_favorite_place_pressed);
		btnMyFavoriteList2.setOnClickListener(this);
		btnMyFavoriteList3 = (ImageButton) findViewById(R.id.my_favorite_list3);
		btnMyFavoriteList3.setBackgroundResource(R.drawable.btn_me_favorite_location_unpressed);
		btnMyFavoriteList3.setOnClickListener(this);

		tvEmpty = (TextView) findViewById(R.id.my_favorite_list_tv_empty);
		lvList = (ListView) findViewById(R.id.my_favorite_list_lv_list);

		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					movePlaceInfoActivity(getPlaceRow(position).getPlaceID().toString());
			}
		});
		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
				// Returning true consumes the long press, so the item click does not also open the
				// place screen.
				onDialogDeleteMsg(getPlaceRow(position).getPlaceID());

				return true;
			}
		});
		lvList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Failures here are only printed, so the layout keeps its initial visibility.
		try {
			callApiListFavoritePlace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation swaps MeActivity into the group instead of finishing this activity.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_favorite_list1:
				myApp.simpleMoveActivityForGroup(4, MyFavoriteListActivity.class, null);
				break;
			// Tapping the tab that is already shown reloads the list from page 0.
			case R.id.my_favorite_list2:
				try {
					callApiListFavoritePlace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				break;
			case R.id.my_favorite_list3:
				myApp.simpleMoveActivityForGroup(4, MyFavoriteList3Activity.class, null);
				break;
			case R.id.title_bar_ib_left:
				onBackPressed();
				break;
			case R.id.title_bar_ib_right:
				// The guard matters because setDeleteMode calls adapter.notifyDataSetChanged, and
				// setMyList creates the adapter only for a non-empty list.
				if(myPlaceList != null && myPlaceList.size() != 0){
					setDeleteMode();
				}
				break;
		}

	}
	
	/**
	 * Sends the user id, access token and place id. Result code 0 triggers a full reload from page
	 * 0; any other code, or no response, goes to the common callback.
	 */
	private void callApiDelPlace(int id) throws UnsupportedEncodingException, NoTargetSpecifiedException {

		DelFavoritePlaceRequest req = new DelFavoritePlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceID(id);

		L.p(TAG, "gson=" + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, 
				new CommonAjaxCallback<APIResponse>(mContext) {
			@Override
			public void callback(String url, APIResponse json, AjaxStatus status) {
				L.p(TAG, "url=" + url);

				if (json != null) { // Success!!
					L.p(TAG,"json= resultCode= " + json.getResultCode() + "  Msg = " + json.getResultMsg()+ " " + json.toString());

					if (json.getResultCode() == 0) { // Success!
						try {
							callApiListFavoritePlace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						// This redraws the current adapter at once, before the reload answers;
						// when it does, setMyList replaces the adapter.
						adapter.notifyDataSetChanged();
					} else { // Fail.
						super.callback(url, json, status);
					}

				} else { // Fail.
					L.p(TAG,"Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg="+ status.getMessage());
					super.callback(url, json, status);
				}
			}
		});
	}
	
	/**
	 * Builds the same request as callApiListFavoritePlace but for the given page, and appends each
	 * returned place to the existing adapter instead of replacing it.
	 */
	private void callApiListFavoritePlaceNext(int pageNum) throws UnsupportedEncodingException, NoTargetSpecifiedException {

		final ListFavoritePlaceRequest req = new ListFavoritePlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		// The stored coordinate is divided by a million before being sent as text, so 37566000
		// becomes "37.566".
		req.setLati("" + mpd.getCurrentLati() / 1e6);
		req.setLongi("" + mpd.getCurrentLongi() / 1e6);
		req.setPageNum(pageNum);

		L.p(TAG,"request = "+ req.toString());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), req.getParameterMap(), ListFavoritePlaceResponse.class, 
				new CommonAjaxCallback<ListFavoritePlaceResponse>(mContext) {
			@Override
			public void callback(String url, ListFavoritePlaceResponse json, AjaxStatus status) {
				L.p(TAG, "url=" + url);

				// Any response with result code -12, or no response at all, counts as failure. The
				// common callback handles it, and the empty text replaces the list only when no
				// places are loaded.
				if (json != null && json.getResultCode() != -12) { // Success!!
					L.p(TAG,"response= resultCode= " + json.getResultCode() + "  Msg = " + json.getResultMsg()+ " " + json.toString());
						List<Place> list = json.getPlaceList();
						// A null place list appends nothing, but the list is still redrawn.
						if(list != null) for(Place p : list)
							adapter.add(p);
						adapter.notifyDataSetChanged();
					
				} else { // Fail.
					if (adapter.getCount() == 0) {
						lvList.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.VISIBLE);
					}
					L.p(TAG,"Error! code=" + status.getCode()+ ", error=" + status.getError() + ", msg="+ status.getMessage());
					super.callback(url, json, status);
				}
			}
		});

	}

	/**
	 * Resetting pageNum first means later next-page requests count up from the first page again.
	 * On failure the list is hidden even if rows were already shown.
	 */
	private void callApiListFavoritePlace() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		pageNum = 0;
		final ListFavoritePlaceRequest req = new ListFavoritePlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati("" + mpd.getCurrentLati() / 1e6);
		req.setLongi("" + mpd.getCurrentLongi() / 1e6);
		req.setPageNum(pageNum);

		L.p(TAG,"request = "+ req.toString());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), req.getParameterMap(), ListFavoritePlaceResponse.class, 
				new CommonAjaxCallback<ListFavoritePlaceResponse>(mContext) {
			@Override
			public void callback(String url, ListFavoritePlaceResponse json, AjaxStatus status) {
				L.p(TAG, "url=" + url);

				if (json != null && json.getResultCode()!=-12) { // Success!!
					L.p(TAG,"response= resultCode= " + json.getResultCode() + "  Msg = " + json.getResultMsg()+ " " + json.toString());
					
					setMyList(json);
				} else { // Fail.
					lvList.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
					L.p(TAG,"Error! code=" + status.getCode()+ ", error=" + status.getError() + ", msg="+ status.getMessage());
					super.callback(url, json, status);
				}
			}
		});

	}

	/**
	 * The extras carry the place id plus a fixed activity name and tab index for
	 * PlaceInfoActivity.
	 */
	private void movePlaceInfoActivity(String placeID) {
		Intent intent = myApp.simpleMakeIntent(PlaceInfoActivity.class);
		intent.putExtra("placeID", placeID);
		intent.putExtra("activityName", "MyPostList4");
		intent.putExtra("tabIndex", 3);
		startActivity(intent);
	}

	private void setMyList(final ListFavoritePlaceResponse response) {
		// The new ArrayList is replaced at once by the response's list, so myPlaceList can end up
		// null. When it is not empty it becomes the adapter's backing list, and later adapter.add
		// calls grow it.
		myPlaceList = new ArrayList<Place>();
		myPlaceList = response.getPlaceList();

		if (myPlaceList == null || myPlaceList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);

			// A fresh adapter also resets requestedAtCount to 0. totalCount, taken from the
			// response, tells the adapter whether more pages remain.
			adapter = new IconicAdapter(this, response.getPlaceListCnt());
			lvList.setAdapter(adapter);
		}
	}

	/** Row를 터치하는 경우의 Place 객체 정보를 반환한다. */
	private Place getPlaceRow(int position) {
		// Reads through the list view's current adapter, so a position maps to the same index in
		// myPlaceList.
		return (Place) lvList.getAdapter().getItem(position);
	}

	private void onDialogDeleteMsg(String id) {
		// A non-numeric place id throws NumberFormatException here, before any dialog is built.
		final int mId = Integer.parseInt(id);
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);

		TextView delete = (TextView) dialogView.findViewById(R.id.dialog_txt_my_delete_cancel);
		delete.setText(getString(R.string.dialog_del_my_place));
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					// With no break, the delete case falls through to the cancel case, so both
					// buttons close the dialog and only delete sends a request.
					case R.id.dialog_btn_my_delete:
						try {
							callApiDelPlace(mId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
					case R.id.dialog_btn_my_cancel:
						dialog.dismiss(); // 다이얼로그 닫기
						break;
				}
			}
		};
		dialogView.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		dialogView.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * Shows MODE 0, 1 or 2 as the single pressed tab among post, place and location; any other
	 * value leaves the backgrounds unchanged.
	 */
	private void changeMode(int MODE) {
		switch (MODE) {
			case 0:
				btnMyFavoriteList1.setBackgroundResource(R.drawable.btn_me_favorite_post_pressed);
				btnMyFavoriteList2.setBackgroundResource(R.drawable.btn_me_favorite_place_unpressed);
				btnMyFavoriteList3.setBackgroundResource(R.drawable.btn_me_favorite_location_unpressed);
				break;
			case 1:
				btnMyFavoriteList1.setBackgroundResource(R.drawable.btn_me_favorite_post_unpressed);
				btnMyFavoriteList2.setBackgroundResource(R.drawable.btn_me_favorite_place_pressed);
				btnMyFavoriteList3.setBackgroundResource(R.drawable.btn_me_favorite_location_unpressed);
				break;
			case 2:
				btnMyFavoriteList1.setBackgroundResource(R.drawable.btn_me_favorite_post_unpressed);
				btnMyFavoriteList2.setBackgroundResource(R.drawable.btn_me_favorite_place_unpressed);
				btnMyFavoriteList3.setBackgroundResource(R.drawable.btn_me_favorite_location_pressed);
				break;

		}
	}
	/**
	 * Swaps the title icon and flips modeChanged, then redraws the rows so getView shows or hides
	 * their delete buttons. Any value other than 0 or 1 changes only the redraw.
	 */
	private void setDeleteMode(){
		switch(modeChanged){
		case 0:
			ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
			modeChanged= 1;
			break;
		case 1:
			modeChanged = 0;
			ibTitleRight.setBackgroundResource(R.drawable.btn_me_complete);
			break;
		} 
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds rows from myPlaceList. totalCount is the server's total number of places, and loaded
	 * rows are compared against it to decide whether another page should be fetched.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;
		public int totalCount = 0;
		/** Row count at which the last next-page request was sent. */
		private int requestedAtCount = 0;
		
		private IconicAdapter(Context context, int size) {
			super(context, R.layout.place_list_row, myPlaceList);
			this.context = context;
			this.totalCount = size;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewWrapper wrapper;

			if (row == null) {
				LayoutInflater viewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = viewInflater.inflate(R.layout.place_list_row, null);

				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				final Place place = getPlaceRow(position);
				// With a URL, AQuery loads the image using its memory and file caches, the view's
				// current width as the target width, and the empty-image drawable as fallback.
				// Without a URL, that same drawable is decoded and shown directly.
				if (place.getPlaceImgURL() != null){
					aq.id(wrapper.getImage()).image(place.getPlaceImgURL(), true, true, wrapper.getImage().getWidth(), R.drawable.btn_place_empty_img);

				} else {
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_place_empty_img);
					wrapper.getImage().setImageBitmap(bm);
				}
				wrapper.getPlaceName().setText(place.getPlaceName());
				wrapper.getContent().setText(place.getContent());
				wrapper.getTel().setText(Util.setFmtPhoneNumber(place.getTel()));
				wrapper.getDistance().setText(Util.mToKm(place.getDistance()));
				wrapper.getRecommend().setText(getString(R.string.recommend) + place.getRecommendCnt());
				// A new listener is made on each bind so it captures this row's place; recycled
				// rows then delete the place they currently show.
				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.ib_my_post_list_row_delete:
								
								onDialogDeleteMsg(place.getPlaceID());
								break;
						}
					}
				};
				row.findViewById(R.id.ib_my_post_list_row_delete).setOnClickListener(listener);
				
				// With any other modeChanged value, the button keeps whatever visibility the
				// recycled row had.
				if(modeChanged==0)
					row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.VISIBLE);
				else if(modeChanged==1)
					row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.GONE);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// Load the next page when the last loaded row is shown
			if ((position == getCount() - 1) && (getCount() < this.totalCount) && (getCount() > requestedAtCount)) {
				// Example with 45 places in total: binding row 19 of 20 sends page 1 and stores
				// 20. Binding row 19 again fails the 20 > 20 test, so no duplicate request is
				// sent. Once 40 rows are loaded, row 39 sends page 2. At 45 rows, the count test
				// stops any further requests.
				try {
					requestedAtCount = getCount();
					pageNum++;
					callApiListFavoritePlaceNext(pageNum);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}

			return row;
		}
	}

	/**
	 * Holds one row's root view and looks up each child view on first access, caching it so a
	 * recycled row skips findViewById afterwards.
	 */
	class ViewWrapper {
		View base;
		ImageView ivImage;
		TextView tvPlaceName, tvContent, tvTel, tvDistance, tvRecommend;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public ImageView getImage() {
			if (ivImage == null)
				ivImage = (ImageView) base.findViewById(R.id.place_list_row_iv_image);
			return ivImage;
		}

		public TextView getPlaceName() {
			if (tvPlaceName == null)
				tvPlaceName = (TextView) base.findViewById(R.id.place_list_row_tv_place_name);
			return tvPlaceName;
		}

		public TextView getContent() {
			if (tvContent == null)
				tvContent = (TextView) base.findViewById(R.id.place_list_row_tv_content);
			return tvContent;
		}

		public TextView getTel() {
			if (tvTel == null)
				tvTel = (TextView) base.findViewById(R.id.place_list_row_tv_tel);
			return tvTel;
		}

		public TextView getDistance() {
			if (tvDistance == null)
				tvDistance = (TextView) base.findViewById(R.id.place_list_row_tv_distance);
			return tvDistance;
		}

		public TextView getRecommend() {
			if (tvRecommend == null)
				tvRecommend = (TextView) base.findViewById(R.id.place_list_row_tv_recommend);
			return tvRecommend;
		}
	}
}
