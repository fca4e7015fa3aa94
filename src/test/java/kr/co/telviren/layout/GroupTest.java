/*
 * Robolectric tests that drive the group screens opened from the Me tab: the group list, the edit
 * screen (add, rename, delete) and a group's member list (add from friends, remove). Each step
 * clicks a view, waits with settle(), then checks the latest toast, the adapter rows and, through
 * api(), what the server now holds. The helpers act on whatever dialog was opened last and on the
 * next started intent, so each must be called right after the click that opens that dialog or
 * activity.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;

import kr.co.telviren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupTest extends MeTestBase {

	/**
	 * Robolectric does not launch started activities by itself, so each screen is built by hand
	 * from its intent and brought through setup() before settle() lets queued work finish.
	 */
	private static <T extends Activity> T build(Class<T> cls, Intent i) {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		settle();
		return a;
	}

	/**
	 * Each call takes one intent off the application's started queue, so call it once per
	 * navigation, right after the click that starts the screen.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Reads tester's groups straight from the server, so the checks do not depend on what the
	 * screen shows.
	 */
	private static JsonArray groups() {
		return api("tester", "user/1/listUserGroup").getAsJsonArray("userGroupList");
	}

	/** 그룹 이름 대화상자에 이름을 쓰고 확인한다. */
	private static void name(String name) {
		// Uses the most recent dialog, which must be the name dialog just opened by an add button
		// or a row tap.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) d.findViewById(R.id.name)).setText(name);
		d.findViewById(R.id.ok_button).performClick();
		settle();
	}

	private static void yes() {
		// Confirms whichever alert dialog was shown last, such as the delete question.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** 그룹 관리: 나 탭의 그룹관리 버튼으로 목록을 열고, 편집 화면에서 추가, 이름 바꾸기, 삭제 */
	@Test
	public void groupListAddEditDelete() {
		loginAs("tester");
		startMain(3);
		// The left title-bar button of the Me screen hosted in the Me group opens the group list.
		child(MeActivityGroup.group, MeActivity.class).findViewById(R.id.title_bar_ib_left_button).performClick();
		MyGroupListActivity list = current(MyGroupListActivity.class);
		settle();
		ListView lv = list.findViewById(R.id.list);
		assertEquals("동기", text(row(lv, 0), R.id.title));

		list.findViewById(R.id.title_bar_ib_right).performClick();
		// Opens the edit screen from the intent started by the list's right title-bar button.
		MyGroupEditActivity edit = build(MyGroupEditActivity.class, nextStarted());
		ListView ev = edit.findViewById(R.id.list);
		edit.findViewById(R.id.title_bar_ib_right).performClick();
		name("회사");
		assertEquals("그룹을 추가했습니다.", ShadowToast.getTextOfLatestToast());
		// Two rows means the seeded group plus the new one, with the new one appended at index 1.
		assertEquals(2, ev.getAdapter().getCount());
		assertEquals("회사", text(row(ev, 1), R.id.title));

		// Tapping a row opens the same name dialog, already filled with the current name.
		ev.performItemClick(row(ev, 0), 0, 0);
		assertEquals("동기", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
		name("대학 동기");
		assertEquals("그룹을 수정했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("대학 동기", groups().get(0).getAsJsonObject().get("userGroupName").getAsString());

		// Deletes row 1, the group added above; the confirmation must be accepted before the row
		// goes away.
		row(ev, 1).findViewById(R.id.delete).performClick();
		yes();
		assertEquals("그룹을 삭제했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ev.getAdapter().getCount());
		assertEquals(1, groups().size());

		// 제목줄의 뒤로 버튼은 그룹 안의 나 화면으로 돌아간다
		list.findViewById(R.id.title_bar_ib_left).performClick();
		current(MeActivity.class);
	}

	/** 그룹 멤버: 그룹 줄에서 멤버 목록을 열고, 친구 중에서 골라 추가하고, 눌러서 뺀다. 친구가 없으면 안내만 한다. */
	@Test
	public void groupMembers() {
		// Makes friend2 a friend of tester before login, so the add dialog has a second candidate
		// to pick.
		api("tester", "user/1/acceptFriend", "otherUserID", "friend2");
		loginAs("tester");
		startMain(3);
		child(MeActivityGroup.group, MeActivity.class).findViewById(R.id.title_bar_ib_left_button).performClick();
		MyGroupListActivity list = current(MyGroupListActivity.class);
		settle();
		ListView lv = list.findViewById(R.id.list);
		// Tapping a group row opens that group's member list.
		lv.performItemClick(row(lv, 0), 0, 0);
		MyGroupMemberListActivity members = build(MyGroupMemberListActivity.class, nextStarted());
		ListView mv = members.findViewById(R.id.list);
		assertEquals("friend1", text(row(mv, 0), R.id.nick));
		assertEquals("강남역 근처에 살아요", text(row(mv, 0), R.id.introduce));

		members.findViewById(R.id.title_bar_ib_right).performClick();
		settle();
		// Picks item 1 of the friend chooser; the next assertion shows it adds friend2 as row 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals("그룹 멤버를 추가했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("friend2", text(row(mv, 1), R.id.nick));

		// Tapping a member row asks for confirmation before removing that member.
		mv.performItemClick(row(mv, 0), 0, 0);
		yes();
		assertEquals("멤버를 삭제했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, mv.getAdapter().getCount());
		String id = groups().get(0).getAsJsonObject().get("userGroupID").getAsString();
		// The server's member list for the first group must now hold only the one member left.
		assertEquals(1, api("tester", "user/1/listUserGroupMember", "userGroupID", id).getAsJsonArray("userGroupMemberList").size());

		// 친구가 없는 사용자는 추가할 후보가 없다
		loginAs("user3");
		// Creates a group for user3 on the server and opens its member list directly, passing the
		// new id as the userGroupID extra.
		String g = api("user3", "user/1/addUserGroup", "userGroupName", "혼자").get("userGroupID").getAsString();
		MyGroupMemberListActivity alone = build(MyGroupMemberListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyGroupMemberListActivity.class).putExtra("userGroupID", g));
		alone.findViewById(R.id.title_bar_ib_right).performClick();
		settle();
		assertEquals("추가할 친구가 없습니다.", ShadowToast.getTextOfLatestToast());
	}
}
