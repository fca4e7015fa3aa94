/*
 * Lists the current user's message partners that have messages with isBlock 1, one row per
 * toUserID, and lets the user check rows to delete those conversations or block those partners.
 * onCreate builds the title bar and list, then getMessageList queries the ORMLite Message table
 * and fills ListViewAdapter with the newest message per partner. The adapter keeps its rows in its
 * own items list, and getView formats each row's time, counts matching messages for a badge and
 * wires the check boxes. The check box handlers record checked row indexes in arrPositions, which
 * removeChatHistory and blockCheckedUser then read. The ORM helper is fetched lazily and released
 * in onDestroy.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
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

public class MessageSettingActivity extends Activity implements android.view.View.OnClickListener {
	
	private final String TAG = MessageSettingActivity.class.getSimpleName();

	/**
	 * Set lazily by getDB and released in onDestroy; null means this activity holds no helper.
	 */
	private ORMHelper db = null;
	/**
	 * Used by getView to load partner profile images from their URLs.
	 */
	private AQuery aq;
	
	Fing myApp;
	Context mContext;
	Intent intent;
	/**
	 * Supplies the current user's id, which every query, delete and update here filters on as
	 * userID.
	 */
	MyPreferenceData mpd = null;
	
	TextView tvEmpty;
	CheckBox cbSelectAll;
	RelativeLayout lvSelectAll;
	LinearLayout selectionBox;
	
	ListViewAdapter adapter;
	ListView lvList;
	
	/**
	 * The adapter's rows live in ListViewAdapter.items, not here; getMessageList works on a local
	 * list of the same name.
	 */
	private List<Message> msgList;
	/**
	 * Indexes into the adapter's items of the rows the user has checked. Each check box handler
	 * replaces it with a new list, and removeChatHistory and blockCheckedUser read it.
	 */
	private ArrayList<Integer> arrPositions = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message_setting);
		
		// The cast requires the application object to be a Fing, whose simpleMoveActivityForGroup
		// and simpleToast are used below.
		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);
		
		intent = getIntent();
		aq = new AQuery(this);
		
		// dialogSelectBlock builds its AlertDialog on this context, so MessageActivityGroup.group
		// must already be set when this activity is created.
		mContext = MessageActivityGroup.group.getParent();
		
		// Custom TitleBar
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_block);
		ibTitleRight.setOnClickListener(this);
		
		TextView tvName = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvName.setText(R.string.title_message_set);
		
		tvEmpty = (TextView) findViewById(R.id.msg_tv_empty);
		cbSelectAll = (CheckBox) findViewById(R.id.btn_msg_cb_select_all);
		
		L.p(TAG,"onCreate() has called");
		
		// The adapter must exist before getMessageList runs, because that method clears and fills
		// it.
		adapter = new ListViewAdapter(this);
		lvSelectAll = (RelativeLayout) findViewById(R.id.msg_ll_select_all);
		selectionBox = (LinearLayout) findViewById(R.id.btn_msg_option_box);
		
		lvList = (ListView)findViewById(R.id.msg_lv_list_setting);
		lvList.setAdapter(adapter);
		lvList.setFocusable(false);
		// blockCheckedUser resets this list's choice state with clearChoices after blocking.
		lvList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		getMessageList();
	}
	
	/**
	 * Loads one row per partner in two steps. The grouped query yields one Message per toUserID
	 * with isBlock 1. Then, for each of those, a second query takes the row with the highest
	 * messageID for that partner, so the list shows the latest message. On SQLException the error
	 * is only logged, and the adapter keeps whatever it held at that point.
	 */
	private void getMessageList() {
		try {
			Dao<Message, Integer> dao = getDB().getMessageDao();
			
			// The full table is read here only to log every row; the list itself comes from the
			// queries below.
			List<Message> list = dao.queryForAll();
			
			for (Message m : list) { // 테스트용 로그
				L.p(TAG, "row=" + m);
			}
			
			QueryBuilder<Message, Integer> qb = dao.queryBuilder();
			// Which row SQL returns for each toUserID group is not defined, so the grouped rows
			// are used only as a partner list, and the per-partner query below picks the displayed
			// message.
			qb.groupBy("toUserID");
			qb.orderBy("regDate", false);
			qb.distinct();
			qb.where().eq("userID", mpd.getUserId()).and().eq("isBlock", 1);
			List<Message> msgList = dao.query(qb.prepare());
			L.p(TAG, "List<Message> msgList = " + msgList);
			
			// Clearing first stops repeated loads from duplicating rows. The overridden clear
			// empties items.
			adapter.clear();
			L.p(TAG, "size=" + msgList.size());
			for (Message m : msgList) {
				if(!msgList.equals(null)) {
					QueryBuilder<Message, Integer> newestQb = dao.queryBuilder();
					newestQb.orderBy("messageID", false);
					newestQb.where().eq("userID", mpd.getUserId()).and().eq("toUserID", m.getToUserID()).and().eq("isBlock", 1);
					Message newest = dao.queryForFirst(newestQb.prepare());
					// Falls back to the grouped row if the per-partner query finds nothing.
					adapter.add(newest != null ? newest : m);
					// Runs only once a row is added, so an empty result leaves tvEmpty and the
					// select-all bar as the layout set them.
					tvEmpty.setVisibility(View.GONE);
					lvSelectAll.setVisibility(View.VISIBLE);
				}				
			}
			// The overridden add does not notify, so the list is refreshed once here after all
			// rows are added.
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException", e);
		}
	}
	
	/**
	 * Returns one ORMLite helper per activity instance. OpenHelperManager counts getHelper calls,
	 * so this single fetch is matched by the single releaseHelper in onDestroy.
	 */
	private ORMHelper getDB() {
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
	
	/**
	 * Asks for confirmation before blocking. Yes runs blockCheckedUser on the checked rows, and
	 * either button hides the selection bar.
	 */
	public void dialogSelectBlock(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.title_block_setting);
		dialog.setMessage(R.string.dialog_alert_block);
		dialog.setIcon(R.drawable.img_alert_fing);
	
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				adapter.blockCheckedUser();
				selectionBox.setVisibility(View.GONE);
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				selectionBox.setVisibility(View.GONE);
			}
		});
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish this activity; it switches group 2 to MessageListActivity.
		myApp.simpleMoveActivityForGroup(2, MessageListActivity.class, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_ib_left :
				onBackPressed();
				break;
				
			case R.id.title_bar_ib_right :
				myApp.simpleMoveActivityForGroup(2, MessageBlockActivity.class, null);
				break;
		}
	}
	
	/**
	 * getCount, getItem, add and clear all work on items, which is what the list view reads
	 * through these overrides.
	 */
	class ListViewAdapter extends ArrayAdapter<Message> {
		
		private Context context;
		private List<Message> items = new ArrayList<Message>();

		public ListViewAdapter(Context context) {
			super(context, R.layout.message_setting_row, msgList);
			this.context = context;
			L.p(TAG,">> ListViewAdapter Called <<");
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
		
		@Override
		public View getView(final int position,	View convertView, ViewGroup parent) {
			View row = convertView;
			// These two buttons are looked up in the activity layout, not in the row, so every
			// getView call sets new listeners on the same two buttons.
			final ImageButton ibDelete = (ImageButton) findViewById(R.id.btn_msg_delete);
			final ImageButton ibBlock = (ImageButton) findViewById(R.id.btn_msg_block_user);
			ViewWrapper wrapper;
			
			// Standard row recycling: a new row gets a ViewWrapper stored as its tag, and a
			// recycled row reuses it.
			if( row == null ) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.message_setting_row, null);
				
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} 
			else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			try {
				final Message msg = items.get(position);
				wrapper.getUserId().setText(msg.getToUserID());
				wrapper.getText().setText(msg.getText());
				
				StringBuilder dateOfToday = new StringBuilder(); // Date of Today
				Date now = new Date();
				// Today's date is formatted like the first ten characters of regDate so the two
				// can be compared as strings below.
				SimpleDateFormat sdfDOC = new SimpleDateFormat("yyyy-MM-dd");
				dateOfToday.append(sdfDOC.format(now));

				String regDate = msg.getRegDate();
				
				StringBuilder registeredDate = new StringBuilder();
				registeredDate.append(regDate);
				
				String fixedRegDate = registeredDate.substring(0, 10);
				
				// Reads regDate at fixed offsets and expects "yyyy-MM-dd HH:mm" or longer. A
				// shorter or differently laid-out value throws here, the catch below logs it and
				// clears the check box listener, and the row is left only partly filled.
				int year = Integer.parseInt(msg.getRegDate().substring(0, 4));
				int month = Integer.parseInt(msg.getRegDate().substring(5, 7));
				int day = Integer.parseInt(msg.getRegDate().substring(8, 10));
				
				int hour = Integer.parseInt(msg.getRegDate().substring(11, 13));
				int min = Integer.parseInt(msg.getRegDate().substring(14, 16));
				
				L.p(TAG, "hour=" + hour + "min=" + min);
				
				int intFixedHour = hour;
				int intFixedMin = min;
				String stFixedHour = null;
				String stFixedMin = null;
				String amPm = null;
				
				// Converts to a 12-hour value with a label. Hours 13–23 drop by 12 (15 becomes 3),
				// 12 stays 12, and both take the afternoon label. An hour of 24 becomes 0, and
				// hours 0–11 stay as they are; all of these take the morning label.
				if(hour >= 12 && hour < 24) {
					
					if(hour == 12){
						intFixedHour = hour;
						intFixedMin = min;
						amPm = "오후";
						L.p(TAG, "hour=" + hour + "min=" + min);
					}
					else {
						intFixedHour = hour - 12;
						intFixedMin = min;
						amPm = "오후";
					}
				}
				else if(hour == 24){
					intFixedHour = 0;
					intFixedMin = min;
					amPm = "오전";
				}
				else{
					intFixedHour = hour;
					intFixedMin = min;
					amPm = "오전";
				}
				
				// Pads to two digits, so 3 becomes "03".
				if(intFixedHour < 10){
					stFixedHour = "0" + intFixedHour;
				}
				else {
					stFixedHour = intFixedHour + "";
				}
				
				// Pads the minute the same way, so 5 becomes "05".
				if(min < 10){
					stFixedMin = "0" + intFixedMin;
				}
				else if(min >= 10 && min <=59 ) {
					stFixedMin = intFixedMin + "";
				}
				
				L.p(TAG, "Fixed time ::::: hour=" + stFixedHour + "min=" + stFixedMin);
				
				// Month and day are appended as parsed ints, so a regDate with month "03" and day
				// "07" shows as 3 and 7 without leading zeros, while the hour and minute keep two
				// digits.
				String convertFullDate = new StringBuilder()
											.append(year)
											.append("-")
											.append(month)
											.append("-")
											.append(day)
											.append(" ")
											.append(amPm)
											.append(" ")
											.append(stFixedHour)
											.append(":")
											.append(stFixedMin)
											.toString();
				
				String convertTimeOnly = new StringBuilder()
											.append(amPm)
											.append(" ")
											.append(stFixedHour)
											.append(":")
											.append(stFixedMin)
											.toString();
				
				// Messages from today show only the time; older ones show the full converted date.
				if(dateOfToday.toString().equals(fixedRegDate))
				{
					wrapper.getRegDate().setText(convertTimeOnly);
				}
				else{
					wrapper.getRegDate().setText(convertFullDate);
				}
				
				// Counts this partner's messages for the current user that have both isReceived 1
				// and isRead 1. The count is shown on the badge, and zero hides the badge with
				// INVISIBLE, so it keeps its space.
				Dao<Message, Integer> dao = getDB().getMessageDao();
				List<Message> unreadCount = dao.query(
								dao.queryBuilder().
								where().
								eq("userID", mpd.getUserId()).
								and().eq("toUserID", msg.getToUserID()).
								and().eq("isReceived", 1).
								and().eq("isRead", 1).
								prepare());
				
				if (unreadCount.size() == 0) {
					wrapper.getIsRead().setVisibility(View.INVISIBLE);
				} else {
					wrapper.getIsRead().setVisibility(View.VISIBLE);
					wrapper.getIsRead().setText(unreadCount.size()+"");
					
				}
				
				// Rows alternate between two backgrounds by position parity.
				if(position%2 == 0){
					RelativeLayout rl = (RelativeLayout)row.findViewById(R.id.msg_list);
					rl.setBackgroundResource(R.drawable.img_msg_list_even);
				}
				else{
					RelativeLayout rl = (RelativeLayout)row.findViewById(R.id.msg_list);
					rl.setBackgroundResource(R.drawable.img_msg_list_odd);
				}
				
				// This listener is replaced on every getView call, but it always walks all items.
				// Checking marks every message enabled, lists every index and shows the selection
				// bar. Unchecking disables all of them, leaves arrPositions empty and hides the
				// bar.
				cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						arrPositions = new ArrayList<Integer>();
						
						switch (buttonView.getId()) {
						case R.id.btn_msg_cb_select_all:
							
							for(int i = 0; i < items.size(); i++) {
								if(isChecked) {
									if(!arrPositions.contains(i)) {
										arrPositions.add(i);
									}
									items.get(i).setEnabled(true);
									selectionBox.setVisibility(View.VISIBLE);
								}
								else if(!isChecked) {
									items.get(i).setEnabled(false);
									selectionBox.setVisibility(View.GONE);
								}
							}
							break;
						}
						
						cbSelectAll.clearFocus();
						adapter.notifyDataSetChanged();
					}
				});
				
				cbSelectAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
				// The listener is set before setChecked below. On a recycled row this replaces the
				// listener for the old position, so setChecked writes back only this position's
				// own enabled flag and leaves the old row's message unchanged.
				wrapper.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						items.get(position).setEnabled(isChecked);
					}
				});
				
				wrapper.getCheckBox().clearFocus();
				wrapper.getCheckBox().setFocusable(false);
				wrapper.getCheckBox().setChecked(items.get(position).isEnabled());
				
				row.clearFocus();
				row.setFocusable(false);
				// Rebuilds arrPositions from every message's enabled flag. If nothing is checked,
				// it hides the selection bar and unchecks select-all, which fires the select-all
				// listener.
				wrapper.getCheckBox().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						arrPositions = new ArrayList<Integer>();
						
						for(int i = 0; i<getCount(); i++){
							if(getItem(i).isEnabled()) {
								L.p(TAG, " <<<<< Position of Selected Item >>>>> :: "+ i);
								arrPositions.add(i);
								
								if(arrPositions.size() > 0) {
									selectionBox.setVisibility(View.VISIBLE);
									
									L.p(TAG, "[size > 0] positions :: "+ String.valueOf(arrPositions) + " || size :: "+ arrPositions.size());
								}
							}
						}
							
						if(arrPositions.size() == 0){
							selectionBox.setVisibility(View.GONE);
							cbSelectAll.setChecked(false);
							
							L.p(TAG, "Current arrCount :: "+ String.valueOf(arrPositions) + " || size :: "+ arrPositions.size());
						}
					}
				});
				
				// A row tap only shows a toast and logs the position and check state.
				wrapper.getSetLists().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						myApp.simpleToast("Position No. " + position + " && ToUserId : "+adapter.getItem(position).getToUserID());
						L.p(TAG, "Current Check box condition is "+adapter.getItem(position).isEnabled() + " || isEnabled status :: "+ adapter.getItem(position).isEnabled());
					}
				});
				
				ibDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeChatHistory();
					}
				});
				
				wrapper.getSetLists().clearFocus();
				wrapper.getSetLists().setFocusable(false);
				adapter.notifyDataSetChanged();
				
				ibBlock.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogSelectBlock();
					}
				});
				
				// AQuery loads the image with memory and file caching, scaled to the view's
				// current width, and shows btn_has_no_image as the fallback; without a URL that
				// drawable is set directly.
				if(msg.getToUserProfileUrl() != null){
					aq.id(wrapper.getProfileImage()).image(msg.getToUserProfileUrl(), true, true, wrapper.getProfileImage().getWidth(), R.drawable.btn_has_no_image);
				} else {
					Bitmap bm = BitmapFactory.decodeResource(MessageSettingActivity.this.getResources(), R.drawable.btn_has_no_image);
					wrapper.getProfileImage().setImageBitmap(bm);
				}
				
			} catch (Exception e) {
				wrapper.getCheckBox().setOnCheckedChangeListener(null);
				Log.e(TAG, e.getMessage(), e);
			}
			return row;
		}
		
		/**
		 * Walks the indexes from last to first, so items.remove(i) never shifts an index that is
		 * still to be visited. For each checked row it deletes every stored message between the
		 * current user and that partner, then drops the row.
		 */
		public void removeChatHistory(){
			if(arrPositions.size() != 0 ) {
				for(int i = adapter.getCount()-1; i >= 0; i--) {
					
					if(arrPositions.contains(i)) {
						L.p(TAG, "[Remove C H] msgList.get(i) :: "+ adapter.getItem(i).getToUserID() +" || "+ String.valueOf(arrPositions) + " || [[ MessageID ]]"+adapter.getItem(i).getMessageID());
						
						try {
							Dao<Message, Integer> dao = getDB().getMessageDao();
							QueryBuilder<Message, Integer> qb = dao.queryBuilder();
							// Deletes regardless of isBlock, so the partner's whole history for
							// this user goes.
							dao.delete(dao.query(qb.where().eq("userID", mpd.getUserId()).and().eq("toUserID", adapter.getItem(i).getToUserID()).prepare()));
							L.p(TAG, dao.query(qb.where().eq("userID", mpd.getUserId()).and().eq("toUserID", adapter.getItem(i).getToUserID()).prepare()));
							
							items.remove(i);
							adapter.notifyDataSetChanged();
						} catch (SQLException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
				arrPositions.clear();
			}
		}
		
		/**
		 * Uses the same descending walk as removeChatHistory. Each checked partner is updated in
		 * the database and then dropped from items.
		 */
		public void blockCheckedUser(){
			if(arrPositions.size() != 0 ) {
				for(int i = adapter.getCount()-1; i >= 0; i--) {
					L.p(TAG, "Position("+ i + ")'s toUserId" + adapter.getItem(i).getToUserID());
					
					if(arrPositions.contains(i)) {
						L.p(TAG,"[Block User] Selected item's list ID :: "+adapter.getItemId(i)+" || toUserId "+ adapter.getItem(i).getToUserID());
						
						try {
							Dao<Message, Integer> dao = getDB().getMessageDao();
							
							UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
							// Changes every row of the current user for this toUserID from
							// isBlock 1 to 2. getMessageList only loads rows with isBlock 1, so
							// these partners drop out of the list on the next load.
							ub.updateColumnValue("isBlock", 2);
							ub.where().eq("userID", mpd.getUserId()).and().eq("isBlock", 1).and().eq("toUserID", adapter.getItem(i).getToUserID());
							dao.update(ub.prepare());
							items.remove(i);
							adapter.notifyDataSetChanged();
							
						} catch (SQLException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
			}
			// Resets the list view's own checked state after the rows have changed.
			lvList.clearChoices();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches each row's child views on first access, so a recycled row runs findViewById once per
	 * view.
	 */
	class ViewWrapper {
		View base;
		
		ImageView ivProfileImage;
		TextView tvUserId;
		TextView tvIsRead;
		TextView tvText;
		TextView tvRegDate;
		RelativeLayout rlMsgSet;
		CheckBox cbChecked;
		
		public ViewWrapper(View base) {
			this.base = base;
			L.p(TAG,">> Wrapper Called <<");
		}
		
		public ImageView getProfileImage() {
			if( ivProfileImage == null ) {
				ivProfileImage = (ImageView) base.findViewById(R.id.msg_sender_image);
			}
			return ivProfileImage;
		}
		
		public TextView getUserId() {
			if( tvUserId == null ) {
				tvUserId = (TextView) base.findViewById(R.id.msg_sender_name);
			}
			return tvUserId;
		}
		
		public TextView getIsRead() {
			if( tvIsRead == null ) {
				tvIsRead = (TextView) base.findViewById(R.id.msg_unreaded_msgs);
			}
			return tvIsRead;
		}
		
		public TextView getText() {
			if( tvText == null ) {
				tvText = (TextView) base.findViewById(R.id.msg_title);
			}
			return tvText;
		}
		
		public TextView getRegDate() {
			if( tvRegDate == null ) {
				tvRegDate = (TextView) base.findViewById(R.id.msg_received_time);
			}
			return tvRegDate;
		}
		
		public RelativeLayout getSetLists() {
			if( rlMsgSet == null ) {
				rlMsgSet = (RelativeLayout) base.findViewById(R.id.msg_list);
			}
			return rlMsgSet;
		}
		
		public CheckBox getCheckBox() {
			if( cbChecked == null ) {
				cbChecked = (CheckBox) base.findViewById(R.id.msg_set_check_box);
			}
			return cbChecked;
		}
		
	}
}
