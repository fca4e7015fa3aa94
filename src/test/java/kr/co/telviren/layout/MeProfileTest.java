package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import kr.co.telviren.R;
import kr.co.telviren.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MeProfileTest extends MeTestBase {

	/** 나 탭을 열고 편집 버튼으로 내 프로필 화면에 들어가 서버 값이 채워질 때까지 기다린다. */
	private MyProfileActivity openProfile(String user) {
		loginAs(user);
		startMain(3);
		MeActivity me = child(MeActivityGroup.group, MeActivity.class);
		waitUntil(() -> text(me.getWindow().getDecorView(), R.id.post_info_tv_nick).length() > 0);
		me.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_right).performClick();
		MyProfileActivity p = current(MyProfileActivity.class);
		waitUntil(() -> ((EditText) p.findViewById(R.id.my_profile_nickname)).getText().length() > 0);
		return p;
	}

	/** 나 탭 그룹의 그림자: 그룹이 부른 startActivityForResult 의 결과는 그룹의 onActivityResult 로 간다. */
	private static ShadowActivity sa() {
		return (ShadowActivity) Shadow.extract(MeActivityGroup.group);
	}

	private static JsonArray profileImgs(String user) {
		return api(user, "user/1/viewMyProfile").getAsJsonArray("profileImgList");
	}

	/** 프로필 화면의 사진 칸을 눌러 나온 메뉴에서 id 항목을 누른다. */
	private static void slotMenu(MyProfileActivity p, int slot, int id) {
		p.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** 나 탭 첫 화면은 서버의 내 프로필을, 프로필 편집은 앨범에서 고른 사진과 소개를 저장한다. */
	@Test
	public void meHomeAndProfileEditWithAlbumImage() throws Exception {
		MyProfileActivity p = openProfile("tester");
		MeActivity me = child(MeActivityGroup.group, MeActivity.class);
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990 + 1;
		assertEquals("안녕하세요 테스터입니다", text(me.getWindow().getDecorView(), R.id.my_greeting_msg));
		assertEquals("남/" + age, text(me.getWindow().getDecorView(), R.id.post_info_tv_info));

		// 앨범에서 16x16 사진을 고르면 그룹이 잘라내기를 거쳐 두 번째 칸에 넣는다
		File photo = File.createTempFile("album", ".png");
		photo.deleteOnExit();
		Files.write(photo.toPath(), png(16));
		FakeProvider.answer = u -> {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { photo.getPath() });
			return c;
		};
		Robolectric.setupContentProvider(FakeProvider.class, "kr.co.telviren.test");
		slotMenu(p, R.id.img_btn_my_profile2, R.id.dialog_select_image_bt_album);
		IntentForResult pick = sa().getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		sa().receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://kr.co.telviren.test/img/1")));
		IntentForResult crop = sa().getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		sa().receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// 카메라로 찍은 사진(카메라 앱이 EXTRA_OUTPUT 에 쓴다)은 세 번째 칸에
		slotMenu(p, R.id.img_btn_my_profile3, R.id.dialog_select_image_bt_camera);
		IntentForResult shot = sa().getNextStartedActivityForResult();
		Files.write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(24));
		sa().receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop = sa().getNextStartedActivityForResult();
		sa().receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// 닉네임 칸을 고치지 않고 떠나도 저장할 수 있다
		EditText nick = p.findViewById(R.id.my_profile_nickname);
		nick.getOnFocusChangeListener().onFocusChange(nick, false);
		settle();
		((EditText) p.findViewById(R.id.my_profile_intro)).setText("새 소개");
		p.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_left).performClick();
		MeActivity back = current(MeActivity.class);
		waitUntil(() -> "새 소개".equals(text(back.getWindow().getDecorView(), R.id.my_greeting_msg)));
		JsonArray imgs = profileImgs("tester");
		assertEquals(3, imgs.size());
		// 서버에 올라간 것은 고르고 찍은 사진이다 (잘린 경로를 읽으면 크기가 다른 빈 그림이 올라간다)
		for (int i = 1; i <= 2; i++)
			assertEquals(i * 8 + 8, ImageIO.read(new URL(imgs.get(i).getAsJsonObject().get("imgURL").getAsString())).getWidth());
		assertEquals(age, api("tester", "user/1/viewMyProfile").get("age").getAsInt());
	}

	/** 닉네임 검사: 규칙에 맞지 않거나 남이 쓰는 닉네임이면 저장되지 않고, 검사를 통과한 새 닉네임은 저장된다. */
	@Test
	public void nickCheckDecidesSave() {
		MyProfileActivity p = openProfile("tester");
		EditText nick = p.findViewById(R.id.my_profile_nickname);
		for (String n : new String[] { "A", "friend1", "tester2" }) {
			nick.setText(n);
			nick.getOnFocusChangeListener().onFocusChange(nick, false);
			settle();
			p.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_left).performClick();
			settle();
			if (!n.equals("tester2")) {
				assertSame(p, MeActivityGroup.group.getLocalActivityManager().getCurrentActivity());
				assertEquals("tester", api("tester", "user/1/viewMyProfile").get("nick").getAsString());
			}
		}
		current(MeActivity.class);
		assertEquals("tester2", api("tester", "user/1/viewMyProfile").get("nick").getAsString());
	}

	/** 나이 목록의 첫 해(1900)를 고르고 떠나도 저장된다. */
	@Test
	public void firstYearSaves() {
		MyProfileActivity p = openProfile("tester");
		((Spinner) p.findViewById(R.id.sp_my_profile)).setSelection(0);
		p.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_left).performClick();
		current(MeActivity.class);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1900 + 1, api("tester", "user/1/viewMyProfile").get("age").getAsInt());
	}

	/** 프로필에 찍은 사진(24x24)을 더해 저장하고, 나 탭에서 프로필을 다시 열어 서버 값이 채워질 때까지 기다린다. */
	private MyProfileActivity addPhotoAndReopenProfile() throws Exception {
		MyProfileActivity p = openProfile("tester");
		slotMenu(p, R.id.img_btn_my_profile3, R.id.dialog_select_image_bt_camera);
		IntentForResult shot = sa().getNextStartedActivityForResult();
		Files.write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(24));
		sa().receiveResult(shot.intent, Activity.RESULT_OK, null);
		sa().receiveResult(sa().getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		p.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_left).performClick();
		current(MeActivity.class).findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_right).performClick();
		MyProfileActivity p2 = current(MyProfileActivity.class);
		waitUntil(() -> ((EditText) p2.findViewById(R.id.my_profile_nickname)).getText().length() > 0);
		return p2;
	}

	/** 대표 표시가 없는 사진만 남은 프로필: 나 탭 사진 팝업에서 썸네일을 누르면 그 사진이 큰 칸에 나온다. */
	@Test
	public void popupThumbnailWithoutMainImage() throws Exception {
		// 세 번째 칸에 찍은 사진을 더해 저장하고, 대표 사진인 첫 칸을 지운다
		MyProfileActivity p2 = addPhotoAndReopenProfile();
		slotMenu(p2, R.id.img_btn_my_profile1, R.id.dialog_delete_img);
		settle();
		assertEquals(0, profileImgs("tester").get(0).getAsJsonObject().get("isMain").getAsInt());

		startMain(3);
		MeActivity me = child(MeActivityGroup.group, MeActivity.class);
		waitUntil(() -> text(me.getWindow().getDecorView(), R.id.post_info_tv_nick).length() > 0);
		me.findViewById(R.id.my_profile_img).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_my_profile_change_img_select1).performClick();
		assertEquals(24, ((BitmapDrawable) ((ImageButton) popup.findViewById(R.id.btn_my_profile_change_img_selected)).getDrawable()).getBitmap().getWidth());
	}

	/** 사진 팝업의 큰 칸은 보이는 사진을 크게 연다 (대표 사진이 둘째 칸이어도, 팝업을 다시 열어도, 두 번 눌러도). 지운 사진은 다시 불러온 팝업에 없다. */
	@Test
	public void popupOpensTheShownImageAndDropsDeletedOnes() throws Exception {
		// 찍은 사진을 더해 저장하고, 다시 연 프로필에서 그 사진(둘째 칸)을 대표로 정한다
		MyProfileActivity p2 = addPhotoAndReopenProfile();
		slotMenu(p2, R.id.img_btn_my_profile2, R.id.dialog_set_main_img);
		settle();
		p2.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_left).performClick();
		MeActivity me = current(MeActivity.class);
		settle();
		String main = profileImgs("tester").get(1).getAsJsonObject().get("imgURL").getAsString().replace("_th", "");

		for (int n = 0; n < 2; n++) {
			me.findViewById(R.id.my_profile_img).performClick();
			View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
			for (int k = 0; k < 2; k++) {
				popup.findViewById(R.id.btn_my_profile_change_img_selected).performClick();
				Dialog full = ShadowDialog.getLatestDialog();
				assertEquals(main, shadowOf((WebView) full.findViewById(R.id.wv_image_popup_dialog)).getLastLoadedUrl());
				full.dismiss();
			}
			popup.findViewById(R.id.btn_my_profile_popup_closed).performClick();
		}

		// 다른 기기에서 첫 칸을 지우면, 탭을 떠났다 돌아와 다시 불러온 팝업에는 남은 한 장만 있다
		api("tester", "user/1/delMyContents", "userContentID", profileImgs("tester").get(0).getAsJsonObject().get("userContentsID").getAsString());
		TabHost tabs = ((TabActivity) MeActivityGroup.group.getParent()).getTabHost();
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(3);
		settle();
		me.findViewById(R.id.my_profile_img).performClick();
		assertFalse(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_my_profile_change_img_select2).hasOnClickListeners());
	}

	/** 사진 메뉴: 대표 사진 지정과 삭제(없는 사진이면 실패 안내), 만료된 로그인으로 저장하면 실패 안내와 로그아웃 안내 */
	@Test
	public void imageMenuAndExpiredSave() {
		MyProfileActivity p = openProfile("tester");
		slotMenu(p, R.id.img_btn_my_profile1, R.id.dialog_set_main_img);
		settle();
		assertEquals("대표 사진으로 설정했습니다.", lastMessage());
		slotMenu(p, R.id.img_btn_my_profile2, R.id.dialog_set_main_img);
		settle();
		assertEquals("대표 사진 설정에 실패했습니다.", lastMessage());
		slotMenu(p, R.id.img_btn_my_profile1, R.id.dialog_delete_img);
		settle();
		assertEquals("사진을 삭제했습니다.", lastMessage());
		assertEquals(0, profileImgs("tester").size());
		slotMenu(p, R.id.img_btn_my_profile1, R.id.dialog_delete_img);
		settle();
		assertEquals("사진 삭제에 실패했습니다.", lastMessage());

		StubServer.expireToken("tester");
		p.findViewById(R.id.ic_title_bar).findViewById(R.id.title_bar_ib_left).performClick();
		settle();
		assertEquals("프로필 수정에 실패했습니다.", lastMessage());
		assertEquals("로그인 정보가 만료되었습니다. 다시 로그인해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		current(MeActivity.class);
	}
}
