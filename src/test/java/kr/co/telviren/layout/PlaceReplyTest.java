/*
 * Drives the place-reply screens under Robolectric: writing a reply with a photo from a place's
 * info screen, editing and deleting your own reply, and reporting someone else's. Each test logs
 * in as a fixture user, reaches the place through the map helpers of the base class, then clicks
 * views and waits on toasts, dialogs or list contents. A child screen started for a result is
 * built by hand from the recorded request intent. Its result code and intent are then passed back
 * with receiveResult, so the parent handles it as it would on a device. Some checks read the
 * server response as well as the screen text.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import kr.co.telviren.R;
import kr.co.telviren.model.PlaceReply;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PlaceReplyTest extends PlaceTestBase {

	/**
	 * The list has one more row than the shown reply count (three rows for "(2)" after adding),
	 * and position 1 holds the first reply.
	 */
	static ListView replies(PlaceInfoActivity info) {
		return (ListView) info.findViewById(R.id.place_info_lv_list);
	}

	/** 공간 정보의 첫 댓글을 연다. */
	static PlaceReplyActivity openFirstReply(PlaceInfoActivity info) {
		// Position 1 is the first reply row, because position 0 is not a reply.
		replies(info).performItemClick(null, 1, 1);
		PlaceReplyActivity reply = open(PlaceReplyActivity.class, started());
		// Waiting for non-empty content means the reply's detail has loaded before callers read
		// it.
		waitUntil(() -> text(reply, R.id.post_reply_tv_content).length() > 0);
		return reply;
	}

	/** 댓글 쓰기 화면에서 글을 쓰고 올려 성공 안내를 본 뒤, 그 결과를 연 화면에 돌려준다. */
	static void submit(Activity from, IntentForResult req, Activity add, String content) {
		((EditText) add.findViewById(R.id.post_reply_add_et_content)).setText(content);
		// The right title-bar button submits. Waiting on isFinishing blocks until the screen
		// closes after the upload, and the toast check tells success from failure.
		click(add, R.id.title_bar_ib_right);
		waitUntil(() -> add.isFinishing());
		assertEquals(str(R.string.dialog_add_post_reply_success), toast());
		// A screen built by hand does not hand its result to its caller, so the child's recorded
		// code and intent are delivered to the parent under the original request intent.
		shadowOf(from).receiveResult(req.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/** 공간 정보에서 댓글 쓰기: 내용이 있어야 하고, 사진을 붙여 올리면 공간 정보가 새 댓글과 함께 다시 뜬다. */
	@Test
	public void addReplyWithImage() {
		loginAs("user3");
		PlaceInfoActivity info = openInfo("강남역 서점");
		click(info, R.id.place_info_ib_reply);
		IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
		PlaceReplyAddActivity add = open(PlaceReplyAddActivity.class, req.intent);
		click(add, R.id.title_bar_ib_right);
		// Submitting with empty content only shows a toast and leaves the screen open.
		assertEquals(str(R.string.dialog_required_content), toast());

		click(add, R.id.post_reply_add_ib_upload);
		clickDialog(R.id.dialog_select_image_bt_camera);
		// A camera result of RESULT_OK with no data leads to a crop request, and return-data true
		// asks the crop to return the image inside its result intent.
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		// 그림("data") 없이 돌아온 자르기는 미리보기를 비워 둔다
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputX", 350));
		assertNull(((ImageView) add.findViewById(R.id.post_reply_add_iv_preview)).getDrawable());
		// A 350x350 bitmap under "data" fills the preview, so the submitted reply carries an
		// image.
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));

		submit(info, req, add, "분위기가 좋아요");
		// The place starts with one reply, so after the reload there are three rows: the non-reply
		// row, the existing reply, and the new reply at position 2.
		waitUntil(() -> replies(info).getCount() == 3);
		PlaceReply mine = (PlaceReply) replies(info).getItemAtPosition(2);
		assertEquals("분위기가 좋아요", mine.getReplyContent());
		// An http image URL on the new reply shows that the photo was stored with it.
		assertTrue(mine.getImgURL().startsWith("http"));
		assertEquals(str(R.string.reply) + "(2)", text(info, R.id.place_info_tv_reply));
	}

	/** 내 댓글(남의 공간): 고치면 댓글 화면이 고친 글로 다시 뜨고, 지우면 서버에서 없어진다. */
	@Test
	public void writerEditsAndDeletesOwnReply() {
		loginAs("tester");
		PlaceReplyActivity reply = openFirstReply(openInfo("강남역 서점"));
		assertEquals("책이 많아요", text(reply, R.id.post_reply_tv_content));
		// tester wrote this reply, so the report button is hidden for them.
		assertEquals(View.GONE, reply.findViewById(R.id.post_reply_ib_report).getVisibility());

		click(reply, R.id.post_reply_ib_modify);
		IntentForResult req = shadowOf(reply).getNextStartedActivityForResult();
		PlaceReplyAddActivity edit = open(PlaceReplyAddActivity.class, req.intent);
		// Editing uses the same add screen and submit path. The success toast has the same text as
		// when adding.
		submit(reply, req, edit, "책이 정말 많아요");
		waitUntil(() -> text(reply, R.id.post_reply_tv_content).equals("책이 정말 많아요"));

		click(reply, R.id.post_reply_ib_delete);
		clickDialog(R.id.dialog_btn_my_delete);
		// Waiting for the single-message dialog's text view skips the delete confirmation dialog
		// that is still the latest one.
		waitUntil(() -> dialog().findViewById(R.id.dialog_txt_my_default) != null);
		assertEquals(str(R.string.dialog_post_del_succeed), dialogText());
		String id = reply.getIntent().getStringExtra("placeReplyID");
		// The id from the opening intent is inserted into the JSON without quotes. A resultCode of
		// -1 from viewPlaceReply shows the reply no longer exists.
		assertTrue(post("place/1/viewPlaceReply", "{\"placeReplyID\":" + id + "}").contains("\"resultCode\":-1"));
	}

	/** 남의 댓글은 공간 주인이라도 신고만 할 수 있다: 내용이 있어야 하고, 신고하면 성공 안내가 뜬다. */
	@Test
	public void othersReportReply() {
		loginAs("friend1");
		PlaceReplyActivity reply = openFirstReply(openInfo("강남역 서점"));
		// friend1 did not write this reply, so the edit button is hidden.
		assertEquals(View.GONE, reply.findViewById(R.id.post_reply_ib_modify).getVisibility());
		click(reply, R.id.post_reply_ib_report);
		dialog().findViewById(R.id.dialog_post_report_bt_submit).performClick();
		// An empty report is refused with a toast before anything is sent.
		assertEquals(str(R.string.dialog_required_report_content), toast());
		((EditText) dialog().findViewById(R.id.dialog_post_report_et_content)).setText("욕설");
		dialog().findViewById(R.id.dialog_post_report_bt_submit).performClick();
		waitUntil(() -> str(R.string.dialog_report_post_success).equals(toast()));
	}
}
