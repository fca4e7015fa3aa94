/*
 * Shows another user's profile: on creation it requests that profile, and the response callback
 * fills the header text, downloads three thumbnail and full-size photo pairs into fields, and
 * lists the user's posts. Tapping the round avatar opens a popup of the downloaded thumbnails.
 * Choosing a thumbnail swaps the popup's large preview and records its index in imagefocused, and
 * tapping the preview opens a full-screen dialog for that photo's full-size URL. The message and
 * friend buttons need a login, and a sent friend request answers with a dialog chosen by result
 * code. The bitmaps kept in fields are recycled in onDestroy.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.RequestFriendRequest;
import kr.co.telviren.api.request.ViewOtherProfileRequest;
import kr.co.telviren.api.response.ViewOtherProfileResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.custom.ImagePopupDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.model.Users;
import kr.co.telviren.util.DownloadImageTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * The activity is itself the click listener for the title bar, the menu buttons, the avatar and
 * the popup buttons, and onClick tells them apart by view id.
 */
public class MyOtherProfileActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "[ MyOtherActivity ]";
	private Fing myApp;
	private TextView tvNick, tvIntro, tvGenerAndAge, tvEmpty;
	/**
	 * Full-size photo URLs, each being the thumbnail URL with "_th" removed; getFocusImage reads
	 * them when the large preview is tapped.
	 */
	private String imgUrl1, imgUrl2, imgUrl3;
	private ImageView ivProfileImg;
	private RelativeLayout ibProfilePage;
	/**
	 * Posts from the last profile response; IconicAdapter is built over this field, so it must be
	 * assigned before the adapter is created.
	 */
	private List<Post> myPostList;
	private String otherUserID;
	private ImageButton ibMenuMsg, ibMenuFriend;
	private AQuery aq = null;
	private MyPreferenceData mpd;
	/**
	 * imgFile1 to imgFile3 are the popup thumbnails and mainImg1 to mainImg3 the matching
	 * full-size photos; btnMain holds the same bitmap as mainImg1 and is the popup's first large
	 * preview.
	 */
	private Bitmap imgFile1 = null, imgFile2 = null, imgFile3 = null,
			mainImg1 = null, mainImg2 = null, mainImg3 = null, btnMain = null;
	private PopupWindow popup;
	private Button btnPopupClose;
	private ListView lvList;
	private IconicAdapter adapter;
	private Users user = new Users();
	private View puView;
	private ImageButton imgButton1, imgButton2, imgButton3, ibPopupProfileImg;
	private View titleView;
	private String postID;
	private CommonProgressDialog commonProgressDialog;
	/**
	 * Index 0 to 2 of the photo in the popup's large preview; it is reset to 0 when the popup
	 * closes or the full-screen dialog opens, so the next popup starts on the first photo.
	 */
	private int imagefocused = 0 ;
	/**
	 * Tab to return to in MainActivity, 2 when the intent carries none; it is passed on to
	 * MainActivity and PostInfoActivity.
	 */
	private int tabIndex ;
	/**
	 * Friend flag from the profile response; in setUserProfile only the value 1 wires up the
	 * friend button.
	 */
	private int isFriend ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.my_other_profile);
		// Id of the profile owner; the profile request, the chat screen and the friend request all
		// target it.
		otherUserID = getIntent().getStringExtra("otherUserID");
		tabIndex = getIntent().getIntExtra("tabIndex", 2);
		L.p(TAG, otherUserID);
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		
		commonProgressDialog = new CommonProgressDialog(this);

		titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_home);
		ibTitleRight.setOnClickListener(this);
		TextView tvTitle = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.title_my_other_profile);

		tvNick = (TextView) findViewById(R.id.other_profile_info_tv_nick);
		tvIntro = (TextView) findViewById(R.id.my_other_greeting_msg);
		tvGenerAndAge = (TextView) findViewById(R.id.other_profile_info_tv_info);
		ivProfileImg = (ImageView) findViewById(R.id.my_other_profile_img);
		ivProfileImg.setOnClickListener(this);
		ibProfilePage = (RelativeLayout) findViewById(R.id.my_other_profile_post);
		ibMenuMsg = (ImageButton) findViewById(R.id.my_other_profile_menu_msg);
		ibMenuMsg.setOnClickListener(this);
		ibMenuFriend = (ImageButton) findViewById(R.id.my_other_profile_menu_friend);
		tvEmpty = (TextView) findViewById(R.id.my_other_profile_list_tv_empty);
		lvList = (ListView) findViewById(R.id.my_other_profile_list_lv);
		// A click reads the Post back through the list's adapter, so clicks only work once
		// setMyList has installed one.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				movePostInfoActivity(getPostRow(position).getPostID(),
						getPostRow(position).getUserID());
			}
		});
		
		// The views are looked up above first because this request's asynchronous callback writes
		// into them. Encoding and missing-target errors are only printed, and the screen then
		// stays unfilled.
		try {
			callApiViewOtherProfile();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_other_profile_img:
			popupMenu();
			break;
		case R.id.my_other_profile_menu_msg:
			// Messaging and friend requests need a session; without one the application shows its
			// login choice dialog.
			if(Fing.IS_LOGIN) {
				moveMessageChatActivity();
			} else {
				myApp.dialogSelectLogin(MyOtherProfileActivity.this);// 팝업 다이얼로그 출력
			}
			break;
		case R.id.my_other_profile_menu_friend:
			if(Fing.IS_LOGIN) {
				onDialogMsgRequestFriend(otherUserID);
			} else {
				myApp.dialogSelectLogin(MyOtherProfileActivity.this);// 팝업 다이얼로그 출력
			}
			break;
		// Thumbnail taps show the matching full-size bitmap in the popup's large preview and store
		// its index for the full-screen dialog.
		case R.id.btn_my_profile_change_img_select1:
			ibPopupProfileImg.setImageBitmap(mainImg1);
			imagefocused = 0;
			break;
		case R.id.btn_my_profile_change_img_select2:
			ibPopupProfileImg.setImageBitmap(mainImg2);
			imagefocused = 1;
			break;
		case R.id.btn_my_profile_change_img_select3:
			ibPopupProfileImg.setImageBitmap(mainImg3);
			imagefocused = 2;
			break;
		case R.id.btn_my_profile_popup_closed:
			imagefocused = 0;
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.title_bar_ib_right:
			moveMain();
			break;
		case R.id.btn_my_profile_change_img_selected:
			// Opens the full-size URL of the focused photo in ImagePopupDialog. Copying the window
			// attributes and setting both sizes to MATCH_PARENT makes the dialog fill the screen.
			Dialog dialog = new ImagePopupDialog(this, getFocusImage(imagefocused), null);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			imagefocused = 0 ;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Each bitmap is null-checked because any photo may have failed to download. mainImg1 and
		// btnMain refer to one bitmap object.
		try {
			if (imgFile1 != null) {
				imgFile1.recycle();
			}
			if (imgFile2 != null) {
				imgFile2.recycle();
			}
			if (imgFile3 != null) {
				imgFile3.recycle();
			}
			if (mainImg1 != null) {
				mainImg1.recycle();
			}
			if (mainImg2 != null) {
				mainImg2.recycle();
			}
			if (mainImg3 != null) {
				mainImg3.recycle();
			}
			if (btnMain != null) {
				btnMain.recycle();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * Opens MainActivity on the stored tab and finishes this screen so Back does not return to it.
	 */
	private void moveMain() {
		Intent intent = myApp.simpleMakeIntent(MainActivity.class);
        intent.putExtra("tabIndex",tabIndex);
		startActivity(intent);
		finish();
	}

	private void moveMessageChatActivity() {
		Intent intent = myApp.simpleMakeIntent(MessageChatActivity.class);
		intent.putExtra("previousActivity", TAG);
		// 대화 상대는 이 프로필 사용자의 아이디 (보이는 닉네임은 아이디가 아니다)
		intent.putExtra("toUserID", otherUserID);
		startActivity(intent); 
	}

	// 글정보 페이지 이동
	private void movePostInfoActivity(String postID, String postUserID) {
		Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		intent.putExtra("postID", postID);
		L.p(TAG, postID);
		// The owner id sent is the id of the profile being shown, otherUserID.
		intent.putExtra("postUserID", otherUserID);
        intent.putExtra("tabIndex", tabIndex);
		L.p(TAG, "tabIndex = " +tabIndex);
		startActivity(intent);
	}

	/**
	 * Sends a friend request from the stored user id and token to otherUserID with the typed
	 * message; the progress dialog shows while the call runs.
	 */
	private void callApiRequestFriend(String otherUserID, String message) 
			throws UnsupportedEncodingException, NoTargetSpecifiedException {

		RequestFriendRequest req = new RequestFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setOtherUserID(otherUserID);
		req.setMessage(message);

		L.p(TAG, "request" + req.toString());
		// GsonTransformer turns the JSON reply into the given response class before callback runs.
		aq.transformer(new GsonTransformer())
		.progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), 
				req.getParameterMap(), 
				APIResponse.class,
				new CommonAjaxCallback<APIResponse>(this) {

			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);

				if (response != null) {
					L.p(TAG, "response= " + response.toString());
					// Result codes 0, -1 and -2 each show their own message dialog. Code -12 goes
					// to CommonAjaxCallback's default handling, as a null response does, and any
					// other code is ignored.
					switch (response.getResultCode()) {
					case 0:
						onDialogMsg(R.string.dialog_friend_req_success);
						break;
					case -1:
						onDialogMsg(R.string.dialog_friend_req_failed);
						break;
					case -2:
						onDialogMsg(R.string.dialog_friend_req_failed2);
						break;
					case -12:
						super.callback(url, response, status);
						break;
					default:
						break;
					}
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error="
							+ status.getError() + ", msg="
							+ status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}

	private void callApiViewOtherProfile() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ViewOtherProfileRequest req = new ViewOtherProfileRequest();
		// Logged-out viewers send an empty user id and token, so the profile is requested with
		// only otherUserID filled in.
		req.setUserID(Fing.IS_LOGIN	? mpd.getUserId()		: "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken()	: "");
		req.setOtherUserID(otherUserID);

		L.p(TAG, "gson=" + req.toString());// json 데이터를 잘 보냈는지 확인
		aq.transformer(new GsonTransformer())
		.progress(commonProgressDialog)
		.ajax(req.getAjaxURL(), 
				req.getParameterMap(), 
				ViewOtherProfileResponse.class,
				new CommonAjaxCallback<ViewOtherProfileResponse>(this) {

			@Override
			public void callback(String url, ViewOtherProfileResponse response, AjaxStatus status) {

				L.p(TAG, "url=" + url);

				// Only result code 0 fills the screen; any other code or a null response goes to
				// CommonAjaxCallback's default handling. The post list is set even when photo
				// loading throws.
				if (response != null && response.getResultCode() == 0) {

					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
					try {
						// An empty or malformed photo URL stops the remaining photos from loading,
						// but setMyList still runs, so the post list appears anyway.
						setUserProfile(response);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
					setMyList(response);

				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}

	/**
	 * Fills the header from the response, then loads three photo pairs: a thumbnail from the given
	 * URL and a full-size version from the same URL with every "_th" removed, e.g. ".../p1_th.jpg"
	 * becomes ".../p1.jpg". Each get() waits for its task to finish, so the six downloads complete
	 * one after another before the method returns.
	 */
	private void setUserProfile(ViewOtherProfileResponse response)
			throws IOException, InterruptedException, ExecutionException {
		isFriend = response.getIsFriend();

		// Only the value 1 makes the friend button clickable; any other value shows
		// bottom_friend_on and leaves the button with no listener.
		if(isFriend == 1) {
			ibMenuFriend.setOnClickListener(this);
		} else {
			ibMenuFriend.setBackgroundResource(R.drawable.bottom_friend_on);
		}
		tvNick.setText(response.getNick());
		tvIntro.setText(response.getIntro());
		
		String gender = null;
		switch(response.getGender()) {
		case 0 :
			gender = " ";
			break;
		case 1 :
			gender = getString(R.string.woman)	;
			break;
		case 2 :
			gender = getString(R.string.man);
			break;
		}
		// For example, gender 1 and age 24 give the woman string followed by "/24", and gender 0
		// gives a single space before the slash.
		tvGenerAndAge.setText(gender + "/" + response.getAge());
		
		Bitmap bitmap;
		Bitmap mainBitmap ;
		String strUrl ;
		
		// 대표사진 - 목록용
		URL url = new URL(response.getProfileImgURL1());
		// DownloadImageTask fetches each photo off the UI thread and gives null when it cannot be
		// downloaded or decoded; popupMenu then leaves that thumbnail button without an image or
		// listener.
		bitmap = new DownloadImageTask().execute(url.toString()).get();

		// 원본사진
		strUrl = url.toString().replace("_th", "");
		URL url1 = new URL(strUrl);
		mainBitmap = new DownloadImageTask().execute(url1.toString()).get();
		// 대표사진 - 리스트보는용
		ivProfileImg.setImageBitmap(resizedRoundBitmap(bitmap));
		imgFile1 = bitmap;
		btnMain = mainBitmap;
		mainImg1 = mainBitmap;
		imgUrl1 = url1.toString();
		
		//////////////////////////////////////////
		// 대표사진 - 목록용
		URL url2 = new URL(response.getProfileImgURL2());
		bitmap = new DownloadImageTask().execute(url2.toString()).get();

		// 원본사진
		strUrl = url2.toString().replace("_th", "");
		URL url3 = new URL(strUrl);
		mainBitmap = new DownloadImageTask().execute(url3.toString()).get();

		imgFile2 = bitmap;
		mainImg2 = mainBitmap;
		imgUrl2 = url3.toString();
		
		////////////////////////////////////////////
		// 대표사진 - 목록용
		URL url4 = new URL(response.getProfileImgURL3());
		bitmap = new DownloadImageTask().execute(url4.toString()).get();

		// 원본사진
		strUrl = url4.toString().replace("_th", "");
		URL url5 = new URL(strUrl);
		mainBitmap = new DownloadImageTask().execute(url5.toString()).get();

		imgFile3 = bitmap;
		mainImg3 = mainBitmap;
		imgUrl3 = url5.toString();

	}

	/**
	 * Shows the empty-state text instead of the list when the post list is null or empty;
	 * otherwise a new IconicAdapter is built over myPostList on each call.
	 */
	private void setMyList(ViewOtherProfileResponse response) {
		myPostList = new ArrayList<Post>();
		myPostList = response.getPostList();
		if (myPostList == null || myPostList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
			return;
		}
		tvEmpty.setVisibility(View.GONE);
		lvList.setVisibility(View.VISIBLE);
		adapter = new IconicAdapter(this);
		lvList.setAdapter(adapter);
	}

	/**
	 * Binds each Post to a my_post_list_row view. A recycled row brings its ViewWrapper in the
	 * tag, so its child views are found only once.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;

		private IconicAdapter(Context context) {
			super(context, R.layout.my_post_list_row, myPostList);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewWrapper wrapper;

			if (row == null) {
				row = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.my_post_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();

			}

			try {

				Post post = getPostRow(position);

				// With an image URL, the image view is shown, the text width is fixed at 240
				// pixels, and AQuery loads the image with memory and file caching, scaled to the
				// view's current width, with btn_post_empty_img as fallback. Without one, the
				// image is hidden and the min and max width calls clear the fixed width a recycled
				// row may still carry.
				if (!post.getPostImgURL().equals("")) {
					wrapper.getPostImgURL().setVisibility(View.VISIBLE);
					wrapper.getContent().setWidth(240);
					aq.id(wrapper.getPostImgURL()).image(post.getPostImgURL(), true, true, wrapper.getPostImgURL().getWidth(), R.drawable.btn_post_empty_img);
				} else {
					wrapper.getPostImgURL().setVisibility(View.GONE);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_post_empty_img);
					wrapper.getPostImgURL().setImageBitmap(bm);
					wrapper.getContent().setMinWidth(0);
					wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
				}
				wrapper.getContent().setText(post.getContent());
				// Counts are appended straight to their label strings, e.g. the reply label
				// followed by 3.
				wrapper.getReply().setText(getString(R.string.reply) + post.getPostReplyCnt());
				wrapper.getAgo().setText(post.getAgo());
				wrapper.getRecommend().setText(getString(R.string.recommend) + post.getRecommendCnt());
				// The best marker shows only when getIsBest() returns 1.
				wrapper.getBest().setVisibility(post.getIsBest() == 1 ? View.VISIBLE : View.GONE);

				// Only post types 1 to 5 set a category icon. The icon is cleared first, so other
				// types show none, even on a recycled row.
				row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(0);
				switch (post.getPostType()) {
				case 1:
					row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_common);
					break;
				case 2:
					row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_questions);
					break;
				case 3:
					row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_hunting);
					break;
				case 4:
					row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_items);
					break;
				case 5:
					row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_course);
					break;
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return row;
		}
	}

	/**
	 * Holder kept in a row's tag; each getter looks up its view on the first call and reuses it on
	 * later binds of that row.
	 */
	class ViewWrapper {

		View base;
		TextView postID, tvContent, tvReply, tvAgo, tvRecommend, tvRegDate;
		ImageView ivBest, ivPostImgURL;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getContent() {
			if (tvContent == null)
				tvContent = (TextView) base .findViewById(R.id.my_post_list_row_tv_content);
			return tvContent;
		}

		public TextView getReply() {
			if (tvReply == null)
				tvReply = (TextView) base .findViewById(R.id.my_post_list_row_tv_reply);
			return tvReply;
		}

		public TextView getRecommend() {
			if (tvRecommend == null)
				tvRecommend = (TextView) base .findViewById(R.id.my_post_list_row_tv_recommend);
			return tvRecommend;
		}

		public TextView getAgo() {
			if (tvAgo == null)
				tvAgo = (TextView) base.findViewById(R.id.my_post_list_row_tv_ago);
			return tvAgo;
		}

		public ImageView getBest() {
			if (ivBest == null)
				ivBest = (ImageView) base .findViewById(R.id.my_post_list_row_iv_best);
			return ivBest;
		}

		public ImageView getPostImgURL() {
			if (ivPostImgURL == null)
				ivPostImgURL = (ImageView) base
						.findViewById(R.id.my_post_list_row_iv_post_image);
			return ivPostImgURL;
		}
	}

	/**
	 * Reads the item from the ListView's adapter, so setMyList must have installed one and
	 * position must lie within the post list.
	 */
	private Post getPostRow(int position) {
		return ((Post) ((ListView) lvList).getAdapter().getItem(position));
	}

	/**
	 * Reuses the report dialog layout with the friend-request texts. OK sends whatever was typed,
	 * even an empty message, and closes the dialog even if building the request threw; Cancel only
	 * closes it.
	 */
	private void onDialogMsgRequestFriend(final String otherUserID) {
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_post_report, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		
		TextView tvMsg1 = (TextView) layout.findViewById(R.id.dialog_post_report_tv1);
		tvMsg1.setText(R.string.dialog_friend_req_intro);
		tvMsg1.setWidth(380);
		
		TextView tvMsg2 = (TextView) layout.findViewById(R.id.dialog_post_report_tv2);
		tvMsg2.setWidth(380);
		tvMsg2.setText(R.string.dialog_friend_req_msg);
		
		final EditText etContent = (EditText) layout.findViewById(R.id.dialog_post_report_et_content);
		
		final Button btnOk = (Button) layout.findViewById(R.id.dialog_post_report_bt_submit);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try {
					callApiRequestFriend(otherUserID, etContent.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		
		final Button btnCancel = (Button) layout.findViewById(R.id.dialog_post_report_bt_cancel);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows a title-less dialog with the given string resource; its single button closes it.
	 */
	private void onDialogMsg(int index) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		TextView txtMsg = (TextView) layout.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};
		layout.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * Maps 0, 1 and 2 to the first, second and third full-size URL; any other index gives null.
	 */
	private String getFocusImage(int imagefocused) {
		String imgUrl = null ;
		switch (imagefocused) {
		case 0:
			imgUrl = imgUrl1 ;
			break;
		case 1:
			imgUrl = imgUrl2 ;
			break;
		case 2:
			imgUrl = imgUrl3 ;
			break;
		}
		return imgUrl;
	}

	/**
	 * Inflates a new popup on each call. Only thumbnails that downloaded get an image and a
	 * listener, and the large preview starts on btnMain, the first full-size photo, which matches
	 * imagefocused 0.
	 */
	public void popupMenu() {
		puView = View.inflate(this, R.layout.my_profile_img_popup, null);
		if (imgFile1 != null) {
			imgButton1 = (ImageButton) puView
					.findViewById(R.id.btn_my_profile_change_img_select1);
			imgButton1.setImageBitmap(imgFile1);
			imgButton1.setOnClickListener(this);
		}
		if (imgFile2 != null) {
			imgButton2 = (ImageButton) puView
					.findViewById(R.id.btn_my_profile_change_img_select2);
			imgButton2.setImageBitmap(imgFile2);
			imgButton2.setOnClickListener(this);
		}
		if (imgFile3 != null) {
			imgButton3 = (ImageButton) puView
					.findViewById(R.id.btn_my_profile_change_img_select3);
			imgButton3.setImageBitmap(imgFile3);
			imgButton3.setOnClickListener(this);
		}
		if (btnMain != null) {
			ibPopupProfileImg = (ImageButton) puView
					.findViewById(R.id.btn_my_profile_change_img_selected);
			ibPopupProfileImg.setImageBitmap(btnMain);
			ibPopupProfileImg.setOnClickListener(this);
		}

		btnPopupClose = (Button) puView
				.findViewById(R.id.btn_my_profile_popup_closed);
		btnPopupClose.setOnClickListener(this);

		// The popup is 480 by 450 pixels, focusable, and dropped below the title bar;
		// setAnimationStyle(-1) keeps the platform's default popup animation.
		popup = new PopupWindow(puView, 480, 450, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setAnimationStyle(-1);
		popup.showAsDropDown(this.titleView);// 상단 타이틀안에서 드롭
		
	}

	/**
	 * Scales the bitmap to 90 by 90 first, then has ImageHelper round the corners of the scaled
	 * copy.
	 */
	private Bitmap resizedRoundBitmap(Bitmap bitmap) {
        return ImageHelper.getRoundedCornerBitmap( Util.resizeBitmap(bitmap,90, 90));
    }
}
