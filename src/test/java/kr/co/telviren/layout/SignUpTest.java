/*
 * Walks the sign-up chain from terms through account, SMS check and profile to the main screen,
 * and checks each screen's local rules and the server's refusals. Each screen only records the
 * intent for the next one. next() asserts that intent's target class and builds the activity.
 * type() fills a field and then moves focus away, which is what sets off a screen's checks.
 * drainTasks lets queued AsyncTasks finish after each test. SearchAccountTest imports type, next
 * and dialogShown and calls clearDialogs.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap encoding and decoding produce real pixels, which the profile
 * image check reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AppTestBase {

	/** 가입: 약관 -> 계정 -> SMS 인증 -> 프로필(사진 한 장) -> 메인 화면에서 새 사용자로 로그인된다. */
	@Test
	public void signUpFromLoginScreen() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_ib_join).performClick();
		TermsActivity terms = next(login, TermsActivity.class);
		// The terms text loads asynchronously, so the test waits for it before agreeing.
		waitUntil(() -> text(terms, R.id.terms_et_terms_1).length() > 0);
		((CheckBox) terms.findViewById(R.id.terms_cb_agree_1)).setChecked(true);
		((CheckBox) terms.findViewById(R.id.terms_cb_agree_2)).setChecked(true);
		terms.findViewById(R.id.terms_ib_next).performClick();

		CreateAccountActivity create = next(terms, CreateAccountActivity.class);
		type(create, R.id.create_account_et_id, "newbie");
		// The ID is checked with the server after focus leaves the field, and YES appears only
		// once the server replies.
		waitUntil(() -> "YES".equals(text(create, R.id.create_account_validate_id)));
		type(create, R.id.create_account_et_email, "newbie@example.com");
		waitUntil(() -> "YES".equals(text(create, R.id.tv_create_account_validate_email)));
		type(create, R.id.create_account_et_pw, "pass1234");
		type(create, R.id.create_account_et_pw_conf, "pass1234");
		create.findViewById(R.id.create_account_ib_next).performClick();

		AuthActivity auth = next(create, AuthActivity.class);
		type(auth, R.id.auth_et_phone, "01077778888");
		auth.findViewById(R.id.auth_ib_send_auth).performClick();
		// The countdown showing "04" means the request was accepted and the five-minute timer has
		// started.
		waitUntil(() -> text(auth, R.id.auth_tv_count_time).contains("04"));
		type(auth, R.id.auth_et_auth, StubServer.lastSmsCode("01077778888"));
		auth.findViewById(R.id.auth_ib_next).performClick();
		// The code check with the server is asynchronous. The next screen's intent is recorded
		// only after a successful reply.
		waitUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);

		ProfileInputActivity profile = next(auth, ProfileInputActivity.class);
		assertTrue(text(profile, R.id.profile_input_tv_join_message).startsWith("newbie"));
		pickCameraImage(profile, R.id.profile_input_ib_image_1);
		type(profile, R.id.profile_input_et_nick, "newbie");
		waitUntil(() -> "YES".equals(text(profile, R.id.profile_input_tv_validate_nick)));
		((RadioButton) profile.findViewById(R.id.profile_input_rb_woman)).setChecked(true);
		// Position 95 is the year 1995, as noted. The age check below expects the current year
		// minus 1995, plus 1.
		openAndSelect(profile, 95); // 1995년
		profile.findViewById(R.id.profile_input_ib_comp).performClick();
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);

		// 탭 번호 없이 열린 메인 화면은 게시글 탭이고, 그 지도 화면이 가입한 계정으로 로그인한다.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		waitUntil(() -> Fing.IS_LOGIN);
		assertEquals(2, main.getTabHost().getCurrentTab());
		JSONObject me = ask("user/1/viewMyProfile", "userID", "newbie", "accessToken", StubServer.token("newbie"));
		assertEquals("newbie 1 " + (Calendar.getInstance().get(Calendar.YEAR) - 1995 + 1),
				me.getString("nick") + " " + me.getInt("gender") + " " + me.getInt("age"));
		String img = me.getJSONArray("profileImgList").getJSONObject(0).getString("imgURL");
		byte[] b = new URL(img).openStream().readAllBytes();
		// Downloading the uploaded image and finding red at pixel (5, 5) shows the red camera
		// picture made it through crop and upload.
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(5, 5));
	}

	/** 약관은 두 동의가 다 있어야 넘어가고, 계정 화면은 아이디/비밀번호/이메일 규칙과 서버 확인을 지킨다. */
	@Test
	public void termsAndAccountRules() {
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		waitUntil(() -> text(terms, R.id.terms_et_terms_2).length() > 0);
		terms.findViewById(R.id.terms_ib_next).performClick();
		// With no box ticked, the first agreement is reported first. With only the first ticked,
		// the second is reported next.
		assertEquals(terms.getString(R.string.dialog_required_agree_1), toast());
		((CheckBox) terms.findViewById(R.id.terms_cb_agree_1)).setChecked(true);
		terms.findViewById(R.id.terms_ib_next).performClick();
		assertEquals(terms.getString(R.string.dialog_required_agree_2), toast());
		assertNull(shadowOf(terms).getNextStartedActivity());
		((CheckBox) terms.findViewById(R.id.terms_cb_agree_2)).setChecked(true);
		terms.findViewById(R.id.terms_ib_next).performClick();
		CreateAccountActivity c = next(terms, CreateAccountActivity.class);

		// 대문자 아이디는 바로 NO, 짧은 아이디는 다음 버튼에서 막힌다.
		type(c, R.id.create_account_et_id, "Newbie");
		// An ID with a capital letter is marked NO at once, with no server check.
		assertEquals("NO", text(c, R.id.create_account_validate_id));
		type(c, R.id.create_account_et_id, "ab");
		// A two-letter ID is rejected only when Next is pressed.
		assertRefused(c, R.string.dialog_required_id);
		// 비밀번호 확인이 다르면 NO
		type(c, R.id.create_account_et_id, "newbie");
		waitUntil(() -> "YES".equals(text(c, R.id.create_account_validate_id)));
		type(c, R.id.create_account_et_pw, "pass1234");
		type(c, R.id.create_account_et_pw_conf, "pass12345");
		// A mismatched confirmation is marked NO at once, and Next refuses with the mismatch
		// message.
		assertEquals("NO", text(c, R.id.create_account_validate_pw_conf));
		assertRefused(c, R.string.dialog_not_matched_pw);
		type(c, R.id.create_account_et_pw_conf, "pass1234");
		// 이미 있는 아이디는 서버가 거절한다.
		type(c, R.id.create_account_et_id, "tester");
		waitUntil(() -> "NO".equals(text(c, R.id.create_account_validate_id)));
		// The server marks an existing ID as NO, and Next then asks for the ID to be checked.
		assertRefused(c, R.string.dialog_required_chk_id);
		// 이미 쓰인 이메일, 형식이 틀린 이메일
		type(c, R.id.create_account_et_id, "newbie");
		waitUntil(() -> "YES".equals(text(c, R.id.create_account_validate_id)));
		type(c, R.id.create_account_et_email, "tester@example.com");
		waitUntil(() -> "NO".equals(text(c, R.id.tv_create_account_validate_email)));
		assertRefused(c, R.string.dialog_required_chk_email);
		type(c, R.id.create_account_et_email, "bad@");
		// A badly formed email is reported in a dialog as soon as focus leaves the field.
		assertEquals(c.getString(R.string.check_email), dialogText());
		// 이메일은 비워 둘 수 있다. 확인한 뒤 고친 아이디는 다시 확인해야 한다.
		type(c, R.id.create_account_et_email, "");
		((EditText) c.findViewById(R.id.create_account_et_id)).setText("newbie2");
		// setText without a focus change never reruns the check, so the edited ID counts as
		// unchecked even though the earlier ID was YES.
		assertRefused(c, R.string.dialog_required_id);
		type(c, R.id.create_account_et_id, "newbie2");
		waitUntil(() -> "YES".equals(text(c, R.id.create_account_validate_id)));
		c.findViewById(R.id.create_account_ib_next).performClick();
		Intent auth = shadowOf(c).getNextStartedActivity();
		// The email extra is empty, so the joined string ends with a space.
		assertEquals("newbie2 pass1234 ", auth.getStringExtra("userId") + " " + auth.getStringExtra("userPw") + " " + auth.getStringExtra("email"));
	}

	/** 확인된 아이디를 고쳤는데 서버가 확인에 답하지 않으면, 고친 아이디로는 넘어가지 않는다. */
	@Test
	public void editedIdUncheckedWhileServerDown() {
		CreateAccountActivity c = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		type(c, R.id.create_account_et_id, "newbie");
		waitUntil(() -> "YES".equals(text(c, R.id.create_account_validate_id)));
		type(c, R.id.create_account_et_pw, "pass1234");
		type(c, R.id.create_account_et_pw_conf, "pass1234");
		type(c, R.id.create_account_et_email, "");
		StubServer.down("user/1/checkUserID");
		type(c, R.id.create_account_et_id, "newbie2");
		// Editing the ID starts a check whose request fails. Only the network-error toast appears,
		// and the ID stays unchecked.
		waitUntil(() -> c.getString(R.string.dialog_net_error).equals(toast()));
		assertRefused(c, R.string.dialog_required_id);
	}

	/** SMS 인증: 번호/인증번호 길이, 서버가 거절한 번호, 틀린 인증번호, 시간 초과, 이미 있는 아이디로 가입 */
	@Test
	public void smsAuthChecks() {
		Intent i = new Intent(app(), AuthActivity.class).putExtra("userId", "tester").putExtra("userPw", "pass1234").putExtra("email", "");
		AuthActivity a = Robolectric.buildActivity(AuthActivity.class, i).setup().get();
		// Seven digits are too short, so the number is refused on the device before any request.
		type(a, R.id.auth_et_phone, "0101234");
		a.findViewById(R.id.auth_ib_send_auth).performClick();
		assertEquals(a.getString(R.string.dialog_required_phone), toast());
		type(a, R.id.auth_et_phone, "010-7777-8888");
		a.findViewById(R.id.auth_ib_send_auth).performClick();
		// A number containing dashes passes the device check, but the server refuses it.
		waitUntil(() -> a.getString(R.string.dialog_request_auth_fail).equals(toast()));

		type(a, R.id.auth_et_phone, "01077778888");
		a.findViewById(R.id.auth_ib_send_auth).performClick();
		waitUntil(() -> a.getString(R.string.dialog_request_auth_success).equals(toast()));
		String code = StubServer.lastSmsCode("01077778888");
		type(a, R.id.auth_et_auth, "123");
		a.findViewById(R.id.auth_ib_next).performClick();
		assertEquals(a.getString(R.string.dialog_required_auth), toast());
		// The code typed here is always different from the real one, so the server must reject it.
		type(a, R.id.auth_et_auth, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.auth_ib_next).performClick();
		waitUntil(() -> a.getString(R.string.dialog_sms_auth_fail_1).equals(toast()));

		// 5분이 지나면 맞는 번호도 보내지 않는다.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(text(a, R.id.auth_tv_count_time).endsWith("00" + a.getString(R.string.minute) + " 00" + a.getString(R.string.second)));
		type(a, R.id.auth_et_auth, code);
		a.findViewById(R.id.auth_ib_next).performClick();
		assertEquals(a.getString(R.string.dialog_sms_auth_fail_2), toast());

		// 다시 받은 번호로 인증되지만, 이미 있는 아이디라 가입은 거절된다.
		ShadowToast.reset();
		a.findViewById(R.id.auth_ib_send_auth).performClick();
		waitUntil(() -> a.getString(R.string.dialog_request_auth_success).equals(toast()));
		type(a, R.id.auth_et_auth, StubServer.lastSmsCode("01077778888"));
		a.findViewById(R.id.auth_ib_next).performClick();
		// The code is accepted, but the account ID already exists, so joining fails and no next
		// screen is recorded.
		waitUntil(() -> a.getString(R.string.dialog_join_fail_1).equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 프로필: 닉네임 규칙과 중복, 나이를 고르지 않으면 저장하지 않는다. */
	@Test
	public void profileInputChecks() {
		Intent i = new Intent(app(), ProfileInputActivity.class).putExtra("userId", "newbie");
		ProfileInputActivity p = Robolectric.buildActivity(ProfileInputActivity.class, i).setup().get();
		type(p, R.id.profile_input_et_nick, "a");
		assertEquals("NO", text(p, R.id.profile_input_tv_validate_nick));
		p.findViewById(R.id.profile_input_ib_comp).performClick();
		// A one-letter nickname is marked NO, and Completion refuses it before checking anything
		// else.
		assertEquals(p.getString(R.string.dialog_required_nick), dialogText());
		type(p, R.id.profile_input_et_nick, "newbie");
		waitUntil(() -> "YES".equals(text(p, R.id.profile_input_tv_validate_nick)));
		p.findViewById(R.id.profile_input_ib_comp).performClick();
		// With a valid nickname but no age chosen, Completion refuses with the age message and
		// records no next screen.
		assertEquals(p.getString(R.string.dialog_check_age_msg), dialogText());
		assertNull(shadowOf(p).getNextStartedActivity());
		type(p, R.id.profile_input_et_nick, "tester");
		// A nickname already in use is marked NO by the server.
		waitUntil(() -> "NO".equals(text(p, R.id.profile_input_tv_validate_nick)));
	}

	/** 남은 AsyncTask 를 끝내 다음 테스트로 넘기지 않는다. */
	@After
	public void drainTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this marker runs
		// only after every earlier AsyncTask has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil(done::get);
		// Idling afterwards delivers the results those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 나이 목록을 펼쳐 보고 position 해를 고른다. */
	static void openAndSelect(Activity a, int position) {
		Spinner age = (Spinner) a.findViewById(R.id.profile_input_sp_age);
		age.performClick();
		// The spinner's popup is opened and the looper idled before the selection is made, so the
		// selection happens with the list shown.
		shadowOf(Looper.getMainLooper()).idle();
		age.setSelection(position);
	}

	/** 카메라로 찍고 자른 사진을 프로필 칸에 넣는다. */
	static void pickCameraImage(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_bt_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The picture is written to the output Uri the app put into the camera intent, as a 40×40
		// red PNG.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The first result answers the camera request. The activity then records a crop request,
		// which is also answered OK.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
	}

	/** 다음 버튼이 msg 대화상자를 띄우고 다음 화면으로 가지 않는다. */
	static void assertRefused(CreateAccountActivity c, int msg) {
		c.findViewById(R.id.create_account_ib_next).performClick();
		// If no dialog was shown, dialogText returns an empty string and the comparison fails.
		assertEquals(c.getString(msg), dialogText());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	/** 글을 넣고 포커스를 옮겨 입력란을 떠나게 한다. */
	static void type(Activity a, int id, String s) {
		EditText e = (EditText) a.findViewById(id);
		// Focus is taken and then cleared around setText, because losing focus is what sets off
		// the field checks. Idling then runs what those checks posted.
		e.requestFocus();
		e.setText(s);
		e.clearFocus();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The assertion fails if the next recorded intent targets a different screen. With no
		// recorded intent, getComponent is called on null and throws.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** 가장 최근 dialog_my_default 대화상자의 글 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog with another layout has no such TextView, and that case gives an empty string
		// as well.
		TextView t = d == null ? null : d.findViewById(R.id.dialog_txt_my_default);
		return t == null ? "" : t.getText().toString();
	}

	static void clearDialogs() {
		// This resets the whole dialog record, so dialogShown afterwards sees only dialogs shown
		// after this call.
		ShadowDialog.reset();
	}

	/** clearDialogs 뒤에 뜬 dialog_my_default 대화상자 중 msg 를 보인 것이 있는가 */
	static boolean dialogShown(String msg) {
		// Every dialog shown since the reset is checked, so a later dialog cannot hide the one
		// being looked for.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.dialog_txt_my_default);
			if (t != null && msg.equals(t.getText().toString())) return true;
		}
		return false;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 앱을 거치지 않고 대역 서버에 직접 묻는다 (서버가 가진 상태 확인용). */
	static JSONObject ask(String target, String... kv) throws Exception {
		JSONObject body = new JSONObject();
		// kv holds keys and values in turn. An odd count makes kv[k + 1] throw at the last key.
		for (int k = 0; k < kv.length; k += 2) body.put(kv[k], kv[k + 1]);
		return new JSONObject(post(target, body.toString()));
	}
}
