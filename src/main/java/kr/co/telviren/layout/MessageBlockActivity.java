package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.model.Message;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;

public class MessageBlockActivity extends Activity implements View.OnClickListener {

	// //////////////////////////////// View /////////////////////////////////
	private List<Message> msgList;

	ListViewAdapter adapter;
	ListView lvList;
	TextView tvEmpty;

	// UI - Title Bar
	ImageButton ibTitleLeft, ibTitleRight;

	// UI - RowList
	ImageButton ibCancelBlock;

	// UI - PopUp Menu
	PopupWindow popup = null;
	LinearLayout llPopup;

	// UI - Dialog
	View notice;

	// ////////////////////////////////// Etc //////////////////////////////////
	Context mContext;
	Fing myApp;

	Intent intent;

	private final String TAG = MessageSettingActivity.class.getSimpleName();

	private ORMHelper db = null;
	MyPreferenceData mpd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_block_list);

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);

		intent = getIntent();

		// Dialogs built in dialogNotice use this context taken from the group's parent, not this
		// activity.
		mContext = MessageActivityGroup.group.getParent();

		View titleView = findViewById(R.id.ic_title_bar);
		ibTitleLeft = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ibTitleRight = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setVisibility(View.GONE);

		TextView tvTitle = (TextView) titleView
				.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.title_block_setting);

		tvEmpty = (TextView) findViewById(R.id.msg_tv_empty);
		adapter = new ListViewAdapter(this);
		lvList = (ListView) findViewById(R.id.msg_lv_list_block);
		lvList.setAdapter(adapter);
		lvList.setFocusable(false);
		lvList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		/** Called to get MessageList */
		getMessageList();
	}

	//////////////////////////////////////////////////////////
	// To get Message List
	//////////////////////////////////////////////////////////
	private void getMessageList() {

		L.p(TAG, "getMessageList: ");

		try {
			// getModel about Message
			Dao<Message, Integer> dao = getDB().getMessageDao();

			List<Message> list = dao.queryForAll();
			for (Message m : list) {
				L.p(TAG, "row=" + m);
			}

			// Select distinct toUserID
			QueryBuilder<Message, Integer> qb = dao.queryBuilder();
			// Grouping by toUserID gives one row per peer whose messages are marked isBlock 2 for
			// the current user, newest peer id first since the order is descending. The grouped
			// row is arbitrary, so the newest message of each peer is looked up below.
			List<Message> msgList = dao
					.query(qb.groupBy("toUserID").orderBy("toUserID", false)
							.distinct().where().eq("userID", mpd.getUserId())
							.and().eq("isBlock", 2).prepare());

			adapter.clear();

			L.p(TAG, "size=" + msgList.size());

			for (Message m : msgList) {

				if (!msgList.equals(null)) {
					QueryBuilder<Message, Integer> newestQb = dao.queryBuilder();
					newestQb.orderBy("messageID", false);
					newestQb.where().eq("userID", mpd.getUserId()).and()
							.eq("toUserID", m.getToUserID()).and().eq("isBlock", 2);
					Message newest = dao.queryForFirst(newestQb.prepare());
					adapter.add(newest != null ? newest : m);
					// 8 is View.GONE; the empty label is hidden as soon as one blocked peer is
					// added and stays hidden after that.
					tvEmpty.setVisibility(8);
				}
			}

			adapter.notifyDataSetChanged();

		} catch (SQLException e) {
			Log.e(TAG, "SQLException", e);

		}
	}

	//////////////////////////////////////////////////////////
	// Sqlite
	//////////////////////////////////////////////////////////
	private ORMHelper getDB() {
		// One helper per activity, obtained on first use.
		if (db == null) {
			db = OpenHelperManager.getHelper(this, ORMHelper.class);
		}
		return db;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			OpenHelperManager.releaseHelper();
			db = null;
		}
	}

	public void dialogNotice() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.title_block_cancel);
		dialog.setMessage(R.string.dialog_alert_cancel_block);
		dialog.setIcon(R.drawable.img_alert_fing);
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		((Fing) myApp).simpleMoveActivityForGroup(2,
				MessageSettingActivity.class, null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
			
		case R.id.btn_msg_cancel_block_submit:
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * ListViewAdapter Class <br/>
	 * To arrange ListView, and to get a view for each item<br/>
	 * 
	 * 
	 */
	class ListViewAdapter extends ArrayAdapter<Message> {

		private List<Message> items = new ArrayList<Message>();
		private Context context;

		/**
		 * The adapter keeps its own items list and overrides getCount, add, getItem and clear, so
		 * rows are always read from items and never from the list handed to the superclass.
		 */
		public ListViewAdapter(Context context) {
			super(context, R.layout.message_block_list_row, msgList);
			this.context = context;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public void add(Message object) {

			items.add(object);
		}

		@Override
		public Message getItem(int position) {

			return items.get(position);
		}

		@Override
		public void clear() {
			items.clear();
		}

		// Call this method once per row
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View row = convertView;
			ViewWrapper wrapper;

			// If a ListView row is null, inflate it manually from XML.
			if (row == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.message_block_list_row, null);

				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);

			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {

				// To place content on view
				final Message msg = items.get(position);
				wrapper.getUserId().setText(msg.getToUserID());

				wrapper.getText().setText(msg.getText());

				// To set time as user-friendly way ////////////////////////

				// To bring today info
				StringBuilder dateOfToday = new StringBuilder();
				Date now = new Date();
				SimpleDateFormat sdfDOC = new SimpleDateFormat("yyyy-MM-dd");
				dateOfToday.append(sdfDOC.format(now));

				// To use the message's registration date
				String regDate = msg.getRegDate();
				StringBuilder registeredDate = new StringBuilder();
				registeredDate.append(regDate);
				String fixedRegDate = registeredDate.substring(0, 10);

				// regDate must hold at least 16 characters in the form yyyy-MM-dd HH:mm; a shorter
				// value throws, the outer catch logs it and clears the cancel listener, and the
				// row otherwise keeps whatever was already set.
				int year = Integer.parseInt(msg.getRegDate().substring(0, 4));
				int month = Integer.parseInt(msg.getRegDate().substring(5, 7));
				int day = Integer.parseInt(msg.getRegDate().substring(8, 10));
				int hour = Integer.parseInt(msg.getRegDate().substring(11, 13));
				int min = Integer.parseInt(msg.getRegDate().substring(14, 16));
				L.p(TAG, "hour=" + hour + "min=" + min);

				int intFixedHour = hour;
				int intFixedMin = min;
				String amPm;
				String stFixedHour;
				String stFixedMin = null;

				// Converts to a 12-hour clock: hour 14 becomes 오후 02, hour 12 stays 오후 12, and
				// hour 0 stays 오전 00.
				if (hour >= 12 && hour < 24) {

					if (hour == 12) {

						// If hour is 12, do not minus 12

						amPm = "오후";
						L.p(TAG, "hour=" + hour + "min=" + min);
					}

					else {

						amPm = "오후";
						intFixedHour = hour - 12;
					}
				}

				else {

					if (hour == 24) {

						amPm = "오전";
						intFixedHour = 00;
					}

					else {
						amPm = "오전";
						// If hour is between 0 to 11, do not minus 12
					}
				}

				if (intFixedHour < 10) {
					stFixedHour = "0" + intFixedHour;
				} else {
					stFixedHour = intFixedHour + "";
				}

				if (min < 10) {
					stFixedMin = "0" + intFixedMin;
				} else if (min >= 10 && min <= 59) {
					stFixedMin = intFixedMin + "";
				}

				L.p(TAG, "Fixed time ::::: hour=" + stFixedHour + "min="
						+ stFixedMin);

				// Full time format
				String convertFullDate = year + "-" + month + "-" + day + " "
						+ amPm + " " + stFixedHour + ":" + stFixedMin;

				// Partial time format
				String convertTimeOnly = amPm + " " + stFixedHour + ":"
						+ stFixedMin;

				// Formatting
				if (dateOfToday.toString().equals(fixedRegDate)) {
					wrapper.getRegDate().setText(convertTimeOnly);
				}

				else {
					wrapper.getRegDate().setText(convertFullDate);
				}

				// To get Unreaded Msg////////////////////////////
				// getModel about Message
				Dao<Message, Integer> dao = getDB().getMessageDao();

				QueryBuilder<Message, Integer> qb = dao.queryBuilder();

				// To get unread messages from this user
				List<Message> unreadCount = dao
						.query(qb.where().eq("userID", mpd.getUserId()).and()
								.eq("toUserID", msg.getToUserID()).and()
								.eq("isReceived", 1).and().eq("isRead", 1)
								.and().eq("isBlock", 1).prepare());

				L.p(TAG, "<< " + msg.getToUserID()
						+ " Unreaded Message Count >> " + unreadCount.size());

				// To get blocked Message for test
				List<Message> blockCount = dao.query(qb.where()
						.eq("userID", mpd.getUserId()).and()
						.eq("isBlock", 2).prepare());

				L.p(TAG, "<<### Blocked MSG ###>> " + blockCount.size());

				
				// A zero count hides the badge but keeps its space in the layout.
				if (unreadCount.size() == 0) {
					wrapper.getIsRead().setVisibility(View.INVISIBLE);
				}

				else {
					wrapper.getIsRead().setVisibility(View.VISIBLE);
					wrapper.getIsRead().setText(unreadCount.size() + "");
				}

				// Set alternately listview background.
				if (position % 2 == 0) {
					RelativeLayout rl = ((RelativeLayout) row
							.findViewById(R.id.msg_list));
					rl.setBackgroundResource(R.drawable.img_msg_list_even);
				}

				else {
					RelativeLayout rl = ((RelativeLayout) row
							.findViewById(R.id.msg_list));
					rl.setBackgroundResource(R.drawable.img_msg_list_odd);
				}

				// The listener is set again on every bind, so a recycled row's button always acts
				// on the position it now shows.
				wrapper.getCancelBlock().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									Dao<Message, Integer> dao = getDB()
											.getMessageDao();
									UpdateBuilder<Message, Integer> ub = dao
											.updateBuilder();

									// Cancelling sets isBlock from 2 to 1 on every stored message
									// of the current user to that peer, and the update runs
									// before the row is taken out of items.
									ub.updateColumnValue("isBlock", 1);
									ub.where()
											.eq("userID", mpd.getUserId())
											.and()
											.eq("isBlock", 2)
											.and()
											.eq("toUserID",
													adapter.getItem(position)
															.getToUserID());

									PreparedUpdate<Message> pu = ub.prepare();

									dao.update(pu);
									
									L.p(TAG, "Block '"
											+ adapter.getItem(position)
													.getToUserID()
											+ "' has canceled.");

									// The peer id is read through getItem(position) before this
									// removal; swapping the two steps would log the next peer's id
									// or go past the end of the list.
									items.remove(position);

									adapter.notifyDataSetChanged();

								} catch (SQLException e) {
									Log.e(TAG, e.getMessage(), e);
								}

								// To show message alert
								dialogNotice();
							}
						});
			}

			catch (Exception e) {
				wrapper.getCancelBlock().setOnClickListener(null);
				Log.e(TAG, e.getMessage(), e);
			}

			return row;
		}
	}

	/**
	 * ViewWrapper Class<br/>
	 * Holds the driven view within a ListView<br/>
	 * 
	 */
	class ViewWrapper {

		// ImageView and TextView of list row
		ImageView ivImageURL;
		TextView tvUserId, tvIsRead, tvText, tvRegDate;
		View base;

		RelativeLayout rlBlockList;
		ImageButton ibCancelBlock;

		/**
		 * Each child view is looked up on first request and cached for the life of the row.
		 */
		public ViewWrapper(View base) {

			this.base = base;
		}

		// ImageView
		public ImageView getImageURL() {

			if (ivImageURL == null) {

				ivImageURL = (ImageView) base
						.findViewById(R.id.msg_sender_image);
			}

			return ivImageURL;
		}

		// UserId TextView
		public TextView getUserId() {

			if (tvUserId == null) {

				tvUserId = (TextView) base.findViewById(R.id.msg_sender_name);
			}

			return tvUserId;
		}

		// IsReadFlag TextView
		public TextView getIsRead() {

			if (tvIsRead == null) {

				tvIsRead = (TextView) base
						.findViewById(R.id.msg_unreaded_msgs);
			}

			return tvIsRead;
		}

		// Text TextView
		public TextView getText() {

			if (tvText == null) {

				tvText = (TextView) base.findViewById(R.id.msg_title);
			}

			return tvText;
		}

		// RegDate TextView
		public TextView getRegDate() {

			if (tvRegDate == null) {

				tvRegDate = (TextView) base.findViewById(R.id.msg_received_time);
			}

			return tvRegDate;
		}

		// CancelBlock ImageButton
		public ImageButton getCancelBlock() {

			if (ibCancelBlock == null) {
				ibCancelBlock = (ImageButton) base
						.findViewById(R.id.btn_msg_cancel_block);
			}

			return ibCancelBlock;
		}

		// RelativeLayout of list row
		public RelativeLayout getBlockList() {

			if (rlBlockList == null) {

				rlBlockList = (RelativeLayout) base.findViewById(R.id.msg_list);
			}

			return rlBlockList;

		}
	}
}
