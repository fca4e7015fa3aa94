/*
 * Robolectric tests for the message tab: the conversation list, the nearby-user chat list and its
 * search, the chat screen sending text and photos and receiving messages, and the setting screens
 * that block and delete conversations. Incoming messages are first stored at StubServer by
 * sendMessage, then delivered as a push through C2DMReceiverTest.push. The local ORMLite message
 * table from C2DMReceiverTest.messages() is emptied before each test and queried for unread
 * counts. Screens inside MessageActivityGroup are fetched with child(), chat screens are built
 * straight from captured or hand-made intents, and server replies are awaited with waitUntil.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import kr.co.telviren.AppTestBase;
import kr.co.telviren.C2DMReceiverTest;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTestBase {

	@Before
	public void clearMessages() throws Exception {
		// Deletes every local message row so each test's counts start from zero.
		C2DMReceiverTest.messages().deleteBuilder().delete();
	}


	/** from 이 tester 에게 보낸 쪽지가 푸시로 온다. */
	static void push(String from, String text) throws Exception {
		// Whatever sendMessage returns is passed on to the push together with the title and the
		// text.
		C2DMReceiverTest.push(StubServer.sendMessage(from, "tester", text), "쪽지", text);
	}

	/** 로컬에 읽지 않음으로 남은 받은 쪽지 수 (from 이 있으면 그 상대의 것만, "?" 는 아직 내용을 받지 못한 것) */
	static long unread(String... from) {
		try {
			// Counts rows where isReceived and isRead both equal 1.
			com.j256.ormlite.stmt.Where<?, ?> w = C2DMReceiverTest.messages().queryBuilder().where().eq("isReceived", 1).and().eq("isRead", 1);
			// from[0] is matched against the toUserID column; any further arguments are ignored.
			return (from.length == 0 ? w : w.and().eq("toUserID", from[0])).countOf();
		} catch (Exception e) {
			// Wraps the checked exception so callers can use this inside waitUntil lambdas.
			throw new RuntimeException(e);
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String alertMessage() {
		// Message of the most recent alert dialog, as a string.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void titleRight(Activity a) {
		a.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_right).performClick();
	}

	static ActivityController<MainActivity> main() {
		// Opens on tab 1, the message tab. It returns the controller so a test can pause and
		// resume the main screen.
		return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tabIndex", 1)).setup();
	}

	static MessageChatActivity chat(Intent i) {
		return Robolectric.buildActivity(MessageChatActivity.class, i).setup().get();
	}

	static void send(MessageChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.msg_et_text_field)).setText(text);
		click(chat, R.id.msg_ib_send_message);
	}

	/** 대화 상대 찾기 화면을 열고 내 위치를 보낸다. */
	static MessageChatListActivity chatList() {
		// The select-chat button on the list screen opens MessageChatListActivity in the same
		// group.
		click(child(MessageActivityGroup.group, MessageListActivity.class), R.id.btn_msg_sel_chat);
		MessageChatListActivity a = child(MessageActivityGroup.group, MessageChatListActivity.class);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(37.4979);
		loc.setLongitude(127.0277);
		loc.setTime(System.currentTimeMillis());
		// Fixed coordinates with the current time; simulateLocation hands the fix to listeners
		// registered with this LocationManager.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		return a;
	}

	/** 메시지 목록: 받은 쪽지가 상대별로 읽지 않은 수와 함께 보이고, 줄을 누르면 대화가 열리고, 답장하고 돌아오면 답장이 마지막 메시지다. */
	@Test
	public void messageListShowsConversations() throws Exception {
		loginAs("tester");
		ActivityController<MainActivity> main = main();
		MessageListActivity list = child(MessageActivityGroup.group, MessageListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.msg_lv_list);
		// The empty view shows before any message arrives.
		assertEquals(View.VISIBLE, list.findViewById(R.id.msg_tv_empty).getVisibility());
		push("friend1", "밥 먹었어?");
		// The push is handled asynchronously, so the test waits until one row from friend1 is
		// drawn.
		waitUntil(() -> lv.getChildCount() == 1 && "friend1".equals(text(lv.getChildAt(0), R.id.msg_sender_name)));
		assertEquals("밥 먹었어?", text(lv.getChildAt(0), R.id.msg_title));
		// The unread count badge for that conversation reads 1.
		assertEquals("1", text(lv.getChildAt(0), R.id.msg_unreaded_msgs));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Tapping the row records an intent for MessageChatActivity carrying the peer in toUserID.
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("friend1", i.getStringExtra("toUserID"));
		MessageChatActivity chat = chat(i);
		send(chat, "응 먹었어");
		ListView clv = (ListView) chat.findViewById(R.id.msg_lv_chat_detail);
		// Two rows, the received message and the reply, and no unread messages are left, because
		// opening the chat marks the message read.
		waitUntil(() -> clv.getChildCount() == 2 && unread() == 0);
		chat.finish();
		// Pause and resume stand in for coming back from the chat, and the list then shows the
		// reply as the last message.
		main.pause().resume();
		waitUntil(() -> "응 먹었어".equals(text(lv.getChildAt(0), R.id.msg_title)));
		// With nothing unread, the badge is hidden as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.msg_unreaded_msgs).getVisibility());
	}

	/** 로그인하지 않았으면 목록이 비어 있고, 대화 상대 찾기는 로그인을 묻는다. */
	@Test
	public void messageListAsksLogin() {
		// Not logged in here.
		startMain(1);
		MessageListActivity list = child(MessageActivityGroup.group, MessageListActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.msg_tv_empty).getVisibility());
		click(list, R.id.btn_msg_sel_chat);
		assertEquals(list.getString(R.string.dialog_required_login), alertMessage());
		// A null child shows that the chat list screen never opened.
		assertNull(child(MessageActivityGroup.group, MessageChatListActivity.class));
	}

	/** 대화 상대 찾기: 내 주변 사용자가 가까운 순으로 거리와 함께 보이고, 누르면 대화가 열린다. */
	@Test
	public void chatListShowsUsersNearMe() {
		loginAs("tester");
		startMain(1);
		MessageChatListActivity a = chatList();
		ListView lv = (ListView) a.findViewById(R.id.msg_lv_list_setting);
		// Two nearby users are expected once the location reaches the screen.
		waitUntil(() -> lv.getChildCount() == 2);
		assertEquals("friend1", text(lv.getChildAt(0), R.id.msg_opponent_id));
		// Distance is shown as a range text, and the nearer user comes first.
		assertEquals("500m 이내", text(lv.getChildAt(0), R.id.msg_opponent_distance));
		assertEquals("friend2", text(lv.getChildAt(1), R.id.msg_opponent_id));
		// Tapping the second row opens a chat with that user.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("friend2", i.getStringExtra("toUserID"));
	}

	/** 검색: 빈 검색어, 성별과 닉네임 전환, 없는 사용자, 서버가 거절한 검색어 */
	@Test
	public void chatListSearch() {
		loginAs("tester");
		startMain(1);
		MessageChatListActivity a = chatList();
		ListView lv = (ListView) a.findViewById(R.id.msg_lv_list_setting);
		EditText et = (EditText) a.findViewById(R.id.msg_et_search_bar);
		waitUntil(() -> lv.getChildCount() == 2);

		// An empty keyword is refused locally with an alert, and the empty view shows the
		// no-results text.
		click(a, R.id.msg_ib_search_btn);
		assertEquals(a.getString(R.string.message_no_search_keyword), alertMessage());
		assertEquals(a.getString(R.string.dialog_not_search_list), text(a.findViewById(android.R.id.content), R.id.msg_tv_empty));

		titleRight(a); // 성별 1 -> 2
		click(a, R.id.msg_ib_search_by); // 닉네임으로
		assertEquals(a.getString(R.string.hint_message_search_by_nick), et.getHint().toString());
		// A nick search for "user" under gender 2 returns only user3.
		et.setText("user");
		click(a, R.id.msg_ib_search_btn);
		waitUntil(() -> lv.getChildCount() == 1);
		assertEquals("user3", text(lv.getChildAt(0), R.id.msg_opponent_id));

		et.setText("friend");
		click(a, R.id.msg_ib_search_btn);
		// "friend" matches nobody under this filter, so the list empties and an alert names the
		// missing user.
		waitUntil(() -> lv.getChildCount() == 0);
		assertEquals(a.getString(R.string.message_no_such_user), alertMessage());

		// A single space gets past the local empty check; the server refuses it, and the refusal
		// appears as the send-failure toast.
		et.setText(" ");
		click(a, R.id.msg_ib_search_btn);
		waitUntil(() -> a.getString(R.string.dialog_send_message_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 대화: 글을, 사진과 함께 보내고, 받은 쪽지가 오면 보이고 읽음 처리되어 배지가 준다. */
	@Test
	public void chatSendsAndReceives() throws Exception {
		loginAs("tester");
		MainActivity main = startMain(0);
		// The chat is built directly with toUserID, without going through a list.
		MessageChatActivity chat = chat(new Intent(app(), MessageChatActivity.class).putExtra("toUserID", "friend1"));
		ListView lv = (ListView) chat.findViewById(R.id.msg_lv_chat_detail);
		send(chat, "안녕");
		waitUntil(() -> lv.getChildCount() == 1);
		assertEquals("안녕", text(lv.getChildAt(0), R.id.msg_sent_content));
		// Element 2 of StubServer.lastMessage is the text of the last message sent to that user.
		assertEquals("안녕", StubServer.lastMessage("friend1")[2]);

		// 사진: 카메라로 찍고 잘라서 붙인다
		click(chat, R.id.msg_ib_attach_file);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_bt_camera).performClick();
		// The camera option was chosen in the attach dialog, then takePhoto supplies the photo
		// before the send.
		takePhoto(chat);
		send(chat, "사진");
		waitUntil(() -> lv.getChildCount() == 2);
		// Element 3 is the image address, which must be the thumbnail form containing "_th".
		String img = StubServer.lastMessage("friend1")[3];
		assertEquals("사진", StubServer.lastMessage("friend1")[2]);
		assertTrue(img.contains("_th"));
		View iv = lv.getChildAt(1).findViewById(R.id.msg_send_profile_img);
		assertEquals(View.VISIBLE, iv.getVisibility());
		iv.performClick();
		WebView wv = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_image_popup_dialog);
		// Tapping the sent photo opens a popup that loads the full image, i.e. the same address
		// without "_th".
		assertEquals(img.replace("_th", ""), shadowOf(wv).getLastLoadedUrl());

		// 받은 쪽지
		TextView badge = (TextView) main.getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_badge_count);
		push("friend1", "잘 지내?");
		waitUntil(() -> lv.getChildCount() == 3);
		assertEquals("잘 지내?", text(lv.getChildAt(2), R.id.msg_received_content));
		// A message arriving while its chat is open is marked read at once, so the badge drops to
		// 0 and is hidden.
		waitUntil(() -> unread() == 0 && "0".equals(badge.getText().toString()));
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// 받은 쪽지 줄을 사진을 보낸 줄로 다시 그리면 사진은 보낸 쪽 자리에 들어간다
		View reused = lv.getAdapter().getView(1, lv.getAdapter().getView(2, null, lv), lv);
		assertTrue(reused.findViewById(R.id.msg_send_profile_img).hasOnClickListeners());
		assertEquals(View.GONE, reused.findViewById(R.id.msg_received_profile_img).getVisibility());
	}

	/** 보내기: 빈 글은 보내지 않고, 받는 사람이 없으면(1) 실패 토스트, 로그인이 만료되면(-12) 로그아웃을 묻는다. */
	@Test
	public void chatSendRefused() {
		loginAs("tester");
		MessageChatActivity chat = chat(new Intent(app(), MessageChatActivity.class).putExtra("toUserID", "nobody"));
		// Empty text sends nothing, so no toast appears.
		send(chat, "");
		waitUntil(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());

		send(chat, "누구세요");
		// The recipient "nobody" does not exist, so the reply is the send-failure toast.
		waitUntil(() -> chat.getString(R.string.dialog_send_message_fail).equals(ShadowToast.getTextOfLatestToast()));

		StubServer.expireToken("tester");
		send(chat, "누구세요");
		// With the token expired, the -12 reply asks for logout instead of showing a toast.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(chat.getString(R.string.dialog_logout_msg), alertMessage());
		// No refused message was added to the chat list.
		assertEquals(0, ((ListView) chat.findViewById(R.id.msg_lv_chat_detail)).getChildCount());
	}

	/** 메시지 설정: 상대를 차단하면 목록에서 빠져 차단 목록에 보이고, 풀면 돌아온다. 모두 골라 지우면 대화가 없어진다. */
	@Test
	public void settingBlocksAndDeletes() throws Exception {
		loginAs("tester");
		startMain(1);
		MessageListActivity list = child(MessageActivityGroup.group, MessageListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.msg_lv_list);
		push("friend1", "하나");
		push("friend2", "둘");
		// Waits for both conversations and for the rows counted under "?" to clear.
		waitUntil(() -> lv.getChildCount() == 2 && unread("?") == 0);
		// The title bar's right button opens the message settings in the same group.
		titleRight(list);
		MessageSettingActivity set = child(MessageActivityGroup.group, MessageSettingActivity.class);
		ListView slv = (ListView) set.findViewById(R.id.msg_lv_list_setting);
		waitUntil(() -> slv.getChildCount() == 2);
		View row = slv.getChildAt(0);
		String peer = text(row, R.id.msg_sender_name), other = text(slv.getChildAt(1), R.id.msg_sender_name);
		assertEquals("1", text(row, R.id.msg_unreaded_msgs));
		// Checking a row shows the option box holding the block and delete buttons.
		row.findViewById(R.id.msg_set_check_box).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_msg_option_box).getVisibility());
		click(set, R.id.btn_msg_block_user);
		assertEquals(set.getString(R.string.dialog_alert_block), alertMessage());
		// Confirming the block alert sends the block, and the blocked peer's row then leaves the
		// settings list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> slv.getChildCount() == 1);
		assertEquals(other, text(slv.getChildAt(0), R.id.msg_sender_name));

		// On the settings screen, the right title button opens the block list, which shows only
		// the blocked peer.
		titleRight(set);
		MessageBlockActivity block = child(MessageActivityGroup.group, MessageBlockActivity.class);
		ListView blv = (ListView) block.findViewById(R.id.msg_lv_list_block);
		waitUntil(() -> blv.getChildCount() == 1);
		assertEquals(peer, text(blv.getChildAt(0), R.id.msg_sender_name));
		// Unblocking shows an alert with the cancel-block title and a confirmation message, and
		// the block list then empties.
		blv.getChildAt(0).findViewById(R.id.btn_msg_cancel_block).performClick();
		assertEquals(block.getString(R.string.title_block_cancel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("차단을 해제했습니다.", alertMessage());
		waitUntil(() -> blv.getChildCount() == 0);

		// Back in settings, the unblocked conversation is listed again beside the other, making
		// two rows.
		click(block, R.id.title_bar_ib_left);
		MessageSettingActivity set2 = child(MessageActivityGroup.group, MessageSettingActivity.class);
		ListView slv2 = (ListView) set2.findViewById(R.id.msg_lv_list_setting);
		waitUntil(() -> slv2.getChildCount() == 2);
		// Select all and then delete removes every conversation; going back, the message list
		// shows its empty view.
		click(set2, R.id.btn_msg_cb_select_all);
		click(set2, R.id.btn_msg_delete);
		waitUntil(() -> slv2.getChildCount() == 0);
		click(set2, R.id.title_bar_ib_left);
		MessageListActivity list2 = child(MessageActivityGroup.group, MessageListActivity.class);
		waitUntil(() -> ((ListView) list2.findViewById(R.id.msg_lv_list)).getChildCount() == 0);
		assertEquals(View.VISIBLE, list2.findViewById(R.id.msg_tv_empty).getVisibility());
	}
}
