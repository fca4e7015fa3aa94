/*
 * Shows the user's saved routes (start and end names with a date) as the third tab of a favorites
 * screen inside the Me activity group, and loads them page by page from the server. onCreate wires
 * the title bar, the tab buttons and the list listeners, then callApiListFavoriteLocation fetches
 * page 0 and setLocationList builds a LocationAdapter over the returned rows. While rows are
 * drawn, LocationAdapter.getView requests the next page once the last row appears and more remain,
 * and callApiListFavoriteLocationNext appends those rows through the adapter. Tapping a row opens
 * MapRouteInfoActivity with the route's coordinates. A long-press or a row's delete button opens a
 * confirmation dialog whose delete calls the server and then reloads from page 0. The edit button
 * toggles modeChanged, which getView reads to show or hide each row's delete button.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import kr.co.telviren.api.request.DelFavoriteLocationRequest;
import kr.co.telviren.api.request.ListFavoriteLocationRequest;
import kr.co.telviren.api.response.ListFavoriteLocationResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Locations;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyFavoriteList3Activity extends Activity implements
		OnClickListener {

	private final String TAG = MyFavoriteList2Activity.class.getSimpleName();

	/**
	 * Parent of the activity group, not this activity; the progress dialog, the API callbacks and
	 * the delete dialog are all built on it.
	 */
	private Context mContext;

	private Fing myApp;

	private AQuery aq = null;

	private CommonProgressDialog commonProgressDialog;

	private ImageButton btnMyFavoriteList1;

	private ImageButton btnMyFavoriteList2;

	private ImageButton btnMyFavoriteList3;

	private ImageButton ibTitleRight;

	private boolean setBackgroundRes = true;

	public enum SearchFrom {
		Unspecified, Departure, Arrival
	};

	private MyPreferenceData mpd;

	/**
	 * Page index of the latest list request; callApiListFavoriteLocation sets it back to 0 on
	 * every full reload.
	 */
	private int pageNum = 0;

	/**
	 * True while a next-page request is in flight, so getView does not send the same request again
	 * for the same last row.
	 */
	private boolean loadingNext = false;

	/**
	 * 1 is normal viewing with delete buttons hidden, 0 is delete mode; only setDeleteMode changes
	 * it.
	 */
	private int modeChanged = 1;

	private TextView tvEmpty;

	private ListView lvList;

	private LocationAdapter adapter;

	/**
	 * Backs the adapter and is replaced by the server's list on each full reload; onClick reads it
	 * to decide whether edit mode may start.
	 */
	private List<Locations> locationList = new ArrayList<Locations>();

	SearchFrom searchFrom = SearchFrom.Departure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_favorite_list);

		// Must be set before the progress dialog is created on the next lines, since that dialog
		// is built on this context.
		mContext = MeActivityGroup.group.getParent();
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();

		commonProgressDialog = new CommonProgressDialog(mContext);

		View titleBar = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleBar
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);

		ibTitleRight = (ImageButton) titleBar
				.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
		ibTitleRight.setOnClickListener(this);

		TextView tvTitleName = (TextView) titleBar
				.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.title_my_favorite);

		btnMyFavoriteList1 = (ImageButton) findViewById(R.id.my_favorite_list1);
		btnMyFavoriteList1.setBackgroundResource(R.drawable.btn_me_favorite_post_unpressed);
		btnMyFavoriteList1.setOnClickListener(this);

		btnMyFavoriteList2 = (ImageButton) findViewById(R.id.my_favorite_list2);
		btnMyFavoriteList2.setBackgroundResource(R.drawable.btn_me_favorite_place_unpressed);
		btnMyFavoriteList2.setOnClickListener(this);

		btnMyFavoriteList3 = (ImageButton) findViewById(R.id.my_favorite_list3);
		btnMyFavoriteList3.setBackgroundResource(R.drawable.btn_me_favorite_location_pressed);
		btnMyFavoriteList3.setOnClickListener(this);

		tvEmpty = (TextView) findViewById(R.id.my_favorite_list_tv_empty);
		lvList = (ListView) findViewById(R.id.my_favorite_list_lv_list);

		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The route is looked up through the ListView's current adapter by position, so
				// the tap always matches the row getView drew.
				moveMapRouteInfoActivity(getLocationRow(position).getStartLati(), getLocationRow(position).getStartLongi(),
										 getLocationRow(position).getEndLati(), getLocationRow(position).getEndLongi());
				
				L.p(TAG, "dd" + getLocationRow(position).getStartLati() + "   " + getLocationRow(position).getStartLongi() + "   " +
										   getLocationRow(position).getEndLati() + "    " + getLocationRow(position).getEndLongi());
			}
		});
		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v,
					int position, long id) {

				// Returning true consumes the long-press, so the ordinary item click does not also
				// open the map.
				onDialogDeleteMsg(getLocationRow(position).getLocationID());
				return true;
			}
		});

		// If building the first request throws, the exception is only printed and onCreate
		// finishes without a list request.
		try {
			callApiListFavoriteLocation();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back from the title bar or the device returns to MeActivity, using the same first
		// argument 4 as the tab switches.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		// my_favorite_list3 also has this listener but no case, so tapping the tab already shown
		// does nothing.
		switch (v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.my_favorite_list1:
			myApp.simpleMoveActivityForGroup(4,
					MyFavoriteListActivity.class, null);
			break;
		case R.id.my_favorite_list2:
			myApp.simpleMoveActivityForGroup(4,
					MyFavoriteList2Activity.class, null);
			break;
		case R.id.title_bar_ib_right:
			// Edit mode only toggles when rows exist, which also means setLocationList has built
			// an adapter for setDeleteMode to redraw.
			if (locationList != null && locationList.size() != 0) {
				setDeleteMode();
			}
			break;
		default:
			break;
		}
	}
	
	private void moveMapRouteInfoActivity(double dep_lati, double dep_longi,
			double arr_lati, double arr_longi) {
		Intent intent = new Intent(this, MapRouteInfoActivity.class);
		
		Bundle bundle = new Bundle();
		// Each coordinate is rounded to the nearest whole number, e.g. 126.6 becomes 127 and 126.4
		// becomes 126. The rounded value must fit in an int, or Integer.parseInt throws
		// NumberFormatException.
		int startLati = Integer.parseInt(String.valueOf(Math.round(dep_lati)));
		int startLongi = Integer.parseInt(String.valueOf(Math.round(dep_longi)));
		int endLati = Integer.parseInt(String.valueOf(Math.round(arr_lati)));
		int endLongi = Integer.parseInt(String.valueOf(Math.round(arr_longi)));
		bundle.putInt("dep_lati", startLati);
		bundle.putInt("dep_longi", startLongi);
		bundle.putInt("arr_lati", endLati);
		bundle.putInt("arr_longi", endLongi);

		L.p(TAG, "dddd  " + startLati + "   " + startLongi + "   " +
				   	   endLati + "    " + endLongi);

		intent.putExtras(bundle);
		// The myFavorite flag travels with the four ints so MapRouteInfoActivity can tell it was
		// opened from this list.
		intent.putExtra("myFavorite", true);
		
		startActivity(intent);
	}

	/**
	 * Deletes one saved route on the server. On result code 0 the whole list is reloaded from page
	 * 0; any other code, or a null response, goes to the base callback.
	 */
	private void callApiDelFavoriteLocation(int locationID)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		DelFavoriteLocationRequest req = new DelFavoriteLocationRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLocationID(locationID);

		L.p(TAG, "gson=" + req.toJSON());

		AQuery aquery = aq.transformer(new GsonTransformer()).progress(
				commonProgressDialog);
		aquery.ajax(req.getAjaxURL(), req.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {
					@Override
					public void callback(String url, APIResponse response,
							AjaxStatus status) {

						L.p(TAG, "url=" + url);

						if (response != null) {
							L.p(TAG, "json= resultCode= "
									+ response.getResultCode() + "  Msg = "
									+ response.getResultMsg() + " "
									+ response.toString());
							if (response.getResultCode() == 0) {
								
								try {
									// The reload's own callback later calls setLocationList, which
									// swaps in a new adapter built from the fresh list.
									callApiListFavoriteLocation();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (NoTargetSpecifiedException e) {
									e.printStackTrace();
								}
								
								adapter.notifyDataSetChanged();
							} else {
								super.callback(url, response, status);
							}
						} else {
							L.p(TAG,
									"Error! code=" + status.getCode()
											+ ", error=" + status.getError()
											+ ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * Requests one further page for the given index and appends its rows to the current adapter,
	 * leaving earlier rows in place.
	 */
	private void callApiListFavoriteLocationNext(int pageNum)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ListFavoriteLocationRequest req = new ListFavoriteLocationRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(pageNum);

		L.p(TAG, "gson=" + req.toJSON());

		AQuery aquery = aq.transformer(new GsonTransformer()).progress(
				commonProgressDialog);
		aquery.ajax(req.getAjaxURL(), req.getParameterMap(),
				ListFavoriteLocationResponse.class,
				new CommonAjaxCallback<ListFavoriteLocationResponse>(mContext) {
					@Override
					public void callback(String url,
							ListFavoriteLocationResponse response,
							AjaxStatus status) {

						L.p(TAG, "url=" + url);

						if (response != null) {
							L.p(TAG, "json= resultCode= "
									+ response.getResultCode() + "  Msg = "
									+ response.getResultMsg() + " "
									+ response.toString());
							// Cleared on every non-null response whatever its result code, so a
							// later draw of the last row can ask again.
							loadingNext = false;
							if (response.getResultCode() == 0) {

								List<Locations> list = response
										.getLocationList();
								// A null page list adds no rows, but the list is still redrawn.
								if (list != null) for (Locations l : list) {
									adapter.add(l);
								}
								adapter.notifyDataSetChanged();
							} else if (response.getResultCode() == -1) {
								myApp.simpleToast(R.string.dialog_task_error);
							} else {
								super.callback(url, response, status);
							}
						} else {
							L.p(TAG,
									"Error! code=" + status.getCode()
											+ ", error=" + status.getError()
											+ ", msg=" + status.getMessage());
							// A failed request also clears the flag, then shows the network-error
							// toast before the base callback runs.
							loadingNext = false;
							myApp.simpleToast(R.string.dialog_net_error);
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * Full reload from the first page. Result 0 rebuilds the list, -1 shows the task-error toast
	 * and any other code goes to the base callback.
	 */
	private void callApiListFavoriteLocation()
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		pageNum = 0;
		ListFavoriteLocationRequest req = new ListFavoriteLocationRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(pageNum);

		L.p(TAG, "gson=" + req.toJSON());

		AQuery aquery = aq.transformer(new GsonTransformer()).progress(
				commonProgressDialog);
		aquery.ajax(req.getAjaxURL(), req.getParameterMap(),
				ListFavoriteLocationResponse.class,
				new CommonAjaxCallback<ListFavoriteLocationResponse>(mContext) {
					@Override
					public void callback(String url,
							ListFavoriteLocationResponse response,
							AjaxStatus status) {

						L.p(TAG, "url=" + url);

						if (response != null) {
							L.p(TAG, "json= resultCode= "
									+ response.getResultCode() + "  Msg = "
									+ response.getResultMsg() + " "
									+ response.toString());
							if (response.getResultCode() == 0) {
								setLocationList(response);
							} else if (response.getResultCode() == -1) {
								myApp.simpleToast(R.string.dialog_task_error);
							} else {
								super.callback(url, response, status);
							}
						} else {
							L.p(TAG,
									"Error! code=" + status.getCode()
											+ ", error=" + status.getError()
											+ ", msg=" + status.getMessage());

							// A null response means the request itself failed, so the
							// network-error toast is shown before the base callback runs.
							myApp.simpleToast(R.string.dialog_net_error);
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * An empty or null list shows tvEmpty and hides the ListView. Otherwise a new adapter is made
	 * with the server's total count, which getView compares with getCount to decide whether to
	 * fetch more.
	 */
	private void setLocationList(ListFavoriteLocationResponse response) {

		if (locationList != null) {
			locationList.clear();
		}
		locationList = response.getLocationList();
		if (locationList == null || locationList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			adapter = new LocationAdapter(MyFavoriteList3Activity.this,
					locationList, response.getLocationListCnt());
			lvList.setAdapter(adapter);
		}
		L.p(TAG, "locationList.size() = " + (locationList == null ? 0 : locationList.size()));
	}

	/**
	 * Reads through whatever adapter the ListView holds, so the click handlers and getView see the
	 * same rows.
	 */
	private Locations getLocationRow(int position) {
		return ((Locations) lvList.getAdapter().getItem(position));
	}

	/**
	 * ArrayAdapter over the route list using the map_route_search_row layout. totalCount is the
	 * server's count of all saved routes, not only the rows loaded so far.
	 */
	class LocationAdapter extends ArrayAdapter {
		Context context;
		public int totalCount = 0;

		private LocationAdapter(Context context, List<Locations> locationList,
				int totalCount) {
			super(context, R.layout.map_route_search_row, locationList);
			this.context = context;
			this.totalCount = totalCount;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View row = convertView;
			ViewWrapper wrapper = null;
			// A new row is inflated once and tagged with a ViewWrapper; a recycled row reuses its
			// wrapper and its cached views.
			if (row == null) {
				LayoutInflater inflater = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				row = inflater.inflate(R.layout.map_route_search_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				final Locations location = getLocationRow(position);
				L.p(TAG, "position = " + position);
				// Backgrounds alternate by position: 0, 2, 4 take the odd drawable and 1, 3, 5 the
				// even one.
				if (position % 2 == 0) {
					row.findViewById(R.id.map_route_ll_search_history)
							.setBackgroundResource(
									R.drawable.img_route_history_odd);
					setBackgroundRes = false;
				} else {
					row.findViewById(R.id.map_route_ll_search_history).setBackgroundResource(R.drawable.img_route_history_even);
					setBackgroundRes = true;
				}

				wrapper.getStartName().setText(location.getStartName());
				wrapper.getEndName().setText(location.getEndName());
				wrapper.gettvRegDate().setText(location.getRegDate());

				// Visibility is set on every bind because a recycled row may still carry the state
				// of the previous mode.
				if (modeChanged == 0) {

					row.findViewById(R.id.ib_map_route_row_delete).setVisibility(
							View.VISIBLE);
				} else if (modeChanged == 1) {
					row.findViewById(R.id.ib_map_route_row_delete).setVisibility(
							View.GONE);
				}

				// A new listener is made on each bind and captures this position's route, so a
				// recycled row deletes the route it now shows.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_map_route_row_delete:
							onDialogDeleteMsg(location.getLocationID());
							break;
						}
					}
				};

				row.findViewById(R.id.ib_map_route_row_delete).setOnClickListener(listener);
			} catch (Exception e) {
				// A binding error is only logged, and the row is still returned, perhaps still
				// showing the text it held before.
				Log.e(TAG, e.getMessage(), e);
			}

			// Request the next page once the last loaded row is shown
			if (position == getCount() - 1 && getCount() < totalCount && !loadingNext) {
				try {
					// pageNum goes up before the request. With 20 rows loaded and a totalCount of
					// 45, drawing position 19 requests page 1, and loadingNext then holds off more
					// requests until that response arrives.
					pageNum++;
					callApiListFavoriteLocationNext(pageNum);
					loadingNext = true;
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
	 * Holds one row's three TextViews, looking each one up in the row view the first time it is
	 * asked for.
	 */
	class ViewWrapper {
		View base;
		TextView tvStartName;
		TextView tvEndName;
		TextView tvRegDate;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getStartName() {
			if (tvStartName == null) {
				tvStartName = (TextView) base
						.findViewById(R.id.map_route_search_history_departure);
			}
			return (tvStartName);
		}

		public TextView getEndName() {
			if (tvEndName == null) {
				tvEndName = (TextView) base
						.findViewById(R.id.map_route_search_history_arrival);
			}
			return (tvEndName);
		}

		public TextView gettvRegDate() {
			if (tvRegDate == null) {
				tvRegDate = (TextView) base
						.findViewById(R.id.map_route_search_history_date);
			}
			return (tvRegDate);
		}
	}

	/**
	 * Marks one tab as pressed and the other two as unpressed: 0 the post tab, 1 the place tab, 2
	 * the location tab.
	 */
	private void changeMode(int index) {
		switch (index) {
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

	private void onDialogDeleteMsg(String locationID) {
		// The ID must parse as an int, or NumberFormatException is thrown before any dialog is
		// built.
		final int id = Integer.parseInt(locationID);
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_my_del_and_cancel, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);

		TextView tvTextView = (TextView) dialogView
				.findViewById(R.id.dialog_txt_my_delete_cancel);
		tvTextView.setText(getString(R.string.dialog_choose_del_cancel));

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_delete:
					try {
						// The dialog closes right after the request is sent; the list is only
						// refreshed later, in the request's callback.
						callApiDelFavoriteLocation(id);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					break;
				case R.id.dialog_btn_my_cancel:
					dialog.dismiss();
					break;
				}
			}
		};
		dialogView.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(
				listener);
		dialogView.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(
				listener);

		dialog.show();
	}

	private void setDeleteMode() {

		// Flips between viewing (1, edit icon) and delete mode (0, complete icon).
		switch (modeChanged) {
		case 0:
			ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
			modeChanged = 1;
			break;
		case 1:
			modeChanged = 0;
			ibTitleRight.setBackgroundResource(R.drawable.btn_me_complete);
			break;
		}
		// Redrawing the rows makes getView apply the new delete-button visibility to every row on
		// screen.
		adapter.notifyDataSetChanged();
	}

}
