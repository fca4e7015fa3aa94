/*
 * Lists the friend requests this user has received, as the existing comment on the accept call
 * describes, and lets the user accept one through a confirm dialog. onCreate wires the title bar,
 * three tab layouts and a search button, then calls callApiListReceiveToRequest; its callback
 * hands the response to setMyList, which stores the list in myFriendsList and builds an
 * IconicAdapter over it. Each row's accept button opens onDialogSendMsg, whose OK button calls
 * callApiAcceptFriend, and a result code of 0 requests the list again so the screen refreshes.
 * Moves to other screens go through Fing.simpleMoveActivityForGroup with group index 4.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AcceptFriendRequet;
import kr.co.telviren.api.request.ListReceiveToRequestRequest;
import kr.co.telviren.api.response.ListReceiveToRequestResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Friends;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * One onClick serves the title back button, the three tab layouts and the search button,
 * dispatching on the view id.
 */
public class MyFriendList2Activity extends Activity implements OnClickListener {
	private final String TAG = MyFriendList2Activity.class.getSimpleName();

	/**
	 * Dialogs, the progress dialog and the ajax callbacks are all built on this context, not on
	 * the activity itself.
	 */
	private Context mContext = null;
	private View titleView, puView;
	private AQuery aq = null;
	private MyPreferenceData mpd = null;
	private StringBuffer buf = null;
	private Cursor contacts = null;
	private long contactID = 0;
	/**
	 * Count strings from the intent extras; they are shown as is and forwarded unchanged to the
	 * other tabs and to search.
	 */
	private String friendsCnt = null;
	private String requestFriendsCnt = null;

	private LinearLayout btnMyFriendList1,btnMyFriendList2, btnMyFriendList3;
	private ImageButton btnMyFriendSearch;
	private ImageButton btnPopupSearchBtn;
	private ImageButton btnSearchChange;
	private LinearLayout llRadius;
	private EditText etNewMessage;
	private TextView tvFriendsCnt,tvRequestFriendsCnt;
	private Fing myApp;

	private TextView tvPopupTxt;
	private TextView tvEmpty;
	private ListView lvList;

	private CommonProgressDialog commonProgressDialog= null;

	/**
	 * Holds the list object returned by the last response; IconicAdapter is constructed over it,
	 * and rows are read back through the adapter in getFriendsRow.
	 */
	private List<Friends> myFriendsList ;
	private IconicAdapter adapter;
	private Uri people = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_list_my_friend);
		// Requires MeActivityGroup.group to be set before this activity is created, or this line
		// throws a NullPointerException.
		mContext = MeActivityGroup.group.getParent();
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing)this.getApplicationContext();
		
		
		commonProgressDialog = new CommonProgressDialog(mContext);
		friendsCnt = getIntent().getStringExtra("friendsCnt");
		requestFriendsCnt = getIntent().getStringExtra("requestFriendsCnt");
		
		titleView =(View)findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.edit_off);
		TextView tvTitle = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.friend);

		btnMyFriendList1 = (LinearLayout)findViewById(R.id.my_friend_list1);
		// The second tab gets the pressed background and the other two the unpressed one, marking
		// this screen as tab two.
		btnMyFriendList1.setBackgroundResource(R.drawable.btn_me_friend_empty_unpressed);
		btnMyFriendList1.setOnClickListener(this);
		btnMyFriendList2 =(LinearLayout)findViewById(R.id.my_friend_list2);
		btnMyFriendList2.setBackgroundResource(R.drawable.btn_me_friend_empty_pressed);
		btnMyFriendList2.setOnClickListener(this);
		btnMyFriendList3 = (LinearLayout)findViewById(R.id.my_friend_list3);
		btnMyFriendList3.setBackgroundResource(R.drawable.btn_me_friend_empty_unpressed);
		btnMyFriendList3.setOnClickListener(this);
		btnMyFriendSearch = (ImageButton)findViewById(R.id.my_friend_search);
		btnMyFriendSearch.setOnClickListener(this);

		tvFriendsCnt = (TextView)findViewById(R.id.tv_friends_cnt);
		L.p(TAG, "friendsCnt = "+friendsCnt);
		tvFriendsCnt.setText(friendsCnt);
		tvRequestFriendsCnt = (TextView)findViewById(R.id.tv_request_friends_cnt);
		tvRequestFriendsCnt.setText(requestFriendsCnt);

		tvEmpty = (TextView)  findViewById(R.id.my_friend_list_tv_empty);
		lvList = (ListView) findViewById(R.id.my_friend_list_lv_list);
		// A tap reads the Friends at that index through the adapter and opens the profile screen
		// for its friend user id.
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,	View view, int index, long id) {
				String FriendUserID = getFriendsRow(index).getFriendUserID();
				moveProfileActivity(FriendUserID);
			}
		});
		// Returning true consumes the long press, so nothing else handles it.
		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
				return true;
			}
		});

		lvList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
			}
		});

		// The list is requested as soon as the screen is created; if building the request throws,
		// the exception is only printed and no request is sent.
		try {
			callApiListReceiveToRequest();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always returns to MeActivity in group 4 with no extras, whichever screen came
		// before.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);

	}


	@Override
	public void onClick(View v) {
		// A fresh map is made on each click; the tab-two and back cases never use it.
		HashMap<String, String> map = null;
		map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.my_friend_list1:
			// The counts are read back from the TextViews rather than the fields, so whatever text
			// is shown is what the next screen receives.
			map.put("friendsCnt", tvFriendsCnt.getText().toString());
			map.put("requestFriendsCnt", tvRequestFriendsCnt.getText().toString());
			myApp.simpleMoveActivityForGroup(4, MyFriendListActivity.class,map);
			break;
		// Tapping the tab this screen already shows reloads the list instead of moving.
		case R.id.my_friend_list2 :
			try {
				callApiListReceiveToRequest();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.my_friend_list3 :
			map.put("friendsCnt", tvFriendsCnt.getText().toString());
			map.put("requestFriendsCnt", tvRequestFriendsCnt.getText().toString());
			myApp.simpleMoveActivityForGroup(4, MyFriendList3Activity.class,map);
			break;
		case R.id.my_friend_search:
			// Search receives the name of this class as activityName in addition to the two
			// counts.
			map.put("activityName", "MyFriendList2Activity");
			map.put("friendsCnt", tvFriendsCnt.getText().toString());
			map.put("requestFriendsCnt", tvRequestFriendsCnt.getText().toString());
			myApp.simpleMoveActivityForGroup(4, MyFriendSearchActivity.class, map);
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		}
	}

//	친구요청 승인 (요청받은 사람이 수락 할때)
	private void callApiAcceptFriend(String otherUserID) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Builds the accept request from the stored user id and access token plus the chosen
		// user's id.
		AcceptFriendRequet req = new AcceptFriendRequet();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setOtherUserID(otherUserID);
		L.p(TAG,"gson="+req.toString());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext){
			@Override
			@SuppressWarnings("unchecked")
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG,"url="+url );
				if (response != null) {
					L.p(TAG,"json= " + response.toString());
					// Result code 0 triggers a new list request so the accepted user drops out of
					// the refreshed list; any other code, or a null response, falls to
					// CommonAjaxCallback's own handling.
					if (response.getResultCode()==0){
						try {
							callApiListReceiveToRequest();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
							}
					}else{
						super.callback(url, response, status);
					}
				} else {
					L.p(TAG,"Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}//callback
		} );
	}

	private void callApiListReceiveToRequest() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Fetches the received request list with the stored user id and access token, showing
		// commonProgressDialog while the call runs.
		ListReceiveToRequestRequest  req = new ListReceiveToRequestRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		L.p(TAG,"request = "+req.toString());
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListReceiveToRequestResponse.class, new CommonAjaxCallback<ListReceiveToRequestResponse>(mContext) {

			@Override
			public void callback(String url, ListReceiveToRequestResponse response, AjaxStatus status) {
				L.p(TAG,"url=" +url);
				if(response != null ){
					// Only result code -12 is treated as failure here; every other code, including
					// other non-zero ones, goes to setMyList. For example, code 0 with two friends
					// shows two rows, while code -12 hides the list and shows the empty text.
					if(response.getResultCode() != -12 ){
						L.p(TAG,"response= "+"resultCode= "+response.getResultCode()+"  Msg = "+response.getResultMsg()+" "+response.toString());
						setMyList(response);					
					}else{
						lvList.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.VISIBLE);
						L.p(TAG,"Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
						super.callback(url, response, status);
					}
				}else{
					lvList.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
					L.p(TAG,"Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		} );
	}

	private void moveProfileActivity(String FriendUserID){
		// Starts the profile screen with a plain startActivity, not through the group mover used
		// by the tabs.
		Intent intent = new Intent(this, MyOtherProfileActivity.class);
		intent.putExtra("otherUserID",FriendUserID);
		startActivity(intent);
	}


	private void setMyList(ListReceiveToRequestResponse response){
		// The new ArrayList is replaced at once by the response's list, so the adapter wraps the
		// response's own list object.
		myFriendsList = new ArrayList<Friends>();
		myFriendsList = response.getFriends();
		// A null or empty list shows the empty text; the previous adapter stays attached to the
		// hidden list.
		if(myFriendsList == null || myFriendsList.size() < 1){
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		}else{
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
		    // A new adapter is created on every non-empty response rather than updating the old
		    // one.
		    adapter = new IconicAdapter(this);
			lvList.setAdapter(adapter);
		}
	}

	/**
	 * ArrayAdapter over myFriendsList as it stands when the adapter is constructed; each row shows
	 * image, user id, gender, age and an accept button.
	 */
	class IconicAdapter extends ArrayAdapter<Friends> {
		Context context;
		
		

		private IconicAdapter(Context context) {
			super(context, R.layout.my_friend_list2_row,myFriendsList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewWrapper kept in the row's tag, so child lookups happen
			// once per inflated row.
			View row=convertView;
			ViewWrapper wrapper = null;
			if(row==null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.my_friend_list2_row, null);
				wrapper= new ViewWrapper(row);
				row.setTag(wrapper);
			}else{
				wrapper = (ViewWrapper)row.getTag();
			}
			try {
				// The item comes through lvList's adapter, which is this adapter once setMyList
				// has attached it.
				final Friends friend = getFriendsRow(position);
				L.p(TAG, "url = "+friend.getProfileImgURL());

				if (friend.getProfileImgURL() != null) {
					// Loads the URL through AQuery with memory and file caching, sized to the
					// image view's current width, with the empty-user drawable as fallback.
					aq.id(wrapper.getProfileImgURL()).image(friend.getProfileImgURL(), true, true, wrapper.getProfileImgURL().getWidth(), R.drawable.btn_user_empty_img);
				} else {
					// With no URL the placeholder is decoded again on every bind.
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_user_empty_img);
					wrapper.getProfileImgURL().setImageBitmap(bm);
				}

				wrapper.getUserID().setText(friend.getUserID());
				String gender = null;
				// Gender 1 maps to the woman string and 2 to the man string; any other value
				// leaves gender null.
				switch (friend.getGender()) {
				case 1: gender = getString(R.string.woman); break;
				case 2: gender = getString(R.string.man); break;
				}
				wrapper.getGender().setText(gender);
				// Age is shown as the number followed by the age2 string, e.g. 25 followed by that
				// suffix.
				wrapper.getAge().setText(friend.getAge()+getString(R.string.age2));
				// The listener is replaced on every bind, so a recycled row's button acts on the
				// friend now bound to it, captured as the final friend.
				wrapper.getAccept().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onDialogSendMsg(friend.getUserID().toString(), friend.getMessage());
					}
				});
				
				} catch (Exception e2) {
					Log.e(TAG, e2.getMessage(), e2);
				}
			return row;
		}
	}
	/**
	 * Finds each child view on first request and caches it for the row. getFriendUserID and
	 * getUserID look up the same view id, as do getImgURL and getProfileImgURL.
	 */
	class ViewWrapper{
		View base;
		ImageView ivImgURL;
		TextView tvTxt,tvUserID,tvFriendUserID,tvGender,tvAge,tvNick,tvIsLogin;
		ImageView ivProfileImgURL;
		ImageButton ibAccept,ibRequest,ibMail,ibSms;
		public ViewWrapper(View base) {this.base = base;}

		public TextView getFriendUserID(){
			if(tvFriendUserID==null){
				tvFriendUserID = (TextView) base.findViewById(R.id.my_friend_list2_row_tv_name);
			}
			return tvFriendUserID;
		}
		public TextView getUserID(){
			if(tvUserID==null){
				tvUserID = (TextView) base.findViewById(R.id.my_friend_list2_row_tv_name);
			}
			return tvUserID;
		}
		public TextView getGender(){
			if(tvGender==null){
				tvGender = (TextView) base.findViewById(R.id.my_friend_list2_row_tv_gender );
			}
			return tvGender;
		}
		public TextView getAge() {
			if(tvAge==null){
				tvAge =(TextView) base.findViewById(R.id.my_friend_list2_row_tv_age);
			}
			return tvAge;
		}
		public ImageView getImgURL(){

			if(ivImgURL==null){
				ivImgURL = (ImageView) base.findViewById(R.id.my_friend_list2_row_img);
			}
			return ivImgURL;
		}

		public ImageView getProfileImgURL() {
			if(ivProfileImgURL==null){
				ivProfileImgURL = (ImageView) base.findViewById(R.id.my_friend_list2_row_img);
			}
			return ivProfileImgURL;
		}
		public ImageButton getAccept(){
			if(ibAccept==null){
				ibAccept = (ImageButton) base.findViewById(R.id.my_friend_list2_row_ib_accept);
			}
			return ibAccept;
		}
		public ImageView getRequest(){
			if(ibRequest==null){
				ibRequest = (ImageButton) base.findViewById(R.id.my_friend_list2_row_ib_request);
			}
			return ibRequest;
		}
		public ImageView getMail(){
			if(ibMail==null){
				ibMail = (ImageButton) base.findViewById(R.id.my_friend_list2_row_ib_mail);
			}
			return ibMail;
		}
		public ImageView getSms(){
			if(ibSms==null){
				ibSms = (ImageButton) base.findViewById(R.id.my_friend_list2_row_ib_sms);
			}
			return ibSms;
		}
		public TextView getTxt(){
			if(tvTxt==null){
				tvTxt = (TextView) base.findViewById(R.id.my_friend_list2_row_txt);
			}
			return tvTxt;
		}
	}



	/**
	 * The position must be within the adapter's count, or getItem throws.
	 */
	private Friends getFriendsRow(int position){
		return (Friends) ( (AdapterView<ListAdapter>) lvList).getAdapter().getItem(position);
	}

	/**
	 * Shows the request message with the accept prompt; OK sends the accept call and closes the
	 * dialog right away without waiting for the response.
	 */
	private void onDialogSendMsg(final String otherUserID,  String msg){
		LayoutInflater flater = getLayoutInflater();
		View popUpView = flater.inflate(R.layout.dialog_friend_request_msg, null);
		final Dialog dialog = new Dialog(mContext);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popUpView);

		TextView tvMsg = (TextView)popUpView.findViewById(R.id.dialog_post_report_tv1); 
		tvMsg.setText(R.string.dialog_friend_req_accept);
		// Fixes the prompt's width at 380 pixels.
		tvMsg.setWidth(380);
		TextView tvContent = (TextView)popUpView.findViewById(R.id.dialog_post_report_tv_content); 
		tvContent.setText(msg);
		Button btnOk = (Button)popUpView.findViewById(R.id.dialog_post_report_bt_submit);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					callApiAcceptFriend(otherUserID);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				// The dialog closes even when building the request threw and no call was sent.
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button)popUpView.findViewById(R.id.dialog_post_report_bt_cancel);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * index is a string resource id, passed to setText(int).
	 */
	private void onDialogMsg(int index) {
		LayoutInflater flater = getLayoutInflater();
		View popUpView = flater.inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(mContext);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popUpView);

		TextView txtMsg= (TextView)popUpView.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		popUpView.findViewById(R.id.dialog_btn_my_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only to dialog_btn_my_default, so this case is the one
				// that runs; it just closes the dialog.
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		});
		dialog.show();
	}
}
