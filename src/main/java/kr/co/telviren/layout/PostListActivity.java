/*
 * Shows a paged list of nearby posts inside an activity group, and reloads the first page on every
 * resume and on each tab, radius or category change. callApiListPost stores the current type,
 * radius and post type, resets the page counter and replaces the list adapter. IconicAdapter then
 * calls callApiListPostNext with those stored values when its last row is drawn, and each further
 * page is appended to the same adapter. A bottom menu slides in when the list's scroll state
 * changes, and a timer on a background thread hides it again by passing the work to a Handler.
 * Dialogs and the progress indicator are attached to the group's parent context.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListPostRequest;
import kr.co.telviren.api.response.ListPostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * Also acts as the click listener for the header buttons, both tabs and the bottom menu, which
 * onClick dispatches by view ID.
 */
public class PostListActivity extends Activity implements OnClickListener{
	private final String TAG = PostListActivity.class.getSimpleName();
    private Context mContext;
	
	Fing myApp;
	MyPreferenceData mpd;
	CommonProgressDialog commonProgressDialog;
	private int type = 2;	// 1:거리순, 2:최신순 (디폴트는 최신순)
	/**
	 * Last page requested. callApiListPost resets it to 0 and the adapter pre-increments it before
	 * each next-page call, so the first appended page is 1.
	 */
	private int pageNum = 0;
	/**
	 * Filters of the last first-page request, reused unchanged by callApiListPostNext so later
	 * pages match the first one.
	 */
	private int radius, postType;
	/**
	 * Shared AQuery; each request derives an instance configured with a transformer and progress
	 * dialog from it.
	 */
	private AQuery aq = null;
	/**
	 * Holds the post list from the latest successful first-page response, which the adapter built
	 * in setPostList wraps.
	 */
	private List<Post> postList;
	
	Intent intent;
	ImageButton ibDistanceTab, ibNewTab;
	ListView lvList;
	TextView tvEmpty, tvNewMessage;
	LinearLayout llRadius, llMenu;
	SeekBar sbRadius;
	
	/**
	 * Recreated by setPostList for each non-empty first page; next-page results are added to it.
	 */
	IconicAdapter adapter;
	
	/**
	 * Only the latest timer is kept: startMenuTimer cancels the previous one, so the menu hides 5
	 * seconds after the most recent trigger.
	 */
	Timer menuTimer;
	
	boolean renew = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list);
		
		// Dialogs and the progress dialog are built on the group's parent, so
		// PostActivityGroup.group must be set before this activity is created.
		mContext = PostActivityGroup.group.getParent();
        commonProgressDialog = new CommonProgressDialog(mContext);
		
		mpd = new MyPreferenceData(this);
		myApp = (Fing) this.getApplicationContext();
		intent = getIntent();
		aq = new AQuery(this);
		renew = getIntent().getBooleanExtra("renew", renew);
		
		findViewById(R.id.post_list_ib_left).setOnClickListener(this);
		findViewById(R.id.post_list_ib_right).setOnClickListener(this);
		ibDistanceTab = (ImageButton) findViewById(R.id.post_list_ib_tab_1);
		ibDistanceTab.setOnClickListener(this);
		ibNewTab = (ImageButton) findViewById(R.id.post_list_ib_tab_2);
		ibNewTab.setOnClickListener(this);
		
		View bottomView = findViewById(R.id.ic_post_bottom_menu);
		llMenu = (LinearLayout) bottomView.findViewById(R.id.post_bottom_menu_ll_menu);
		bottomView.findViewById(R.id.post_bottom_menu_ib_menu1).setOnClickListener(this);
		bottomView.findViewById(R.id.post_bottom_menu_ib_menu2).setOnClickListener(this);
		// The third bottom-menu entry is hidden here, which leaves only category selection and
		// keyword search.
		bottomView.findViewById(R.id.post_bottom_menu_ll_menu3).setVisibility(View.GONE);
		
		tvEmpty = (TextView) findViewById(R.id.post_list_tv_empty);
		tvNewMessage = (TextView) findViewById(R.id.post_list_tv_new_message);
		llRadius = (LinearLayout) findViewById(R.id.post_list_ll_radius);
		sbRadius = (SeekBar) findViewById(R.id.post_list_sb_radius);
		// Only releasing the bar sends a request and intermediate progress changes are ignored, so
		// one drag produces one request.
		sbRadius.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					changeRadius(seekBar);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		
		lvList = (ListView) findViewById(R.id.post_list_lv_list);
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Positions index the list's current adapter, which holds every loaded page.
				movePostInfoActivity(getPostRow(position).getPostID(), getPostRow(position).getUserID());
			}
		});
		lvList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, starting or stopping, brings the menu back if it is
				// hidden.
				PostListActivity.this.showMenu();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		// Positions the bar from the saved radius before onResume loads the list; a radius outside
		// the six steps leaves the bar where it is.
		setSeekBarProgress(mpd.getRadius());
	}
	
	/**
	 * 지도 게시글 목록으로 이동
	 */
	@Override
	public void onBackPressed() {
		myApp.simpleMoveActivityForGroup(3, MapPostListActivity.class, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_bottom_menu_ib_menu1:
			// Tapping a menu button restarts the hide timer, so the menu stays up for 5 seconds
			// from this tap.
			startMenuTimer();
			dialogSelectPostCategory();
			break;
		case R.id.post_bottom_menu_ib_menu2:
			startMenuTimer();
			startActivity(myApp.simpleMakeIntent(KeywordSearchActivity.class));
			break;
		case R.id.post_list_ib_left:
			onBackPressed();
			break;
		case R.id.post_list_ib_right:
			// Writing a post needs a login; otherwise the shared login dialog is shown on the
			// group's context.
			if( Fing.IS_LOGIN ) {
				movePostAddActivity();
			} else {
				myApp.dialogSelectLogin(mContext);
			}
			break;
		case R.id.post_list_ib_tab_1:
			try {
				// Both tabs keep the saved radius and set the category to 0. This tab requests
				// type 2 and the other requests type 1, which is the mode that shows the radius
				// bar.
				callApiListPost(2, mpd.getRadius(), 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.post_list_ib_tab_2:
			try {
				callApiListPost(1, mpd.getRadius(), 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void showMenu() {
		// The visibility check stops repeated scroll events from replaying the slide-up and from
		// pushing the hide time back while the menu is already shown.
		if( llMenu.getVisibility() != View.VISIBLE ) {
			controlMenu(true);
			startMenuTimer();
		}
	}

	private void startMenuTimer() {
		if( menuTimer!=null )
			menuTimer.cancel();
		menuTimer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts a message, and the view
		// change happens in mHandler.
		menuTimer.schedule(new MenuTimerTask(), 5000);
	}
	private void controlMenu(boolean isShow) {
		Animation anim = AnimationUtils.loadAnimation(this, (isShow) ? R.anim.slide_up : R.anim.slide_down );
		// Fill-after is kept only when showing, so the menu stays at the slide-up end position;
		// when hiding, GONE removes the view anyway.
		anim.setFillEnabled(isShow);
		anim.setFillAfter(isShow);
		llMenu.startAnimation(anim);
		llMenu.setVisibility(!isShow ? View.GONE : View.VISIBLE);
	}
	
	private class MenuTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Created when the activity is constructed, so it runs on that thread's looper and can touch
	 * views. Message 0, the only one handled, hides the menu.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 0:
				controlMenu(false);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Type 1 shows the radius bar and its container and hides the new-message text; any other type
	 * does the reverse. The two tab buttons swap their on and off images to match.
	 */
	private void changeMode() {
		if( type == 1 ) {
			sbRadius.setVisibility(View.VISIBLE);
			llRadius.setVisibility(View.VISIBLE);
			tvNewMessage.setVisibility(View.GONE);
			ibDistanceTab.setBackgroundResource(R.drawable.list_distance_off);
			ibNewTab.setBackgroundResource(R.drawable.list_new_on);
		} else {
			sbRadius.setVisibility(View.GONE);
			llRadius.setVisibility(View.GONE);
			tvNewMessage.setVisibility(View.VISIBLE);
			ibDistanceTab.setBackgroundResource(R.drawable.list_distance_on);
			ibNewTab.setBackgroundResource(R.drawable.list_new_off);
		}
	}
	
	@Override
	protected void onResume() {
		try {
			L.p(TAG, "mpd.getRadius() = " + mpd.getRadius());
			// Each return to the screen reloads page 0 with the current type and saved radius, and
			// resets the category to 0, the value the "all" choice sends.
			callApiListPost(type, mpd.getRadius(), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * 게시글 작성 액티비티로 이동
	 * */
	private void movePostAddActivity() {
		Intent intent = myApp.simpleMakeIntent(PostAddActivity.class);
		intent.putExtra("titleName", "regist");
		intent.putExtra("activityName", "PostListAcitivity");
		startActivity(intent);
	}
	
	/**
	 * list post 다음 page api 호출
	 * @throws NoTargetSpecifiedException 
	 */
	private void callApiListPostNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ListPostRequest req = new ListPostRequest();
		// Requests made without a login send an empty user ID and access token.
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
		try{
			// Coordinates come from the launching intent's string extras. If either is missing or
			// not a number, parseDouble throws and both fall back to the application's stored
			// position.
			req.setLati(Double.parseDouble(intent.getStringExtra("lati")));
			req.setLongi(Double.parseDouble(intent.getStringExtra("longi")));
		}catch(Exception e){
			req.setLati(myApp.getLati());
			req.setLongi(myApp.getLongi());
		}
		req.setType(type);
		// These are the fields from the last callApiListPost rather than the saved preference, so
		// paging keeps the first page's filters.
		req.setRadius(radius);
		req.setPostType(postType);	
		req.setPageNum(page);
		
		// GsonTransformer turns the reply into a ListPostResponse, and the progress dialog is
		// shown while the request runs.
		AQuery aq = this.aq.transformer(new GsonTransformer()).progress(commonProgressDialog);
		aq.ajax(req.getAjaxURL(), req.getParameterMap(), ListPostResponse.class, new CommonAjaxCallback<ListPostResponse>(mContext) {
			@Override
			public void callback(String url, ListPostResponse response, com.androidquery.callback.AjaxStatus status) {
				// Only result code 0 appends posts; a null post list adds nothing but still
				// triggers a refresh. Other outcomes go to CommonAjaxCallback's default handling.
				if (response != null && response.getResultCode()==0) {
					List<Post> list = response.getPostList();
					if (list != null) for (Post post : list) {
						adapter.add(post);
					}
					adapter.notifyDataSetChanged(); 
				} else {
					super.callback(url, response, status);
				}
			}
		});
	}

	/**
	 * post 정보 목록 요청하는 api 호출함
	 * @throws NoTargetSpecifiedException 
	 */
	private void callApiListPost(int type, int radius, int postType) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Every call starts a fresh list, so the next page the new adapter asks for is 1.
		pageNum = 0; //페이지 초기화
		this.type = type;
		this.radius = radius;
		this.postType = postType;
		// The header mode changes before the request is sent, so the tabs switch even if the
		// request fails.
		changeMode();
		
		// Only a changed radius is committed. The category dialog passes 0, so choosing a category
		// also stores radius 0.
		if( mpd.getRadius() != radius ) {
			mpd.setRadius(radius);
			mpd.commit();
		}
		
		ListPostRequest req = new ListPostRequest();
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
		try{
			req.setLati(Double.parseDouble(intent.getStringExtra("lati")));
			req.setLongi(Double.parseDouble(intent.getStringExtra("longi")));
		}catch(Exception e){
			req.setLati(myApp.getLati());
			req.setLongi(myApp.getLongi());
		}
		req.setType(type);
		req.setRadius(radius);
		req.setPostType(postType);	
		req.setPageNum(pageNum);
		
		L.p(TAG, "gson=" + req.toJSON() );
		
		AQuery aq = this.aq.transformer(new GsonTransformer()).progress(commonProgressDialog);
		aq.ajax(req.getAjaxURL(), req.getParameterMap(), ListPostResponse.class, new CommonAjaxCallback<ListPostResponse>(mContext) {
			@Override
			public void callback(String url, ListPostResponse response, com.androidquery.callback.AjaxStatus status) {
				L.p(TAG, "url="+url);
				// For a null or non-zero result, resultApiListPost has already shown its own
				// message, and the response is then also passed to CommonAjaxCallback's default
				// handling.
				if( !resultApiListPost(response) )
					super.callback(url, response, status);
			}
		});
	}
	
	/**
	 * 결과처리
	 */
	public boolean resultApiListPost(ListPostResponse response) {
		// Returns true only for result code 0, after the list is rebuilt. A null response shows
		// the network error message and any other code shows the task error message.
		boolean ret = false;
		if (response == null) {
			onDialogMsg(R.string.dialog_net_error);
		} else {
			switch (response.getResultCode()) {
			case 0:
				setPostList(response);
				L.p(TAG, "postListCnt = " + response.getPostListCnt());
				ret = true;
				break;
			default:
				onDialogMsg(R.string.dialog_task_error);
				break;
			}
		}
		return ret;
	}
	
	/**
	 * An empty or null list shows the empty text and hides the list, leaving the previous adapter
	 * attached to the hidden list.
	 */
	private void setPostList(ListPostResponse response) {
		this.postList = response.getPostList();
		if(this.postList == null || this.postList.size() < 1){
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			
			// A new adapter starts with requestedCount 0, which resets paging for each first page;
			// totalCount is the server's count and decides when paging stops.
			adapter = new IconicAdapter(this, postList, response.getPostListCnt());
			lvList.setAdapter(adapter); // 목록 출력
		}
	}

	/**
	 * Binds post rows through ViewWrapper and requests the next page once its last row is drawn.
	 */
	class IconicAdapter extends ArrayAdapter<Post>{
		Context context;
		public int totalCount = 0;
		/**
		 * Row count at which the last next-page request was sent. The last row can be drawn many
		 * times before the page arrives, and this stops repeat requests for the same count.
		 */
		private int requestedCount = 0;
		
		private IconicAdapter(Context context, List<Post> postList, int totalCount) {
			super(context, R.layout.post_list_row, postList);
			this.context = context;
			this.totalCount = totalCount;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
			
			// Recycled rows keep their ViewWrapper in the tag, so view lookups happen only once
			// per inflated row.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.post_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			// Binding errors are written to the log, the row is still returned, and the paging
			// check below still runs.
			try{
				Post post = getPostRow(position);

				BitmapDownloaderTask.download(post.getProfileImgURL(), wrapper.getProfile(), R.drawable.btn_user_empty_img, true);

				// An empty image URL means the post has no image, so the content text takes the
				// full width instead of a fixed 240 pixels.
				if( !post.getPostImgURL().equals("") ) {
					wrapper.getPostImage().setVisibility(View.VISIBLE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImage(), false);
					wrapper.getContent().setWidth(240);
				} else {
					wrapper.getPostImage().setVisibility(View.GONE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImage(), false);
					// setWidth fixes both the minimum and the maximum width, so a recycled row
					// that showed an image needs both limits reset here.
					wrapper.getContent().setMinWidth(0);
					wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
				}
				
				// Posts without a nickname show the user ID instead.
				if( post.getNick().equals("") )
					wrapper.getNick().setText(post.getUserID());
				else
					wrapper.getNick().setText(post.getNick());
				// The content is prefixed with the text the application returns for the post's
				// type number.
				wrapper.getContent().setText((myApp.getPostType(post.getPostType())) +post.getContent());
				wrapper.getAgo().setText(post.getAgo());
				wrapper.getReply().setText(getString(R.string.reply)+post.getPostReplyCnt());
				wrapper.getRecommend().setText(getString(R.string.recommend)+post.getRecommendCnt());
				wrapper.getBest().setVisibility(post.getIsBest()==1?View.VISIBLE:View.GONE);
				

				// Clearing the icon first stops a recycled row from keeping the previous post's
				// icon when the type falls outside 1 to 5.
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
			// 마지막 행이 표시되면 다음 페이지를 요청
			if(position == this.getCount()-1 && this.getCount() < totalCount && this.getCount() != requestedCount){
				requestedCount = this.getCount();
				try {
					callApiListPostNext(++pageNum);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			
			return row;
		}
	}

	/**
	 * Each choice dismisses the dialog and reloads page 0 with the current type, radius 0 and post
	 * type 0 for all or 1 to 5, the same numbers getView maps to row icons.
	 */
	private void dialogSelectPostCategory() {
		View view = getLayoutInflater().inflate(R.layout.dialog_post_category, null);
		// Built on the group's parent, like the other dialogs on this screen.
		final Dialog dialog = new Dialog(PostActivityGroup.group.getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		OnClickListener litener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				switch(v.getId()) {
				case R.id.dialog_post_category_ib_all:
					try {
						callApiListPost(type, 0, 0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					break;
				case R.id.dialog_post_category_ib_general:
					try {
						callApiListPost(type, 0, 1);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					break;
				case R.id.dialog_post_category_ib_qna:
					try {
						callApiListPost(type, 0, 2);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					break;
				case R.id.dialog_post_category_ib_date:
					try {
						callApiListPost(type, 0, 3);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					break;
				case R.id.dialog_post_category_ib_item:
					try {
						callApiListPost(type, 0, 4);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					break;
				case R.id.dialog_post_category_ib_course:
					try {
						callApiListPost(type, 0, 5);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_post_category_ib_all).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_general).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_qna).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_date).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_item).setOnClickListener(litener);
		view.findViewById(R.id.dialog_post_category_ib_course).setOnClickListener(litener);
		
		dialog.show();
	}

	/**
	 * Snaps the bar to the nearest step of 100 and requests distance-ordered posts (type 1) with
	 * that step's radius: 0→100, 100→300, 200→500, 300→1000, 400→5000, 500→0. For example,
	 * releasing at 180 snaps to 200 and requests radius 500. Progress of exactly 50, 150, 250, 350
	 * or 450 rounds up to the next step.
	 */
	private void changeRadius(SeekBar seekBar) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		int progress = seekBar.getProgress();

		if( progress < 50 ) {
			// Each branch snaps the bar before the request so it shows the step for the radius
			// being requested; onProgressChanged is empty, so this causes no second request.
			seekBar.setProgress(0);
			callApiListPost(1, 100, 0);
		} else if( progress >= 50 && progress < 150 ) {
			seekBar.setProgress(100);
			callApiListPost(1, 300, 0);
		} else if( progress >= 150 && progress < 250 ) {
			seekBar.setProgress(200);
			callApiListPost(1, 500, 0);
		} else if( progress >= 250 && progress < 350 ) {
			seekBar.setProgress(300);
			callApiListPost(1, 1000, 0);
		} else if( progress >= 350 && progress < 450 ) {
			seekBar.setProgress(400);
			callApiListPost(1, 5000, 0);
		} else if( progress >= 450 ) {
			seekBar.setProgress(500);
			callApiListPost(1, 0, 0);
		}
	}
	
	/**
	 * Reverses changeRadius's mapping, turning a stored radius back into its bar step, for example
	 * 1000 into 300; any other value leaves the bar unchanged.
	 */
	private void setSeekBarProgress(int radius) {
		switch( radius ) {
		case 100:
			sbRadius.setProgress(0);
			break;
		case 300:
			sbRadius.setProgress(100);
			break;
		case 500:
			sbRadius.setProgress(200);
			break;
		case 1000:
			sbRadius.setProgress(300);
			break;
		case 5000:
			sbRadius.setProgress(400);
			break;
		case 0:
			sbRadius.setProgress(500);
			break;
		}
	}

	/**
	 * 게시글 상세 정보 액티비티로 이동
	 * */
	private void movePostInfoActivity(String postID, String postUserID) {
		// The detail screen receives the post and author IDs, tab index 2 and this activity's
		// name.
		Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		intent.putExtra("postID", postID);
		L.p(TAG, postID);
		intent.putExtra("postUserID", postUserID);
		intent.putExtra("tabIndex", 2);
		intent.putExtra("activityName", "PostListActivity");
		startActivity(intent);
	}
	
	/**
	 * Reads from whichever adapter the list currently holds, so positions cover all appended
	 * pages.
	 */
	private Post getPostRow(int position) {
		return (Post) ((ListView) lvList).getAdapter().getItem(position);
	}
	
	/**
	 * Looks up each child view of a row the first time it is requested and keeps it, so rebinding
	 * a recycled row does no further findViewById calls.
	 */
	class ViewWrapper {
		View base;

		public ViewWrapper(View base) {
			this.base = base;
		}

		TextView tvNick;
		public TextView getNick() {
			if( tvNick == null ) {
				tvNick = (TextView) base.findViewById(R.id.post_list_row_tv_nick); 
			}
			return tvNick;
		}

		TextView tvContent;
		public TextView getContent() {
			if( tvContent == null ) {
				tvContent = (TextView) base.findViewById(R.id.post_list_row_tv_content); 
			}
			return tvContent;
		}

		TextView tvAgo;
		public TextView getAgo() {
			if( tvAgo == null ) {
				tvAgo = (TextView) base.findViewById(R.id.post_list_row_tv_ago); 
			}
			return tvAgo;
		}

		TextView tvReply;
		public TextView getReply() {
			if( tvReply == null ) {
				tvReply = (TextView) base.findViewById(R.id.post_list_row_tv_reply); 
			}
			return tvReply;
		}

		TextView tvRecommend;
		public TextView getRecommend() {
			if( tvRecommend == null ) {
				tvRecommend = (TextView) base.findViewById(R.id.post_list_row_tv_recommend); 
			}
			return tvRecommend;
		}

		ImageView ivProfile;
		public ImageView getProfile() {
			if( ivProfile == null ) {
				ivProfile = (ImageView) base.findViewById(R.id.post_list_row_iv_profile);
			}
			return ivProfile;
		}


		ImageView ivBest;
		public ImageView getBest() {
			if( ivBest == null ) {
				ivBest = (ImageView) base.findViewById(R.id.post_list_row_iv_best);
			}
			return ivBest;
		}

		ImageView ivPostImage;
		public ImageView getPostImage() {
			if( ivPostImage == null ) {
				ivPostImage = (ImageView) base.findViewById(R.id.post_list_row_iv_post_image);
			}
			return ivPostImage;
		}
	}
	
    /**
     * Shows a one-button message dialog on the group's context; index is a string resource ID, and
     * the button only dismisses the dialog.
     */
    private void onDialogMsg(int index) {
        View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        
        TextView txtMsg = (TextView)view.findViewById(R.id.dialog_txt_my_default);
        txtMsg.setText(index);
        
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                case R.id.dialog_btn_my_default: dialog.dismiss(); break;
                }
            }
        };
        view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
        
        dialog.show();
    }
	
}
