package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import kr.co.telviren.R;
import kr.co.telviren.model.PostReply;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** 글 댓글: 목록, 쓰기, 고치기, 신고, 지우기, 베스트 고르기 (PostReplyActivity, PostReplyAddActivity) */
public class PostReplyTest extends PostTestBase {

	PostInfoActivity info;
	ListView rows;

	void openInfo(String content) {
		info = openPostInfo(content);
		rows = (ListView) info.findViewById(R.id.post_info_lv_list);
	}

	/** 글 상세의 댓글 목록에서 userID 의 댓글을 눌러 댓글 화면을 띄운다. */
	IntentForResult openReplyOf(String userID) {
		for (int i = 1; i < rows.getCount(); i++)
			if (((PostReply) rows.getItemAtPosition(i)).getUserID().equals(userID))
				rows.performItemClick(null, i, 0);
		return shadowOf(info).getNextStartedActivityForResult();
	}

	PostReplyActivity reply(IntentForResult f) {
		PostReplyActivity r = open(PostReplyActivity.class, f.intent);
		TextView tv = (TextView) r.findViewById(R.id.post_reply_tv_content);
		waitUntil(() -> tv.getText().length() > 0);
		return r;
	}

	static JsonObject replyOnServer(String replyID) {
		return api("post/1/viewPostReply", "postReplyID", replyID);
	}

	/** 글 상세에서 그림을 붙여 댓글을 쓰면 서버에 남고, 돌아온 글 상세가 다시 불러와 새 댓글을 보인다. */
	@Test
	public void addReplyFromPostInfo() {
		loginAs("tester");
		openInfo("강남 산책 코스");
		assertEquals(1, rows.getCount());
		info.findViewById(R.id.post_info_ib_reply).performClick();
		IntentForResult f = shadowOf(info).getNextStartedActivityForResult();
		PostReplyAddActivity add = open(PostReplyAddActivity.class, f.intent);
		add.findViewById(R.id.title_bar_ib_right).performClick();
		assertEquals(str(R.string.dialog_required_content), toast());
		((EditText) add.findViewById(R.id.post_reply_add_et_content)).setText("좋은 코스네요");
		// 앨범에서 고른 그림을 자르기 화면이 350x350 비트맵으로 돌려준다
		add.findViewById(R.id.post_reply_add_ib_upload).performClick();
		inDialog(R.id.dialog_select_image_bt_album).performClick();
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
		IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));
		assertNotNull(((ImageView) add.findViewById(R.id.post_reply_add_iv_preview)).getDrawable());
		add.findViewById(R.id.title_bar_ib_right).performClick();
		waitUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(str(R.string.dialog_add_post_reply_success), toast());

		shadowOf(info).receiveResult(f.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitUntil(() -> rows.getCount() == 2);
		PostReply r = (PostReply) rows.getItemAtPosition(1);
		assertEquals("좋은 코스네요", r.getReplyContent());
		assertEquals("tester", replyOnServer(r.getPostReplyID()).get("userID").getAsString());
		assertTrue(r.getPostReplyImgURL().contains("/wifl/img/"));
		assertEquals(str(R.string.reply) + "(1)", ((TextView) info.findViewById(R.id.post_info_header_tv_reply)).getText().toString());
	}

	/** 내 댓글: 고치기와 지우기만 보이고, 고친 내용이 서버와 화면에 남고, 지우면 서버에서 사라진다. */
	@Test
	public void editAndDeleteOwnReply() {
		loginAs("tester");
		openInfo("강남역 근처 조용한");
		IntentForResult f = openReplyOf("tester");
		String id = f.intent.getStringExtra("postReplyID");
		PostReplyActivity r = reply(f);
		assertEquals("역삼 커피 추천해요", ((TextView) r.findViewById(R.id.post_reply_tv_content)).getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.post_reply_ib_report).getVisibility());

		r.findViewById(R.id.post_reply_ib_modify).performClick();
		IntentForResult e = shadowOf(r).getNextStartedActivityForResult();
		PostReplyAddActivity edit = open(PostReplyAddActivity.class, e.intent);
		((EditText) edit.findViewById(R.id.post_reply_add_et_content)).setText("역삼 커피가 조용해요");
		edit.findViewById(R.id.title_bar_ib_right).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("역삼 커피가 조용해요", replyOnServer(id).get("replyContent").getAsString());
		shadowOf(r).receiveResult(e.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		TextView tv = (TextView) r.findViewById(R.id.post_reply_tv_content);
		waitUntil(() -> tv.getText().toString().equals("역삼 커피가 조용해요"));

		r.findViewById(R.id.post_reply_ib_delete).performClick();
		inDialog(R.id.dialog_btn_my_delete).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_post_del_succeed), dialogText(R.id.dialog_txt_my_default));
		assertEquals(-1, replyOnServer(id).get("resultCode").getAsInt());
	}

	/** 남의 댓글: 신고만 보이고, 빈 내용은 거절, 신고는 한 번만 받는다. 글쓴이 부분은 프로필로 간다. */
	@Test
	public void reportOthersReply() {
		loginAs("tester");
		openInfo("강남역 근처 조용한");
		PostReplyActivity r = reply(openReplyOf("friend2"));
		assertEquals(View.GONE, r.findViewById(R.id.post_reply_ll_bottom2).getVisibility());
		for (int n = 0; n < 2; n++) {
			r.findViewById(R.id.post_reply_ib_report).performClick();
			if (n == 0) {
				inDialog(R.id.dialog_post_report_bt_submit).performClick();
				assertEquals(str(R.string.dialog_required_report_content), toast());
			}
			((EditText) inDialog(R.id.dialog_post_report_et_content)).setText("욕설");
			inDialog(R.id.dialog_post_report_bt_submit).performClick();
			int expect = n == 0 ? R.string.dialog_report_post_success : R.string.dialog_report_post_fail_2;
			waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null && dialogText(R.id.dialog_txt_my_default).equals(str(expect)));
		}
		r.findViewById(R.id.post_reply_rl_profile).performClick();
		assertEquals("friend2", next().getStringExtra("otherUserID"));
	}

	/** 그 사이 글이 지워졌으면 서버가 1 로 거절하고 쓰기 화면에 남는다. */
	@Test
	public void replyToDeletedPostFails() {
		loginAs("tester");
		openInfo("강남 산책 코스");
		info.findViewById(R.id.post_info_ib_reply).performClick();
		PostReplyAddActivity add = open(PostReplyAddActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
		api("post/1/delPost", "userID", "friend2", "postID", add.getIntent().getStringExtra("postID"));
		((EditText) add.findViewById(R.id.post_reply_add_et_content)).setText("좋은 코스네요");
		add.findViewById(R.id.title_bar_ib_right).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_add_post_reply_fail), dialogText(R.id.dialog_txt_my_default));
		assertFalse(add.isFinishing());
	}

	/** 질문 글쓴이는 댓글 하나를 베스트로 고르고(글 상세에 표시), 이미 베스트가 있으면 거절되어 돌아간다. */
	@Test
	public void chooseBestReply() {
		loginAs("friend1");
		openInfo("강남역 근처 조용한");
		IntentForResult f = openReplyOf("friend2");
		PostReplyActivity r = reply(f);
		assertEquals(View.VISIBLE, r.findViewById(R.id.post_reply_ib_select).getVisibility());
		r.findViewById(R.id.post_reply_ib_select).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_is_best_secceed), dialogText(R.id.dialog_txt_my_default));
		assertEquals(1, replyOnServer(f.intent.getStringExtra("postReplyID")).get("isBest").getAsInt());
		inDialog(R.id.dialog_btn_my_default).performClick();
		assertTrue(r.isFinishing());
		shadowOf(info).receiveResult(f.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		waitUntil(() -> rows.getChildCount() > 2 && ((PostReply) rows.getItemAtPosition(2)).getIsBest() == 1);
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.post_reply_list_row_iv_best1).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.post_reply_list_row_iv_best1).getVisibility());

		PostReplyActivity other = reply(openReplyOf("tester"));
		other.findViewById(R.id.post_reply_ib_select).performClick();
		waitUntil(() -> inDialog(R.id.dialog_txt_my_default) != null && str(R.string.dialog_is_best_failed2).equals(dialogText(R.id.dialog_txt_my_default)));
		assertFalse(other.isFinishing());
		inDialog(R.id.dialog_btn_my_default).performClick();
		assertTrue(other.isFinishing());
	}
}
