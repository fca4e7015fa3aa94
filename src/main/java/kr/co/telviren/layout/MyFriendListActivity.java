/*
 * Shows the signed-in user's friends inside a tab group, loads them from the server, and lets the
 * user open a friend's profile or delete a friend. onCreate wires the title bar, three tab
 * buttons, the search button and the list listeners, then calls callApiListMyFriend; its callback
 * fills the two count labels and calls setMyList, which builds an IconicAdapter over
 * myFriendsList. A delete goes from onDialogDeleteMsg to callApiDelFriend, whose success callback
 * reloads the list. The modeChanged field is toggled by setDeleteMode from the title bar's right
 * button and read by IconicAdapter.getView to show or hide each row's delete button.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import java.util.HashMap;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelFriendRequest;
import kr.co.telviren.api.request.ListMyFriendRequest;
import kr.co.telviren.api.response.ListMyFriendResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Friends;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyFriendListActivity extends Activity implements OnClickListener {
	private final String TAG = MyFriendListActivity.class.getSimpleName();

	private View titleView;
	ImageButton ibTitleRight;
	private CommonProgressDialog commonProgressDialog;
	private Context mContext;
	private Fing myApp;
	private MyPreferenceData mpd;
	private ListView lvList;
	/**
	 * Stays null until a list response arrives; setMyList then sets it to the response's list,
	 * which may be null or empty. The title bar's right button checks it before entering delete
	 * mode.
	 */
	private List<Friends> myFriendsList = null;
	private TextView tvEmpty;
	/**
	 * Created only by setMyList, and only when the response list has at least one friend;
	 * setDeleteMode and the delete callback call notifyDataSetChanged on it.
	 */
	private IconicAdapter adapter;
	private AQuery aq = null;
	private LinearLayout btnMyFriendList1;
	private LinearLayout btnMyFriendList2;
	private LinearLayout btnMyFriendList3;
	private ImageButton btnMyFriendSearch;
	private TextView tvFriendsCnt;
	private TextView tvRequestFriendsCnt;

	StringBuffer buf = null;
	Cursor contacts = null;
	long contactID = 0;

	Uri people;
	/**
	 * 1 is normal mode: edit icon shown, row delete buttons hidden. 0 is delete mode: complete
	 * icon shown, row delete buttons visible. getView reads it on every bind.
	 */
	int modeChanged = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_list_my_friend);

		// The group's parent, not this activity, is the context for the progress dialog, the ajax
		// callbacks and the delete dialog.
		mContext = (Context) MeActivityGroup.group.getParent();
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		commonProgressDialog = new CommonProgressDialog(mContext);

		titleView = findViewById(R.id.ic_title_bar);

		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);

		ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
		ibTitleRight.setOnClickListener(this);

		TextView tvTitleName = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.friend);

		btnMyFriendList1 = (LinearLayout) findViewById(R.id.my_friend_list1);
		// This screen is the first tab, so its button starts pressed and the other two start
		// unpressed.
		btnMyFriendList1.setBackgroundResource(R.drawable.btn_me_friend_empty_pressed);
		btnMyFriendList1.setOnClickListener(this);

		btnMyFriendList2 = (LinearLayout) findViewById(R.id.my_friend_list2);
		btnMyFriendList2.setBackgroundResource(R.drawable.btn_me_friend_empty_unpressed);
		btnMyFriendList2.setOnClickListener(this);

		btnMyFriendList3 = (LinearLayout) findViewById(R.id.my_friend_list3);
		btnMyFriendList3.setBackgroundResource(R.drawable.btn_me_friend_empty_unpressed);
		btnMyFriendList3.setOnClickListener(this);

		btnMyFriendSearch = (ImageButton) findViewById(R.id.my_friend_search);
		btnMyFriendSearch.setOnClickListener(this);

		tvFriendsCnt = (TextView) findViewById(R.id.tv_friends_cnt);
		tvRequestFriendsCnt = (TextView) findViewById(R.id.tv_request_friends_cnt);

		tvEmpty = (TextView) findViewById(R.id.my_friend_list_tv_empty);
		lvList = (ListView) findViewById(R.id.my_friend_list_lv_list);

		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// getFriendsRow reads from the adapter set on lvList, so the position maps to the
				// friend in the current response.
				Friends selectedRow = (Friends) getFriendsRow(position);
				String FriendUserID = selectedRow.getFriendUserID();
				moveProfileActivity(FriendUserID);

			}
		});

		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
				Friends selectedRow = (Friends) getFriendsRow(position);
				String FriendUserID = selectedRow.getFriendUserID();
				onDialogDeleteMsg(FriendUserID);
				// Returning true consumes the long press, so the item click that opens the profile
				// does not also fire.
				return true;
			}
		});

		lvList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		// Initial load. If building the request throws, the exception is only printed and no
		// request is sent.
		try {
			callApiListMyFriend();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish this activity; it swaps group 4 back to MeActivity.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first tab is this screen, so tapping it reloads the list from the server.
		case R.id.my_friend_list1:
			try {
				callApiListMyFriend();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;

		case R.id.my_friend_list2:

			HashMap<String, String> values2 = new HashMap<String, String>();
			// The labels hold text such as "(3)" once a list response has arrived, so the
			// parentheses are passed along too; before that they hold whatever the layout sets.
			values2.put("friendsCnt", tvFriendsCnt.getText().toString());
			values2.put("requestFriendsCnt", tvRequestFriendsCnt.getText().toString());
			L.p(TAG, "tvRequestFriendsCnt.getText().toString()" + tvRequestFriendsCnt.getText().toString());

			myApp.simpleMoveActivityForGroup(4, MyFriendList2Activity.class, values2);
			break;

		case R.id.my_friend_list3:
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("friendsCnt", tvFriendsCnt.getText().toString());
			values.put("requestFriendsCnt", tvRequestFriendsCnt.getText().toString());

			myApp.simpleMoveActivityForGroup(4, MyFriendList3Activity.class, values);
			break;

		case R.id.my_friend_search:
			HashMap<String, String> values3 = new HashMap<String, String>();
			values3.put("activityName", "MyFriendListActivity");
			values3.put("friendsCnt", tvFriendsCnt.getText().toString());
			values3.put("requestFriendsCnt", tvRequestFriendsCnt.getText().toString());

			myApp.simpleMoveActivityForGroup(4, MyFriendSearchActivity.class, values3);
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.title_bar_ib_right:
			// setMyList creates the adapter exactly when this list is non-null and non-empty, so
			// this check also keeps setDeleteMode from using a null adapter.
			if (myFriendsList != null && myFriendsList.size() != 0) {
				setDeleteMode();
			}
			break;

		}
	}

	/**
	 * Sends the user ID, access token and friend ID with the progress dialog shown. A result code
	 * of 0 reloads the list; any other code, or a null response, goes to CommonAjaxCallback's own
	 * handling.
	 */
	private void callApiDelFriend(String FriendUserID) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		DelFriendRequest gson = new DelFriendRequest();
		gson.setUserID(mpd.getUserId());
		gson.setAccessToken(mpd.getAccessToken());
		gson.setFriendUserID(FriendUserID);

		L.p(TAG, "gson=" + gson.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(gson.getAjaxURL(), gson.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {

			@Override
			public void callback(String url, APIResponse json, AjaxStatus status) {
				L.p(TAG, "url=" + url);

				if (json != null) {
					L.p(TAG, "json= " + json.toString());

					if (json.getResultCode() == 0) {
						try {
							callApiListMyFriend();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						// callApiListMyFriend only starts the request, so this refreshes the
						// current adapter; the reloaded rows arrive later through setMyList.
						adapter.notifyDataSetChanged();
					} else {
						super.callback(url, json, status);
					}
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, json, status);
				}
			}
		});

	}

	/**
	 * Requests the friend list for the stored user ID and access token, showing the progress
	 * dialog while it runs; the callback updates the counts and the list.
	 */
	private void callApiListMyFriend() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ListMyFriendRequest gson = new ListMyFriendRequest();
		gson.setUserID(mpd.getUserId());
		gson.setAccessToken(mpd.getAccessToken());

		L.p(TAG, "request = " + gson.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(gson.getAjaxURL(), gson.getParameterMap(), ListMyFriendResponse.class,
				new CommonAjaxCallback<ListMyFriendResponse>(mContext) {

					@Override
					public void callback(String url, ListMyFriendResponse json, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						// A null response (failed request or unparsable body) and result code -12
						// are both shown as an empty list, then passed to the base callback.
						if (json == null || json.getResultCode() == -12) {

							lvList.setVisibility(View.GONE);
							tvEmpty.setVisibility(View.VISIBLE);

							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, json, status);
						} else {

							L.p(TAG, "response= resultCode= " + json.getResultCode() + "  Msg = " + json.getResultMsg() + " " + json.toString());
							// Counts are wrapped in parentheses; for example, 5 friends shows
							// "(5)". The other tabs receive this text through onClick.
							tvFriendsCnt.setText("(" + json.getFriendsCnt() + ")");
							tvRequestFriendsCnt.setText("(" + json.getRequestFriendsCnt() + ")");
							setMyList(json);
						}
					}
				});
	}

	private void moveProfileActivity(String FriendUserID) {
		Intent i = new Intent(MyFriendListActivity.this, MyOtherProfileActivity.class);
		i.putExtra("otherUserID", FriendUserID);
		startActivity(i);

	}

	private void setMyList(ListMyFriendResponse json) {
		myFriendsList = new ArrayList<Friends>();
		// The new ArrayList is replaced at once by the response's list, so myFriendsList ends up
		// null whenever the response has no list.
		myFriendsList = json.getFriendList();

		// Each non-empty response gets a new adapter. An empty or null list only hides the list
		// view, leaving any previous adapter attached behind it.
		if (myFriendsList != null && myFriendsList.size() >= 1) {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			adapter = new IconicAdapter(this);
			lvList.setAdapter(adapter);

		} else {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		}
	}

	private Friends getFriendsRow(int position) {
		// position must be inside the range of the adapter currently attached to lvList.
		return ((Friends) lvList.getAdapter().getItem(position));
	}

	/**
	 * Binds each Friends entry of myFriendsList to a my_friend_list_row view. Delete buttons are
	 * shown only in delete mode.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;

		private IconicAdapter(Context context) {
			super(context, R.layout.my_friend_list_row, myFriendsList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;

			// New rows get a ViewWrapper stored as their tag. Recycled rows reuse it, so child
			// lookups happen once per row view.
			if (row == null) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.my_friend_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				final Friends friend = getFriendsRow(position);

				L.p(TAG, "url = " + friend.getImgURL());
				if (friend.getImgURL() != null) {
					// The two true flags turn on AQuery's memory and file caches. The image is
					// sized to the ImageView's current width, with the empty-user drawable as
					// fallback.
					aq.id(wrapper.getImgURL()).image(friend.getImgURL(), true, true, wrapper.getImgURL().getWidth(), R.drawable.btn_user_empty_img);
				} else {
					Bitmap BMimg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_user_empty_img);
					wrapper.getImgURL().setImageBitmap(BMimg);
				}

				wrapper.getFriendUserID().setText(friend.getFriendUserID());

				// Gender 0 or any value other than 1 or 2 leaves this null, which clears the
				// label. That matters when a recycled row last showed another friend's gender.
				String gender = null;
				switch (friend.getGender()) {
				case 0:
					break;

				case 1:
					gender = getString(R.string.woman);
					break;

				case 2:
					gender = getString(R.string.man);
					break;
				}

				wrapper.getGender().setText(gender);
				// The age is followed by the age2 string; for example, age 25 shows "25" followed
				// by that string.
				wrapper.getAge().setText(friend.getAge() + getString(R.string.age2));

				// A new listener is set on every bind and captures this position's friend, so a
				// recycled row's delete button targets the friend it now shows.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ib_my_post_list_row_delete:
							onDialogDeleteMsg((String) friend.getFriendUserID());
							break;
						}
					}
				};
				row.findViewById(R.id.ib_my_post_list_row_delete).setOnClickListener(listener);
				// Visibility is reapplied on every bind, so the notifyDataSetChanged in
				// setDeleteMode updates the buttons of every visible row.
				if (modeChanged == 0) {
					row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.VISIBLE);
				} else if (modeChanged == 1) {
					row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return (row);
		}
	}

	/**
	 * Caches each row's child views, looking each one up on first use only.
	 */
	class ViewWrapper {
		View base;
		ImageButton ibRequest, ibAccept;
		ImageButton ibSms;
		TextView tvUserID, tvNick, tvTxt, tvIsLogin, tvFriendUserID, tvGender, tvAge;
		ImageButton ibMail;
		ImageView ivImgURL, ivProfileImgURL;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getFriendUserID() {
			if (tvFriendUserID == null) {
				tvFriendUserID = (TextView) base.findViewById(R.id.my_friend_list_row_tv_name);
			}

			return (tvFriendUserID);
		}

		public TextView getGender() {
			if (tvGender == null) {
				tvGender = (TextView) base.findViewById(R.id.my_friend_list_row_tv_gender);
			}

			return (tvGender);
		}

		public TextView getAge() {
			if (tvAge == null) {
				tvAge = (TextView) base.findViewById(R.id.my_friend_list_row_tv_age);
			}

			return (tvAge);
		}

		public ImageView getImgURL() {
			if (ivImgURL == null) {
				ivImgURL = (ImageView) base.findViewById(R.id.my_friend_list_row_img);
			}

			return (ivImgURL);
		}

		public TextView getTxt() {
			if (tvTxt == null) {
				tvTxt = (TextView) base.findViewById(R.id.my_friend_list2_row_txt);
			}

			return (tvTxt);
		}
	}

	/**
	 * Shows a confirmation dialog for one friend. Delete starts callApiDelFriend and dismisses at
	 * once, without waiting for the response; Cancel only dismisses.
	 */
	private void onDialogDeleteMsg(final String FriendUserID) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		TextView tvCancelDel = (TextView) layout.findViewById(R.id.dialog_txt_my_delete_cancel);
		tvCancelDel.setText(getString(R.string.dialog_freind_del));

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.dialog_btn_my_delete:
					try {
						callApiDelFriend(FriendUserID);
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

		layout.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		layout.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);

		dialog.show();
	}

	/**
	 * Flips modeChanged between 1 and 0 and swaps the title icon to match, then re-binds the rows.
	 * Callers must ensure the adapter exists, which onClick does with its non-empty list check.
	 */
	private void setDeleteMode() {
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
		adapter.notifyDataSetChanged();
	}

}
