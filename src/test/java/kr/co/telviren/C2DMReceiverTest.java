/*
 * Drives C2DMReceiver directly with the intents the push service delivers, backed by StubServer
 * and the app's ORMLite message table. It covers a message push being stored, completed from the
 * server, badged and notified; pushes dropped when logged out or lacking text; registration token
 * handling; and an indoor-map update push that downloads files without storing a message.
 */
package kr.co.telviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.List;

import kr.co.telviren.layout.MainActivity;
import kr.co.telviren.model.Message;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class C2DMReceiverTest extends AppTestBase {

	/** 시스템이 하듯 푸시(RECEIVE) 인텐트를 수신기에 건넨다. */
	public static void push(String msgNum, String title, String text) throws Exception {
		// msgNum and title are always set; message is left out when text is null, which is how the
		// dropped-push case is built.
		JSONObject jo = new JSONObject().put("msgNum", msgNum).put("title", title);
		if (text != null)
			jo.put("message", text);
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", jo.toString()));
	}

	static void deliver(Intent intent) {
		// Calls onReceive synchronously on the test thread, so any work the receiver hands off
		// must be awaited with waitUntil.
		new C2DMReceiver().onReceive(app(), intent);
	}

	public static Dao<Message, Integer> messages() throws Exception {
		return OpenHelperManager.getHelper(app(), ORMHelper.class).getMessageDao();
	}

	/** DB 도우미는 정적으로 남아 앞 테스트의 쪽지를 들고 있으므로 비운다. */
	@Before
	public void clearMessages() throws Exception {
		messages().deleteBuilder().delete();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** 받은 쪽지 푸시: 로컬에 저장하고 내용을 받아 채우고, 메시지 탭 배지와 알림을 보인다. */
	@Test
	public void pushedMessageIsStoredFetchedAndNotified() throws Exception {
		loginAs("tester");
		MainActivity main = startMain(0);
		String num = StubServer.sendMessage("friend1", "tester", "밥 먹었어?");
		push(num, "새 쪽지", "friend1님의 쪽지");

		// The badge sits on tab 1, the same tab index that the notification's intent opens.
		TextView badge = (TextView) main.getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_badge_count);
		waitUntil(() -> "1".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// get(0) relies on this being the first notification posted in the test.
		Notification n = notifications().get(0);
		assertEquals("새 쪽지", shadowOf(n).getContentTitle());
		assertEquals("friend1님의 쪽지", shadowOf(n).getContentText());
		// The saved intent opens the main screen on tab 1 and carries the pushed msgNum.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(1, open.getIntExtra("tabIndex", -1));
		assertEquals(num, open.getStringExtra("msgNum"));
		waitUntil(() -> {
			try {
				// The stored row's text matches the server's copy, since the push carried only the
				// notification text, and toUserID holds the other party, friend1, not the
				// logged-in tester.
				Message m = messages().queryForAll().get(0);
				return "friend1".equals(m.getToUserID()) && "밥 먹었어?".equals(m.getText());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// 다음 쪽지의 알림은 그 쪽지를 연다
		String num2 = StubServer.sendMessage("friend1", "tester", "저녁은?");
		push(num2, "새 쪽지 2", "friend1님의 쪽지");
		// Filters by title because the earlier notification may still be listed.
		Notification n2 = notifications().stream().filter(x -> "새 쪽지 2".equals(shadowOf(x).getContentTitle())).findFirst().get();
		assertEquals(num2, shadowOf(n2.contentIntent).getSavedIntent().getStringExtra("msgNum"));
	}

	/** 로그인하지 않았으면 저장도 알림도 없이 C2DM 등록을 푼다. 필수 값이 빠진 푸시는 버린다. */
	@Test
	public void pushWithoutLoginOrWithoutTextIsDropped() throws Exception {
		push("1", "새 쪽지", "내용");
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());

		loginAs("tester");
		// Logged in this time, but the push carries no message text, so it must be dropped.
		push(StubServer.sendMessage("friend1", "tester", "내용"), "새 쪽지", null);
		// A single idle of the main looper runs any posted work before checking that nothing was
		// stored.
		waitUntil(() -> true);
		assertEquals(0, messages().countOf());
		assertTrue(notifications().isEmpty());
	}

	/** 등록 결과: 받은 토큰을 서버에 보내고(로그인 전이면 다음 로그인 때 보내도록 남기고), 서비스가 없으면 다시 등록한다. */
	@Test
	public void registrationSendsDeviceToken() {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "pns-1"));
		assertEquals("pns-1", new MyPreferenceData(app()).getSavedPnsToken());

		loginAs("tester");
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "pns-2"));
		// After login the saved slot is cleared once the token has been sent, and the token moves
		// to the regular slot.
		waitUntil(() -> new MyPreferenceData(app()).getSavedPnsToken() == null);
		assertEquals("pns-2", new MyPreferenceData(app()).getPnsToken());

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app()).getNextStartedService().getAction());
	}

	/** 실내 지도 갱신 푸시: 쪽지는 저장하지 않고 실내 지도 파일을 새로 받는다. */
	@Test
	public void wrmUpdatePushDownloadsIndoorFiles() throws Exception {
		loginAs("tester");
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg",
				new JSONObject().put("msgNum", "0").put("title", "t").put("message", "m").put("wrmUpdate", "1").toString()));
		File f = new File(Fing.getExternalStorageWRMBase() + "gangnam_sta/radiomap.dat");
		// 날짜는 내려받는 쪽 스레드가 저장하고, 토스트는 그 뒤 메인 스레드에서 뜬다
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A non-empty last-notice date shows the download thread finished recording the update.
		assertFalse(new MyPreferenceData(app()).getWRM_LastNoticeDate().isEmpty());
		assertTrue(f.length() > 0);
		assertEquals(0, messages().countOf());
		assertEquals(app().getString(R.string.toast_download_complete), ShadowToast.getTextOfLatestToast());
	}
}
