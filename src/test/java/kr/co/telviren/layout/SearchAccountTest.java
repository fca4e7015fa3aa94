/*
 * Checks the account-recovery screen opened from login: finding an ID by email, and a password by
 * email plus ID. StubServer.lastMail shows what was mailed to an address. The search helper resets
 * the record of shown dialogs before each click, then waits for a dialog with the expected
 * message. This way a message left over from an earlier step cannot satisfy a later wait.
 */
package kr.co.telviren.layout;

import static kr.co.telviren.layout.SignUpTest.dialogShown;
import static kr.co.telviren.layout.SignUpTest.next;
import static kr.co.telviren.layout.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchAccountTest extends AppTestBase {

	/** 로그인 화면의 계정 찾기: 이메일로 아이디를, 이메일과 아이디로 비밀번호를 메일로 받는다. */
	@Test
	public void findIdAndPasswordByMail() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_search_account).performClick();
		// next asserts the recorded intent targets SearchAccountActivity, then builds it.
		SearchAccountActivity s = next(login, SearchAccountActivity.class);

		type(s, R.id.search_account_et_email, "friend1@example.com");
		search(s, R.id.search_account_ib_search_id, R.string.dialog_id_serch_succeed);
		// The mailed text for the ID search includes the account's ID.
		assertTrue(StubServer.lastMail("friend1@example.com").contains("friend1"));

		type(s, R.id.search_account_et_email2, "tester@example.com");
		type(s, R.id.search_account_et_id, "tester");
		search(s, R.id.search_account_ib_search_pw, R.string.dialog_pw_serch_succeed);
		// The password search mails the account's password to the given address.
		assertTrue(StubServer.lastMail("tester@example.com").contains("test1234"));
	}

	/** 빈 입력란은 요청 없이 막고, 서버가 거절한 답은 각자의 글을 보인다. */
	@Test
	public void emptyFieldsAndRefusedAnswers() {
		SearchAccountActivity s = Robolectric.buildActivity(SearchAccountActivity.class).setup().get();
		// With nothing typed, both buttons are refused for the missing email before any request is
		// sent.
		search(s, R.id.search_account_ib_search_id, R.string.check_email);
		search(s, R.id.search_account_ib_search_pw, R.string.check_email);
		type(s, R.id.search_account_et_email2, "tester@example.com");
		// Once the second email is filled in, the password search is refused for the missing ID
		// instead, so the email is checked first.
		search(s, R.id.search_account_ib_search_pw, R.string.check_id);

		type(s, R.id.search_account_et_email, "nobody@example.com");
		search(s, R.id.search_account_ib_search_id, R.string.dialog_email_is_not_exist);
		type(s, R.id.search_account_et_id, "nobody");
		search(s, R.id.search_account_ib_search_pw, R.string.dialog_id_is_not_exist);
		type(s, R.id.search_account_et_id, "tester");
		type(s, R.id.search_account_et_email2, "nobody@example.com");
		search(s, R.id.search_account_ib_search_pw, R.string.dialog_email_is_not_exist);
		type(s, R.id.search_account_et_email2, "friend1@example.com");
		// The ID and the email both exist but belong to different accounts, which gets the "not
		// matched" message.
		search(s, R.id.search_account_ib_search_pw, R.string.dialog_email_is_not_matched);
		// The refused password request left no mail for the other account.
		assertEquals("", StubServer.lastMail("friend1@example.com"));
	}

	/** 버튼을 누르고 msg 대화상자가 뜰 때까지 기다린다. */
	private static void search(Activity s, int button, int msg) {
		SignUpTest.clearDialogs();
		s.findViewById(button).performClick();
		// The wait scans every dialog shown since the reset, not only the latest one.
		waitUntil(() -> dialogShown(s.getString(msg)));
	}
}
