/*
 * Shows a scrollable list of posts fetched with ListMyFriendPostRequest, as the third of four list
 * screens reached from the same button bar. onResume and the third button reload from scratch
 * through callApiListMyFriendPost, whose callback hands the response to setMyList to build a fresh
 * IconicAdapter. IconicAdapter.getView asks for the next page through callApiListMyFriendPostNext
 * when the last loaded row is drawn and the server's total has not been reached, and that callback
 * appends the new posts to the same adapter. pageNum and loadingNext are shared by the adapter and
 * both request methods to number pages and to allow one next-page request at a time.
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
import kr.co.telviren.api.request.ListMyFriendPostRequest;
import kr.co.telviren.api.response.ListMyFriendPostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyPostList3Activity extends Activity implements View.OnClickListener{

	private final String TAG = MyPostList3Activity.class.getSimpleName();
	
    ListView lvList;
    TextView tvNewMessage, tvEmpty;
    ImageButton btnMyPostList1, btnMyPostList2, btnMyPostList3, btnMyPostList4;
    LinearLayout llMenu, llRadius;

    
    private Context mContext;
    Intent intent;
    private Fing myApp;
    
    /**
     * Backing list of the adapter: setMyList replaces it with the response's list, and
     * IconicAdapter hands it to ArrayAdapter, so adapter.add in the next-page callback appends to
     * this list.
     */
    private List<Post> myPostList;
    IconicAdapter adapter;
    private MyPreferenceData mpd;
    CommonProgressDialog commonProgressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_post_list);
        
		// Context taken from the parent of MeActivityGroup.group rather than this activity; the
		// progress dialog and both ajax callbacks are built on it.
		mContext = MeActivityGroup.group.getParent();
		// Must be set before onResume runs, because both request methods call through aq.
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		intent = getIntent();
		commonProgressDialog = new CommonProgressDialog(mContext);
		
        final View title = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) title.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		ImageButton ibTitleRight = (ImageButton) title.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.edit_off);
		
        TextView tvTitle = (TextView) title.findViewById(R.id.title_bar_tv_name);
        tvTitle.setText(R.string.title_my_fing);
        
        btnMyPostList1 = (ImageButton)findViewById(R.id.my_post_list1);
        btnMyPostList1.setBackgroundResource(R.drawable.btn_me_fing_list1_unpressed);
        btnMyPostList1.setOnClickListener(this);
        btnMyPostList2 = (ImageButton)findViewById(R.id.my_post_list2);
        btnMyPostList2.setBackgroundResource(R.drawable.btn_me_fing_list2_unpressed);
        btnMyPostList2.setOnClickListener(this);
        btnMyPostList3 = (ImageButton)findViewById(R.id.my_post_list3);
        // Only the third button gets the pressed drawable, marking this screen as the selected one
        // of the four.
        btnMyPostList3.setBackgroundResource(R.drawable.btn_me_fing_list3_pressed);
        btnMyPostList3.setOnClickListener(this);
        btnMyPostList4 = (ImageButton)findViewById(R.id.my_post_list4);
        btnMyPostList4.setBackgroundResource(R.drawable.btn_me_fing_list4_unpressed);
        btnMyPostList4.setOnClickListener(this);
        
		tvEmpty = (TextView) findViewById(R.id.my_post_list_tv_empty);
		
		lvList = (ListView)findViewById(R.id.my_post_list_lv_list);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int index, long rowId) {
				movePostInfoActivity(getPostRow(index).getPostID());
			}
		});
		
		// Paging is not driven from scrolling; the next page is requested from
		// IconicAdapter.getView instead.
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
    }
    
    @Override
    public void onBackPressed() {
    	// Back switches tab group 4 to MeActivity instead of finishing this activity.
    	myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
    	return;
    }
    
    @Override
    protected void onResume()     {
    	// Runs on every resume, so returning from PostInfoActivity reloads the list from page
    	// zero; if building the request throws, the trace is printed and the current list stays as
    	// it was.
    	try {
			callApiListMyFriendPost();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
    	super.onResume();
    }
	
	/**
	 * Buttons 1, 2 and 4 switch the group to the sibling list screens; button 3 is this screen, so
	 * it reloads in place.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.my_post_list1:
	    		myApp.simpleMoveActivityForGroup(4, MyPostListActivity.class, null);
				break;
			case R.id.my_post_list2:
	    		myApp.simpleMoveActivityForGroup(4, MyPostList2Activity.class, null);
				break;
			case R.id.my_post_list3:
				try {
					callApiListMyFriendPost();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				break;
			case R.id.my_post_list4:
				myApp.simpleMoveActivityForGroup(4, MyPostList4Activity.class, null);
				break;
			case R.id.title_bar_ib_left:
				onBackPressed();
				break;
		}
	}
	
    /**
     * Builds a new adapter on each full load, giving it the server's total count that getView
     * compares against the rows loaded so far.
     */
    private void setMyList(ListMyFriendPostResponse response) {
    	myPostList = new ArrayList<Post>();
    	myPostList = response.getPostList();
    	
    	L.p(TAG,"postList = " + myPostList + " size  " + (myPostList == null ? 0 : myPostList.size()));
    	// On a null or empty list the empty text is shown and the ListView hidden; any earlier
    	// adapter stays attached but out of sight.
    	if(myPostList == null || myPostList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
    	} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			adapter = new IconicAdapter(this, response.getPostListCnt());
			lvList.setAdapter(adapter);
    	}
    }
	
    /**
     * Last page number requested; callApiListMyFriendPost resets it to 0 and getView
     * pre-increments it, so the first follow-up request asks for page 1.
     */
    private int pageNum = 0;
    /**
     * Set true just before a next-page request and cleared in its callback or when building it
     * throws, so repeated getView calls for the last row send only one request.
     */
    private boolean loadingNext = false;
    private AQuery aq = null;
	/**
	 * Fetches page num and appends its posts to the existing adapter instead of replacing it.
	 */
	private void callApiListMyFriendPostNext(int num) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ListMyFriendPostRequest req = new ListMyFriendPostRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPageNum(num);
		
		L.p(TAG, "gson=" + req.toJSON() );
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL()
				, req.getParameterMap(), ListMyFriendPostResponse.class, 
				new CommonAjaxCallback<ListMyFriendPostResponse>(mContext) {

				@Override
				public void callback(String url, ListMyFriendPostResponse response, AjaxStatus status) {
					L.p(TAG, "url=" + url);
					// Cleared before the result is checked, so even after an error a later draw of
					// the last row can retry.
					loadingNext = false;
					
					// result code -12 is handled by the common callback
					if(response != null && response.getResultCode() != -12) {
						L.p(TAG, "json= resultCode= " + response.getResultCode() 
								+ "  Msg = " + response.getResultMsg() 
								+ " " + response.toString());
						
						List<Post> list = response.getPostList();
						if(list != null) for(Post p : list) {
							adapter.add(p);
						}
						adapter.notifyDataSetChanged();
						
					} else {
						L.p(TAG, "Error! code=" + status.getCode() 
								+ ", error=" + status.getError()
								+ ", msg=" + status.getMessage() );
						// Null responses and result code -12 go to CommonAjaxCallback's own
						// handling.
						super.callback(url, response, status);
					}
				}
        });
	}

	/**
	 * Full reload: resets pageNum so later next-page requests start again from 1; no page number
	 * is set on this request.
	 */
	private void callApiListMyFriendPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		pageNum = 0;
		
		ListMyFriendPostRequest req = new ListMyFriendPostRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		
		
		L.p(TAG, "gson=" + req.toJSON() );
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL()
				, req.getParameterMap(), ListMyFriendPostResponse.class, 
				new CommonAjaxCallback<ListMyFriendPostResponse>(mContext) {

				@Override
				public void callback(String url, ListMyFriendPostResponse response, AjaxStatus status) {
					L.p(TAG, "url=" + url);
					
					// result code -12 is handled by the common callback
					if(response != null && response.getResultCode() != -12) {
						L.p(TAG, "json= resultCode= " + response.getResultCode() 
								+ "  Msg = " + response.getResultMsg() 
								+ " " + response.toString());
						setMyList(response);
						
					} else {
						L.p(TAG, "Error! code=" + status.getCode() 
								+ ", error=" + status.getError()
								+ ", msg=" + status.getMessage() );
						super.callback(url, response, status);
					}
				}
        });
	}
	
	/**
	 * ArrayAdapter over myPostList as it stood when constructed; totalCount is the server's full
	 * post count used to decide when to stop paging.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;
        public int totalCount = 0;
        
		private IconicAdapter(Context context, int totalCount) {
			super(context, R.layout.post_list_row, myPostList);
			this.context = context;
            this.totalCount = totalCount;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper;
			// Inflates a row only when none is recycled; the ViewWrapper stored as its tag caches
			// the child views for reuse.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				row = inflater.inflate(R.layout.post_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
            
        	// Any exception while filling the row is logged and the row is still returned, so the
        	// paging check below still runs.
        	try {
            	//list item row setting
	        	Post post = getPostRow (position);
				L.p(TAG,"url = " + post.getPostImgURL());
				BitmapDownloaderTask.download(post.getProfileImgURL(), wrapper.getprofileImgURL(), 
						R.drawable.btn_user_empty_img, true);
				if (!post.getPostImgURL().equals("")) {
					wrapper.getPostImageURL().setVisibility(View.VISIBLE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImageURL(), false);
					// setWidth fixes both minimum and maximum width, narrowing the text when an
					// image sits beside it.
					wrapper.getContent().setWidth(240);
				} else {
					wrapper.getPostImageURL().setVisibility(View.GONE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImageURL(), false);
					// A recycled row may still carry the fixed width from an image row, so both
					// limits are reset to let the text take the full width.
					wrapper.getContent().setMinWidth(0);
					wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
				}
				
				wrapper.getUserID().setText(post.getUserID());
				// The text is prefixed with whatever myApp.getPostType returns for the post's
				// type.
				wrapper.getContent().setText(String.valueOf(myApp.getPostType(post.getPostType()))+post.getContent());
				wrapper.getAgo().setText(post.getAgo());
				wrapper.getReplyCnt().setText(getString(R.string.reply) + post.getPostReplyCnt());
				wrapper.getRecommendCnt().setText(getString(R.string.recommend) + post.getRecommendCnt());
				// The best marker appears only when getIsBest is exactly 1.
				wrapper.getBest().setVisibility(post.getIsBest() == 1 ? View.VISIBLE : View.GONE);
				
        		// category icon by post type
	        	row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(0);
	        	switch(post.getPostType()) {
				case 0:
					break;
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
        	} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
        	// Example: totalCount 45 with 20 rows loaded; drawing row 19 satisfies 19 == 20-1 and
        	// 20 < 45, so page 1 is requested; once all 45 are loaded, 45 < 45 fails and paging
        	// stops.
        	if(position == getCount()-1 && getCount() < totalCount && !loadingNext) 
        	{
        		// last row shown and more posts remain: load the next page
                 try {
                     loadingNext = true;
                     callApiListMyFriendPostNext(++pageNum);
                 } catch (UnsupportedEncodingException e) {
                     loadingNext = false;
                     e.printStackTrace();
                 } catch (NoTargetSpecifiedException e) {
                     loadingNext = false;
                     e.printStackTrace();
                 }
        	}
			return row;
		}
	}

	/**
	 * Holds one row's child views, each looked up by id on its first getter call and cached
	 * afterwards.
	 */
	class ViewWrapper {
		View base;
		
		TextView tvContent = null;
		TextView tvReplyCnt = null;
		TextView tvRecommendCnt = null;
		TextView tvAgo = null;
		ImageView ivBest = null;
		ImageView ivPostImageURL = null;
		ImageView ivProfileImgURL = null;

		TextView tvPostType = null;
		TextView tvUserID = null;
		TextView tvRegDate = null;
		
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public TextView getContent() {
			if (tvContent == null) {
				tvContent = (TextView) base.findViewById(R.id.post_list_row_tv_content);
			}
			
			return(tvContent);
		}
		
		public TextView getReplyCnt() {
			if (tvReplyCnt == null) {
				tvReplyCnt = (TextView) base.findViewById(R.id.post_list_row_tv_reply);
			}
			
			return(tvReplyCnt);
		}
		
		public TextView getRecommendCnt() {
			if (tvRecommendCnt == null) {
				tvRecommendCnt = (TextView) base.findViewById(R.id.post_list_row_tv_recommend);
			}
			
			return(tvRecommendCnt);
		}

		public TextView getAgo() {
			if (tvAgo == null) {
				tvAgo = (TextView) base.findViewById(R.id.post_list_row_tv_ago);
			}
			
			return(tvAgo);
		}
		
		public ImageView getBest() {
			if (ivBest == null) {
				ivBest = (ImageView) base.findViewById(R.id.post_list_row_iv_best);
			}
			
			return(ivBest);
		}

		public ImageView getPostImageURL() {
			if (ivPostImageURL == null) {
				ivPostImageURL = (ImageView) base.findViewById(R.id.post_list_row_iv_post_image);
			}
			
			return(ivPostImageURL);
		}

		public ImageView getprofileImgURL() {
			if (ivProfileImgURL == null) {
				ivProfileImgURL = (ImageView) base.findViewById(R.id.post_list_row_iv_profile);
			}
			
			return(ivProfileImgURL);
		}
		
		public TextView getUserID() {
			if (tvUserID == null) {
				tvUserID = (TextView) base.findViewById(R.id.post_list_row_tv_nick);
			}
			
			return(tvUserID);
		}
	}
	
	/**
	 * Opens the post detail with its id, an empty postUserID and tabIndex 3.
	 */
	private void movePostInfoActivity(String postID) {
		Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		intent.putExtra("postID" , postID);
		intent.putExtra("postUserID" , "");
		intent.putExtra("tabIndex", 3);
		startActivity(intent);
	}
	
	/**
	 * Reads from whichever adapter the ListView currently holds, so the index matches the rows on
	 * screen after a reload or an append.
	 */
	private Post getPostRow (int position) {
        return (Post) (lvList.getAdapter().getItem(position));
    }
	
}
