/*
 * Drives the Me tab's profile screens end to end against the stub server. open logs in as tester,
 * starts the main screen on tab 3 and clicks through MeActivity and MyProfileActivity to reach the
 * screen under test. Each test types into fields and presses buttons through press, which clears
 * old dialogs and waits for the expected message. It then checks the server through ask and, for
 * passwords, the stored preference. The phone tests change or keep the tester's number, and the
 * password tests change or keep its password.
 */
package kr.co.telviren.layout;

import static kr.co.telviren.layout.SignUpTest.clearDialogs;
import static kr.co.telviren.layout.SignUpTest.dialogShown;
import static kr.co.telviren.layout.SignUpTest.ask;
import static kr.co.telviren.layout.SignUpTest.text;
import static kr.co.telviren.layout.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;
import kr.co.telviren.util.MyPreferenceData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyAccountTest extends AppTestBase {

	/** 나 탭 -> 내 프로필 -> 휴대폰 인증: 새 번호로 받은 인증번호를 넣으면 서버의 번호가 바뀐다. */
	@Test
	public void changePhoneNumber() throws Exception {
		MyPhoneAuthActivity a = open(R.id.btn_phone_confirm, MyPhoneAuthActivity.class);
		// The field is filled with the account's current number after the screen opens, so typing
		// is held back until it arrives.
		waitUntil(() -> "01012345678".equals(text(a, R.id.my_auth_et_phone)));
		type(a, R.id.my_auth_et_phone, "01099998888");
		press(a, R.id.my_auth_ib_send_auth, R.string.dialog_request_auth_success);
		// The code is read back from the stub server for the new number, so it exists only after
		// the send step above succeeded.
		type(a, R.id.my_auth_et_auth, StubServer.lastSmsCode("01099998888"));
		press(a, R.id.my_auth_ib_next, R.string.dialog_auth_success);
		assertTrue(current() instanceof MyProfileActivity);
		// Reads the number back with the tester's token, proving the change reached the server and
		// not just the screen.
		assertEquals("01099998888", ask("user/1/viewPhoneNum", "userID", "tester", "accessToken", StubServer.token("tester")).getString("phoneNum"));
	}

	/** 번호/인증번호 길이는 화면이 막고, 서버가 거절한 번호와 틀린 인증번호는 각자의 글을 보인다. */
	@Test
	public void phoneAuthChecks() throws Exception {
		MyPhoneAuthActivity a = open(R.id.btn_phone_confirm, MyPhoneAuthActivity.class);
		waitUntil(() -> "01012345678".equals(text(a, R.id.my_auth_et_phone)));
		// Six digits is too short, so the screen refuses it with the required-phone message before
		// any request.
		type(a, R.id.my_auth_et_phone, "010999");
		press(a, R.id.my_auth_ib_send_auth, R.string.dialog_required_phone);
		// The right length written with dashes passes the screen but the server rejects it, giving
		// the request-failure message.
		type(a, R.id.my_auth_et_phone, "010-9999-8888");
		press(a, R.id.my_auth_ib_send_auth, R.string.dialog_request_auth_fail);
		type(a, R.id.my_auth_et_phone, "01099998888");
		press(a, R.id.my_auth_ib_send_auth, R.string.dialog_request_auth_success);
		press(a, R.id.my_auth_ib_next, R.string.dialog_required_auth);
		// Picks whichever of 000000 and 111111 differs from the real code, so the typed code is
		// always wrong.
		type(a, R.id.my_auth_et_auth, StubServer.lastSmsCode("01099998888").equals("000000") ? "111111" : "000000");
		press(a, R.id.my_auth_ib_next, R.string.dialog_sms_auth_fail_1);
		// After every refusal the server must still hold the original number.
		assertEquals("01012345678", ask("user/1/viewPhoneNum", "userID", "tester", "accessToken", StubServer.token("tester")).getString("phoneNum"));
	}

	/** 나 탭 -> 내 프로필 -> 비밀번호 변경: 서버와 저장된 비밀번호가 바뀌고 프로필 화면으로 돌아간다. */
	@Test
	public void changePassword() throws Exception {
		MyPwChangeActivity a = open(R.id.img_btn_my_pw_change_page, MyPwChangeActivity.class);
		// Arguments are the current, new and confirmation passwords; test1234 is the password open
		// logs in with.
		fill(a, "test1234", "newpw99", "newpw99");
		press(a, R.id.img_btn_my_pw_change, R.string.dialog_pwd_change_succeed_msg);
		// The stored password must follow the change, or logins made later from preferences would
		// use the old one.
		assertEquals("newpw99", new MyPreferenceData(a).getUserPw());
		assertEquals(0, ask("user/1/login", "userID", "tester", "userPWD", "newpw99").getInt("resultCode"));
		// The success dialog's button is what returns to the profile screen, so the check below
		// depends on this click.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_my_default).performClick();
		assertTrue(current() instanceof MyProfileActivity);
	}

	/** 비밀번호 변경의 화면 검사: 빈칸, 확인 불일치, 규칙, 지금 비밀번호와 같음, 지금 비밀번호 틀림 */
	@Test
	public void passwordChecks() throws Exception {
		MyPwChangeActivity a = open(R.id.img_btn_my_pw_change_page, MyPwChangeActivity.class);
		fill(a, "test1234", "", "");
		press(a, R.id.img_btn_my_pw_change, R.string.dialog_pwd_change_failed_msg4);
		fill(a, "test1234", "newpw99", "newpw98");
		press(a, R.id.img_btn_my_pw_change, R.string.dialog_pwd_change_failed_msg3);
		// Upper-case letters break the password rule and get the same message as a wrong current
		// password further down.
		fill(a, "test1234", "NewPw99", "NewPw99");
		press(a, R.id.img_btn_my_pw_change, R.string.dialog_pwd_change_failed_msg1);
		fill(a, "test1234", "test1234", "test1234");
		press(a, R.id.img_btn_my_pw_change, R.string.dialog_pwd_change_failed_msg2);
		fill(a, "wrong12", "newpw99", "newpw99");
		press(a, R.id.img_btn_my_pw_change, R.string.dialog_pwd_change_failed_msg1);
		// None of the rejected attempts may change the password, so the old one still logs in with
		// result code 0.
		assertEquals(0, ask("user/1/login", "userID", "tester", "userPWD", "test1234").getInt("resultCode"));
	}

	/** 로그인하고 나 탭의 내 프로필에서 button 으로 cls 화면을 연다. */
	private static <T extends Activity> T open(int button, Class<T> cls) throws Exception {
		ask("user/1/login", "userID", "tester", "userPWD", "test1234"); // 서버가 토큰을 발급하게 한다
		loginAs("tester");
		startMain(3);
		child(MeActivityGroup.group, MeActivity.class).findViewById(R.id.title_bar_ib_right).performClick();
		child(MeActivityGroup.group, MyProfileActivity.class).findViewById(button).performClick();
		return child(MeActivityGroup.group, cls);
	}

	/**
	 * The activity on top of the Me group, used to see where a flow ended.
	 */
	private static Activity current() {
		return MeActivityGroup.group.getLocalActivityManager().getCurrentActivity();
	}

	private static void fill(Activity a, String pw, String change, String conf) {
		type(a, R.id.et_my_pw_input, pw);
		type(a, R.id.et_my_pw_change_input, change);
		type(a, R.id.et_my_pw_change_confirm_input, conf);
	}

	/** 버튼을 누르고 msg 대화상자가 뜰 때까지 기다린다. */
	private static void press(Activity a, int button, int msg) {
		// Earlier dialogs are cleared first, so a message left over from a previous press cannot
		// satisfy the wait.
		clearDialogs();
		a.findViewById(button).performClick();
		waitUntil(() -> dialogShown(a.getString(msg)));
	}
}
