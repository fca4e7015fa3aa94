/*
 * Lists nearby users to chat with and lets the user open a chat with one of them. onCreate wires
 * the views and starts a location lookup; when a non-null location arrives, locationResult stores
 * it in myPoint and calls getChatList, which posts the gender filter and coordinates and refills
 * the adapter from the response. The search button calls searchChatList, which reuses myPoint
 * together with searchType and the typed word, and sends nothing until a location has been stored.
 * changeMode, searchType and myPoint are shared between the click handlers and the two requests,
 * and tapping a row opens MessageChatActivity for that row's user.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListUserForChatRequest;
import kr.co.telviren.api.request.SearchUserForChatRequest;
import kr.co.telviren.api.response.ListUserForChatResponse;
import kr.co.telviren.api.response.SearchUserForChatResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.model.Users;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyLocationInfo;
import kr.co.telviren.util.MyPreferenceData;

/**
 * Runs inside MessageActivityGroup, so dialogs and callbacks use the group's parent as context,
 * and back navigation goes through the application's group switcher.
 */
public class MessageChatListActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the simple name of MessageSettingActivity; it tags every log line and is sent to
	 * MessageChatActivity as the previousActivity extra.
	 */
	private final String TAG = MessageSettingActivity.class.getSimpleName();

	private Fing myApp;
	private MyPreferenceData mpd;
	private AQuery aq = null;

	Intent intent;
	Context mContext;

	ImageButton ibTitleLeft, ibTitleRight, searchBy, ibSearch;
	TextView tvEmpty;
	EditText etSearch;
	InputMethodManager imm;

	/**
	 * Starts at 1 and is flipped between 1 and 2 by the right title button; it is read only when
	 * the next request is built, so flipping it does not reload the list.
	 */
	int changeMode; // gender filter: 1 or 2

	int searchType; // 1 : search by id, 2 : search by nick

	ListViewAdapter adapter;
	ListView lvList;

	/**
	 * Delivers the device location asynchronously to locationResult.
	 */
	MyLocationInfo myLocation = new MyLocationInfo();
	/**
	 * Stored in microdegrees, i.e. degrees times 1E6 truncated to int; stays null until a non-null
	 * location is reported.
	 */
	private GeoPoint myPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat_list);

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		aq = new AQuery(this);
		intent = getIntent();
		// AlertDialogs and both ajax callbacks are built on this parent context, not on this
		// activity.
		mContext = MessageActivityGroup.group.getParent();

		// title bar
		View v = findViewById(R.id.ic_title_bar);
		ibTitleLeft = (ImageButton) v.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);

		ibTitleRight = (ImageButton) v.findViewById(R.id.title_bar_ib_right);
		ibTitleRight
				.setBackgroundResource(R.drawable.btn_message_sort_by_female);
		ibTitleRight.setOnClickListener(this);

		TextView tvTitle = (TextView) v.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.title_message_chat);

		// search box, button
		searchBy = (ImageButton) findViewById(R.id.msg_ib_search_by);
		searchBy.setOnClickListener(this);

		ibSearch = (ImageButton) findViewById(R.id.msg_ib_search_btn);
		ibSearch.setOnClickListener(this);

		etSearch = (EditText) findViewById(R.id.msg_et_search_bar);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// list 없을 때 디자인
		tvEmpty = (TextView) findViewById(R.id.msg_tv_empty);

		// 성별 기본값
		changeMode = 1;

		// 검색 기본값 id
		searchType = 1;

		// Holds its own item list, which both requests replace and the row click reads by
		// position.
		adapter = new ListViewAdapter(this);
		lvList = (ListView) findViewById(R.id.msg_lv_list_setting);

		// list 만들기
		if (lvList != null) {
			lvList = (ListView) findViewById(R.id.msg_lv_list_setting);
			lvList.setAdapter(adapter);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					moveMessageChatActivity(position);

				}

			});
		}

		// The first list load happens only when the location callback fires; until then the list
		// stays empty.
		getMyPosition();

	}

	private void moveMessageChatActivity(int position) {

		// The position indexes the adapter's own list, which matches the rows shown because
		// getCount and getItem both read that list.
		Intent i = myApp.simpleMakeIntent(MessageChatActivity.class);
		i.putExtra("previousActivity", TAG);
		i.putExtra("toUserID", adapter.getItem(position).getUserID());

		startActivity(i);

	}

	public void getMyPosition() {
		myLocation.getLocation(this, locationResult);
	}

	public MyLocationInfo.LocationResult locationResult = new MyLocationInfo.LocationResult() {

		@Override
		public void getLocation(Location location) {

			// A null location is ignored, so nothing is loaded and myPoint keeps its previous
			// value, possibly null.
			if (location != null) {
				// Converts degrees to microdegrees; for example 37.5665 becomes 37566500, and the
				// int cast drops any fraction beyond six decimals.
				myPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				L.p(TAG, location.getLatitude() + ", "
						+ location.getLongitude());
				L.p(TAG, "myPoint:: latitude=" + myPoint.getLatitudeE6()
						+ ", longitude=" + myPoint.getLongitudeE6());

				try {
					getChatList(myPoint);
				} catch (UnsupportedEncodingException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (NoTargetSpecifiedException e) {
					Log.w(TAG, e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Sends a list request with the stored user ID and token, gender changeMode and type 1; the
	 * GeoPoint is turned back into degrees, so 37566500 becomes 37.5665.
	 */
	public void getChatList(GeoPoint point)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {

		ListUserForChatRequest req = new ListUserForChatRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setGender(changeMode);
		req.setType(1);
		req.setLati((double) point.getLatitudeE6() / 1e6);
		req.setLongi((double) point.getLongitudeE6() / 1e6);

		L.p(TAG, "gson=" + req.toJSON());

		// GsonTransformer parses the JSON reply into ListUserForChatResponse, and the view
		// R.id.progress is shown while the request runs.
		aq.transformer(new GsonTransformer()).progress(R.id.progress)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						ListUserForChatResponse.class,
						new CommonAjaxCallback<ListUserForChatResponse>(
								mContext) {
							@Override
							public void callback(String url,
									ListUserForChatResponse response,
									AjaxStatus status) {
								L.p(TAG, "url=" + url);

								if (response != null) {
									L.p(TAG, "json :: resultcode="
											+ response.getResultCode() + ", MSG="
											+ response.getResultMsg() + ", "
											+ response.toString());
									try {
										List<Users> uList = response
												.getUserList();
										// Clearing first makes each response replace the list
										// instead of appending to it.
										adapter.clear();
										for (Users u : uList) {
											if (!uList.equals(null)) {
												adapter.add(u);
												// The empty-state text is hidden once at least one
												// user is added, and shown again below when none
												// is.
												tvEmpty.setVisibility(View.GONE);
											}
										}
										// The adapter's add and clear only touch its own list, so
										// this call is what makes the ListView redraw.
										adapter.notifyDataSetChanged();
										if (adapter.getCount() == 0) {
											tvEmpty.setVisibility(View.VISIBLE);
										}
									} catch (Exception e) {
										Log.e(TAG, e.getMessage(), e);
									}

								} else {
									L.p(TAG, "Error! code="
											+ status.getCode() + ", error="
											+ status.getError() + ", msg="
											+ status.getMessage());

								}
							}

						});
	}

	/**
	 * Builds the same fields as getChatList plus searchType and the search word, and uses the last
	 * stored myPoint instead of a fresh location.
	 */
	public void searchChatList() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {

		SearchUserForChatRequest req = new SearchUserForChatRequest();

		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setGender(changeMode);
		req.setType(1);
		// myPoint is assigned only by locationResult when a non-null location arrives; until then
		// this method sends no request.
		if (myPoint == null) {
			return;
		}
		req.setLati((double) myPoint.getLatitudeE6() / 1e6);
		req.setLongi((double) myPoint.getLongitudeE6() / 1e6);
		req.setSearchType(searchType);
		req.setSearchWord(etSearch.getText().toString());

		L.p(TAG, "gson=" + req.toJSON());

		aq.transformer(new GsonTransformer()).progress(R.id.progress)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						SearchUserForChatResponse.class,
						new CommonAjaxCallback<SearchUserForChatResponse>(
								mContext) {
							@Override
							public void callback(String url,
									SearchUserForChatResponse response,
									AjaxStatus status) {
								L.p(TAG, "MessageChatListActivity :: url="
										+ url);

								if (response != null) {
									// Result code -1 shows a send-failure toast, 0 replaces the
									// list, and any other code shows a generic task-error toast; a
									// null response does nothing.
									switch (response.getResultCode()) {
									case -1: // error
										myApp
												.simpleToast(R.string.dialog_send_message_fail);
										L.p(TAG, "Error! code="
												+ status.getCode() + ", error="
												+ status.getError() + ", msg="
												+ status.getMessage());
										break;

									case 0: // success
										L.p(TAG, "json || resultCode="
												+ response.getResultCode()
												+ ", resultMsg="
												+ response.getResultMsg()
												+ ", " + response.toString());
										try {

											List<Users> uList = response
													.getUserList();
											L.p(TAG,
													"List<User> uList ="
															+ response
																	.getUserList());
											// On zero matches a new location lookup is started,
											// which later reloads the unfiltered nearby list
											// through getChatList, and a "no such user" dialog is
											// shown; the code below still clears the list
											// meanwhile.
											if (uList.size() == 0) {
												getMyPosition();
												noSuchUserAlert();
											}
											adapter.clear();
											for (Users u : uList) {
												if (!uList.equals(null)) {
													adapter.add(u);
													tvEmpty
															.setVisibility(View.GONE);
												}
											}
											adapter.notifyDataSetChanged();
											if (adapter.getCount() == 0) {
												tvEmpty.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											Log.e(TAG, e.getMessage(), e);
										}
										break;

									default:
										myApp
												.simpleToast(R.string.dialog_task_error);
										break;
									}

								}
							}
						});

	}

	/**
	 * Shown when search is pressed with an empty box; it only offers an OK button that dismisses
	 * it.
	 */
	public void noSearchKeywordAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setCancelable(true);
		dialog.setIcon(R.drawable.img_alert_fing);
		dialog.setTitle(R.string.dialog_search_failure);
		dialog.setMessage(R.string.message_no_search_keyword);
		dialog.setInverseBackgroundForced(true);
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Same dialog shape as noSearchKeywordAlert, with the no-such-user message.
	 */
	public void noSuchUserAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setCancelable(true);
		dialog.setIcon(R.drawable.img_alert_fing);
		dialog.setTitle(R.string.dialog_search_failure);
		dialog.setMessage(R.string.message_no_such_user);
		dialog.setInverseBackgroundForced(true);
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = dialog.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {

		// Instead of finishing, switches the activity group at index 2 to MessageListActivity.
		myApp.simpleMoveActivityForGroup(2, MessageListActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bar_ib_left:
			// Hides the keyboard before leaving so it does not stay open over the next screen.
			imm.hideSoftInputFromWindow(ibTitleLeft.getWindowToken(), 0);
			onBackPressed();
			break;
		case R.id.title_bar_ib_right:

			// Toggles 1 to 2 and 2 to 1, swapping the button image and showing a toast; the new
			// filter is used only by the next list or search request.
			if (changeMode == 1) {
				ibTitleRight
						.setBackgroundResource(R.drawable.btn_message_sort_by_male);
				L.p(TAG, "[[ 1 ]] current change mode :: " + changeMode);
				changeMode = changeMode + 1;

				myApp.simpleToast("여성 대화상대 찾기");
			} else {
				ibTitleRight
						.setBackgroundResource(R.drawable.btn_message_sort_by_female);
				L.p(TAG, "[[ -1 ]] current change mode :: " + changeMode);
				changeMode = changeMode - 1;

				myApp.simpleToast("남성 대화상대 찾기");
			}
			break;

		case R.id.msg_ib_search_by:
			// Toggles between 1 (by ID) and 2 (by nick), updating the button image and the hint so
			// the box shows which field will be searched.
			if (searchType == 1) {
				searchBy
						.setBackgroundResource(R.drawable.btn_message_search_by_nick);
				searchType = searchType + 1;
				etSearch.setHint(R.string.hint_message_search_by_nick);

				myApp.simpleToast("Search by nick : " + searchType);
			} else {
				searchBy
						.setBackgroundResource(R.drawable.btn_message_search_by_id);
				searchType = searchType - 1;
				etSearch.setHint(R.string.hint_message_search_by_id);

				myApp.simpleToast("Search by ID : " + searchType);
			}
			break;

		case R.id.msg_ib_search_btn:
			// An empty box sends no request: it shows the alert, sets the empty-state text and
			// hides the keyboard.
			if (etSearch.length() == 0) {
				noSearchKeywordAlert();
				tvEmpty.setText(R.string.dialog_not_search_list);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			} else {
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				try {
					// searchChatList returns early if no location has been stored yet, so this tap
					// can do nothing.
					searchChatList();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	// ListView Adapter 시작
	class ListViewAdapter extends ArrayAdapter<Users> {

		/**
		 * add, clear, getCount and getItem are overridden to use this list instead of
		 * ArrayAdapter's own storage, so changes show only after notifyDataSetChanged.
		 */
		private List<Users> items = new ArrayList<Users>();
		private Context context;

		public ListViewAdapter(Context context) {

			super(context, R.layout.message_chat_list_row);
			this.context = context;
		}

		@Override
		public void add(Users object) {
			items.add(object);
		}

		@Override
		public void clear() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Users getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;

			// Recycled rows reuse the ViewWrapper kept in their tag, so child views are looked up
			// once per row view.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.message_chat_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				Users users = (Users) items.get(position);
				wrapper.getId().setText(users.getUserID());
				wrapper.getAge().setText(users.getAge());
				String fixedDistance = null;
				// Treated as metres by the labels below.
				int distance = users.getDistance();

				// round the distance up to a display bucket
				if (distance < 5000) {
					if (distance < 100) {
						fixedDistance = "100m";
					} else if (distance >= 100 && distance < 500) {
						fixedDistance = "500m";
					} else if (distance >= 500 && distance < 1000) {
						fixedDistance = "1km";
					} else if (distance >= 1000 && distance < 2000) {
						fixedDistance = "2km";
					} else if (distance >= 2000 && distance < 3000) {
						fixedDistance = "3km";
					} else if (distance >= 3000 && distance < 4000) {
						fixedDistance = "4km";
					} else if (distance >= 4000 && distance < 5000) {
						fixedDistance = "5km";
					}
					wrapper.getDistance().setText(fixedDistance + " 이내");
				} else {
					fixedDistance = "5km";
					wrapper.getDistance().setText(fixedDistance + " 이상");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			return row;

		}
	} // ListViewAdapter 완료!!

	// ListView Wrapper 만들기
	class ViewWrapper {

		/**
		 * The row root from which the child views below are found on first use and then cached.
		 */
		View base;

		ImageView ivImage;
		TextView tvId;
		TextView tvAge;
		TextView tvDistance;

		public ViewWrapper(View base) {
			this.base = base;

		}

		public ImageView getImage() {
			// Each getter looks up its view only while the cached field is null, so later calls
			// cost nothing.
			if (ivImage == null) {
				ivImage = (ImageView) base.findViewById(R.id.msg_opponent_image);
			}
			return ivImage;
		}

		public TextView getId() {
			if (tvId == null) {
				tvId = (TextView) base.findViewById(R.id.msg_opponent_id);
			}
			return tvId;
		}

		public TextView getAge() {
			if (tvAge == null) {
				tvAge = (TextView) base.findViewById(R.id.msg_opponent_age);
			}
			return tvAge;
		}

		public TextView getDistance() {
			if (tvDistance == null) {
				tvDistance = (TextView) base
						.findViewById(R.id.msg_opponent_distance);
			}
			return tvDistance;
		}

	}
}
