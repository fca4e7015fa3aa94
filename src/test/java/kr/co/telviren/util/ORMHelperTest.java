/*
 * Robolectric test of ORMHelper's Message DAO. Rows are created as the push receiver and the chat
 * screen would create them, then read back with the queries used for chat history, unread count,
 * peer list and block list. setUp takes the helper from OpenHelperManager and tearDown releases
 * it, so ORMLite's reference count is paired for each test.
 */
package kr.co.telviren.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.telviren.model.Message;

/** 쪽지 저장과 쪽지 화면들의 조회 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ORMHelperTest {
	/**
	 * Owner id of every row; each query below filters on it.
	 */
	private static final String ME = "me";

	private ORMHelper db;
	private Dao<Message, Integer> dao;

	@Before
	public void setUp() throws Exception {
		db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), ORMHelper.class);
		dao = db.getMessageDao();
	}

	@After
	public void tearDown() {
		OpenHelperManager.releaseHelper();
	}

	/** 푸시로 받은 쪽지 (C2DMReceiver 와 같이) */
	private Message received(String from, String regDate) throws Exception {
		Message m = new Message();
		m.setUserID(ME);
		m.setToUserID(from);
		m.setMsgNum("1");
		m.setRegDate(regDate);
		// State is set through enum values here, while sent() writes raw ints. The assertions
		// below expect RECEIVED, NOT_READ and NOT_BLOCKED to match the value 1 used in the
		// queries.
		m.setIsReceived(Message.isReceivedValue.RECEIVED);
		m.setIsRead(Message.isReadValue.NOT_READ);
		m.setIsBlock(Message.isBlockValue.NOT_BLOCKED);
		m.setHasChecked(false);
		dao.create(m);
		return m;
	}

	/** 보낸 쪽지 (MessageChatActivity 와 같이) */
	private Message sent(String to, String regDate) throws Exception {
		Message m = new Message();
		m.setUserID(ME);
		m.setToUserID(to);
		m.setIsRead(1);
		// isReceived 2 keeps sent rows out of the unread query, which asks for 1.
		m.setIsReceived(2);
		m.setMsgNum("2");
		m.setIsBlock(1);
		m.setText("안녕");
		m.setRegDate(regDate);
		m.setUpdDate(regDate);
		dao.create(m);
		return m;
	}

	private List<Message> unread(String peer) throws Exception {
		return dao.query(dao.queryBuilder().where().eq("userID", ME).and().eq("toUserID", peer)
				.and().eq("isReceived", 1).and().eq("isRead", 1).prepare());
	}

	@Test
	public void storesAndQueriesMessages() throws Exception {
		Message first = received("kim", "2013-05-01 10:00:00");
		sent("kim", "2013-05-01 10:05:00");
		received("lee", "2013-05-01 11:00:00");

		// 대화 내용 (MessageChatActivity)
		List<Message> chat = dao.query(dao.queryBuilder().orderBy("messageID", true).where()
				.eq("userID", ME).and().eq("toUserID", "kim").prepare());
		// The rows are ordered by ascending messageID, so kim's pushed row comes before the sent
		// one.
		assertEquals(2, chat.size());
		assertEquals(Message.isReceivedValue.RECEIVED.ordinal(), chat.get(0).getIsReceived());
		assertEquals("안녕", chat.get(1).getText());

		// 읽지 않은 쪽지 수
		assertEquals(1, unread("kim").size());
		// Of kim's two rows, only the pushed one can match the unread query, so marking it READ
		// takes the count from 1 to 0.
		first.setIsRead(Message.isReadValue.READ);
		dao.update(first);
		assertEquals(0, unread("kim").size());

		// 대화 상대 목록 (MessageSettingActivity)
		QueryBuilder<Message, Integer> qb = dao.queryBuilder();
		qb.groupBy("toUserID");
		qb.orderBy("regDate", false);
		qb.distinct();
		qb.where().eq("userID", ME).and().eq("isBlock", 1);
		List<Message> peers = dao.query(qb.prepare());
		// Each peer is grouped to one row. Lee's 11:00 row is newer than both of kim's rows, so
		// lee comes first in descending regDate.
		assertEquals(2, peers.size());
		assertEquals("lee", peers.get(0).getToUserID());

		// 차단 후 차단 목록 (MessageBlockActivity)
		UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("isBlock", 2);
		ub.where().eq("isBlock", 1).and().eq("toUserID", "kim");
		// update returns the number of rows changed; both of kim's rows had isBlock 1, so it
		// returns 2.
		assertEquals(2, ub.update());

		QueryBuilder<Message, Integer> bqb = dao.queryBuilder();
		List<Message> blocked = dao.query(bqb.groupBy("toUserID").orderBy("toUserID", false)
				.distinct().where().eq("userID", ME).and().eq("isBlock", 2).prepare());
		// Only kim now has isBlock 2, so one group remains.
		assertEquals(1, blocked.size());
		assertEquals("kim", blocked.get(0).getToUserID());
	}
}
