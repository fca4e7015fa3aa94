/*
 * Shared helpers for the me-tab tests. api() logs a user in at StubServer and calls a target
 * directly with that user's token, so tests can read server state without going through the UI.
 * The other helpers render list rows, read text and default-message dialogs, answer
 * content-provider queries from a swappable function, make blank PNGs, and wait until progress
 * dialogs close or until MeActivityGroup shows a given screen.
 */
package kr.co.telviren.layout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import kr.co.telviren.AppTestBase;
import kr.co.telviren.R;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.stub.StubServer;

import org.robolectric.shadows.ShadowDialog;

/** 나 탭 테스트 공통: 서버 로그인과 서버 상태 조회, 목록/다이얼로그 읽기 */
public abstract class MeTestBase extends AppTestBase {

	/** 서버 타깃을 사용자 토큰과 함께 직접 불러 응답 JSON 을 돌려준다. */
	protected static JsonObject api(String user, String target, String... kv) {
		// Logs the user in with the fixed test password before every target call.
		call("user/1/login", "userID", user, "userPWD", "test1234");
		// userID and accessToken take the first four slots and the caller's pairs follow, so two
		// kv entries give a six-element array.
		String[] all = new String[kv.length + 4];
		all[0] = "userID";
		all[1] = user;
		all[2] = "accessToken";
		all[3] = StubServer.token(user);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return call(target, all);
	}

	private static JsonObject call(String target, String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// kv alternates keys and values. An odd length throws ArrayIndexOutOfBoundsException at
		// the last key, and a repeated key keeps its later value.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		// The map goes to post() as a JSON body, and the reply text is parsed into a JsonObject.
		return new Gson().fromJson(post(target, new Gson().toJson(m)), JsonObject.class);
	}

	/** 목록의 position 번째 줄을 그려 돌려준다. */
	protected static View row(ListView lv, int position) {
		// A null convertView makes the adapter inflate a fresh row, whatever the ListView has laid
		// out.
		return lv.getAdapter().getView(position, null, lv);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 테스트가 꾸민 내용 제공자(앨범, 주소록): answer 가 Uri 마다 커서를 돌려준다. */
	public static class FakeProvider extends ContentProvider {
		/**
		 * Static, so a test sets it before registering the provider; the default answers null for
		 * every Uri.
		 */
		static Function<Uri, Cursor> answer = u -> null;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return answer.apply(u); }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** size x size 크기의 PNG 바이트 */
	protected static byte[] png(int size) {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// A new TYPE_INT_RGB image is all black; only its width and height are of use to
			// callers.
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", o);
			return o.toByteArray();
		} catch (IOException e) {
			// Wraps the checked exception from the in-memory write so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	/** 진행 대화상자가 모두 닫힐 때까지(보낸 요청의 응답이 처리될 때까지) 기다린다. */
	protected static void settle() {
		// Holds once no shown dialog is a visible CommonProgressDialog, which is at once if none
		// was ever shown.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CommonProgressDialog && d.isShowing()));
	}

	/** 마지막으로 뜬 기본 메시지 대화상자(dialog_my_default)의 글 */
	protected static String lastMessage() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back and returns the first one holding the default
		// message view; null if none has it.
		for (int i = l.size() - 1; i >= 0; i--) {
			View t = l.get(i).getWindow().getDecorView().findViewById(R.id.dialog_txt_my_default);
			if (t != null) return ((TextView) t).getText().toString();
		}
		return null;
	}

	/** cls 화면이 그룹의 현재 화면이 될 때까지 기다린다. */
	protected static <T extends Activity> T current(Class<T> cls) {
		// Waits on the type, then idles the main looper so the new screen's pending work runs
		// before it is returned.
		waitUntil(() -> cls.isInstance(MeActivityGroup.group.getLocalActivityManager().getCurrentActivity()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return cls.cast(MeActivityGroup.group.getLocalActivityManager().getCurrentActivity());
	}
}
