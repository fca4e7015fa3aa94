/*
 * Builds the third tab of a friends screen from the device address book and shows, for each
 * contact, what can be done with them. It reads every contact's name, first mobile number, first
 * email and photo. It then asks the server, one request per contact, whether that number belongs
 * to a registered user and what friend state the two share. onCreate wires the tab buttons and
 * calls setContactDataForAPI, which loads the contacts through getContactDatas, fires the checks
 * and shows the list at once. Each answer goes to setCallApiCheckPhoneForRecommend, which writes
 * into the shared ContactTo and redraws, because IconicAdapter reads contactList directly. Row
 * buttons open a friend-request dialog, an SMS composer or an email chooser.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.CheckPhoneForRecommendRequest;
import kr.co.telviren.api.request.RequestFriendRequest;
import kr.co.telviren.api.response.CheckPhoneForRecommendResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * Serves as the click listener for the title back button, both other friend tabs and the search
 * button; row buttons and dialog buttons use their own anonymous listeners.
 */
public class MyFriendList3Activity extends Activity implements OnClickListener {
	private final String TAG = MyFriendList3Activity.class.getSimpleName();
	/**
	 * Set in onCreate to the parent of MeActivityGroup.group; the progress dialog, the ajax
	 * callbacks and both dialogs are built with it rather than with this activity.
	 */
	private Context mContext;

	private Fing myApp;
	private MyPreferenceData mpd;
	private CommonProgressDialog commonProgressDialog;
	private AQuery aq = null;
	private StringBuffer buf = null;

	private View titleView;
	private LinearLayout btnMyFriendList1;
	private LinearLayout btnMyFriendList2;
	private LinearLayout btnMyFriendList3;
	private TextView tvEmpty;

	private ListView lvList;
	private LinearLayout llRadius;
	private ImageButton btnMyFriendSearch;
	private ImageButton btnSearchChange;

	private ImageButton btnPopupSearchBtn;
	private TextView tvPopupTxt;

	private View puView;

	private EditText etNewMessage;
	private TextView tvFriendsCnt;
	private TextView tvRequestFriendsCnt;

	private IconicAdapter adapter;
	private String userName;
	/**
	 * The one list that the adapter, getContactRow and the check callbacks all share; ContactTo
	 * entries in it are changed in place as answers arrive.
	 */
	private List<ContactTo> contactList;
	private List<ContactTo> contactSetAPI;
	private int index;

	private MotionEvent globalEvent;
	private Cursor contacts = null;
	private Uri people;
	/**
	 * Holds 0 and is not changed by any method here.
	 */
	long contactID = 0;

	/**
	 * Counts stored check answers; setCallApiCheckPhoneForRecommend increments it once per answer
	 * with result code 0 or -2.
	 */
	private int i = 0;
	/**
	 * Both counts arrive as intent extras from the tab that opened this one and are shown in the
	 * header; onClick passes the header text on again to the next tab.
	 */
	private String friendsCnt = null;
	private String requestFriendsCnt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_friend_list_my_friend);
		// Dialogs are created with this parent context rather than with the activity itself.
		mContext = MeActivityGroup.group.getParent();

		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		commonProgressDialog = new CommonProgressDialog(mContext);
		contactSetAPI = null;

		friendsCnt = getIntent().getStringExtra("friendsCnt");
		requestFriendsCnt = getIntent().getStringExtra("requestFriendsCnt");

		titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.edit_off);
		TextView tvTitleName = (TextView) titleView
				.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.friend);

		btnMyFriendList1 = (LinearLayout) findViewById(R.id.my_friend_list1);
		btnMyFriendList1
				.setBackgroundResource(R.drawable.btn_me_friend_empty_unpressed);
		btnMyFriendList1.setOnClickListener(this);

		btnMyFriendList2 = (LinearLayout) findViewById(R.id.my_friend_list2);
		btnMyFriendList2
				.setBackgroundResource(R.drawable.btn_me_friend_empty_unpressed);
		btnMyFriendList2.setOnClickListener(this);

		btnMyFriendList3 = (LinearLayout) findViewById(R.id.my_friend_list3);
		// Only this third tab gets the pressed background, marking it as the current one of the
		// three.
		btnMyFriendList3
				.setBackgroundResource(R.drawable.btn_me_friend_empty_pressed);
		btnMyFriendList3.setOnClickListener(this);

		btnMyFriendSearch = (ImageButton) findViewById(R.id.my_friend_search);
		btnMyFriendSearch.setOnClickListener(this);

		tvFriendsCnt = (TextView) findViewById(R.id.tv_friends_cnt);
		tvFriendsCnt.setText(friendsCnt);
		tvRequestFriendsCnt = (TextView) findViewById(R.id.tv_request_friends_cnt);
		tvRequestFriendsCnt.setText(requestFriendsCnt);

		tvEmpty = (TextView) findViewById(R.id.my_friend_list_tv_empty);
		lvList = (ListView) findViewById(R.id.my_friend_list_lv_list);
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Tapping a row shows the contact's address-book CONTACT_ID as a toast;
				// getContactRow reads the item back through the list's adapter.
				myApp.simpleToast(getContactRow(position).getId().toString());
			}
		});

		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v,
					int position, long id) {
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

		lvList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// An exception thrown while building a check request stops the loop, setMyList is then
		// never reached, and the error is only printed.
		try {
			setContactDataForAPI();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// 뒤로가기 버튼 클릭 시 MeActivity로 이동
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);

	}

	@Override
	public void onClick(View v) {
		// Each branch reads the counts from the header TextViews, so whatever they show at that
		// moment travels to the next screen in the map.
		switch (v.getId()) {
		case R.id.my_friend_list1:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("friendsCnt", tvFriendsCnt.getText().toString());
			map.put("requestFriendsCnt", tvRequestFriendsCnt.getText()
					.toString());
			myApp.simpleMoveActivityForGroup(4, MyFriendListActivity.class, map);
			break;
		case R.id.my_friend_list2:
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("friendsCnt", tvFriendsCnt.getText().toString());
			map2.put("requestFriendsCnt", tvRequestFriendsCnt.getText()
					.toString());
			myApp.simpleMoveActivityForGroup(4, MyFriendList2Activity.class,
					map2);
			break;
		case R.id.my_friend_search:
			HashMap<String, String> map4 = new HashMap<String, String>();
			// The search screen receives the name of this activity under activityName along with
			// the two counts.
			map4.put("activityName", "MyFriendList3Activity");
			map4.put("friendsCnt", tvFriendsCnt.getText().toString());
			map4.put("requestFriendsCnt", tvRequestFriendsCnt.getText()
					.toString());
			myApp.simpleMoveActivityForGroup(4, MyFriendSearchActivity.class,
					map4);
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		}

	}

	/**
	 * Sends a friend request from the stored user id and access token to otherUserID, with the
	 * message typed in onDialogSendMsg; the result code decides which dialog is shown.
	 */
	private void callApiRequestFriend(String otherUserID, String message)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		RequestFriendRequest req = new RequestFriendRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setOtherUserID(otherUserID); // 친구 신청을 하려는 userID
		req.setMessage(message);

		L.p(TAG, "request" + req.toString());

		// AQuery shows commonProgressDialog while the call runs and uses GsonTransformer to turn
		// the body into an APIResponse before the callback runs.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						APIResponse.class,
						new CommonAjaxCallback<APIResponse>(mContext) {

							@Override
							public void callback(String url,
									APIResponse response, AjaxStatus status) {
								L.p(TAG, "url=" + url);

								// A null response means the call or the parsing failed; the status
								// is logged and handling passes to the base callback.
								if (response != null) {
									L.p(TAG, "response= "
											+ response.toString());

									// Only 0, -1, -2 and -12 are handled; a response with any
									// other result code shows nothing.
									switch (response.getResultCode()) {
									case 0: // 요청 성공
										onDialogMsg(R.string.dialog_friend_req_success);
										break;

									case -2:
										onDialogMsg(R.string.dialog_friend_req_failed2);
										break;

									case -1:
										onDialogMsg(R.string.dialog_friend_req_failed);
										break;

									case -12:
										// Code -12 is not handled here and goes to
										// CommonAjaxCallback's own handling.
										super.callback(url, response, status);
										break;
									}
								} else {
									L.p(TAG,
											"Error! code=" + status.getCode()
													+ ", error="
													+ status.getError()
													+ ", msg="
													+ status.getMessage());
									super.callback(url, response, status);
								}
							}
						});
	}

	/**
	 * Asks the server about one contact by phone number; contact.phone stays null for a contact
	 * that had no mobile-type number row.
	 */
	private void callApiCheckPhoneForRecommend(final ContactTo contact)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		CheckPhoneForRecommendRequest req = new CheckPhoneForRecommendRequest();
		req.setPhoneNum(contact.phone);
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());

		L.p(TAG, "request = " + req.toString());
		L.p(TAG,
				"contact = " + contact.getName() + " " + contact.getPhone()
						+ " " + contact.getEmail());

		// The callback captures the same ContactTo object that sits in contactList, so storing the
		// answer into it updates the list entry directly.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
				.ajax(req.getAjaxURL(), req.getParameterMap(),
						CheckPhoneForRecommendResponse.class,

						new CommonAjaxCallback<CheckPhoneForRecommendResponse>(
								mContext) {
							@Override
							public void callback(String url,
									CheckPhoneForRecommendResponse response,
									AjaxStatus status) {
								L.p(TAG, "url=" + url);

								// Both 0 and -2 are valid answers and are stored; for a null
								// response or any other code the contact keeps resultCode -1 and
								// its row stays without buttons.
								if (response != null
										&& (response.getResultCode() == 0 || response
												.getResultCode() == -2)) {
									// 결과 성공!
									L.p(TAG,
											"resultCode = "
													+ response.getResultCode()
													+ "  "
													+ response.toString());
									setCallApiCheckPhoneForRecommend(contact,
											response);
								} else {
									L.p(TAG,
											"Error! code=" + status.getCode()
													+ ", error="
													+ status.getError()
													+ ", msg="
													+ status.getMessage());
									super.callback(url, response, status);
								}
							}
						});
	}

	// api 중... 목록에서 가져온 이메일이나 폰번호가 이미 userID이며 친구인지 아닌지 신청중인지에 대한 api
	// 값셋팅
	private void setCallApiCheckPhoneForRecommend(ContactTo contact,
			CheckPhoneForRecommendResponse response) {
		// Copies the server's userID, friend state and result code into the contact; a -2 answer
		// may carry no userID, but only the email and phone are used for such rows.
		contact.setUserID(response.getUserID());
		contact.setIsFriend(response.getIsFriend());
		contact.setResultCode(response.getResultCode());
		// ContactTo does not override equals, so indexOf finds this very object and set puts back
		// the same reference; the field writes above already changed the row.
		int position = contactList.indexOf(contact);
		if (position >= 0) {
			contactList.set(position, contact);
		}
		i++;
		// 이미 그려진 줄에 답을 반영한다
		adapter.notifyDataSetChanged();
	}

	/**
	 * With a null or empty contactList only the empty-text view is shown; otherwise a fresh
	 * IconicAdapter is bound to contactList.
	 */
	private void setMyList() {
		if (contactList == null || contactList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);

		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			adapter = new IconicAdapter(this);
			lvList.setAdapter(adapter);
		}
	}

	/**
	 * A raw ArrayAdapter over contactList whose count and items are read straight from that field,
	 * so in-place changes appear after notifyDataSetChanged.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;

		private IconicAdapter(Context context) {
			super(context, R.layout.my_friend_list3_row, contactList);
			this.context = context;
		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public ContactTo getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id; onItemClick and onItemLongClick receive it but
			// do not use it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row gets a ViewWrapper stored as its tag, and a reused row
			// gets its wrapper back from that tag, so child lookups happen once per row view.
			View row = convertView;
			ViewWrapper wrapper;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				row = inflater.inflate(R.layout.my_friend_list3_row, null);

				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {
				final ContactTo mContact = getContactRow(position);
				// A new listener is made on each bind and closes over this position's contact, so
				// a recycled row's buttons always act on the contact now shown.
				OnClickListener listener = new OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.my_friend_list2_row_ib_request:
							// Opens the request dialog for the contact's server userID and also
							// shows that userID as a toast.
							onDialogSendMsg(mContact.getUserID());
							myApp.simpleToast(mContact.userID);
							break;

						case R.id.my_friend_list2_row_ib_mail:
							sendEmail(mpd.getUserId(), mContact.name,
									mContact.getEmail());
							break;

						case R.id.my_friend_list2_row_ib_sms:
							sendSms(mpd.getUserId(), mContact.name,
									mContact.getPhone());
							break;
						}
					}
				};

				L.p(TAG, mContact.getIsFriend());

				// Contacts without a photo get the default drawable, decoded again on every bind.
				if (mContact.getImg() != null) {
					wrapper.getProfileImgURL().setImageBitmap(mContact.getImg());
				} else {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.btn_user_empty_img);
					wrapper.getProfileImgURL().setImageBitmap(bm);
				}

				// getUserID returns the name TextView, so the address-book display name is shown
				// here.
				wrapper.getUserID().setText(mContact.getName());

				// resultCode = 0 이면 가입되어 있음: isFriend = 0 신청가능, 1 수락대기, 2 신청대기, 3 친구
				// resultCode = -2 이면 가입되어 있지 않음: 메일/문자 보내기

				if (mContact.getResultCode() == 0) {
					// An isFriend value outside 0 to 3 matches no case and leaves the row's button
					// and text visibility as the previous bind set them.
					switch (mContact.getIsFriend()) {
					case 0: // 신청가능
						L.p(TAG, "mode " + 0);
						wrapper.getMail().setVisibility(View.GONE);
						wrapper.getSms().setVisibility(View.GONE);
						wrapper.getRequest().setVisibility(View.VISIBLE);
						wrapper.getRequest().setOnClickListener(listener);

						wrapper.getTxt().setVisibility(View.GONE);
						break;

					case 1: // 수락대기
						L.p(TAG, "mode " + 1);
						wrapper.getMail().setVisibility(View.GONE);
						wrapper.getSms().setVisibility(View.GONE);
						wrapper.getRequest().setVisibility(View.GONE);

						wrapper.getTxt().setVisibility(View.VISIBLE);
						wrapper.getTxt().setText(
								getString(R.string.accept_waiting));
						break;

					case 2: // 신청대기
						L.p(TAG, "mode " + 2);
						wrapper.getMail().setVisibility(View.GONE);
						wrapper.getSms().setVisibility(View.GONE);
						wrapper.getRequest().setVisibility(View.GONE);

						wrapper.getTxt().setVisibility(View.VISIBLE);
						wrapper.getTxt().setText(
								getString(R.string.request_waiting));
						break;

					case 3: // 친구
						L.p(TAG, "mode " + 3);
						wrapper.getMail().setVisibility(View.GONE);
						wrapper.getSms().setVisibility(View.GONE);
						wrapper.getRequest().setVisibility(View.GONE);

						wrapper.getTxt().setVisibility(View.VISIBLE);
						wrapper.getTxt().setText(getString(R.string.friend));
						break;
					}
				} else if (mContact.getResultCode() == -2) {
					wrapper.getRequest().setVisibility(View.GONE);
					wrapper.getTxt().setVisibility(View.GONE);

					// Mail and SMS send to the contact's email and phone, and either may be null
					// if the address book had none of the accepted type.
					wrapper.getMail().setVisibility(View.VISIBLE);
					wrapper.getMail().setOnClickListener(listener);
					wrapper.getSms().setVisibility(View.VISIBLE);
					wrapper.getSms().setOnClickListener(listener);
				} else {
					// Not checked yet: a recycled row must not keep the previous contact's
					// buttons.
					wrapper.getRequest().setVisibility(View.GONE);
					wrapper.getMail().setVisibility(View.GONE);
					wrapper.getSms().setVisibility(View.GONE);
					wrapper.getTxt().setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return (row);
		}
	}

	/**
	 * Caches each child view of one row on first lookup. getFriendUserID and getUserID resolve the
	 * same name view, getImgURL and getProfileImgURL the same image view, and getAccept returns
	 * its ImageButton typed as ImageView.
	 */
	class ViewWrapper {
		View base;
		TextView tvFriendUserID = null;
		TextView tvUserID = null;
		TextView tvGender = null;
		TextView tvAge = null;
		TextView tvTxt = null;
		TextView tvNick = null;

		ImageView ivProfileImgURL = null;

		ImageView ivImgURL = null;
		TextView tvIsLogin = null;

		ImageButton ibAccept = null;
		ImageButton ibRequest = null;
		ImageButton ibMail = null;
		ImageButton ibSms = null;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getFriendUserID() {
			if (tvFriendUserID == null) {
				tvFriendUserID = (TextView) base
						.findViewById(R.id.my_friend_list2_row_tv_name);
			}
			return (tvFriendUserID);
		}

		public TextView getUserID() {
			if (tvUserID == null) {
				tvUserID = (TextView) base
						.findViewById(R.id.my_friend_list2_row_tv_name);
			}
			return (tvUserID);
		}

		public TextView getGender() {
			if (tvGender == null) {
				tvGender = (TextView) base
						.findViewById(R.id.my_friend_list2_row_tv_gender);
			}
			return (tvGender);
		}

		public TextView getAge() {
			if (tvAge == null) {
				tvAge = (TextView) base
						.findViewById(R.id.my_friend_list2_row_tv_age);
			}
			return (tvAge);
		}

		public ImageView getImgURL() {
			if (ivImgURL == null) {
				ivImgURL = (ImageView) base
						.findViewById(R.id.my_friend_list2_row_img);
			}
			return (ivImgURL);
		}

		public ImageView getProfileImgURL() {
			if (ivProfileImgURL == null) {
				ivProfileImgURL = (ImageView) base
						.findViewById(R.id.my_friend_list2_row_img);
			}
			return (ivProfileImgURL);
		}

		public ImageView getAccept() {
			if (ibAccept == null) {
				ibAccept = (ImageButton) base
						.findViewById(R.id.my_friend_list2_row_ib_accept);
			}
			return (ibAccept);
		}

		public ImageButton getRequest() {
			if (ibRequest == null) {
				ibRequest = (ImageButton) base
						.findViewById(R.id.my_friend_list2_row_ib_request);
			}
			return (ibRequest);
		}

		public ImageButton getMail() {
			if (ibMail == null) {
				ibMail = (ImageButton) base
						.findViewById(R.id.my_friend_list2_row_ib_mail);
			}
			return (ibMail);
		}

		public ImageButton getSms() {
			if (ibSms == null) {
				ibSms = (ImageButton) base
						.findViewById(R.id.my_friend_list2_row_ib_sms);
			}
			return (ibSms);
		}

		public TextView getTxt() {
			if (tvTxt == null) {
				tvTxt = (TextView) base
						.findViewById(R.id.my_friend_list2_row_txt);
			}
			return (tvTxt);
		}
	}

	/**
	 * Goes through the ListView's adapter, so it only works after setMyList has bound one; the
	 * cast matches IconicAdapter.getItem.
	 */
	private ContactTo getContactRow(int position) {
		return (((ContactTo) lvList.getAdapter().getItem(position)));
	}

	// 문자 버튼 클릭시 문자 보내기
	private void sendSms(String userName, String receiveUser, String phoneNum) {
		// The text is the sender's user id, a string resource, the contact's display name and a
		// second string resource, joined by spaces; sendEmail builds the same text.
		String smsBody = userName + " " + getString(R.string.send_sms_text1)
				+ " " + receiveUser + " " + getString(R.string.send_sms_text2);
		L.p(TAG, "smsBody = " + smsBody);
		Uri smsUri = Uri.parse("smsto:" + phoneNum);
		// The recipient and body go in the address and sms_body extras, and the mms-sms type picks
		// the messaging app; the intent carries no data URI.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", phoneNum);
		sendIntent.putExtra("sms_body", smsBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	// email 클릭시 이메일 보내기
	private void sendEmail(String userName, String receiveUser, String email) {
		L.p(TAG, "email = " + email);
		String[] emails = { email };
		String mailText = userName + " " + getString(R.string.send_sms_text1)
				+ " " + receiveUser + " " + getString(R.string.send_sms_text2);
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_EMAIL, emails);
		it.putExtra(Intent.EXTRA_TEXT, mailText);
		it.setType("text/plain");
		startActivity(Intent.createChooser(it, "Choose Email Client"));
	}

	/**
	 * Loads the address book, starts one asynchronous check per contact and shows the list without
	 * waiting; answers arrive later on the callback.
	 */
	private void setContactDataForAPI() throws UnsupportedEncodingException,
			NoTargetSpecifiedException {
		contactList = new ArrayList<ContactTo>();
		// The empty list made on the line above is replaced at once by the loaded one.
		contactList = getContactDatas();

		Iterator<ContactTo> iter = contactList.iterator();

		while (iter.hasNext()) {
			ContactTo contact = iter.next();
			L.p(TAG, "email = " + contact.getEmail());
			callApiCheckPhoneForRecommend(contact);
		}
		// The list is shown at once, before any check has answered; each answer changes its
		// ContactTo in place and redraws the list.
		setMyList();
	}

	/**
	 * Reads every phone and email data row, ordered by display name, and folds the rows into one
	 * ContactTo per CONTACT_ID. For each field the first fitting row wins. Rows home phone, mobile
	 * A, mobile B and a work email give phone A, since the home row leaves phone null, plus the
	 * work email. The returned order is the HashMap's, not the query's.
	 */
	public ArrayList<ContactTo> getContactDatas() {
		String nameCT = "";
		String typeCT = "", numberCT = "";

		Log.i(TAG, "getContactDatas() entered!!");

		HashMap<Long, ContactTo> hmContacts = new HashMap<Long, ContactTo>();
		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		Cursor cursorContact = getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						projection,
						ContactsContract.Data.MIMETYPE
								+ "='"
								+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
								+ "' or "
								+ ContactsContract.Data.MIMETYPE
								+ "='"
								+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
								+ "'",
						null,
						ContactsContract.Data.DISPLAY_NAME
								+ ","
								+ ContactsContract.Data._ID
								+ " COLLATE LOCALIZED ASC");
		// Moving to the first row of an empty cursor leaves it after the last row, so the
		// isAfterLast check skips the loop.
		cursorContact.moveToFirst();

		if (!cursorContact.isAfterLast()) {
			do {
				long id = cursorContact
						.getLong(cursorContact
								.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				ContactTo to = null;

				// A contact with several data rows is looked up again by CONTACT_ID, so later rows
				// only fill fields that are still null.
				if (hmContacts.containsKey(id)) {
					to = hmContacts.get(id);
				} else {
					to = new ContactTo();
				}

				// id 처리
				if (to.getId() == null) {
					to.setId(String.valueOf(id));
				}

				// 이름 처리
				if (to.getName() == null) {
					nameCT = cursorContact
							.getString(cursorContact
									.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					to.setName(nameCT);
				}

				String mimeType = cursorContact
						.getString(cursorContact
								.getColumnIndex(ContactsContract.Data.MIMETYPE));

				// 전화번호 처리
				if (to.getPhone() == null
						&& mimeType
								.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
					typeCT = cursorContact
							.getString(cursorContact
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					numberCT = cursorContact
							.getString(cursorContact
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Only mobile-type numbers are kept; a contact whose phone rows are all
					// another type keeps phone null and is checked with a null number.
					if (typeCT != null) {
						switch (Integer.parseInt(typeCT)) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							to.setPhone(numberCT);
							break;
						}
					}
				}

				// 이메일 처리
				if (to.getEmail() == null
						&& mimeType
								.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
					// Email rows are read through the Phone.TYPE and Phone.NUMBER column names; in
					// ContactsContract these are the same data2 and data1 columns that hold
					// Email.TYPE and Email.ADDRESS.
					typeCT = cursorContact
							.getString(cursorContact
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					numberCT = cursorContact
							.getString(cursorContact
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					if (numberCT != null && typeCT != null) {
						switch (Integer.parseInt(typeCT)) {
						case 5:
							to.setEmail(numberCT);
							break;
						// An email of a type not listed here leaves email null, so a later email
						// row of the same contact can still fill it.
						case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
							to.setEmail(numberCT);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
							to.setEmail(numberCT);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
							to.setEmail(numberCT);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
							to.setEmail(numberCT);
							break;
						}
					}
				}

				// 사진 처리
				if (to.getImg() == null) {
					Uri person = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, id);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(getContentResolver(),
									person);
					to.setImg(BitmapFactory.decodeStream(input));
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Putting the object back is needed only for a new contact; an existing one was
				// already changed in place.
				hmContacts.put(id, to);
			} while (cursorContact.moveToNext());
		}
		cursorContact.close();
		Log.i(TAG, "getContactDatas() get data size = " + hmContacts.size());

		return new ArrayList<ContactTo>(hmContacts.values());
	}

	/**
	 * Returns the contact's photo bitmap, or null when the provider has no photo stream for the
	 * id.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				cr, uri);
		if (input == null) {
			return null;
		}

		return BitmapFactory.decodeStream(input);
	}

	/**
	 * Shows a dialog where the user types a message; OK sends the friend request with that text
	 * and closes at once, and the result comes later in a second dialog from onDialogMsg.
	 */
	private void onDialogSendMsg(final String otherUserID) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater
				.inflate(R.layout.dialog_post_report, null);

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		TextView tvMsg1 = (TextView) dialogView
				.findViewById(R.id.dialog_post_report_tv1);
		tvMsg1.setText(R.string.dialog_friend_req_intro);
		// TextView.setWidth takes pixels, so both message lines get a fixed 380-pixel width on
		// every screen density.
		tvMsg1.setWidth(380);

		TextView tvMsg2 = (TextView) dialogView
				.findViewById(R.id.dialog_post_report_tv2);
		tvMsg2.setWidth(380);
		tvMsg2.setText(R.string.dialog_friend_req_msg);

		final EditText etContent = (EditText) dialogView
				.findViewById(R.id.dialog_post_report_et_content);

		Button btnOk = (Button) dialogView
				.findViewById(R.id.dialog_post_report_bt_submit);

		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					callApiRequestFriend(otherUserID, etContent.getText()
							.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialogView
				.findViewById(R.id.dialog_post_report_bt_cancel);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The parameter is a string resource id for the message; it shadows the index field, which is
	 * not read.
	 */
	private void onDialogMsg(int index) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_my_default, null);

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		TextView txtMsg = (TextView) dialogView
				.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);

		// The listener checks the id so that only the dialog's own button dismisses the dialog.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};

		dialogView.findViewById(R.id.dialog_btn_my_default).setOnClickListener(
				listener);

		dialog.show();
	}

	/**
	 * One address-book contact plus the server's answer about it; equality is object identity,
	 * which indexOf in setCallApiCheckPhoneForRecommend relies on.
	 */
	public static class ContactTo {
		private String id;
		private Bitmap img;
		private String name;
		private String email;
		private String phone;
		/**
		 * isFriend starts at 0 and is read only once a check has stored resultCode 0.
		 */
		private int isFriend;
		private String userID;
		/**
		 * Stays -1 (not checked) until a check result is stored.
		 */
		private int resultCode = -1; // resultCode=0 이면 가입되어 있음.
								// resultCode=-2이면 없음.

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Bitmap getImg() {
			return img;
		}

		public void setImg(Bitmap img) {
			this.img = img;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		// isFriend = 0 신청가능, 1 수락대기 , 2 신청대기, 3 친구
		public int getIsFriend() {
			return isFriend;
		}

		public void setIsFriend(int isFriend) {
			this.isFriend = isFriend;
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}
	}
}
