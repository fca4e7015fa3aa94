/*
 * Shows the signed-in user's favorite posts as a paged list inside a tab group, with two buttons
 * that switch to other favorite screens. Loading starts in onCreate with a request for page 0,
 * whose response builds a new adapter; further pages are requested from getView when the last row
 * is drawn and are appended to that same adapter. Tapping a row opens the post details, and a long
 * press or the per-row delete button opens a confirm dialog whose delete request reloads page 0 on
 * success. The fields pageNum, loadingNext and modeChanged are shared between the activity's
 * callbacks and the inner adapter, which reads them while binding rows.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelPostRequest;
import kr.co.telviren.api.request.ListFavoritePostRequest;
import kr.co.telviren.api.response.ListFavoritePostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyFavoriteListActivity extends Activity implements
		OnClickListener {

	private final String TAG = MyFavoriteListActivity.class.getSimpleName();

	/**
	 * Context of the hosting group's parent activity; the progress dialog, the ajax callbacks and
	 * the delete dialog are all built on it rather than on this activity.
	 */
	private Context mContext;

	CommonProgressDialog commonProgressDialog;

	private MyPreferenceData mpd;
	private Fing myApp;

	LinearLayout llRadius;
	TextView tvPopupTxt;
	ImageButton ibTitleRight;
	ImageButton btnMyFavoriteList1;
	ImageButton btnMyFavoriteList2;
	ImageButton btnMyFavoriteList3;

	TextView tvEmpty;
	ListView lvList;

	private AQuery aq = null;

	/**
	 * Index of the last page requested; reset to 0 by each first-page load and raised by one
	 * before each next-page request.
	 */
	private int pageNum = 0;

	/**
	 * True while a request for a further page is in flight.
	 */
	private boolean loadingNext = false;

	/**
	 * Replaced by a fresh instance on every first-page load that returns posts; next pages add to
	 * whichever instance is current.
	 */
	IconicAdapter adapter;
	/**
	 * Backing list handed to the adapter, so posts the adapter adds for later pages also end up
	 * here; null until the first response arrives.
	 */
	private List<Post> myPostList;

	/**
	 * Row display mode: 1 is normal (edit icon, delete buttons hidden), 0 is delete mode (complete
	 * icon, delete buttons shown); getView reads it on every bind.
	 */
	int modeChanged = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_favorite_list);

		// Requires MeActivityGroup.group to be set already; it must exist before this screen is
		// created.
		mContext = MeActivityGroup.group.getParent();
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		commonProgressDialog = new CommonProgressDialog(mContext);

		/* 타이틀바 부분 */
		View title = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) title
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		ibTitleRight = (ImageButton) title.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
		ibTitleRight.setOnClickListener(this);		
		

		TextView tvTitleCenter = (TextView) title
				.findViewById(R.id.title_bar_tv_name);
		tvTitleCenter.setText(R.string.title_my_favorite);

		/* 즐겨찾기 리스트 */
		btnMyFavoriteList1 = (ImageButton) findViewById(R.id.my_favorite_list1);
		btnMyFavoriteList1
				.setBackgroundResource(R.drawable.btn_me_favorite_post_pressed);
		btnMyFavoriteList1.setOnClickListener(this);

		/* 즐겨찾기 장소 */
		btnMyFavoriteList2 = (ImageButton) findViewById(R.id.my_favorite_list2);
		btnMyFavoriteList2
				.setBackgroundResource(R.drawable.btn_me_favorite_place_unpressed);
		btnMyFavoriteList2.setOnClickListener(this);

		/* 즐겨찾기 위치 */
		btnMyFavoriteList3 = (ImageButton) findViewById(R.id.my_favorite_list3);
		btnMyFavoriteList3
				.setBackgroundResource(R.drawable.btn_me_favorite_location_unpressed);
		btnMyFavoriteList3.setOnClickListener(this);

		/* 즐겨찾기 리스트 */
		tvEmpty = (TextView) findViewById(R.id.my_favorite_list_tv_empty);

		lvList = (ListView) findViewById(R.id.my_favorite_list_lv_list);
		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position comes from the list view and is resolved through its adapter, so
				// the clicked row's post supplies both IDs.
				movePostInfoActivity(getPostRow(arg2).getPostID(), getPostRow(
						arg2).getUserID());
			}
		});

		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				onDialogDeleteMsg(getPostRow(arg2).getPostID());
				// Returning true consumes the long press, so the normal item click does not also
				// fire and open the details screen.
				return true;
			}
		});

		lvList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		/* 내 즐겨찾기 리스트 정보를 가져온다. */
		try {
			callApiListFavoritePost();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		/* 그룹 안에서 MeActivity 로 이동한다. */
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.title_bar_ib_right:
			// Delete mode is offered only when posts are loaded, which also guarantees setMyList
			// has already created the adapter that setDeleteMode redraws.
			if (myPostList != null && myPostList.size() != 0) {
				setDeleteMode();
			}
			break;
		case R.id.my_favorite_list1:
			try {
				// Selecting the current tab again reloads from page 0, which resets paging and
				// builds a new adapter.
				callApiListFavoritePost();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.my_favorite_list2:
			// The other two favorite screens replace this one in the same group slot (index 4).
			myApp.simpleMoveActivityForGroup(4, MyFavoriteList2Activity.class,
					null);
			break;
		case R.id.my_favorite_list3:
			myApp.simpleMoveActivityForGroup(4, MyFavoriteList3Activity.class,
					null);
			break;
		}
	}

	/**
	 * 글 삭제 요청
	 * 
	 * @param FriendUserID 삭제할 글의 ID
	 * @throws NoTargetSpecifiedException
	 * @throws UnsupportedEncodingException
	 */
	private void callApiDelPost(String FriendUserID)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {

		DelPostRequest req = new DelPostRequest();
		// Every request carries the stored user ID and access token from preferences.
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		// The argument is a post ID despite its parameter name; it comes from onDialogDeleteMsg.
		req.setPostID(FriendUserID);

		L.p(TAG, "gson=" + req.toJSON());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						APIResponse.class,
						new CommonAjaxCallback<APIResponse>(mContext) {

							@Override
							public void callback(String url, APIResponse json,
									AjaxStatus status) {
								L.p(TAG, "url=" + url);

								if (json != null) {
									L.p(TAG,
											"json= resultCode= "
													+ json.getResultCode()
													+ "  Msg = "
													+ json.getResultMsg() + " "
													+ json.toString());

									if (json.getResultCode() == 0) {
										// After a successful delete the whole list is fetched
										// again from page 0, so the deleted post disappears when
										// setMyList installs the new adapter; modeChanged is not
										// reset, so delete mode survives the reload.
										adapter.notifyDataSetChanged();
										try {
											callApiListFavoritePost();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (NoTargetSpecifiedException e) {
											e.printStackTrace();
										}
									} else {
										// A non-zero result code is passed to the common callback
										// for its default handling; the list is left as it is.
										super.callback(url, json, status);
									}

								} else {
									L.p(TAG, "Error! code="
											+ status.getCode() + ", error="
											+ status.getError() + ", msg="
											+ status.getMessage());
									// A null body means the call or its parsing failed; the status
									// fields are logged before the common handling.
									super.callback(url, json, status);
								}

							}
						});
	}

	/**
	 * 즐겨찾기 리스트의 다음 페이지를 가져오는 api
	 * 
	 * @param pageNum
	 * @throws NoTargetSpecifiedException
	 * @throws UnsupportedEncodingException
	 * 
	 *             리스트뷰 페이징용으로, 가져온 글을 기존 어댑터에 추가한다.
	 */

	private void callApiListFavoritePostNext(int pageNum)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ListFavoritePostRequest req = new ListFavoritePostRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(pageNum);
		L.p(TAG, "request = " + req.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						ListFavoritePostResponse.class,
						new CommonAjaxCallback<ListFavoritePostResponse>(
								mContext) {

							@Override
							public void callback(String url,
									ListFavoritePostResponse json,
									AjaxStatus status) {
								L.p(TAG, "url=" + url);
								// Cleared before the result is inspected, so success, error and
								// null responses all allow the next page request from getView.
								loadingNext = false;

								// A null response and result code -12 take the same path: the common
								// callback handles the response, and the empty text replaces the
								// list only when no posts are loaded.
								if (json != null
										&& json.getResultCode() != -12) {
									L.p(TAG,
											"response= resultCode= "
													+ json.getResultCode()
													+ "  Msg = "
													+ json.getResultMsg() + " "
													+ json.toString());

									List<Post> postList = json.getPostList();

									// Each post is added through the adapter, which appends it to
									// myPostList; a null list adds nothing but the redraw below
									// still runs.
									if (postList != null) for (Post ps : postList) {
										adapter.add(ps);
									}

									// Triggers getView for the new rows; if the new last row is
									// drawn and the count is still below totalCount, that redraw
									// issues the following page request.
									adapter.notifyDataSetChanged();

								} else {
									// Rows from earlier pages stay visible after a failed next
									// page; the empty text appears only if nothing was loaded.
									if (adapter.getCount() == 0) {
										lvList.setVisibility(View.GONE);
										tvEmpty.setVisibility(View.VISIBLE);
									}

									L.p(TAG, "Error! code="
											+ status.getCode() + ", error="
											+ status.getError() + ", msg="
											+ status.getMessage());
									super.callback(url, json, status);
								}
							}
						});

	}

	/**
	 * 내 즐겨찾기 리스트를 가져오는 api
	 * 
	 * @throws NoTargetSpecifiedException
	 * @throws UnsupportedEncodingException
	 * 
	 *             처음 내 즐겨찾기 정보를 가져오는 api
	 */

	private void callApiListFavoritePost() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {
		// Resetting here makes every first-page load restart paging, whether triggered by
		// onCreate, the tab button or a successful delete.
		pageNum = 0;

		ListFavoritePostRequest req = new ListFavoritePostRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(pageNum);
		L.p(TAG, "request = " + req.toString());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						ListFavoritePostResponse.class,
						new CommonAjaxCallback<ListFavoritePostResponse>(
								mContext) {

							@Override
							public void callback(String url,
									ListFavoritePostResponse json,
									AjaxStatus status) {
								L.p(TAG, "url=" + url);

								// A null response or -12 shows the empty text instead of the
								// list.
								if (json != null
										&& json.getResultCode() != -12) {
									L.p(TAG,
											"response= resultCode= "
													+ json.getResultCode()
													+ "  Msg = "
													+ json.getResultMsg() + " "
													+ json.toString());

									// Installs the returned posts and the server's total count as
									// a new adapter, discarding any rows loaded from earlier
									// pages.
									setMyList(json);

								} else {
									lvList.setVisibility(View.GONE);
									tvEmpty.setVisibility(View.VISIBLE);

									L.p(TAG, "Error! code="
											+ status.getCode() + ", error="
											+ status.getError() + ", msg="
											+ status.getMessage());
									super.callback(url, json, status);
								}
							}
						});

	}

	/**
	 * 상세정보를 보는 액티비티로 이동.
	 */
	private void movePostInfoActivity(String postID, String postUserID) {
		Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		intent.putExtra("postID", postID);
		intent.putExtra("postUserID", postUserID);
		// Tells the details screen which tab index it was opened from.
		intent.putExtra("tabIndex", 3);
		startActivity(intent);
	}

	/**
	 * 즐겨찾기 리스트 setting
	 * 
	 * @param my
	 */

	private void setMyList(ListFavoritePostResponse my) {

		myPostList = new ArrayList<Post>();
		// The response's own list object becomes the adapter's backing list, so the preceding
		// empty list is immediately discarded.
		myPostList = my.getPostList();

		// A null or empty list shows the empty text and leaves the previous adapter, if any,
		// attached to the now hidden list view.
		if (myPostList == null || myPostList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);

			// The adapter keeps the server's total count; getView compares its row count against
			// it to decide whether to request another page.
			adapter = new IconicAdapter(MyFavoriteListActivity.this, my.getPostListCnt());
			lvList.setAdapter(adapter);
		}

	}

	/**
	 * 목록에서 선택된 녀석의 getter
	 * 
	 * @param position
	 * @return
	 */

	private Post getPostRow(int position) {
		// Reads from the adapter attached to the list view, so positions always match the rows
		// currently displayed.
		return ((Post) (lvList.getAdapter().getItem(position)));
	}

	/**
	 * 즐겨찾기 내용 삭제 dialog
	 */

	private void onDialogDeleteMsg(final String postID) {
		// The dialog's click listener captures this copy of the post ID; tapping Delete sends the
		// request for it.
		final String id = postID;

		LayoutInflater inflaterDelDeny = getLayoutInflater();
		View viewDialogMyDelDeny;

		viewDialogMyDelDeny = inflaterDelDeny.inflate(
				R.layout.dialog_my_del_and_cancel, null);

		// The dialog uses the group's parent context from onCreate rather than this activity.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(viewDialogMyDelDeny);

		((TextView) viewDialogMyDelDeny
				.findViewById(R.id.dialog_txt_my_delete_cancel))
				.setText(getString(R.string.dialog_post_del));

		OnClickListener mClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				// 삭제하기――――――――――――――――――――――――――
				case R.id.dialog_btn_my_delete:

					try {
						// A failure while building the request is only printed; the dialog is
						// still dismissed below and no error is shown.
						callApiDelPost(id);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}

					dialog.dismiss();
					break;
				// 취소하기――――――――――――――――――――――――――
				case R.id.dialog_btn_my_cancel:
					dialog.dismiss();
					break;
				}
			}
		};

		viewDialogMyDelDeny.findViewById(R.id.dialog_btn_my_delete)
				.setOnClickListener(mClick);
		viewDialogMyDelDeny.findViewById(R.id.dialog_btn_my_cancel)
				.setOnClickListener(mClick);

		dialog.show();

	}
	
	/**
	 * 즐겨찾기 내용 삭제 모드 변환
	 * 
	 */

	private void setDeleteMode() {

		// 모드 변경
		switch (modeChanged) {
		case 0:
			ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
			modeChanged = 1;
			break;
		case 1:
			modeChanged = 0;
			ibTitleRight.setBackgroundResource(R.drawable.btn_me_complete);
			break;
		}

		// Redrawing all rows makes getView show or hide each row's delete button for the new mode.
		adapter.notifyDataSetChanged();
	}
	

	/**
	 * 즐겨찾기 리스트 adapter
	 * 
	 */
	class IconicAdapter extends ArrayAdapter {
		
		Context context;
		/**
		 * Total number of favorite posts reported by the server; paging continues while fewer rows
		 * than this are loaded.
		 */
		public int totalCount = 0;

		private IconicAdapter(Context context, int postListCnt) {
			// Passing myPostList makes it the adapter's storage, so add() in the next-page
			// callback grows that same list.
			super(context, R.layout.post_list_row, myPostList);

			this.context = context;
			this.totalCount = postListCnt;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;

			// A new row is inflated only when nothing is recycled; its ViewWrapper is kept as the
			// tag so later binds reuse the cached child lookups.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.post_list_row, null);

				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				// Reads through the list view's adapter, which is this instance once setMyList has
				// attached it.
				final Post post = getPostRow(position);
				
				L.p(TAG, "url = " + post.getPostImgURL());
				
				// 프로필 사진
				BitmapDownloaderTask.download(post.getProfileImgURL(),
						wrapper.getProfileImgURL(),
						R.drawable.btn_user_empty_img, true);

				// 이미지
				if (!post.getPostImgURL().equals("")) {
					wrapper.getPostImgURL().setVisibility(View.VISIBLE);
					BitmapDownloaderTask.download(post.getPostImgURL(),
							wrapper.getPostImgURL(), false);
					wrapper.getContent().setWidth(240);
				} else {
					wrapper.getPostImgURL().setVisibility(View.GONE);
					BitmapDownloaderTask.download(post.getPostImgURL(),
							wrapper.getPostImgURL(), false);
					wrapper.getContent().setMinWidth(0);
					wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
				}

				// 닉네임
				if (!post.getNick().equals("")) {
					// Falls back to the user ID when the nickname is empty.
					wrapper.getUserID().setText(post.getNick());
				} else {
					wrapper.getUserID().setText(post.getUserID());
				}

				// 글내용
				wrapper.getContent().setText(
						new StringBuilder()
								.append(myApp.getPostType(post.getPostType()))
								.append(post.getContent()).toString());

				// 몇시간전
				wrapper.getAgo().setText(post.getAgo());

				// 댓글
				wrapper.getPostReplyCnt().setText(
						new StringBuilder().append(getString(R.string.reply))
								.append(post.getPostReplyCnt()).toString());
				// 추천수
				wrapper.getRecommendCnt()
						.setText(
								new StringBuilder().append(
										getString(R.string.recommend)).append(
										post.getRecommendCnt()).toString());

				// 베스트 부분
				wrapper.getBest().setVisibility(
						post.getIsBest() == 1 ? View.VISIBLE : View.GONE);

				// 리스트 좌측 아이콘
				row.findViewById(R.id.post_list_row_iv_post_category)
						.setBackgroundResource(0);
				switch (post.getPostType()) {
				case 1:
					row.findViewById(R.id.post_list_row_iv_post_category)
							.setBackgroundResource(R.drawable.icon_list_common);
					break;
				case 2:
					row.findViewById(R.id.post_list_row_iv_post_category)
							.setBackgroundResource(
									R.drawable.icon_list_questions);
					break;
				case 3:
					row.findViewById(R.id.post_list_row_iv_post_category)
							.setBackgroundResource(R.drawable.icon_list_hunting);
					break;
				case 4:
					row.findViewById(R.id.post_list_row_iv_post_category)
							.setBackgroundResource(R.drawable.icon_list_items);
					break;
				case 5:
					row.findViewById(R.id.post_list_row_iv_post_category)
							.setBackgroundResource(R.drawable.icon_list_course);
					break;
				}
				
				// Row delete buttons follow the mode set by setDeleteMode; the redraw after each
				// toggle applies it to all visible rows.
				if (modeChanged == 0) 
				{
					row.findViewById(R.id.ib_post_list_row_delete)
					.setVisibility(View.VISIBLE);
				} 
				else if (modeChanged == 1) 
				{
					row.findViewById(R.id.ib_post_list_row_delete)
					.setVisibility(View.GONE);
				}			

				// A new listener is set on every bind so the delete button of a recycled row acts
				// on the post it currently shows.
				OnClickListener mClick = new OnClickListener() {

					@Override
					public void onClick(View v) {

						switch (v.getId()) {
						case R.id.ib_post_list_row_delete:
							onDialogDeleteMsg(post.getPostID());
							break;
						}
					}
				};

				row.findViewById(R.id.ib_post_list_row_delete)
						.setOnClickListener(mClick);
				
			} catch (Exception e) {
				// Any failure while binding is only logged; the row is still returned and the
				// paging check below still runs.
				Log.e(TAG, e.getMessage(), e);
			}
			
			// Fires once per page: for example, if page 0 brings 20 posts and a total of 45,
			// drawing row 19 with 20 < 45 requests page 1; after 40 rows, drawing row 39 requests
			// page 2; at 45 rows 45 < 45 fails and paging stops. loadingNext keeps repeated
			// redraws of the last row from sending duplicate requests.
			if (position == getCount() - 1 && getCount() < totalCount
					&& !loadingNext) {
				try {
					loadingNext = true;
					pageNum += 1;
					callApiListFavoritePostNext(pageNum);
				} catch (UnsupportedEncodingException e) {
					// The flag is cleared again when the request cannot be built, so a later draw
					// of the last row can retry; pageNum stays advanced.
					loadingNext = false;
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					loadingNext = false;
					e.printStackTrace();
				}
			}

			return (row);
		}

	}

	/**
	 * 즐겨찾기 리스트 row view wrapper
	 * 
	 */
	class ViewWrapper {

		View base;
		TextView userID = null;
		TextView content = null;
		TextView postReplyCnt = null;
		TextView recommendCnt = null;
		TextView ago = null;
		ImageView profileImgURL = null;
		ImageView postImgURL = null;
		ImageView ivBest = null;

		public ViewWrapper(View base) {
			// Only the row is stored here; each getter below fills its field lazily on the first
			// call and returns the cached view afterwards.
			this.base = base;
		}
		
		public TextView getUserID() {
			if (userID == null) {
				userID = (TextView) base.findViewById(R.id.post_list_row_tv_nick);
			}
			return (userID);
		}

		public TextView getContent() {
			if (content == null) {
				content = (TextView) base
						.findViewById(R.id.post_list_row_tv_content);
			}
			return (content);
		}

		public TextView getPostReplyCnt() {
			if (postReplyCnt == null) {
				postReplyCnt = (TextView) base
						.findViewById(R.id.post_list_row_tv_reply);
			}
			return (postReplyCnt);
		}

		public TextView getRecommendCnt() {
			if (recommendCnt == null) {
				recommendCnt = (TextView) base
						.findViewById(R.id.post_list_row_tv_recommend);
			}
			return (recommendCnt);
		}

		public TextView getAgo() {
			if (ago == null) {
				ago = (TextView) base.findViewById(R.id.post_list_row_tv_ago);
			}
			return (ago);
		}

		/**
		 * Returns the row's profile image view, not a URL, despite the getter's name.
		 */
		public ImageView getProfileImgURL() {
			if (profileImgURL == null) {
				profileImgURL = (ImageView) base
						.findViewById(R.id.post_list_row_iv_profile);
			}
			return (profileImgURL);
		}

		/**
		 * Returns the post image view; getView shows or hides it depending on whether the post has
		 * an image URL.
		 */
		public ImageView getPostImgURL() {
			if (postImgURL == null) {
				postImgURL = (ImageView) base
						.findViewById(R.id.post_list_row_iv_post_image);
			}
			return (postImgURL);
		}

		/**
		 * Returns the best badge view that getView shows when isBest is 1.
		 */
		public ImageView getBest() {
			if (ivBest == null) {
				ivBest = (ImageView) base
						.findViewById(R.id.post_list_row_iv_best);
			}
			return (ivBest);
		}
	}
}
