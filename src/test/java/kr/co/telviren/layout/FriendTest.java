/*
 * Tests the friend screens of the Me tab against the stub server. Each test logs in, opens tab 3
 * and presses the friend button in MeActivity inside MeActivityGroup.group. It then checks the
 * friend list and deleting, accepting a received request, contact recommendations read from
 * FakeProvider, nickname search, and another user's profile. The result of each action is checked
 * on screen and again through api() on the server. settle() follows each click that sends a
 * request, before the screen is read.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.stream.IntStream;

import kr.co.telviren.Fing;
import kr.co.telviren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FriendTest extends MeTestBase {

	/** 나 탭에서 친구 버튼으로 친구 목록을 연다. */
	private static MyFriendListActivity openFriends(String user) {
		loginAs(user);
		startMain(3);
		// The friend list is a page of the group, so it is reached through the group's MeActivity
		// child and not built directly.
		child(MeActivityGroup.group, MeActivity.class).findViewById(R.id.ib_me_my_friends).performClick();
		MyFriendListActivity a = current(MyFriendListActivity.class);
		settle();
		return a;
	}

	private static Intent nextStarted() {
		// Takes and removes the next intent started through the application, so a second call
		// returns the start after that.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 목록에서 name 이 보이는 줄의 위치 */
	private static int find(ListView lv, int nameId, String name) {
		// Scans every adapter position for a row whose text equals name and fails with that name
		// if none does.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(text(row(lv, i), nameId))) return i;
		throw new AssertionError(name);
	}

	/** 친구 요청 대화상자에 메시지를 쓰고 확인을 누른다. */
	private static void sendRequest(String message) {
		// The friend request dialog reuses the report dialog's content and submit ids.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) d.findViewById(R.id.dialog_post_report_et_content)).setText(message);
		d.findViewById(R.id.dialog_post_report_bt_submit).performClick();
		settle();
	}

	/** 친구 목록: 친구 수와 받은 요청 수, 친구 줄이 보이고 길게 눌러 삭제하면 서버에서 친구가 아니게 된다. */
	@Test
	public void friendListAndDelete() {
		MyFriendListActivity a = openFriends("tester");
		assertEquals("(1)", text(a.getWindow().getDecorView(), R.id.tv_friends_cnt));
		assertEquals("(1)", text(a.getWindow().getDecorView(), R.id.tv_request_friends_cnt));
		ListView lv = a.findViewById(R.id.my_friend_list_lv_list);
		View r = row(lv, 0);
		assertEquals("friend1", text(r, R.id.my_friend_list_row_tv_name));
		assertEquals("여", text(r, R.id.my_friend_list_row_tv_gender));

		// Calls the long-click listener directly instead of sending a long-press gesture.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_my_delete).performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_friend_list_tv_empty).getVisibility());
		// Deleting is checked on the server too: tester's friend count becomes 0.
		assertEquals(0, api("tester", "user/1/listMyFriend").get("friendsCnt").getAsInt());
	}

	/** 받은 친구 요청: 요청 메시지를 보고 수락하면 목록에서 빠지고 서버에서 친구가 된다. */
	@Test
	public void acceptRequest() {
		MyFriendListActivity a = openFriends("tester");
		// The second list holds requests tester has received.
		a.findViewById(R.id.my_friend_list2).performClick();
		MyFriendList2Activity b = current(MyFriendList2Activity.class);
		settle();
		assertEquals("(1)", text(b.getWindow().getDecorView(), R.id.tv_request_friends_cnt));
		ListView lv = b.findViewById(R.id.my_friend_list_lv_list);
		View r = row(lv, 0);
		assertEquals("friend2", text(r, R.id.my_friend_list2_row_tv_name));
		r.findViewById(R.id.my_friend_list2_row_ib_accept).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog shows the sender's request message before accepting.
		assertEquals("친구해요", text(d, R.id.dialog_post_report_tv_content));
		d.findViewById(R.id.dialog_post_report_bt_submit).performClick();
		settle();
		assertEquals(View.VISIBLE, b.findViewById(R.id.my_friend_list_tv_empty).getVisibility());
		// Two friends: friend1, who was already there, plus friend2 just accepted.
		assertEquals(2, api("tester", "user/1/listMyFriend").get("friendsCnt").getAsInt());
	}

	/** 주소록 추천: 연락처마다 가입/친구 상태를 물어 보이는 줄을 바꾸고, 가입자에게 친구 요청을 보낸다. */
	@Test
	public void contactsRecommended() {
		// Columns of contacts data rows: data2 is the phone or email type and data1 its value.
		String[] cols = { "contact_id", "display_name", "photo_id", "mimetype", "data2", "data1" };
		String phone = "vnd.android.cursor.item/phone_v2", mail = "vnd.android.cursor.item/email_v2";
		// Photo paths for contact 4 get no cursor; other photo paths get one row with a png(8)
		// blob. Any other query gets five data rows, and contact 4 has both a phone and an email
		// row, so the five rows make four contacts.
		FakeProvider.answer = u -> {
			if (u.getPath().endsWith("/4/photo")) return null; // 사진이 없는 연락처
			if (u.getPath().endsWith("/photo")) {
				MatrixCursor c = new MatrixCursor(new String[] { "data15" });
				c.addRow(new Object[] { png(8) });
				return c;
			}
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { 1, "일친구", 0, phone, "2", "010-2222-3333" });
			c.addRow(new Object[] { 2, "이친구", 0, phone, "2", "01033334444" });
			c.addRow(new Object[] { 3, "삼유저", 0, phone, "2", "01044445555" });
			c.addRow(new Object[] { 4, "모르는이", 0, phone, "2", "01099998888" });
			c.addRow(new Object[] { 4, "모르는이", 0, mail, "1", "who@example.com" });
			return c;
		};
		// Registers the fake under the contacts authority, so the screen's contact queries reach
		// the answer above.
		Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
		MyFriendListActivity a = openFriends("tester");
		a.findViewById(R.id.my_friend_list3).performClick();
		// 목록은 답이 오기 전에 그려지고, 답이 오면 그려진 줄이 바뀌어야 한다
		ListView lv = child(MeActivityGroup.group, MyFriendList3Activity.class).findViewById(R.id.my_friend_list_lv_list);
		settle();
		// 진행 대화상자는 첫 답에 닫히므로 연락처마다 답이 올 때까지 기다린다
		waitUntil(() -> IntStream.range(0, 4).allMatch(k -> ((MyFriendList3Activity.ContactTo) lv.getAdapter().getItem(k)).getUserID() != null));
		// Lets the rows that were already drawn be redrawn with the replies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(4, lv.getChildCount());
		for (int i = 0; i < 4; i++) {
			View r = lv.getChildAt(i);
			String name = text(r, R.id.my_friend_list2_row_tv_name);
			boolean req = r.findViewById(R.id.my_friend_list2_row_ib_request).getVisibility() == View.VISIBLE;
			boolean sms = r.findViewById(R.id.my_friend_list2_row_ib_sms).getVisibility() == View.VISIBLE;
			String state = r.findViewById(R.id.my_friend_list2_row_txt).getVisibility() == View.VISIBLE ? text(r, R.id.my_friend_list2_row_txt) : "";
			// 일친구 is already a friend, 이친구 has a pending request, 삼유저 is a member who can be
			// asked, and 모르는이 shows only the SMS button.
			switch (name) {
			case "일친구": assertEquals("친구", state); break;
			case "이친구": assertEquals("요청 대기", state); break;
			case "삼유저": assertTrue(req); break;
			default: assertTrue(sms && !req); break;
			}
		}
		// Rows are looked up by name, not by a fixed index.
		View r = row(lv, find(lv, R.id.my_friend_list2_row_tv_name, "삼유저"));
		r.findViewById(R.id.my_friend_list2_row_ib_request).performClick();
		sendRequest("반가워요");
		assertEquals("친구 요청을 보냈습니다.", lastMessage());
		// The server side check: user3's first received request comes from tester.
		assertEquals("tester", api("user3", "user/1/listReceiveToRequest").getAsJsonArray("friendList").get(0).getAsJsonObject().get("userID").getAsString());
		// 가입하지 않은 연락처에는 문자로 알린다
		row(lv, find(lv, R.id.my_friend_list2_row_tv_name, "모르는이")).findViewById(R.id.my_friend_list2_row_ib_sms).performClick();
		Intent sms = nextStarted();
		// The SMS goes to the number as it is stored in the contact row.
		assertEquals("01099998888", sms.getStringExtra("address"));
	}

	/** 유형이 비어 있는 이메일만 있는 연락처도 주소록 추천 목록에 뜬다. */
	@Test
	public void contactWithUntypedEmailOnly() {
		FakeProvider.answer = u -> {
			if (u.getPath().endsWith("/photo")) return null;
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "display_name", "photo_id", "mimetype", "data2", "data1" });
			// An email row whose type (data2) is null, and no photo for any contact.
			c.addRow(new Object[] { 5, "메일친구", 0, "vnd.android.cursor.item/email_v2", null, "mail@example.com" });
			return c;
		};
		Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
		openFriends("tester").findViewById(R.id.my_friend_list3).performClick();
		ListView lv = child(MeActivityGroup.group, MyFriendList3Activity.class).findViewById(R.id.my_friend_list_lv_list);
		settle();
		assertEquals("메일친구", text(row(lv, 0), R.id.my_friend_list2_row_tv_name));
	}

	/** 친구 검색: 닉네임으로 찾아 요청을 보내면 다시 검색한 줄이 수락 대기로 바뀐다. */
	@Test
	public void searchAndRequest() {
		MyFriendListActivity a = openFriends("tester");
		a.findViewById(R.id.my_friend_search).performClick();
		MyFriendSearchActivity s = current(MyFriendSearchActivity.class);
		// Switches the search field; its label must then read 닉네임.
		s.findViewById(R.id.my_friend_search_changed).performClick();
		assertEquals("닉네임", text(s.getWindow().getDecorView(), R.id.my_friend_search_txt));
		((EditText) s.findViewById(R.id.my_friend_search_input_name)).setText("user");
		s.findViewById(R.id.my_friend_search_btn).performClick();
		settle();
		ListView lv = s.findViewById(R.id.my_friend_search_lv_list);
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("user3", text(r, R.id.my_friend_search_row_tv_name));
		r.findViewById(R.id.my_friend_search_row_btn_request).performClick();
		// An empty message still sends the request.
		sendRequest("");
		settle();
		assertEquals("친구 요청을 보냈습니다.", lastMessage());
		assertEquals("수락 대기", text(row(lv, 0), R.id.my_friend_search_row_tv_state));
		// 뒤로 가면 검색을 연 친구 목록으로 돌아간다
		s.onBackPressed();
		current(MyFriendListActivity.class);
	}

	/** 다른 사용자 프로필: 친구 목록 줄에서 열어 닉네임과 글을 보고, 메시지는 그 사용자 아이디로 보낸다. */
	@Test
	public void otherProfileFromFriendList() {
		// friend1's nickname and greeting are changed on the server before the profile opens.
		api("friend1", "user/1/updMyProfile", "nick", "하나", "intro", "강남역 근처에 살아요");
		MyFriendListActivity a = openFriends("tester");
		ListView lv = a.findViewById(R.id.my_friend_list_lv_list);
		lv.performItemClick(row(lv, 0), 0, 0);
		// Built from the intent that the row click started.
		MyOtherProfileActivity p = Robolectric.buildActivity(MyOtherProfileActivity.class, nextStarted()).setup().get();
		settle();
		assertEquals("하나", text(p.getWindow().getDecorView(), R.id.other_profile_info_tv_nick));
		assertEquals("강남역 근처에 살아요", text(p.getWindow().getDecorView(), R.id.my_other_greeting_msg));
		ListView posts = p.findViewById(R.id.my_other_profile_list_lv);
		// The profile shows friend1's two posts.
		assertEquals(2, posts.getAdapter().getCount());
		p.findViewById(R.id.my_other_profile_menu_msg).performClick();
		Intent chat = nextStarted();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("friend1", chat.getStringExtra("toUserID"));
	}

	/** 친구가 아닌 사용자의 프로필에서 친구 요청(두 번째는 이미 보냈다는 안내), 로그인하지 않았으면 로그인 안내 */
	@Test
	public void otherProfileFriendRequest() {
		loginAs("tester");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOtherProfileActivity.class).putExtra("otherUserID", "user3");
		MyOtherProfileActivity p = Robolectric.buildActivity(MyOtherProfileActivity.class, i).setup().get();
		settle();
		assertEquals(View.VISIBLE, p.findViewById(R.id.my_other_profile_list_tv_empty).getVisibility());
		// The same request is sent twice; the second reply says it was already sent.
		for (String expected : new String[] { "친구 요청을 보냈습니다.", "이미 친구 요청을 보냈습니다." }) {
			p.findViewById(R.id.my_other_profile_menu_friend).performClick();
			sendRequest("안녕");
			assertEquals(expected, lastMessage());
		}
		// The server still holds only one request for user3.
		assertEquals(1, api("user3", "user/1/listReceiveToRequest").getAsJsonArray("friendList").size());

		// Clearing the static login flag and building a fresh profile from the same intent makes
		// the message button ask for login.
		Fing.IS_LOGIN = false;
		Activity q = Robolectric.buildActivity(MyOtherProfileActivity.class, i).setup().get();
		settle();
		q.findViewById(R.id.my_other_profile_menu_msg).performClick();
		assertEquals("로그인이 필요합니다. 로그인하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
