/*
 * Shows three server-ranked lists (posts, places and users) on one screen, with one ListView per
 * kind and only the selected tab's list left visible. A tab tap, or onResume, goes through
 * switchMode, which stores the tab in mode and requests page 0. That reply goes to setPostList,
 * setPlaceList or setUserList, which build a fresh adapter over the returned list and the server's
 * total count. When an adapter draws its last row and fewer rows than the total are loaded, it
 * bumps the shared pageNum and calls the matching Next method, whose callback appends rows to the
 * current adapter. The title's right button opens a dialog that sets rankType and reloads page 0
 * of the current tab, and tapping a row opens the detail screen for that post, place or user.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import kr.co.telviren.api.request.ListPlaceRankRequest;
import kr.co.telviren.api.request.ListPostRankRequest;
import kr.co.telviren.api.request.ListUserRankRequest;
import kr.co.telviren.api.response.ListPlaceRankResponse;
import kr.co.telviren.api.response.ListPostRankResponse;
import kr.co.telviren.api.response.ListUserRankResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Place;
import kr.co.telviren.model.Post;
import kr.co.telviren.model.UserRank;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class RankActivity extends Activity implements OnClickListener{
	// 랭킹 activity
	private final String TAG = KeywordSearchActivity.class.getSimpleName();

	// 레이아웃 
	private ImageButton ibTitleLeft, ibTitleRight;
	/**
	 * Tab buttons; switchMode gives the selected one its pressed drawable and the other two their
	 * unpressed drawables.
	 */
	private ImageButton ibRankTab1, ibRankTab2, ibRankTab3;
	/**
	 * One list per ranking kind: lvList1 for posts, lvList2 for places, lvList3 for users. All
	 * start visible, and the set...List methods then leave at most one of them shown.
	 */
	private ListView lvList1, lvList2, lvList3;
	
	/**
	 * Shown in place of every list when a first-page request returns a null or empty list.
	 */
	private TextView tvEmpty;

	/**
	 * Source of the user ID, access token and current coordinates that go into every ranking
	 * request.
	 */
	private MyPreferenceData mpd;
	/**
	 * Application object, used to build intents and to get the text prefix for a post type.
	 */
	private Fing myApp;
	
	/**
	 * Passed to each AQuery call as its progress dialog, so it shows while a request is running.
	 */
	private CommonProgressDialog commonProgressDialog;

	/**
	 * Ranking filter sent with every request: 0, 1 or 2, set by the all, default and my-place
	 * buttons of the option dialog. It stays in effect across tab switches until another option is
	 * picked.
	 */
	private int rankType = 0;
	
	/**
	 * Backing lists for the adapters. Each set...List method replaces its field with the
	 * response's list before building the adapter, so the adapter and the field share that list,
	 * and later adds through the adapter land in it.
	 */
	private List<Post>	postList		= new ArrayList<Post>();
	private List<Place>	placeList 		= new ArrayList<Place>();
	private List<UserRank> userRankList	= new ArrayList<UserRank>();
	
	/**
	 * Adapter for the list last filled by a first-page response; the Next callbacks append to it.
	 * Each stays null until its kind first returns at least one row.
	 */
	private PostAdapter adapter;
	private PlaceAdapter adapter2;
	private UserAdapter adapter3;
	
	/**
	 * Last page requested, shared by all three tabs. Each first-page call resets it to 0, and each
	 * adapter increments it before asking for the next page: 0 after switching tabs, then 1 and 2
	 * as the user scrolls down.
	 */
	private int pageNum = 0;
	/**
	 * Selected tab: 1 posts, 2 places, 3 users. It decides which list the option dialog reloads
	 * and which tab onResume restores.
	 */
	private int mode = 1;
	
	/**
	 * AQuery bound to this activity; every request goes through it with a Gson transformer.
	 */
	private AQuery aq = null;

	/**
	 * Radius sent unchanged with every request, whatever the tab or page.
	 */
	private static final int RADIUS = 5000;

	private int radius = 0;
	private int cntRank = 0;
	
	/**
	 * Looks up the views and wires the title and tab buttons to onClick, and each list's row taps
	 * to the matching detail screen. It then requests the first page of post rankings, the tab
	 * drawn pressed by default. The two checked exceptions from building the request are only
	 * printed, which leaves the lists empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank);
		commonProgressDialog = new CommonProgressDialog(this);
		
		myApp			= (Fing) getApplicationContext();
		aq = new AQuery(this);
		mpd 			= new MyPreferenceData(this);
		ibTitleLeft 	= (ImageButton) findViewById(R.id.ib_rank_left);
		ibTitleLeft.setOnClickListener(this);
		ibTitleRight	= (ImageButton) findViewById(R.id.ib_rank_right);
		ibTitleRight.setOnClickListener(this);
		ibRankTab1		= (ImageButton) findViewById(R.id.ib_rank_tab_1);
		ibRankTab1.setBackgroundResource(R.drawable.btn_rank_fing_pressed);
		ibRankTab1.setOnClickListener(this);
		ibRankTab2		= (ImageButton) findViewById(R.id.ib_rank_tab_2);
		ibRankTab2.setOnClickListener(this);
		ibRankTab3		= (ImageButton) findViewById(R.id.ib_rank_tab_3);
		ibRankTab3.setOnClickListener(this);
		tvEmpty			= (TextView) findViewById(R.id.tv_rank_empty);
		lvList1			= (ListView) findViewById(R.id.lv_rank_list1);
		lvList1.setVisibility(View.VISIBLE);
		// Row taps read the tapped Post back from the list's current adapter and pass on its post
		// ID and author ID.
		lvList1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				movePostInfoActivity(getPostRow(position).getPostID(),getPostRow(position).getUserID());
			}
		});
		
		lvList2			= (ListView) findViewById(R.id.lv_rank_list2);
		lvList2.setVisibility(View.VISIBLE);
		lvList2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				
				movePlaceInfoActivity(getPlaceRow(position).getPlaceID());
			}
		});

		lvList3			= (ListView) findViewById(R.id.lv_rank_list3);
		lvList3.setVisibility(View.VISIBLE);
		lvList3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				moveProfileActivity(getUserRow(position).getUserID());
				
			}
		});
		
		try {
			
			callApiListPostRank();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Reloads page 0 of the current tab each time the activity comes to the foreground, so
	 * returning from a detail screen shows fresh rankings. On first start it runs right after
	 * onCreate, so page 0 of the post ranking is requested a second time.
	 */
	@Override 
	protected void onResume()
	{
		super.onResume();
		switchMode(mode);
		
	}
	
	/**
	 * Left title button goes back, right title button opens the ranking option dialog, and the
	 * three tabs switch lists through switchMode.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ib_rank_left:
			onBackPressed();
			break;
		case R.id.ib_rank_tab_1:
			switchMode(1);
			break;
		case R.id.ib_rank_tab_2:
			switchMode(2);
			break;
		case R.id.ib_rank_tab_3:
			switchMode(3);
			break;
		case R.id.ib_rank_right:
			dialogRankingMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the post detail with the post ID, the author's ID as postUserID, tab index 2 and this
	 * screen's name as the caller.
	 */
	private void movePostInfoActivity(String postID, String userID) {
		Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
		intent.putExtra("postID", postID);
		L.p(TAG, postID);
		intent.putExtra("postUserID", userID);
		intent.putExtra("tabIndex", 2);
		intent.putExtra("activityName","RankActivity");
		startActivity(intent);
	}
	
	/**
	 * Opens the place detail for the tapped place, sending PlaceSearchActivity as the caller name.
	 */
	private void movePlaceInfoActivity(String placeID) {
		Intent intent = myApp.simpleMakeIntent(PlaceInfoActivity.class);
		intent.putExtra("placeID", placeID);
		intent.putExtra("activityName","PlaceSearchActivity");
		startActivity(intent);
		
	}
	
	/**
	 * Opens another user's profile; unlike the other two move methods, it builds the Intent
	 * directly rather than through the application's simpleMakeIntent.
	 */
	private void moveProfileActivity(String FriendUserID)
	{
		//프로파일로 이동
		Intent tempIntent = new Intent(RankActivity.this, MyOtherProfileActivity.class);
		tempIntent.putExtra("otherUserID", FriendUserID);
		startActivity(tempIntent);
	}

	/**
	 * Requests one more page of post rankings with the same filter, location and radius as page 0.
	 * When the result code is 0, it appends those posts to the current PostAdapter. Only
	 * PostAdapter.getView calls it, after advancing pageNum. It neither changes list visibility
	 * nor builds an adapter, so the rows already shown stay in place.
	 */
	private void callApiListPostRankNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException 
	{	
		ListPostRankRequest req	= new ListPostRankRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		// Stored coordinates are scaled by one million, and dividing turns them into a decimal
		// value: 37500000 becomes 37.5.
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setRadius(RADIUS);
		req.setType(rankType);
		req.setPageNum(page);
		
		L.p(TAG, "gson=" + req.toJSON());
		// AQuery sends the request asynchronously, shows the progress dialog while it runs, has
		// GsonTransformer turn the reply into a ListPostRankResponse and then calls callback on
		// the UI thread.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).
				ajax(req.getAjaxURL(), req.getParameterMap(), ListPostRankResponse.class, new CommonAjaxCallback<ListPostRankResponse>(this) {

					@Override
					public void callback(String url, ListPostRankResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());

							// A result code of 0 is the only case treated as success. Any other
							// code, or a null response when the request or parsing fails, is
							// handed to the shared base callback.
							if (response.getResultCode() == 0) {
								
								List<Post> list = response.getPostRank();
								 
						      	  // A null page adds nothing, but the adapter is still notified.
						      	  if (list != null)
						      	  for (Post p : list) {
						      		  	  
								  adapter.add(p);
								 
								  
						      	  }
						      	  adapter.notifyDataSetChanged();
						      	
							} else {
								super.callback(url, response, status);
								
							}
						
						} else {
							super.callback(url, response, status);
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
						}
					}
		});
		
	}

	/**
	 * Starts the post tab over: resets pageNum to 0 and requests the first page with the current
	 * rankType. The reply replaces the whole list through setPostList rather than being appended.
	 */
	private void callApiListPostRank() throws UnsupportedEncodingException, NoTargetSpecifiedException
	{	
		pageNum = 0;
		// This new empty list is not tied to the current adapter, which keeps showing its old rows
		// until setPostList installs a new adapter.
		postList = new ArrayList<Post>();
		
		ListPostRankRequest req	= new ListPostRankRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setRadius(RADIUS);
		req.setType(rankType);
		req.setPageNum(pageNum);
		
		L.p(TAG, "gson=" + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).
				ajax(req.getAjaxURL(), req.getParameterMap(), ListPostRankResponse.class, new CommonAjaxCallback<ListPostRankResponse>(this) {

					@Override
					public void callback(String url, ListPostRankResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());

							if (response.getResultCode() == 0) {
								setPostList(response);
								
							} else {
								super.callback(url, response, status);
							}
						}

						else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
		});
	}
	
	/**
	 * Place counterpart of callApiListPostRankNext: fetches the given page and appends its places
	 * to adapter2, driven by PlaceAdapter.getView.
	 */
	private void callApiListPlaceRankNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException 
	{	
		ListPlaceRankRequest req	= new ListPlaceRankRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setRadius(RADIUS);
		req.setType(rankType);
		req.setPageNum(page);
		
		L.p(TAG, "gson=" + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).
		ajax(req.getAjaxURL(), req.getParameterMap(), ListPlaceRankResponse.class, new CommonAjaxCallback<ListPlaceRankResponse>(this) {

			@Override
			public void callback(String url, ListPlaceRankResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if (response != null) {
					L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());

					if (response.getResultCode() == 0) {
						
						if (response.getResultCode() == 0) {
							
							List<Place> list = response.getPlaceRank();
							
							if (list != null)
							for (Place p : list) {
								
								adapter2.add(p);
								
								
							}
							adapter2.notifyDataSetChanged();
						} else {
							super.callback(url, response, status);
						}
					} else {
						super.callback(url, response, status);
					}
				}

				else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
		
	}

	/**
	 * Starts the place tab over from page 0 and hands a successful reply to setPlaceList, which
	 * rebuilds lvList2's adapter.
	 */
	private void callApiListPlaceRank() throws UnsupportedEncodingException, NoTargetSpecifiedException
	{	
		placeList = new ArrayList<Place>();
		pageNum = 0;
		
		ListPlaceRankRequest req	= new ListPlaceRankRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setRadius(RADIUS);
		req.setType(rankType);
		req.setPageNum(pageNum);
		
		L.p(TAG, "gson=" + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).
				ajax(req.getAjaxURL(), req.getParameterMap(), ListPlaceRankResponse.class, new CommonAjaxCallback<ListPlaceRankResponse>(this) {

					@Override
					public void callback(String url, ListPlaceRankResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
							L.p(TAG, "placeRankCnt = " + response.getPlaceRankCnt());
							if (response.getResultCode() == 0) {
								setPlaceList(response);
							} else {
								super.callback(url, response, status);
							}
						}
						else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
		});
	}
	
	/**
	 * User counterpart of callApiListPostRankNext: appends to adapter3 and is driven by
	 * UserAdapter.getView.
	 */
	private void callApiListUserRankNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException 
	{	
		ListUserRankRequest req	= new ListUserRankRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setRadius(RADIUS);
		req.setType(rankType);
		req.setPageNum(page);
		
		L.p(TAG, "gson=" + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).
		ajax(req.getAjaxURL(), req.getParameterMap(), ListUserRankResponse.class, new CommonAjaxCallback<ListUserRankResponse>(this) {
			
			
			@Override
			public void callback(String url, ListUserRankResponse response, AjaxStatus status) {
				
				L.p(TAG, "url=" + url);
				if (response != null) {
					L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
					
					if (response.getResultCode() == 0) {
						
						if (response.getResultCode() == 0) {
							
							List<UserRank> list = response.getUserRank();
							
							if (list != null)
							for (UserRank r : list) {
								
								adapter3.add(r);
								
							}
							adapter3.notifyDataSetChanged();
						} else {
							super.callback(url, response, status);
							
						}
					} else {
						super.callback(url, response, status);
					}
				}
				
				else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
		
	}

	/**
	 * Starts the user tab over from page 0; setUserList rebuilds lvList3's adapter from the reply.
	 */
	private void callApiListUserRank() throws UnsupportedEncodingException, NoTargetSpecifiedException
	{	
		userRankList = new ArrayList<UserRank>();
		pageNum = 0;
		
		ListUserRankRequest req	= new ListUserRankRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setRadius(RADIUS);
		req.setType(rankType);
		req.setPageNum(pageNum);
		
		L.p(TAG, "gson=" + req.toJSON());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).
				ajax(req.getAjaxURL(), req.getParameterMap(), ListUserRankResponse.class, new CommonAjaxCallback<ListUserRankResponse>(this) {

					@Override
					public void callback(String url, ListUserRankResponse response, AjaxStatus status) {
						
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
							L.p(TAG, "userRankCnt = " + response.getUserRankCnt());
							if (response.getResultCode() == 0) {
								setUserList(response);
							} else {
								super.callback(url, response, status);
								
							}
						}
						
						else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
		});
	}
	
	// Post 랭킹 설정
	private void setPostList(ListPostRankResponse response)
	{
		// Makes the returned posts the new backing list. With at least one row, only lvList1 stays
		// visible and a new PostAdapter starts with the server's total count, which its getView
		// compares against before fetching more. With none, only the empty text shows, and any old
		// adapter is left on the hidden list.
		postList	= response.getPostRank();
		
		if(postList != null && postList.size() >=1){
			tvEmpty.setVisibility(View.GONE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.GONE);
			lvList1.setVisibility(View.VISIBLE);
			
			// A fresh adapter also starts requestedCount at 0, so paging works again after every
			// reload.
			adapter 	= new PostAdapter(this, response.getPostRankCnt());
			lvList1.setAdapter(adapter);
			
		}
		
		else
		{
			tvEmpty.setVisibility(View.VISIBLE);
			lvList1.setVisibility(View.GONE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.GONE);
		}
	}
	
	// Place 랭킹 설정 
	private void setPlaceList(ListPlaceRankResponse response)
	{	
		// The new ArrayList is overwritten at once by the response's list; the rest mirrors
		// setPostList, for lvList2 and PlaceAdapter.
		placeList	= new ArrayList<Place>();
		placeList	= response.getPlaceRank();
		
		if(placeList != null && placeList.size() >=1){
			tvEmpty.setVisibility(View.GONE);
			lvList1.setVisibility(View.GONE);
			lvList2.setVisibility(View.VISIBLE);
			lvList3.setVisibility(View.GONE);
			
			adapter2		= new PlaceAdapter(this, response.getPlaceRankCnt());
			lvList2.setAdapter(adapter2);
			
		}
		
		else
		{
			tvEmpty.setVisibility(View.VISIBLE);
			lvList1.setVisibility(View.GONE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.GONE);
		}
	}
	
	//UserRank 랭킹 설정
	private void setUserList(ListUserRankResponse response)
	{
		// Mirrors setPostList for the user ranking, lvList3 and UserAdapter.
		userRankList	= new ArrayList<UserRank>();
		userRankList	= response.getUserRank();
		
		if(userRankList != null &&userRankList.size() >= 1){
			tvEmpty.setVisibility(View.GONE);
			lvList1.setVisibility(View.GONE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.VISIBLE);
			
			adapter3	= new UserAdapter(this, response.getUserRankCnt());
			lvList3.setAdapter(adapter3);
			
		}
		
		else
		{
			tvEmpty.setVisibility(View.VISIBLE);
			lvList1.setVisibility(View.GONE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.GONE);
		}
	}
	
	// 포스트 Row 설정
	private Post getPostRow(int position) {

		 // Reads the Post at a row position from whichever adapter lvList1 holds now; both row
		 // taps and PostAdapter.getView rely on it.
		 return ((Post)lvList1.getAdapter().getItem(position));
		
	}

	// Place Row 설정
	private Place getPlaceRow(int position) {

		// Reads the Place at a row position from lvList2's current adapter, for row taps and
		// PlaceAdapter.getView.
		return ((Place)lvList2.getAdapter().getItem(position));
		
	}

	// 유저 Row 설정
	private UserRank getUserRow(int position) {

		// Reads the UserRank at a row position from lvList3's current adapter, for row taps and
		// UserAdapter.getView.
		return ((UserRank)lvList3.getAdapter().getItem(position));
		
	}
	
	
	
	/**
	 * Builds a title-less dialog with three filter buttons and a cancel button that share one
	 * listener. Every tap first dismisses the dialog. The filter buttons then set rankType to 0, 1
	 * or 2 and reload page 0 of the tab named by mode. Cancel falls through to the default branch
	 * and does nothing more.
	 */
	private void dialogRankingMenu(){
		View view = getLayoutInflater().inflate(R.layout.dialog_rank_option, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		OnClickListener litener = new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch(v.getId()){
				case R.id.dialog_rank_option_bt_all:
					// The three filter branches differ only in this value; the tab reload that
					// follows is the same in each.
					rankType = 0;
					if(mode == 1){
						try {
							callApiListPostRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						// The request above is asynchronous, so the reloaded rows arrive later
						// through setPostList, which builds a new adapter for them. A tab whose list came
						// back empty has no adapter yet, so there is nothing to refresh.
						if(adapter != null) adapter.notifyDataSetChanged();
						
					}
					
					else if(mode == 2){
						try {
							callApiListPlaceRank();							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter2 != null) adapter2.notifyDataSetChanged();
						
					}
					
					else if(mode == 3){
						try {
							callApiListUserRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter3 != null) adapter3.notifyDataSetChanged();
					}
					break;
					
				case R.id.dialog_rank_option_bt_default:
					rankType = 1;
					if(mode == 1){
						try {
							callApiListPostRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter != null) adapter.notifyDataSetChanged();
						
					}
					
					else if(mode == 2){
						try {
							callApiListPlaceRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter2 != null) adapter2.notifyDataSetChanged();
					}
					
					else if(mode == 3){
						try {
							callApiListUserRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter3 != null) adapter3.notifyDataSetChanged();
					}
					break;
					
				case R.id.dialog_rank_option_bt_my_place:
					rankType = 2;
					if(mode == 1){
						try {
							callApiListPostRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter != null) adapter.notifyDataSetChanged();
						
					}
					
					else if(mode == 2){
						try {
							callApiListPlaceRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter2 != null) adapter2.notifyDataSetChanged();
					}
					
					else if(mode == 3){
						try {
							callApiListUserRank();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						if(adapter3 != null) adapter3.notifyDataSetChanged();
					}
					break;
	
				default: break;
					
				}
				
				
			}
		};
		
		view.findViewById(R.id.dialog_rank_option_bt_all).setOnClickListener(litener);
		view.findViewById(R.id.dialog_rank_option_bt_default).setOnClickListener(litener);
		view.findViewById(R.id.dialog_rank_option_bt_my_place).setOnClickListener(litener);
		view.findViewById(R.id.dialog_rank_option_bt_cancel).setOnClickListener(litener);
		dialog.show();
	}

	/**
	 * Shows a title-less dialog with one button that closes it. Because setText receives an int,
	 * index must be a string resource ID, not a number to display.
	 */
	@SuppressWarnings("unused")
	private void onDialogMsg(int index) {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		OnClickListener listener = new OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				default: break;
				}
			}
		};

		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
		dialog.show();
	}
	
	
	// 이미지 설정
	private void switchMode(int index) {

		// Draws the chosen tab pressed and the other two unpressed, stores the tab in mode and
		// reloads that tab's page 0. Tapping the tab that is already selected also reloads it. An
		// index other than 1, 2 or 3 changes nothing.
		switch(index){
		case 1:
			ibRankTab1.setBackgroundResource(R.drawable.btn_rank_fing_pressed);
			ibRankTab2.setBackgroundResource(R.drawable.btn_rank_pol_unpressed);
			ibRankTab3.setBackgroundResource(R.drawable.btn_rank_people_unpressed);
			mode	= 1;
			
			try {
				callApiListPostRank();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			
			break;
			
		case 2:
			ibRankTab1.setBackgroundResource(R.drawable.btn_rank_fing_unpressed);
			ibRankTab2.setBackgroundResource(R.drawable.btn_rank_pol_pressed);
			ibRankTab3.setBackgroundResource(R.drawable.btn_rank_people_unpressed);
			mode	= 2;
			
			try {
				callApiListPlaceRank();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
			
		case 3:
			ibRankTab1.setBackgroundResource(R.drawable.btn_rank_fing_unpressed);
			ibRankTab2.setBackgroundResource(R.drawable.btn_rank_pol_unpressed);
			ibRankTab3.setBackgroundResource(R.drawable.btn_rank_people_pressed);
			mode	= 3;
			
			try {
				callApiListUserRank();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
		}
	}


	// 포스트 어뎁터
	class PostAdapter extends ArrayAdapter {
		/**
		 * Total number of post rankings reported by the first-page response; no further page is
		 * requested once the adapter holds this many rows.
		 */
		public int totalCount;
		/**
		 * Row count at the time the next page was last requested.
		 */
		private int requestedCount = 0;
		Context	context 			= null;

		/**
		 * Backs the adapter with the postList field as it is at construction, which setPostList
		 * has just set to the response's list.
		 */
		private PostAdapter(Context _context, int totalCount) {

			super(_context, R.layout.rank_list_row, postList);
			this.context	= _context;
			this.totalCount	= totalCount;
			
		}

		/**
		 * Reuses convertView and its ViewWrapper when one is given, otherwise inflates
		 * rank_list_row and tags it with a new wrapper. It then binds the Post at this position
		 * and, if this is the last row, may trigger loading the next page.
		 */
		public  View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			ViewWrapper wrapper = null;

			if (row == null) {

				LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				row 					= inflater.inflate(R.layout.rank_list_row, null);
				wrapper 				= new ViewWrapper(row);
				row.setTag(wrapper);
			}
			    
			else {
				
				wrapper				= (ViewWrapper) row.getTag();
				
			}
			try {
				
				Post post        = getPostRow(position);
				
				BitmapDownloaderTask.download(post.getProfileImgURL(), wrapper.getProfile(), R.drawable.btn_user_empty_img, true);
				
				// Rows are recycled, so both branches reset the image visibility and the content
				// width. With an image, the text is fixed at 240 pixels beside it; without one,
				// the min and max widths are cleared so the text can use the whole row.
				if(!post.getPostImgURL().equals("")){
					
					wrapper.getPostImage().setVisibility(View.VISIBLE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImage(), false);
					wrapper.getContent().setWidth(240);
				}
				
				else{
					
					wrapper.getPostImage().setVisibility(View.GONE);
					BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImage(), false);
					wrapper.getContent().setMinWidth(0);
					wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
				}
					
				// An empty nickname falls back to the user ID.
				if(post.getNick().equals(""))
				{
					wrapper.getNick().setText(post.getUserID());
				}

				else
				{
					wrapper.getNick().setText(post.getNick());
				}
				
				// The content is prefixed with the text the application object returns for the
				// post type.
				wrapper.getContent().setText(myApp.getPostType(post.getPostType())+ post.getContent());
				wrapper.getAgo().setText(post.getAgo());
				wrapper.getReply().setText(getString(R.string.reply)+post.getPostReplyCnt());
				wrapper.getRecommend().setText(getString(R.string.recommend)+post.getRecommendCnt());						
				wrapper.getRank1().setText(post.getRank()+"");
				
				// Positions 0, 1 and 2 get the top-rank background and every later row gets the
				// other one. Both are set because a recycled row may carry either.
				if(position < 3){
					
					row.findViewById(R.id.ll_rank1).setBackgroundResource(R.drawable.btn_rank_top);
				}
				
				else if(position >=3){
					
					
					row.findViewById(R.id.ll_rank1).setBackgroundResource(R.drawable.btn_rank_bottom);
				}
			}
			
			catch (Exception e) {
				// Any exception while binding, such as equals called on a null field, is logged,
				// and the row is returned with whatever had been set so far.
				Log.e(TAG, e.getMessage(), e);
			}
			
			// Requests the next page only when the last row is drawn, the server has more rows and
			// no request was already made at this row count. Example with a total of 45 and 20
			// rows loaded: drawing position 19 sets requestedCount to 20 and requests page 1.
			// Redrawing it before the reply finds 20 equal to requestedCount and skips. After 20
			// more rows arrive, position 39 requests page 2. Once 45 rows are loaded, getCount() <
			// totalCount fails and paging stops.
			if(position == getCount()-1  && getCount() < totalCount && getCount() != requestedCount){
				requestedCount = getCount();
				try {
					// pageNum is advanced before the call, so the page sent is one past the last
					// one requested on any tab.
					pageNum++;
					callApiListPostRankNext(pageNum);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			return row;
			
		}
	}
	// 장소 어뎁터
	class PlaceAdapter extends ArrayAdapter {
		/**
		 * Place total from the first-page response, compared the same way as
		 * PostAdapter.totalCount.
		 */
		public int totalCount2;
		/**
		 * Row count at the time the next page was last requested.
		 */
		private int requestedCount = 0;
		Context context = null;
		
		/**
		 * Backs the adapter with placeList, which setPlaceList has just set to the response's
		 * list.
		 */
		private PlaceAdapter(Context _context, int totalCount) {

			super(_context, R.layout.rank_list_row2, placeList);
			this.context	= _context;
			totalCount2	= totalCount;
		}

		/**
		 * Same recycling and paging scheme as PostAdapter.getView, binding a Place into
		 * rank_list_row2.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;

			if (row == null) {

				LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				row 					= inflater.inflate(R.layout.rank_list_row2, null);
				wrapper 				= new ViewWrapper(row);
				row.setTag(wrapper);
			}
			else {

				wrapper = (ViewWrapper) row.getTag();
			}

			try {

				Place place = getPlaceRow(position);
				
				// A null image URL shows the placeholder decoded from resources; otherwise the
				// download is given the same drawable ID along with the URL.
				if(place.getPlaceImgURL() != null)
				{	
					BitmapDownloaderTask.download(place.getPlaceImgURL(), wrapper.getImage(), R.drawable.btn_place_empty_img, true);
				}
				
				else
				{
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_place_empty_img);
					wrapper.getImage().setImageBitmap(bm);
				}
				
				wrapper.getPlaceName().setText(place.getPlaceName());
				wrapper.getContent2().setText(place.getContent());
				// Phone number and distance are passed through Util formatters rather than shown
				// raw.
				wrapper.getTel().setText(Util.setFmtPhoneNumber(place.getTel()));
				wrapper.getDistance().setText(Util.mToKm(place.getDistance()));
				wrapper.getRecommend2().setText(getString(R.string.recommend)+place.getRecommendCnt());
				wrapper.getRank2().setText(place.getRank()+"");
				
				if(position < 3){
					
					row.findViewById(R.id.ll_rank2).setBackgroundResource(R.drawable.btn_rank_top);
				}
				
				else if(position >= 3){
					
					
					row.findViewById(R.id.ll_rank2).setBackgroundResource(R.drawable.btn_rank_bottom);
				}
					
			}
			
			catch (Exception e) {

				Log.e(TAG, e.getMessage(), e);

			}
			
			// Same paging guard as in PostAdapter, using totalCount2 and the shared pageNum.
			if(position == getCount()-1  && getCount() < totalCount2 && getCount() != requestedCount){
				requestedCount = getCount();
				try {
					pageNum++;
					callApiListPlaceRankNext(pageNum);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			
			return row;
			
		}
	}
	
	// 유저 어뎁터
	class UserAdapter extends ArrayAdapter {
		
		/**
		 * User total from the first-page response, compared the same way as
		 * PostAdapter.totalCount.
		 */
		public int totalCount3;
		/**
		 * Row count at the time the next page was last requested.
		 */
		private int requestedCount = 0;
		Context context 			= null;

		private UserAdapter(Context _context, int totalCount) {

			// Backs the adapter with userRankList, which setUserList has just set to the
			// response's list.
			super(_context, R.layout.rank_list_row3, userRankList);
			this.context	= _context;
			totalCount3		= totalCount;
			
		}

		/**
		 * Same recycling and paging scheme as PostAdapter.getView, binding a UserRank into
		 * rank_list_row3.
		 */
		public  View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			ViewWrapper wrapper = null;

			if (row == null) {

				LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				row 					= inflater.inflate(R.layout.rank_list_row3, null);
				wrapper 				= new ViewWrapper(row);
				row.setTag(wrapper);
			}
			    
			else {
				
				wrapper				= (ViewWrapper) row.getTag();
				
			}

			try {
				UserRank userRank = getUserRow(position);
				
				// A null profile URL shows the empty-user placeholder decoded from resources;
				// otherwise the download is given that drawable ID along with the URL.
				if(userRank.getProfileImgURL() != null){
					BitmapDownloaderTask.download(userRank.getProfileImgURL(), wrapper.getImgURL(), R.drawable.btn_user_empty_img, true);
				}
				
				else
				{
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_user_empty_img);
					wrapper.getImgURL().setImageBitmap(bm);
				}
				
				// An empty nickname falls back to the user ID.
				if(userRank.getNick().equals(""))
				{
					wrapper.getUserID3().setText(userRank.getUserID());
				}
				
				else
				{
					wrapper.getUserID3().setText(userRank.getNick());
				}
				
				// Gender code "1" shows the woman label; any other non-null value, an empty string
				// included, shows the man label.
				if(userRank.getGender().equals("1"))
				{
					wrapper.getGender3().setText(getString(R.string.woman));
					
				}
				
				else
				{
					wrapper.getGender3().setText(getString(R.string.man));
				}
				
				// The age is followed by the age2 suffix string.
				wrapper.getAge3().setText(userRank.getAge()+ getString(R.string.age2));
				wrapper.getRank3().setText(userRank.getRank()+"");
				L.p(TAG, "userRank = "+userRank.getRank());
				
				// The first three positions get the top-rank background and later rows the other
				// one, reset on every bind because rows are recycled.
				if(position < 3){
					
					row.findViewById(R.id.ll_rank3).setBackgroundResource(R.drawable.btn_rank_top);
				}
				
				else if(position >= 
						3){
					
					
					row.findViewById(R.id.ll_rank3).setBackgroundResource(R.drawable.btn_rank_bottom);
				}
				
			}
			
			catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			// Same paging guard as in PostAdapter, using totalCount3 and the shared pageNum.
			if(position == getCount()-1 && getCount() < totalCount3 && getCount() != requestedCount){
				requestedCount = getCount();
				try {
					pageNum++;
					callApiListUserRankNext(pageNum);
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
	 * Row holder shared by all three row layouts. It keeps the row's root and looks up each child
	 * view only on first request, caching it in a field. Each adapter calls only the getters whose
	 * IDs exist in its own layout; the others would find nothing in that row.
	 */
	class ViewWrapper {

		View base;
		TextView tvNick, tvContent, tvContent2, tvAge3, tvGender3, tvAgo, tvReply, tvRecommend, tvTel, tvDistance;
		TextView tvPlaceName, tvRecommend2, tvRank1, tvRank2, tvRank3, tvUserID3;
		ImageView ivProfile, ivPostImage, ivImage, ivProfileImgURL;
		
		public ViewWrapper(View base) {
			this.base = base;
			
		}

		/**
		 * Each getter follows this pattern: search the row once, then return the cached view on
		 * every later bind of the recycled row.
		 */
		public TextView getNick() {
			if(tvNick == null)
			{
				tvNick = (TextView)base.findViewById(R.id.post_list_row_tv_nick);
			}
			return tvNick;
		}
		
		public TextView getContent() {
			if(tvContent == null)
			{
				tvContent = (TextView)base.findViewById(R.id.post_list_row_tv_content);
			}
			return tvContent;
		}
		
		public TextView getAgo() {
			if(tvAgo == null)
			{
				tvAgo = (TextView)base.findViewById(R.id.post_list_row_tv_ago);
			}
			return tvAgo;
		}
		
		public TextView getReply() {
			if(tvReply == null)
			{
				tvReply = (TextView)base.findViewById(R.id.post_list_row_tv_reply);
			}
			return tvReply;
		}
		
		public TextView getRecommend() {
			if(tvRecommend == null)
			{
				tvRecommend = (TextView)base.findViewById(R.id.post_list_row_tv_recommend);
			}
			return tvRecommend;
		}
		
		public ImageView getProfile() {
			if(ivProfile == null)
			{
				ivProfile = (ImageView)base.findViewById(R.id.post_list_row_iv_profile);
			}
			return ivProfile;
		}
		
		public ImageView getPostImage() {
			if(ivPostImage == null)
			{
				ivPostImage = (ImageView)base.findViewById(R.id.post_list_row_iv_post_image);
			}
			return ivPostImage;
		}
		
		public TextView getRank1() {
			if(tvRank1 == null)
			{
				tvRank1 = (TextView)base.findViewById(R.id.tv_rank1);
			}
			return tvRank1;
		}
		
		public ImageView getImage() {
			if(ivImage == null)
			{
				ivImage = (ImageView)base.findViewById(R.id.place_list_row_iv_image);
			}
			return ivImage;
		}
		
		public TextView getPlaceName() {
			if(tvPlaceName == null)
			{
				tvPlaceName = (TextView)base.findViewById(R.id.place_list_row_tv_place_name);
			}
			return tvPlaceName;
		}
		
		public TextView getContent2() {
			if(tvContent2 == null)
			{
				tvContent2 = (TextView)base.findViewById(R.id.place_list_row_tv_content);
			}
			return tvContent2;
		}
		
		public TextView getTel() {
			if(tvTel == null)
			{
				tvTel = (TextView)base.findViewById(R.id.place_list_row_tv_tel);
			}
			return tvTel;
		}
		
		public TextView getDistance() {
			if(tvDistance == null)
			{
				tvDistance = (TextView)base.findViewById(R.id.place_list_row_tv_distance);
			}
			return tvDistance;
		}
		
		public TextView getRecommend2() {
			if(tvRecommend2 == null)
			{
				tvRecommend2 = (TextView)base.findViewById(R.id.place_list_row_tv_recommend);
			}
			return tvRecommend2;
		}
		
		public TextView getRank2() {
			if(tvRank2 == null)
			{
				tvRank2 = (TextView)base.findViewById(R.id.tv_rank2);
			}
			return tvRank2;
		}
		
		public TextView getUserID3() {
			if(tvUserID3 == null)
			{
				tvUserID3 = (TextView)base.findViewById(R.id.tv_rank_user_name);
			}
			return tvUserID3;
		}
		
		public TextView getAge3() {
			if(tvAge3 == null)
			{
				tvAge3 = (TextView)base.findViewById(R.id.tv_rank_user_age);
			}
			return tvAge3;
		}
		
		public TextView getGender3() {
			if(tvGender3 == null)
			{
				tvGender3 = (TextView)base.findViewById(R.id.tv_rank_user_gender);
			}
			return tvGender3;
		}
		
		public ImageView getImgURL() {
			if(ivProfileImgURL == null)
			{
				ivProfileImgURL = (ImageView)base.findViewById(R.id.iv_rank_user_profile);
			}
			return ivProfileImgURL;
		}
		
		public TextView getRank3() {
			if(tvRank3 == null)
			{
				tvRank3 = (TextView)base.findViewById(R.id.tv_rank3);
			}
			return tvRank3;
		}
	}
	
}
