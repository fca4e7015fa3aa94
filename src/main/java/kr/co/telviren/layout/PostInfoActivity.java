/*
 * Loads one post from the server by its postID on every resume, and again whenever the reply-add
 * or reply screen returns RESULT_OK. The author profile, a list header holding the body and up to
 * three images, and the reply list are then filled from the response. setPostInfo stores userID,
 * postType, isMapIn, imgUrls and postReplyList, and later clicks read those fields, so
 * author-dependent checks treat the post as not the user's until a load succeeds. Favorite,
 * recommend and report go through task classes that report back through the public resultApi
 * methods. Loading, deleting and sharing to Facebook or Twitter use AQuery ajax calls with inline
 * callbacks.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.auth.TwitterHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddFavoritePostRequest;
import kr.co.telviren.api.request.DelPostRequest;
import kr.co.telviren.api.request.RecommendPostRequest;
import kr.co.telviren.api.request.ReportPostRequest;
import kr.co.telviren.api.request.ViewPostRequest;
import kr.co.telviren.api.response.ViewPostResponse;
import kr.co.telviren.api.task.AddFavoritePostTask;
import kr.co.telviren.api.task.RecommendPostTask;
import kr.co.telviren.api.task.ReportPostTask;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.custom.ImagePopupDialog;
import kr.co.telviren.model.PostContents;
import kr.co.telviren.model.PostReply;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

import org.json.JSONObject;

/**
 * 글 상세 화면. 글쓴이면 댓글/수정/삭제, 아니면 댓글/공유/즐겨찾기/추천/신고 메뉴를 보인다.
 */
public class PostInfoActivity extends Activity implements OnClickListener {

	private final String TAG = PostInfoActivity.class.getSimpleName();

	private Fing myApp;
	private MyPreferenceData mpd;
	private AQuery aq = null;
	private CommonProgressDialog commonProgressDialog;

	private ListView lvList;
	private TextView tvNick, tvInfo, tvIntro;
	private TextView tvCategory, tvReply, tvRecommend, tvAgo, tvContent;
	private ImageView ivProfile, ivType;
	private ImageButton ibMain;
	private ImageButton[] ibThumbs;

	/**
	 * Backs the IconicAdapter and is replaced on every successful load, with a null list from the
	 * server turned into an empty one.
	 */
	private List<PostReply> postReplyList;

	/** postUserID 는 호출한 화면이 준 값(없거나 "" 일 수 있음), userID 는 서버가 준 글쓴이 */
	private String postID, postUserID, userID, activityName;
	/**
	 * Holds thumbnail URLs by slot 0 to 2, and slots past the loaded image count are null.
	 */
	private String[] imgUrls = new String[3];
	/**
	 * Defaults to 2 when the caller gives no tabIndex, and is passed on to the home and profile
	 * screens.
	 */
	private int tabIndex = 2;
	/**
	 * Comes from the server and picks the category icon (1 to 5) and whether a reply can be chosen
	 * as best.
	 */
	private int postType = 0;
	/**
	 * Index of the thumbnail currently shown large, which the full-screen popup opens.
	 */
	private int imagefocused = 0;
	/**
	 * True when the server's indoor flag is 1, and forwarded to the edit screen.
	 */
	private boolean isMapIn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_info);

		// Only views and listeners are set up here; the post data arrives later through onResume.
		initialize();
	}

	private void initialize() {
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		commonProgressDialog = new CommonProgressDialog(this);

		postID = getIntent().getStringExtra("postID");
		postUserID = getIntent().getStringExtra("postUserID");
		tabIndex = getIntent().getIntExtra("tabIndex", 2);
		activityName = getIntent().getStringExtra("activityName");
		L.p(TAG, "postID = " + postID + "  postUserID = " + postUserID + "  activityName = " + activityName);

		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_home);
		ibTitleRight.setOnClickListener(this);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_post_info);

		findViewById(R.id.post_info_rl_profile).setOnClickListener(this);
		ivProfile = (ImageView) findViewById(R.id.post_info_iv_profile);
		tvNick = (TextView) findViewById(R.id.post_info_tv_nick);
		tvInfo = (TextView) findViewById(R.id.post_info_tv_info);
		tvIntro = (TextView) findViewById(R.id.post_info_tv_intro);

		// 글 본문은 목록의 머리줄. 눌러도 항목 선택이 되지 않게 붙인다.
		lvList = (ListView) findViewById(R.id.post_info_lv_list);
		// The list is passed as parent only for layout parameters, with attachToRoot false,
		// because addHeaderView attaches the header itself.
		View header = getLayoutInflater().inflate(R.layout.post_info_header, lvList, false);
		lvList.addHeaderView(header, null, false);

		tvCategory = (TextView) header.findViewById(R.id.post_info_header_category);
		ivType = (ImageView) header.findViewById(R.id.post_info_header_iv_type);
		tvReply = (TextView) header.findViewById(R.id.post_info_header_tv_reply);
		tvRecommend = (TextView) header.findViewById(R.id.post_info_header_tv_recommend);
		tvAgo = (TextView) header.findViewById(R.id.post_info_header_tv_ago);
		tvContent = (TextView) header.findViewById(R.id.post_info_header_tv_content);
		ibMain = (ImageButton) header.findViewById(R.id.post_info_header_ib_main);
		ibMain.setOnClickListener(this);
		// The array order matches imgUrls and the indices passed to focusThumbnail, so thumbnail n
		// shows imgUrls[n].
		ibThumbs = new ImageButton[] {
				(ImageButton) header.findViewById(R.id.post_info_header_ib_thumb1),
				(ImageButton) header.findViewById(R.id.post_info_header_ib_thumb2),
				(ImageButton) header.findViewById(R.id.post_info_header_ib_thumb3) };
		for (ImageButton ib : ibThumbs)
			ib.setOnClickListener(this);

		// Buttons from both bottom bars share one listener, and setPostInfo shows only one of the
		// two bars at a time.
		for (int id : new int[] { R.id.post_info_ib_reply2, R.id.post_info_ib_modify2, R.id.post_info_ib_delete2,
				R.id.post_info_ib_reply, R.id.post_info_ib_share, R.id.post_info_ib_favorite,
				R.id.post_info_ib_recommend, R.id.post_info_ib_report })
			findViewById(id).setOnClickListener(this);

		// 머리줄 위치는 목록 어댑터가 제외하므로 position 을 그대로 쓴다
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				movePostReplyActivity((PostReply) lvList.getAdapter().getItem(position));
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloading on each resume shows edits made in other screens, while request-building
		// exceptions are only printed and the screen keeps its old content.
		try {
			callApiViewPost();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_ib_left:
				onBackPressed();
				break;

			case R.id.title_bar_ib_right:
				moveTabMainActivity();
				break;

			case R.id.post_info_rl_profile:
				moveProfileActivity();
				break;

			case R.id.post_info_header_ib_main:
				showImagePopup();
				break;

			case R.id.post_info_header_ib_thumb1:
				focusThumbnail(0);
				break;

			case R.id.post_info_header_ib_thumb2:
				focusThumbnail(1);
				break;

			case R.id.post_info_header_ib_thumb3:
				focusThumbnail(2);
				break;

			// Both bars' reply buttons add a reply, but only when logged in.
			case R.id.post_info_ib_reply:
			case R.id.post_info_ib_reply2:
				if (Fing.IS_LOGIN)
					movePostReplyAddActivity();
				else
					myApp.dialogSelectLogin(this);
				break;

			// Modify and delete sit in the second bar, which setPostInfo shows only to a logged-in
			// author.
			case R.id.post_info_ib_modify2:
				movePostAddActivity();
				break;

			case R.id.post_info_ib_delete2:
				onDialogDeleteMsg();
				break;

			case R.id.post_info_ib_share:
				dialogShare();
				break;

			case R.id.post_info_ib_favorite:
				// Unlike recommend and report, favorite has no own-post check, so authors can
				// favorite their own post.
				if (Fing.IS_LOGIN) {
					AddFavoritePostRequest req = new AddFavoritePostRequest();
					req.setUserID(mpd.getUserId());
					req.setAccessToken(mpd.getAccessToken());
					req.setPostID(postID);
					new AddFavoritePostTask(this).execute(req);
				} else {
					myApp.dialogSelectLogin(this);
				}
				break;

			case R.id.post_info_ib_recommend:
				// Login is checked first, then authorship; before a load succeeds, chkMyPost is
				// false and the request is sent.
				if (!Fing.IS_LOGIN) {
					myApp.dialogSelectLogin(this);
				} else if (chkMyPost()) {
					myApp.simpleToast(R.string.dialog_recommend_post_mine);
				} else {
					RecommendPostRequest req = new RecommendPostRequest();
					req.setUserID(mpd.getUserId());
					req.setAccessToken(mpd.getAccessToken());
					req.setPostID(postID);
					new RecommendPostTask(this).execute(req);
				}
				break;

			case R.id.post_info_ib_report:
				if (!Fing.IS_LOGIN) {
					myApp.dialogSelectLogin(this);
				} else if (chkMyPost()) {
					myApp.simpleToast(R.string.dialog_report_post_mine);
				} else {
					dialogReportPost();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * The progress dialog spans the call, and a result code of 0 with a non-null response is the
	 * only path that fills the screen.
	 */
	private void callApiViewPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ViewPostRequest req = new ViewPostRequest();
		// 비로그인은 빈 아이디와 토큰을 보낸다
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
		req.setPostID(postID);

		L.p(TAG, "request = " + req.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(),
				ViewPostResponse.class, new CommonAjaxCallback<ViewPostResponse>(this) {

					@Override
					public void callback(String url, ViewPostResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null && response.getResultCode() == 0) {
							L.p(TAG, "response= " + response.toString());
							setPostInfo(response);
						} else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							// A null response means the network failed, while a non-null response
							// with a nonzero code means the server refused the request; either way
							// the base callback then runs.
							myApp.simpleToast(response == null ? R.string.dialog_net_error : R.string.dialog_task_error);
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * 불러올 때마다(처음, 화면 복귀, 댓글 등록 뒤) 화면을 다시 채운다.
	 */
	private void setPostInfo(ViewPostResponse response) {
		// userID is overwritten on each load, and chkMyPost, moveProfileActivity and
		// movePostReplyActivity all read it.
		userID = response.getUserID();
		postType = response.getPostType();
		isMapIn = response.getIsIndoor() == 1;

		BitmapDownloaderTask.download(response.getProfileImgURL(), ivProfile, R.drawable.btn_user_empty_img, true);
		// The nickname falls back to the author ID when it is empty.
		tvNick.setText(Util.isNotEmpty(response.getNick()) ? response.getNick() : userID);
		// 성별 1 은 여자, 그 밖은 남자. 예: "여/25"
		tvInfo.setText((response.getGender() == 1 ? getString(R.string.woman) : getString(R.string.man))
				+ "/" + response.getAge());
		tvIntro.setText(response.getIntro());

		tvCategory.setText(myApp.getPostType(postType));
		switch (postType) {
			case 1: ivType.setImageResource(R.drawable.icon_list_common); break;
			case 2: ivType.setImageResource(R.drawable.icon_list_questions); break;
			case 3: ivType.setImageResource(R.drawable.icon_list_hunting); break;
			case 4: ivType.setImageResource(R.drawable.icon_list_items); break;
			case 5: ivType.setImageResource(R.drawable.icon_list_course); break;
			// Clearing the icon for unknown types stops a reload from keeping the previous post's
			// icon.
			default: ivType.setImageDrawable(null); break;
		}
		// For example, 3 replies gives the reply label followed by "(3)".
		tvReply.setText(getString(R.string.reply) + "(" + response.getPostReplyCnt() + ")");
		tvRecommend.setText(getString(R.string.recommend) + "(" + response.getRecommendCnt() + ")");
		tvAgo.setText(response.getAgo());
		tvContent.setText(response.getContent());

		// 글쓴이 여부에 따라 아래 메뉴를 바꾼다
		boolean isMine = Fing.IS_LOGIN && chkMyPost();
		findViewById(R.id.post_info_ll_bottom).setVisibility(isMine ? View.GONE : View.VISIBLE);
		findViewById(R.id.post_info_ll_bottom2).setVisibility(isMine ? View.VISIBLE : View.GONE);

		// 이미지는 세 장까지. 목록의 주소는 작은 그림(_th), 큰 그림은 "_th" 를 뺀 주소
		List<PostContents> imgList = response.getPostImgURLList();
		// For example, a null list gives 0, and five images give 3.
		int imgCnt = imgList == null ? 0 : Math.min(imgList.size(), 3);
		// A new array on each load clears URLs left over from a previous load that had more
		// images.
		imgUrls = new String[3];
		for (int i = 0; i < 3; i++) {
			if (i < imgCnt) {
				imgUrls[i] = imgList.get(i).getImgURL();
				BitmapDownloaderTask.download(imgUrls[i], ibThumbs[i], false);
				ibThumbs[i].setVisibility(View.VISIBLE);
			} else {
				ibThumbs[i].setVisibility(View.GONE);
			}
		}
		// With images, focusing slot 0 puts the large version of the first image on the main
		// button; with none, the main button is hidden.
		ibMain.setVisibility(imgCnt > 0 ? View.VISIBLE : View.GONE);
		if (imgCnt > 0)
			focusThumbnail(0);

		postReplyList = response.getPostReplyList();
		if (postReplyList == null)
			postReplyList = new ArrayList<PostReply>();
		// A new adapter is built each time, because IconicAdapter takes postReplyList at
		// construction.
		lvList.setAdapter(new IconicAdapter(this));
	}

	/**
	 * Only visible thumbnails (slots with a URL) or the first slot after a load call this, so
	 * imgUrls[index] is set whenever it runs.
	 */
	private void focusThumbnail(int index) {
		imagefocused = index;
		BitmapDownloaderTask.download(Util.getOriginImgUrl(imgUrls[index]), ibMain, R.drawable.btn_post_empty_img, false);
	}

	/**
	 * 큰 그림을 전체 화면 팝업으로 보인다. 창 속성은 show() 전에 넓힌다.
	 */
	private void showImagePopup() {
		// The popup opens the large version of whichever thumbnail was focused last.
		Dialog dialog = new ImagePopupDialog(this, Util.getOriginImgUrl(imgUrls[imagefocused]), null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * 서버가 준 글쓴이와 저장된 사용자 아이디를 비교한다 (글을 불러오기 전에는 false).
	 */
	private boolean chkMyPost() {
		// The author from the server is compared with the saved user ID, not with the postUserID
		// extra.
		return userID != null && userID.equals(mpd.getUserId());
	}

	/** AddFavoritePostTask 의 결과 */
	public void resultApiAddFavoritePost(APIResponse response) {
		// Each result method passes its own four messages; see toastResult for how result codes
		// map to them.
		toastResult(response, R.string.dialog_add_favorite_post_fail_2, R.string.dialog_add_favorite_post_fail_1, R.string.dialog_add_favorite_post_success);
	}

	/** RecommendPostTask 의 결과 */
	public void resultApiRecommendPost(APIResponse response) {
		toastResult(response, R.string.dialog_recommend_post_fail_2, R.string.dialog_recommend_post_fail_1, R.string.dialog_recommend_post_success);
	}

	/** ReportPostTask 의 결과 */
	public void resultApiReportPost(APIResponse response) {
		toastResult(response, R.string.dialog_report_post_fail_2, R.string.dialog_report_post_fail_1, R.string.dialog_report_post_success);
	}

	/**
	 * 결과 코드 -2, -1, 0 을 각 문구로 알린다. 그 밖의 코드는 작업 오류, null 은 통신 오류.
	 */
	private void toastResult(APIResponse response, int fail2, int fail1, int success) {
		// For example, result code -1 for a favorite shows the favorite fail_1 string, code 3
		// shows the generic task error, and a null response shows the network error.
		if (response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			switch (response.getResultCode()) {
				case -2:
					myApp.simpleToast(fail2);
					break;
				case -1:
					myApp.simpleToast(fail1);
					break;
				case 0:
					myApp.simpleToast(success);
					break;
				default:
					myApp.simpleToast(R.string.dialog_task_error);
					break;
			}
		}
	}

	/**
	 * The report dialog has no title, and the typed text is sent as the report content.
	 */
	private void dialogReportPost() {
		View view = getLayoutInflater().inflate(R.layout.dialog_post_report, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		final EditText etContent = (EditText) view.findViewById(R.id.dialog_post_report_et_content);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read on every click, including cancel, which ignores it.
				String content = etContent.getText().toString();
				switch (v.getId()) {
					case R.id.dialog_post_report_bt_submit:
						// 공백뿐인 내용은 받지 않고 창을 그대로 둔다
						if (content.trim().length() < 1) {
							myApp.simpleToast(R.string.dialog_required_report_content);
						} else {
							// The dialog closes before the request is built, so a send that fails
							// afterwards is reported only through resultApiReportPost.
							dialog.dismiss();
							ReportPostRequest req = new ReportPostRequest();
							req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
							req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
							req.setPostID(postID);
							req.setReportContent(content);
							new ReportPostTask(PostInfoActivity.this).execute(req);
						}
						break;

					case R.id.dialog_post_report_bt_cancel:
						dialog.dismiss();
						break;

					default:
						break;
				}
			}
		};
		view.findViewById(R.id.dialog_post_report_bt_submit).setOnClickListener(listener);
		view.findViewById(R.id.dialog_post_report_bt_cancel).setOnClickListener(listener);

		dialog.show();
	}

	private void onDialogDeleteMsg() {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		((TextView) view.findViewById(R.id.dialog_txt_my_delete_cancel)).setText(R.string.dialog_post_del);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_btn_my_delete:
						// The dialog closes after the delete request is issued, even when building
						// the request threw.
						try {
							callApiDelPost();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						break;

					case R.id.dialog_btn_my_cancel:
						dialog.dismiss();
						break;

					default:
						break;
				}
			}
		};
		view.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);

		dialog.show();
	}

	/**
	 * The saved credentials are sent without a login check, since this path is reachable only from
	 * the author's bar.
	 */
	private void callApiDelPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		DelPostRequest req = new DelPostRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPostID(postID);

		L.p(TAG, "request = " + req.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {

					@Override
					public void callback(String url, APIResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null && response.getResultCode() == 0) {
							myApp.simpleToast(R.string.dialog_post_del_succeed);
							// 지도에서 왔으면 핀을 새로 그리도록 글 탭으로, 아니면 이전 화면으로
							if ("MapPost".equals(activityName)) {
								Intent intent = myApp.simpleMakeIntent(MainActivity.class);
								intent.putExtra("tabIndex", 2);
								startActivity(intent);
								finish();
							} else
								onBackPressed();
						} else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							myApp.simpleToast(R.string.dialog_post_del_failed);
							super.callback(url, response, status);
						}
					}
				});
	}

	private void authAndPostFacebook() {
		// The handle signs the Graph API call, with the permission string asking for publish and
		// offline access.
		FacebookHandle fbHandle = new FacebookHandle(this, "YOUR_FACEBOOK_APP_ID", "publish_stream,offline_access");

		Map<String, Object> params = new HashMap<String, Object>();
		// The message is a fixed string resource, a newline, then the body text as shown on
		// screen.
		params.put("message", getString(R.string.message_facebook) + "\n" + tvContent.getText().toString());
		// imgUrls[0] is null when the post has no images, so no picture is sent then.
		if (imgUrls[0] != null)
			params.put("picture", Util.getOriginImgUrl(imgUrls[0]));

		aq.auth(fbHandle).progress(commonProgressDialog).ajax("https://graph.facebook.com/me/feed", params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				L.p(TAG, "status: code=" + status.getCode() + ", msg=" + status.getMessage() + ", error=" + status.getError());
				// Success is judged only by a non-null JSON response, and the result is shown in a
				// one-button dialog.
				onDialogMsg(response != null ? R.string.dialog_send_to_facebook_succeed : R.string.dialog_send_to_facebook_failed);
			}
		});
	}

	private void authAndPostTwitter() {
		TwitterHandle twHandle = new TwitterHandle(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		Map<String, Object> params = new HashMap<String, Object>();
		// The tweet is the post body alone, with no intro string and no image.
		params.put("status", tvContent.getText().toString());

		aq.auth(twHandle).progress(commonProgressDialog).ajax("https://api.twitter.com/1/statuses/update.json", params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				onDialogMsg(response != null ? R.string.dialog_send_to_twitter_succeed : R.string.dialog_send_to_twitter_failed);
			}
		});
	}

	private void dialogShare() {
		View view = getLayoutInflater().inflate(R.layout.dialog_share, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every button closes the dialog first; cancel then falls through to the default
				// case and does nothing more.
				dialog.dismiss();
				switch (v.getId()) {
					case R.id.btn_dialog_send_type_twitter:
						authAndPostTwitter();
						break;

					case R.id.btn_dialog_send_type_facebook:
						authAndPostFacebook();
						break;

					default:
						break;
				}
			}
		};

		// 메시지 보내기는 쓰지 않는다
		view.findViewById(R.id.btn_dialog_send_type_message).setVisibility(View.GONE);
		view.findViewById(R.id.btn_dialog_send_type_twitter).setOnClickListener(listener);
		view.findViewById(R.id.btn_dialog_send_type_facebook).setOnClickListener(listener);
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(listener);

		dialog.show();
	}

	/**
	 * index is passed to setText as a string resource ID.
	 */
	private void onDialogMsg(int index) {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		((TextView) view.findViewById(R.id.dialog_txt_my_default)).setText(index);
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Returns to MainActivity on the tab this screen was opened from, and finishes this screen.
	 */
	private void moveTabMainActivity() {
		Intent intent = myApp.simpleMakeIntent(MainActivity.class);
		intent.putExtra("tabIndex", tabIndex);
		startActivity(intent);
		finish();
	}

	private void moveProfileActivity() {
		// Does nothing until a load has set the author.
		if (userID == null)
			return;
		Intent intent = new Intent(this, MyOtherProfileActivity.class);
		intent.putExtra("otherUserID", userID);
		intent.putExtra("tabIndex", tabIndex);
		startActivity(intent);
	}

	private void movePostReplyAddActivity() {
		Intent intent = new Intent(this, PostReplyAddActivity.class);
		intent.putExtra("postID", postID);
		intent.putExtra("activityName", "PostInfoActivity");
		// A RESULT_OK from the reply screen triggers a reload in onActivityResult, which refreshes
		// the counts and replies.
		startActivityForResult(intent, R.request.reply_add_from_info_activity);
	}

	/**
	 * 질문 글(2)의 댓글만 베스트로 고를 수 있다. 글쓴이는 서버가 준 값을 넘긴다.
	 */
	private void movePostReplyActivity(PostReply postReply) {
		Intent intent = new Intent(this, PostReplyActivity.class);
		intent.putExtra("postReplyID", postReply.getPostReplyID());
		intent.putExtra("replyUserID", postReply.getUserID());
		intent.putExtra("postUserID", userID);
		intent.putExtra("postID", postID);
		// The postType extra is sent as a boolean, not as the number.
		intent.putExtra("postType", postType == 2);
		intent.putExtra("isBest", postReply.getIsBest());
		startActivityForResult(intent, R.request.is_best_set_from_reply_activity);
	}

	/**
	 * PostAddActivity 는 extras 묶음을 꼭 읽으므로 (latiKey 등은 없으면 0) 값을 넣어 보낸다.
	 */
	private void movePostAddActivity() {
		Intent intent = new Intent(this, PostAddActivity.class);
		intent.putExtra("titleName", "modify");
		intent.putExtra("postID", postID);
		intent.putExtra("isMapIn", isMapIn);
		intent.putExtra("activityName", "PostInfoActivity");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload the post on RESULT_OK, while cancels and other codes are
		// ignored.
		switch (requestCode) {
			case R.request.reply_add_from_info_activity:
			case R.request.is_best_set_from_reply_activity:
				if (resultCode == RESULT_OK) {
					try {
						callApiViewPost();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 댓글 목록 (줄 post_reply_list_row). 베스트 댓글에는 표시를 붙인다.
	 */
	class IconicAdapter extends ArrayAdapter<PostReply> {
		Context context;

		private IconicAdapter(Context context) {
			// The adapter wraps the current postReplyList, so a later load needs a new adapter.
			super(context, R.layout.post_reply_list_row, postReplyList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each newly inflated row gets one ViewWrapper stored as its tag, and recycled rows
			// reuse it, so views are looked up once per row.
			View row = convertView;
			ViewWrapper wrapper;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.post_reply_list_row, parent, false);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			PostReply postReply = getItem(position);
			BitmapDownloaderTask.download(postReply.getProfileImgURL(), wrapper.ivProfile, R.drawable.btn_user_empty_img, true);
			// The reply image is hidden when there is no URL, so a recycled row cannot show the
			// previous reply's image.
			if (Util.isNotEmpty(postReply.getPostReplyImgURL())) {
				wrapper.ivReplyImage.setVisibility(View.VISIBLE);
				BitmapDownloaderTask.download(postReply.getPostReplyImgURL(), wrapper.ivReplyImage, false);
			} else {
				wrapper.ivReplyImage.setVisibility(View.GONE);
			}
			wrapper.tvNick.setText(Util.isNotEmpty(postReply.getNick()) ? postReply.getNick() : postReply.getUserID());
			wrapper.tvContent.setText(postReply.getReplyContent());
			wrapper.tvAgo.setText(postReply.getAgo());
			// A reply is marked best only when getIsBest() returns 1.
			wrapper.ivBest.setVisibility(postReply.getIsBest() == 1 ? View.VISIBLE : View.GONE);

			return row;
		}
	}

	/** 한 줄의 뷰들 (줄의 tag 로 둔다) */
	class ViewWrapper {
		TextView tvNick, tvContent, tvAgo;
		ImageView ivProfile, ivBest, ivReplyImage;

		/**
		 * The lookups run once, from IconicAdapter when a row is inflated.
		 */
		ViewWrapper(View base) {
			tvNick = (TextView) base.findViewById(R.id.post_reply_list_row_tv_nick);
			tvContent = (TextView) base.findViewById(R.id.post_reply_list_row_tv_content1);
			tvAgo = (TextView) base.findViewById(R.id.post_reply_list_row_tv_ago1);
			ivProfile = (ImageView) base.findViewById(R.id.post_reply_list_row_iv_profile);
			ivBest = (ImageView) base.findViewById(R.id.post_reply_list_row_iv_best1);
			ivReplyImage = (ImageView) base.findViewById(R.id.post_reply_list_row_iv_reply_image1);
		}
	}
}
