/*
 * Robolectric tests for the emergency-number screens. The list shows public numbers first and then
 * the user's own, with a header only on the first row of each section; confirming a row starts a
 * call and closes the list. The edit screen shows only the user's numbers and adds, changes or
 * deletes them through a name-and-number dialog, and the results are checked against the server
 * through mine(). With an expired login, the list stays empty and a logout notice appears instead.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;

import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HotCallTest extends MeTestBase {

	/** 실내 지도의 비상 메뉴가 하듯 로그인한 상태에서 비상전화 목록을 연다. */
	private static HotCallListActivity openList() {
		// Logging in comes first because the list also loads the user's own numbers from the
		// server.
		loginAs("tester");
		HotCallListActivity a = Robolectric.buildActivity(HotCallListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotCallListActivity.class)).setup().get();
		settle();
		return a;
	}

	private static JsonArray mine() {
		// Reads tester's saved numbers from the server, apart from the screen.
		return api("tester", "user/1/listHotCall").getAsJsonArray("userHotCallList");
	}

	/** 비상전화 대화상자에 이름과 번호를 쓰고 확인한다. */
	private static void fill(String name, String num) {
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) d.findViewById(R.id.name)).setText(name);
		((EditText) d.findViewById(R.id.number)).setText(num);
		// The ok button takes both fields as they are, so blank entries still reach the server.
		d.findViewById(R.id.ok_button).performClick();
		settle();
	}

	/** 공공기관 번호 다음에 내 번호가 나뉘어 보이고, 줄을 눌러 확인하면 그 번호로 전화를 건다. */
	@Test
	public void listAndCall() {
		HotCallListActivity a = openList();
		ListView lv = a.findViewById(R.id.list);
		// Five rows are four public numbers and one number of the user's.
		assertEquals(5, lv.getAdapter().getCount());
		String[] names = { "경찰서", "소방서", "강남역 역무실", "강남구청", "우리집" };
		String[] heads = { "공공기관", null, null, null, "내 목록" };
		for (int i = 0; i < 5; i++) {
			View r = row(lv, i);
			assertEquals(names[i], text(r, R.id.title));
			// The header must be visible only on rows that start a section, which are rows 0 and 4
			// here.
			assertEquals(heads[i] != null, r.findViewById(R.id.separator).getVisibility() == View.VISIBLE);
			if (heads[i] != null) assertEquals(heads[i], text(r, R.id.separator));
		}
		// 아래에서 위로 다시 그려도(위로 스크롤) 머리글은 공공기관 줄에 붙지 않는다
		row(lv, 4);
		assertEquals(View.GONE, row(lv, 3).findViewById(R.id.separator).getVisibility());
		// Row 1 is the fire station, so the confirmation message ends with its number, 119.
		lv.performItemClick(row(lv, 1), 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("이 번호로 전화하시겠습니까?\n119", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:119", call.getDataString());
		// After the call starts, the list finishes itself.
		assertTrue(a.isFinishing());
	}

	/** 편집 화면: 내 번호만 보이고, 추가(빈 칸이면 서버가 받지 않는다), 고치기, 삭제한 것이 서버에 남는다. */
	@Test
	public void editAddModifyDelete() {
		HotCallListActivity a = openList();
		a.findViewById(R.id.title_bar_ib_right).performClick();
		HotCallEditActivity e = Robolectric.buildActivity(HotCallEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		settle();
		ListView lv = e.findViewById(R.id.list);
		// Only the user's own number is listed here, not the public ones.
		assertEquals(1, lv.getAdapter().getCount());

		e.findViewById(R.id.title_bar_ib_right).performClick();
		fill("회사", "0255556666");
		assertEquals("긴급 연락처를 등록했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("회사", text(row(lv, 1), R.id.title));
		e.findViewById(R.id.title_bar_ib_right).performClick();
		fill("", "");
		// The blank entry was not stored: the server still has two numbers, the first one and the
		// one just added.
		assertEquals(2, mine().size());

		lv.performItemClick(row(lv, 0), 0, 0);
		// Tapping a row opens the dialog filled with that entry's current number.
		assertEquals("0212345678", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.number)).getText().toString());
		fill("우리집", "0211112222");
		assertEquals("긴급 연락처를 수정했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("0211112222", mine().get(0).getAsJsonObject().get("hotCallNum").getAsString());

		// Deletes row 1, the entry added above, after the alert is confirmed.
		row(lv, 1).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("긴급 연락처를 삭제했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, mine().size());
	}

	/** 로그인이 만료되었으면 목록 대신 로그아웃 안내가 뜬다. */
	@Test
	public void expiredLoginOffersLogout() {
		loginAs("tester");
		// Marks tester's token as expired on the stub server, so the list request fails even
		// though the app still thinks it is logged in.
		StubServer.expireToken("tester");
		HotCallListActivity a = Robolectric.buildActivity(HotCallListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotCallListActivity.class)).setup().get();
		settle();
		assertEquals(0, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("로그인 정보가 만료되었습니다. 다시 로그인해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
