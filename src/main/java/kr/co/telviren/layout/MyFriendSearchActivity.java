/*
 * Lets the user search other users by a search word and a search type, list the results, open a
 * result's profile, and send a friend request with a message. The search button calls
 * callApiSearchFriend, whose async AQuery callback passes the parsed response to setMyList; that
 * stores the friends in myFriendsList and binds a new IconicAdapter, whose getView fills each row
 * through a ViewWrapper. A row's request button opens onDialogSendMsg, which calls
 * callApiRequestFriend; on success that call runs the search again so row states refresh.
 * searchType is shared state: setSearchText changes it, and each search reads it.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.RequestFriendRequest;
import kr.co.telviren.api.request.SearchFriendRequest;
import kr.co.telviren.api.response.SearchFriendResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Friends;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

public class MyFriendSearchActivity extends Activity implements OnClickListener{
        
	private final String TAG = MyFriendSearchActivity.class.getSimpleName();
	private Context mContext;
	private AQuery aq = null;
	private CommonProgressDialog commonProgressDialog;
	private Fing myApp;
	private MyPreferenceData mpd;		
	
	private int searchType;
	private String activityName;
	private String friendsCnt = null;
	private String requestFriendsCnt = null;
	
	private ListView lvList;
	private IconicAdapter adapter;
	private List<Friends> myFriendsList;
	
	private ImageButton btnSearch;
	private ImageButton btnName;
	private TextView tvEmpty;
	private TextView tvName;
	private EditText etSearchName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.my_friend_search);
		// Dialogs, the progress dialog and the AJAX callbacks all use this parent context, so
		// MeActivityGroup.group must be set before this activity is created.
		mContext = MeActivityGroup.group.getParent();
		
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);		
		myApp = (Fing) this.getApplicationContext();
		
		// onBackPressed calls equals on this value, so callers must supply the activityName extra.
		activityName = getIntent().getStringExtra("activityName");
		L.p(TAG, "From " + activityName);
		// Both counts are only carried back unchanged as extras when leaving through
		// onBackPressed.
		friendsCnt = getIntent().getStringExtra("friendsCnt");
		requestFriendsCnt = getIntent().getStringExtra("requestFriendsCnt");
		
		commonProgressDialog = new CommonProgressDialog(mContext);
		
		final View titleView = (View)findViewById(R.id.ic_title_bar);
		final ImageButton ibTitleLeft = (ImageButton)titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		final View ibTitleRight = titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setVisibility(View.GONE);
		final TextView tvTitle = (TextView)titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.friend);
		
		btnName = (ImageButton)findViewById(R.id.my_friend_search_changed);
		btnName.setOnClickListener(this);
		btnSearch = (ImageButton)findViewById(R.id.my_friend_search_btn);
		btnSearch.setOnClickListener(this);
		tvName = (TextView)findViewById(R.id.my_friend_search_txt);		
		etSearchName = (EditText)findViewById(R.id.my_friend_search_input_name);
		
		tvEmpty = (TextView)findViewById(R.id.my_friend_search_tv_empty);
		
		lvList = (ListView) findViewById(R.id.my_friend_search_lv_list);
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// The position indexes the adapter bound by setMyList, so taps can only resolve
				// after a search has produced results.
				moveProfileActivity(getPostRow(position).getUserID());
			}
		});
		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view,
					int position, long id) {
				// Returning true consumes the long press, so it does nothing and does not also
				// fire the normal click.
				return true;
			}
		});
		lvList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView lView, int firstItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Search type 1 is the value that setSearchText pairs with the R.string.id label; type 2
		// goes with the nick label.
		searchType = 1;	
	}	
	
	@Override
    public void onBackPressed() {
		// Each branch passes the same first argument 4, and only the extras and the target class
		// differ; any unrecognised caller name falls back to MeActivity with no extras.
		HashMap<String, String> extra =  new HashMap<String, String>();
		extra.put("friendsCnt", friendsCnt);
		extra.put("requestFriendsCnt", requestFriendsCnt);
		if(activityName.equals("MyFriendListActivity")) {
			myApp.simpleMoveActivityForGroup(4, MyFriendListActivity.class, extra);
		} else if(activityName.equals("MyFriendList2Activity")) {
			myApp.simpleMoveActivityForGroup(4, MyFriendList2Activity.class, extra);					
		} else if(activityName.equals("MyFriendList3Activity")) {
			myApp.simpleMoveActivityForGroup(4, MyFriendList3Activity.class, extra);
		} else {
			myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
		}		
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.my_friend_search_btn:
			// Exceptions from building the request are only printed, so a failed search gives the
			// user no visible feedback.
			try {
				callApiSearchFriend();
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.my_friend_search_changed:
			setSearchText(tvName.getText().toString());
			break;	
		}
	}
	
	/**
	 * Sends a friend request from the stored user id and access token to otherUserID with a
	 * free-text message, which may be empty.
	 */
	private void callApiRequestFriend(String otherUserID, String message) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		RequestFriendRequest req = new RequestFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setOtherUserID(otherUserID);
		req.setMessage(message);
		L.p(TAG, "request" + req.toString());
		AjaxCallback<APIResponse> cb = new CommonAjaxCallback<APIResponse>(mContext) {
			
		    @Override
		    public void callback(String url, APIResponse jObj, AjaxStatus status) {
		        L.p(TAG, "url=" + url);	
		        // A null response means the call or the parsing failed, and the CommonAjaxCallback
		        // base handles it.
		        if (jObj == null) {
		        	L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
		        	super.callback(url, jObj, status);
		        } else {
		        	L.p(TAG, "response= " + jObj.toString());		        	
		        	switch(jObj.getResultCode()) {
		        	// On success the search runs again with the current search word and
		        	// searchType, so the requested user's row can redraw in its pending state.
		        	case 0 : onDialogMsg(R.string.dialog_friend_req_success);
		        		try {
							callApiSearchFriend();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
		        		 break;
		        	// Codes -1 and -2 show different failure messages, -12 goes to the base
		        	// handler, and any other code is ignored without a dialog.
		        	case -1 : onDialogMsg(R.string.dialog_friend_req_failed); break;
			        case -2 : onDialogMsg(R.string.dialog_friend_req_failed2); break;
			        case -12 : super.callback(url, jObj, status); break;
		        	}
		        }		        
		    }
		};
		// GsonTransformer parses the JSON reply into an APIResponse, and commonProgressDialog is
		// shown while the request is in flight.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, cb);
	}
	
	/**
	 * Toggles the search mode by comparing the label's current text with two fixed literals; label
	 * text that matches neither literal leaves both the label and searchType unchanged.
	 */
	private void setSearchText(String inputText) {
		if(inputText.equals("아이디")) {
			tvName.setText(R.string.nick);
			searchType = 2;
		} else if(inputText.equals("닉네임")) {
			tvName.setText(R.string.id);
			searchType = 1;
		}		
	}
	
	/**
	 * The search word is sent exactly as typed, including an empty string.
	 */
	private void callApiSearchFriend() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		SearchFriendRequest req = new SearchFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setSearchWord(etSearchName.getText().toString());
		req.setSearchType(searchType);
		L.p(TAG, "request = " + req.toString());
		AjaxCallback<SearchFriendResponse> cb = new CommonAjaxCallback<SearchFriendResponse>(mContext) {
		    @Override
		    public void callback(String url, SearchFriendResponse resonse, AjaxStatus status) {
		        L.p(TAG, "url="+url);
		        
		        // Result code -12 is handled like a failed call by the base callback; every other
		        // code, including other error codes, goes on to setMyList.
		        if (resonse == null || resonse.getResultCode() == -12) {
		        	L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
		        	super.callback(url, resonse, status);
		        } else {
		        	L.p(TAG, "json= resultCode= " + resonse.getResultCode() + "  Msg = " + resonse.getResultMsg() + " " + resonse.toString());
		        	setMyList(resonse);		           
		        }	
		    }
		};
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), SearchFriendResponse.class, cb);
	}
	
	private void moveProfileActivity(String userID) {
		Intent intent = new Intent(this, MyOtherProfileActivity.class);
		intent.putExtra("otherUserID", userID);		
		startActivity(intent);
	}
	
	/**
	 * A null or empty friends list shows the empty-state text and hides the list. In that case the
	 * previous adapter stays attached to the hidden ListView.
	 */
	private void setMyList(SearchFriendResponse resonse) {
		myFriendsList = new ArrayList<Friends>();
		myFriendsList = resonse.getFriends();
		if(myFriendsList == null || myFriendsList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			// A new adapter is built on every successful search so it wraps the list just assigned
			// to myFriendsList.
			adapter = new IconicAdapter(this);
			lvList.setAdapter(adapter);
		}		
	}
	
	private Friends getPostRow(int position) {
		// Reads through the ListView's current adapter, so it needs setMyList to have bound one,
		// and the position must be within myFriendsList.
		return ((Friends)lvList.getAdapter().getItem(position));
	}
	
	/**
	 * Reuses the report-dialog layout with friend-request texts; setWidth takes pixels, so 380 is
	 * a fixed pixel width for both labels.
	 */
	private void onDialogSendMsg(final String userID) {
		LayoutInflater inflaterDlg = getLayoutInflater();
		View layout = inflaterDlg.inflate(R.layout.dialog_post_report, null);
		
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		
		TextView txtMsg = (TextView)layout.findViewById(R.id.dialog_post_report_tv1);
		txtMsg.setText(R.string.dialog_friend_req_intro);
		txtMsg.setWidth(380);
		TextView txtMsg2 = (TextView)layout.findViewById(R.id.dialog_post_report_tv2);
		txtMsg2.setWidth(380);
		txtMsg2.setText(R.string.dialog_friend_req_msg);
		
		final EditText etContent = (EditText)layout.findViewById(R.id.dialog_post_report_et_content);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {				
				switch(v.getId()) {
				case R.id.dialog_post_report_bt_submit :				
					try {
						// The dialog is dismissed right after the request is started; its outcome
						// appears later as a separate dialog from the callback.
						callApiRequestFriend(userID, etContent.getText().toString());
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					break;
				case R.id.dialog_post_report_bt_cancel : dialog.dismiss(); break;
				default : break;
				}
			}
		};
		
		final Button btnOk = (Button)layout.findViewById(R.id.dialog_post_report_bt_submit);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(listener);
		Button btnCancel = (Button)layout.findViewById(R.id.dialog_post_report_bt_cancel);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(listener);
		dialog.show();
	}
	
	/**
	 * content is a string resource id shown in a one-button dialog that only closes itself.
	 */
	private void onDialogMsg(int content) {
		LayoutInflater inflaterDlg = getLayoutInflater();
		View layout = inflaterDlg.inflate(R.layout.dialog_my_default, null);		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		
		TextView txtMsg = (TextView)layout.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(content);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {				
				switch(v.getId()) {
				case R.id.dialog_btn_my_default :
					dialog.dismiss();					
					break;
				default : break;
				}
			}
		};
		
		View btnOk = layout.findViewById(R.id.dialog_btn_my_default);
		btnOk.setOnClickListener(listener);
		
		dialog.show();
	}	
	
	/**
	 * The adapter is backed by whatever list myFriendsList refers to when it is constructed.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;
				
		private IconicAdapter(Context context) {
		    super(context, R.layout.my_friend_search_row, myFriendsList);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
							
			// New rows get a ViewWrapper stored as their tag, and recycled rows reuse it, so each
			// child view is looked up only once per row.
			if(row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.my_friend_search_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			// Any exception while binding is logged, and the row is still returned, possibly
			// showing leftover values from a recycled row.
			try{
				final Friends item = getPostRow(position);
				L.p(TAG, "url = " + item.getProfileImgURL());
				if(item.getImgURL() != null) {
					// The AQuery image call uses memory and file caching, targets the ImageView's
					// current width, and falls back to the empty-user drawable if loading fails.
					aq.id(wrapper.getImgURL()).image(item.getImgURL(), true, true, wrapper.getImgURL().getWidth(), R.drawable.btn_user_empty_img);
				} else {
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_user_empty_img);
					wrapper.getImgURL().setImageBitmap(bm);
				}
				wrapper.getUserID().setText(item.getUserID());
				String gender = null;
				// Gender 0 gives no prefix, 1 and 2 give a word plus a slash; any other value
				// leaves gender null, and the concatenation below then prints "null".
				switch(item.getGender()) {
				case 0 : gender = ""; break;
				case 1 : gender = getString(R.string.woman) + "/"; break;
				case 2 : gender = getString(R.string.man) + "/"; break;
				}
				
				// State 1 is a pending request. For ask values other than 1 or 2, the request
				// button visibility and the state text keep whatever a recycled row had.
				if(item.getState() == 1) {
					wrapper.getFriendState().setVisibility(View.VISIBLE);
					switch(item.getAsk()) {
					case 1 : //수락 대기
						wrapper.getFriendRequest().setVisibility(View.GONE);
						wrapper.getFriendState().setText(getString(R.string.accept_waiting));
						break;
					case 2 : //요청 대기
						wrapper.getFriendRequest().setVisibility(View.GONE);
						wrapper.getFriendState().setText(getString(R.string.request_waiting)); 
						break;
					}									
				} else if(item.getState() == 2) {
					wrapper.getFriendRequest().setVisibility(View.GONE);
					wrapper.getFriendState().setVisibility(View.VISIBLE);
					wrapper.getFriendState().setText(getString(R.string.friend));
				} else {
					// Any state other than 1 or 2 shows the request button; the listener captures
					// this row's item, so a recycled button always targets the current user.
					wrapper.getFriendState().setVisibility(View.GONE);
					wrapper.getFriendRequest().setVisibility(View.VISIBLE);
					wrapper.getFriendRequest().setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							onDialogSendMsg(item.getUserID());
						}
					});
				}
				
				// For example, gender 2 and age 25 render as the man string plus "/25" followed by
				// the age2 suffix.
				wrapper.getGenderAndAge().setText(gender + item.getAge() + getString(R.string.age2));
			} catch(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}			                                                                    
			return row;
		}
	}
	
	/**
	 * Holds one row's root view and finds each child view lazily on its first request, then caches
	 * it in a field.
	 */
	class ViewWrapper{
		View base;
		TextView UserID = null;
		TextView tvGenderAndAge = null;
		TextView tvFriendState = null;
		TextView tvNick = null;
		ImageView ivImgURL = null;
		ImageButton ibFriendRequest = null;
				
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public TextView getUserID() {
			if(UserID == null){
				UserID = (TextView) base.findViewById(R.id.my_friend_search_row_tv_name);
			}
			return(UserID);
		}
		public TextView getGenderAndAge() {
			if(tvGenderAndAge == null){
				tvGenderAndAge = (TextView) base.findViewById(R.id.my_friend_search_row_tv_gender_age);
			}
			return(tvGenderAndAge);
		}
		public TextView getFriendState() {
			if(tvFriendState == null){
				tvFriendState = (TextView) base.findViewById(R.id.my_friend_search_row_tv_state);
			}
			return(tvFriendState);
		}		
		public ImageView getImgURL() {
			if(ivImgURL == null){
				ivImgURL = (ImageView) base.findViewById(R.id.my_friend_search_row_img);
			}
			return(ivImgURL);
		}
		public ImageButton getFriendRequest() {
			if(ibFriendRequest == null) {
				ibFriendRequest = (ImageButton) base.findViewById(R.id.my_friend_search_row_btn_request);
			}
			return(ibFriendRequest);
		}
	}
}
