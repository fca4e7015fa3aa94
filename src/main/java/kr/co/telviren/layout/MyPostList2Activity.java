/*
 * Shows the signed-in user's posts for the second tab of the "my" screen inside an activity group
 * and pages through them as the user scrolls. Each resume, and each tap on the second tab button,
 * sends a page-0 ListMyReplyRequest; setMyList then builds an IconicAdapter over the returned
 * list, or shows the empty text. When getView binds the last row and fewer rows are loaded than
 * the server's total, it requests the next page, and the callback appends those posts to the same
 * adapter. pageNum, isLoadingNext, myPostList and adapter are shared by the two request paths and
 * the adapter. The other tab buttons and back navigate through the application's group-move
 * helper.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListMyReplyRequest;
import kr.co.telviren.api.response.ListMyPostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyPostList2Activity extends Activity implements View.OnClickListener{

	private final String TAG = MyPostList2Activity.class.getSimpleName();
	
	/**
	 * Set to the activity group's parent, not to this embedded child, and used for the progress
	 * dialog and the CommonAjaxCallback error handling.
	 */
	private Context mContext;
	private AQuery aq = null;
	CommonProgressDialog commonProgressDialog;
	
	LinearLayout llMenu;
	LinearLayout llRadius;
	
	ImageButton btnMyPostList1;
	ImageButton btnMyPostList2;
	ImageButton btnMyPostList3;
	ImageButton btnMyPostList4;
	
	TextView tvNewMessage;
	
	TextView tvEmpty;
	ListView lvList;
	
	Intent intent;
	
	private Fing myApp;
	IconicAdapter adapter;
	private MyPreferenceData mpd;
	
	/**
	 * Zero-based index of the page last requested. callApilistMyReply resets it to 0, and the
	 * adapter increments it before each next-page request.
	 */
	private int pageNum = 0;
	/**
	 * Set before a next-page request and cleared when its callback runs or the call throws. It
	 * keeps repeated binds of the last row from firing duplicate requests.
	 */
	private boolean isLoadingNext = false;
	/**
	 * Backing list handed to IconicAdapter. It is replaced on every page-0 load.
	 */
	private List<Post> myPostList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_post_list);
		
		mContext = MeActivityGroup.group.getParent();
		commonProgressDialog = new CommonProgressDialog(mContext);
		
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		
		myApp   = (Fing)getApplicationContext();
		intent  = getIntent();
		
		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		((ImageButton) titleView.findViewById(R.id.title_bar_ib_right)).setBackgroundResource(R.drawable.edit_off);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_my_fing);
		
		btnMyPostList1 = (ImageButton) findViewById(R.id.my_post_list1);
		btnMyPostList1.setBackgroundResource(R.drawable.btn_me_fing_list1_unpressed);
		btnMyPostList1.setOnClickListener(this);
		
		btnMyPostList2 = (ImageButton) findViewById(R.id.my_post_list2);
		// Only this button gets the pressed drawable because this screen is the second tab. The
		// other three show their unpressed state.
		btnMyPostList2.setBackgroundResource(R.drawable.btn_me_fing_list2_pressed);
		btnMyPostList2.setOnClickListener(this);
		
		btnMyPostList3 = (ImageButton) findViewById(R.id.my_post_list3);
		btnMyPostList3.setBackgroundResource(R.drawable.btn_me_fing_list3_unpressed);
		btnMyPostList3.setOnClickListener(this);
		
		btnMyPostList4 = (ImageButton) findViewById(R.id.my_post_list4);
		btnMyPostList4.setBackgroundResource(R.drawable.btn_me_fing_list4_unpressed);
		btnMyPostList4.setOnClickListener(this);		
		
		tvEmpty = (TextView) findViewById(R.id.my_post_list_tv_empty);	
		
		lvList = (ListView) findViewById(R.id.my_post_list_lv_list);
		
		// 리스트 아이템 클릭했을 때
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Looks the post up through the list's current adapter, so the position must index
				// into the rows loaded so far.
				movePostInfoActivity(getPostRow(position).getPostID(), getPostRow(position).getUserID());
			}
		});
		
		// Paging is not driven from scroll events. It happens in IconicAdapter.getView when the
		// last row is bound.
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}
	
	@Override
	public void onBackPressed() {
		// 뒤로가기 시 뜨는 화면을 선택시켜준다.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}
	
	@Override
	protected void onResume() {
		// Reloads from page 0 on every resume, so returning from the post detail screen refreshes
		// the list. If the request cannot be built, the exception is only printed and the previous
		// list stays.
		try {
			callApilistMyReply();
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
		case R.id.my_post_list1:
			myApp.simpleMoveActivityForGroup(4, MyPostListActivity.class, null);
			break;
		case R.id.my_post_list2:
			// Tapping the tab already shown reloads it from the first page instead of navigating.
			try {
				callApilistMyReply();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NoTargetSpecifiedException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.my_post_list3:
			myApp.simpleMoveActivityForGroup(4, MyPostList3Activity.class, null);
			break;
		case R.id.my_post_list4:
			myApp.simpleMoveActivityForGroup(4, MyPostList4Activity.class, null);
			break;
		case R.id.title_bar_ib_left:
			// Falls through into default, which only breaks, so nothing else runs.
			onBackPressed();
		default:
			break;
		}
	}
	
	/**
	 * Fetches one further page and appends it to the existing adapter. A null response or result
	 * code -12 goes to the common callback's error handling instead.
	 */
	private void callApilistMyReplyNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ListMyReplyRequest req = new ListMyReplyRequest();
		
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(page);
				
		L.p(TAG, "gson=" + req.toJSON()); 

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListMyPostResponse.class,
			new CommonAjaxCallback<ListMyPostResponse>(mContext) {
				@Override
				public void callback(String url, ListMyPostResponse response, AjaxStatus status) {
					// Cleared before the result is checked, so a failed page does not block later
					// next-page attempts.
					isLoadingNext = false;
					L.p(TAG, "url=" + url);
					if (response != null && response.getResultCode() != -12) {
						L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg()  + " " + response.toString());
						
						List<Post> list = response.getPostList();
						
						// A null page list adds nothing, but the adapter is still notified.
						if (list != null) for (Post p : list) {
							adapter.add(p);
						}
						
						adapter.notifyDataSetChanged();
					} else {
						L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
						super.callback(url, response, status);
					}
				}
		});
	}
	
	private void callApilistMyReply() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Resetting here makes later next-page loads start again at page 1.
		pageNum = 0;
		
		ListMyReplyRequest req = new ListMyReplyRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(pageNum);
		
		L.p(TAG, "gson=" + req.toJSON()); 
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListMyPostResponse.class, 
			new CommonAjaxCallback<ListMyPostResponse>(mContext) {
				@Override
				public void callback(String url, ListMyPostResponse response, AjaxStatus status) {
					L.p(TAG, "url=" + url);
					if (response != null && response.getResultCode() != -12) {
						L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg()  + " " + response.toString());
						setMyList(response);
					} else {
						L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
						super.callback(url, response, status);
					}
				}
		});
	}
	
	/**
	 * 게시물 정보 화면으로 이동
	 */
	private void movePostInfoActivity(String postID, String postUserID) {
		Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		
		intent.putExtra("postID", postID);
		intent.putExtra("postUserID", postUserID);
		intent.putExtra("tabIndex", 3);
		startActivity(intent);
	}
	
	private void setMyList(ListMyPostResponse response) {
		myPostList = new ArrayList<Post>();
		myPostList = response.getPostList();
		
		// 게시물이 없을 때와 있을 때 처리
		if(myPostList == null || myPostList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			
			// 리스트 출력을 위한 Adapter
			adapter = new IconicAdapter(this, response.getPostListCnt());
			lvList.setAdapter(adapter);
		}
	}
	
	private Post getPostRow(int position) {
		// Shared by the item-click listener and getView. The item is cast to Post because the
		// adapter is a raw ArrayAdapter.
		return (Post) lvList.getAdapter().getItem(position);
	}
	
	/**
	 * 본문 리스트 출력을 위한 Adapter
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;
		public int totalCount = 0;
		
		private IconicAdapter(Context context, int totalCount) {
			// myPostList is passed as the backing list, so adapter.add in the next-page callback
			// grows the same list that getCount measures.
			super(context, R.layout.post_list_row, myPostList);
			this.context = context;
			this.totalCount = totalCount;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
			
			// A new row is inflated and gets a ViewWrapper in its tag only once. Recycled rows
			// reuse the cached wrapper, so child views are not searched again.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.post_list_row, null);
				
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			try {
				Post post = getPostRow(position);
				L.p(TAG, "url = " + post.getPostImgURL());
				
				// 사용자 목록 이미지 다운로드
				BitmapDownloaderTask.download(post.getProfileImgURL(), wrapper.getprofileImgURL(), R.drawable.btn_user_empty_img, true);			
				// With an image, the content text is fixed at 240 px wide. Without one, min and
				// max width are reset so a recycled row does not keep the 240 px limit.
				if(!post.getPostImgURL().equals("")){
					wrapper.getPostImageURL().setVisibility(View.VISIBLE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImageURL(), false);
					wrapper.getContent().setWidth(240);
				} else {
					wrapper.getPostImageURL().setVisibility(View.GONE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImageURL(), false);
					wrapper.getContent().setMinWidth(0);
					wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
				}		
				
				wrapper.getUserID().setText(post.getUserID());				
				// The content text is prefixed with the label the application returns for the
				// post's type.
				wrapper.getContent().setText(myApp.getPostType(post.getPostType()) + post.getContent());
				wrapper.getAgo().setText(post.getAgo());
				
				wrapper.getReplyCnt().setText(getString(R.string.reply) + post.getPostReplyCnt()); // 댓글 수
				wrapper.getRecommendCnt().setText(getString(R.string.recommend) + post.getRecommendCnt());
				
				wrapper.getBest().setVisibility(post.getIsBest() == 1 ? View.VISIBLE : View.GONE);
				
				// 글 종류에 따라 다른 icon이 나옴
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
				default:
					break;
				}
			} catch(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			// Adapter로 설정한 각각의 ListView 항목 검사
			// ListView 항목이 모두 출력되서 마지막에 도달했을 때
			if(position == (getCount() - 1)) {
				if(getCount() < totalCount && !isLoadingNext) {
					try {
						// pageNum is advanced before the request, and it is not rolled back when
						// the call throws.
						pageNum++;
						isLoadingNext = true;
						callApilistMyReplyNext(pageNum);
					} catch (UnsupportedEncodingException e) {
						isLoadingNext = false;
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						isLoadingNext = false;
						e.printStackTrace();
					}
				}
			}
			
			return row;
		}
	}
	
	// ViewHolder 역할, 리스트 항목 중 리스트뷰에 출력될 View  컴퍼넌트 정의
	class ViewWrapper {
		View base;
		TextView tvPostType;
		TextView tvRegDate;
		TextView tvUserID;
		TextView tvPostID;
		TextView tvContent;
		TextView tvReplyCnt;
		TextView tvRecommendCnt;
		TextView tvAgo;
		ImageView ivProfileImgURL;
		ImageView ivPostImageURL;
		ImageView ivBest;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public TextView getContent() {
			if (tvContent == null) {
				tvContent = (TextView) base.findViewById(R.id.post_list_row_tv_content);
			}
			return tvContent;
		}
		
		public TextView getReplyCnt() {
			if (tvReplyCnt == null) {
				tvReplyCnt = (TextView) base.findViewById(R.id.post_list_row_tv_reply);
			}
			return tvReplyCnt;
		}
		
		public TextView getRecommendCnt() {
			if (tvRecommendCnt == null) {
				tvRecommendCnt = (TextView) base.findViewById(R.id.post_list_row_tv_recommend);
			}
			return tvRecommendCnt;
		}
		
		public TextView getAgo() {
			if (tvAgo == null) {
				tvAgo = (TextView) base.findViewById(R.id.post_list_row_tv_ago);
			}
			return tvAgo;
		}
		
		public ImageView getBest(){
			if(ivBest == null) {
				ivBest = (ImageView) base.findViewById(R.id.post_list_row_iv_best);
			}
			return ivBest;
		}
		
		public ImageView getPostImageURL() {
			if (ivPostImageURL == null) {
				ivPostImageURL = (ImageView) base.findViewById(R.id.post_list_row_iv_post_image);
			}
			return ivPostImageURL;
		}
		
		public ImageView getprofileImgURL() {
			if (ivProfileImgURL == null) {
				ivProfileImgURL = (ImageView) base.findViewById(R.id.post_list_row_iv_profile);
			}
			return ivProfileImgURL;
		}
		
		public TextView getPostType(){
			if (tvPostType == null) {
				tvPostType = (TextView) base.findViewById(R.id.post_list_row_tv_reply);
			}
			return tvPostType;
		}
		
		public TextView getUserID(){
			if (tvUserID == null) {
				tvUserID = (TextView) base.findViewById(R.id.post_list_row_tv_nick);
			}
			return tvUserID;
		}
	}
}
