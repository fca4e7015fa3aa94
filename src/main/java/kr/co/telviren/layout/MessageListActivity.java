/*
 * Shows the newest message for each conversation partner, read from a local ORMLite database, with
 * an unread-count badge on each row. Messages from blocked partners are left out. The list is
 * rebuilt by getMessageList on every resume and whenever a message-received broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy. The database helper is fetched
 * lazily by getDB, and onDestroy releases it only if it was fetched. Tapping a row opens a chat
 * with that partner, and the two title and selection buttons first require login.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.C2DMReceiver;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.model.Message;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;

/**
 * 메시지 탭의 첫 화면. 대화 상대별 최근 메시지와 읽지 않은 수를 보이고,
 * 대화 상대 찾기(MessageChatListActivity)와 메시지 설정(MessageSettingActivity)으로 간다.
 */
public class MessageListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Serves as the log tag and is also sent as the "previousActivity" extra when a chat is
	 * opened.
	 */
	private final String TAG = MessageListActivity.class.getSimpleName();

	private Fing myApp;
	private MyPreferenceData mpd;
	/**
	 * Stays null until the first getDB call, so a non-null value means a helper reference is held
	 * and must be released once.
	 */
	private ORMHelper db;
	private ArrayAdapter<Message> adapter;
	private TextView tvEmpty;

	/**
	 * Rebuilds the whole list when C2DMReceiver broadcasts that a message arrived, so new messages
	 * and unread counts appear without leaving the screen.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMessageList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);

		myApp = (Fing) getApplicationContext();
		mpd = new MyPreferenceData(this);

		//타이틀
		View titleBar = findViewById(R.id.ic_title_bar);
		titleBar.findViewById(R.id.title_bar_ib_left).setVisibility(View.GONE);
		titleBar.findViewById(R.id.title_bar_ib_right).setOnClickListener(this);
		((TextView) titleBar.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_message_list);

		findViewById(R.id.btn_msg_sel_chat).setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.msg_tv_empty);

		// Each row shows the partner ID, the message text and its regDate, and the badge shows
		// that partner's unread count.
		adapter = new ArrayAdapter<Message>(this, R.layout.message_list_row) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.message_list_row, parent, false);
				Message msg = getItem(position);
				((TextView) row.findViewById(R.id.msg_sender_name)).setText(msg.getToUserID());
				((TextView) row.findViewById(R.id.msg_title)).setText(msg.getText());
				((TextView) row.findViewById(R.id.msg_received_time)).setText(msg.getRegDate());
				// Each time a row is bound, one count query runs against the database, so the
				// badge reflects the database at that moment.
				long unread = countUnread(msg.getToUserID());
				TextView tvUnread = (TextView) row.findViewById(R.id.msg_unreaded_msgs);
				tvUnread.setText(String.valueOf(unread));
				// INVISIBLE rather than GONE keeps the badge's space, so rows with and without
				// unread messages keep the same layout.
				tvUnread.setVisibility(unread == 0 ? View.INVISIBLE : View.VISIBLE);
				return row;
			}
		};
		ListView lvList = (ListView) findViewById(R.id.msg_lv_list);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(this);

		// RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside the app.
		registerReceiver(receiver, new IntentFilter(C2DMReceiver.BROADCAST_ACTION_MESSAGE_RECEIVED), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets messages read in the chat screen clear their badges on
		// return.
		getMessageList();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// OpenHelperManager counts get and release calls, so release is called only when getDB
		// actually obtained a helper, and db is cleared so it cannot be released twice.
		if (db != null) {
			OpenHelperManager.releaseHelper();
			db = null;
		}
		super.onDestroy();
	}

	private ORMHelper getDB() {
		if (db == null)
			db = OpenHelperManager.getHelper(this, ORMHelper.class);
		return db;
	}

	/**
	 * 차단하지 않은 대화 상대별로 가장 최근 메시지 하나씩, 최근 순으로 보인다.
	 */
	private void getMessageList() {
		// The adapter is cleared before the login check, so a logged-out user sees an empty list
		// and the empty text.
		adapter.clear();
		if (Fing.IS_LOGIN) {
			try {
				Dao<Message, Integer> dao = getDB().getMessageDao();
				QueryBuilder<Message, Integer> qb = dao.queryBuilder();
				// 받은 쪽지(yyyy/MM/dd)와 보낸 쪽지(yyyy-MM-dd)는 regDate 형식이 달라 글자 순서가 시간 순서가 아니므로 저장 순서로 정렬한다
				qb.orderBy("messageID", false);
				qb.where().eq("userID", mpd.getUserId()).and().eq("isBlock", Message.isBlockValue.NOT_BLOCKED.ordinal());
				// Rows arrive newest first, and only the first row per partner is kept; for
				// example, rows for A (id 9), B (id 8) and A (id 7) give A's message 9, then B's
				// message 8.
				List<String> shown = new ArrayList<String>();
				for (Message m : dao.query(qb.prepare())) {
					if (!shown.contains(m.getToUserID())) {
						shown.add(m.getToUserID());
						adapter.add(m);
					}
				}
			} catch (Exception e) {
				L.p(TAG, "getMessageList", e);
			}
		}
		// Also runs after a failed query, in which case any rows added before the failure stay and
		// the empty text follows the adapter count.
		tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * @return 대화 상대에게서 받고 읽지 않은 메시지 수
	 */
	private long countUnread(String toUserID) {
		// Counts only messages received from the partner that are still unread; any database error
		// is logged and gives 0, which hides the badge.
		try {
			return getDB().getMessageDao().queryBuilder().where().eq("userID", mpd.getUserId()).and().eq("toUserID", toUserID).and()
					.eq("isReceived", Message.isReceivedValue.RECEIVED.ordinal()).and()
					.eq("isRead", Message.isReadValue.NOT_READ.ordinal()).countOf();
		} catch (Exception e) {
			L.p(TAG, "countUnread", e);
			return 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = myApp.simpleMakeIntent(MessageChatActivity.class);
		i.putExtra("previousActivity", TAG);
		i.putExtra("toUserID", adapter.getItem(position).getToUserID());
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Both title and selection buttons are gated here, so the login dialog appears instead of
		// navigation when not logged in.
		if (!Fing.IS_LOGIN) {
			myApp.dialogSelectLogin(MessageActivityGroup.group.getParent());
			return;
		}
		switch (v.getId()) {
		case R.id.btn_msg_sel_chat:
			myApp.simpleMoveActivityForGroup(2, MessageChatListActivity.class, null);
			break;
		case R.id.title_bar_ib_right:
			myApp.simpleMoveActivityForGroup(2, MessageSettingActivity.class, null);
			break;
		}
	}
}
