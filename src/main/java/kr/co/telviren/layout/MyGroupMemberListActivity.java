/*
 * Shows the members of one user group, lets the user add members from a candidate list, and lets
 * them remove members. The group ID comes from the launching intent, and the stored user ID and
 * access token from the preference data go with every request. Each server call goes through
 * AQuery with a Gson transformer and a progress dialog. Null responses and unhandled result codes
 * are passed to the shared callback. A successful add or delete calls the member-list request
 * again, and that request rebuilds the adapter, so the list always shows what the server returned
 * last.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddUserGroupMemberRequest;
import kr.co.telviren.api.request.DelUserGroupMemberRequest;
import kr.co.telviren.api.request.ListUserGroupCandidatesRequest;
import kr.co.telviren.api.request.ListUserGroupMemberRequest;
import kr.co.telviren.api.response.ListUserGroupCandidatesResponse;
import kr.co.telviren.api.response.ListUserGroupMemberResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.UserGroupCandidates;
import kr.co.telviren.model.UserGroupMember;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * 내 친구 편집 화면
 */
public class MyGroupMemberListActivity extends Activity {
	/**
	 * Log tag used by the error logs in each request method and by the candidate-pick trace.
	 */
	private final static String TAG = "MyGroupMemberListActivity";

	/**
	 * Supplies the user ID and access token attached to all four requests.
	 */
	private MyPreferenceData mpd = null;
	private AQuery aq = null;
	/**
	 * Read from the intent extra in onCreate and stays null if the extra is absent. It is sent by
	 * the list and add requests, but the delete request does not send it.
	 */
	private String userGroupID = null;

	private ListView listView = null;
	/**
	 * Starts with an empty backing list; requestUserGroupMember replaces its contents on each
	 * load.
	 */
	private MyGroupMemberAdapter adapter = null;

	/**
	 * Only wires up the views: back closes the screen, the right title button starts the candidate
	 * lookup, and row taps open the delete confirmation. The first data load happens in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_list);

		// 친구그룹 아이디
		userGroupID = getIntent().getStringExtra("userGroupID");
		
		mpd = new MyPreferenceData(this);
		aq = new AQuery(this);

		View titleView = (View) findViewById(R.id.ic_title_bar);

		View vLeft = (View) titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		View vRight = (View) titleView.findViewById(R.id.title_bar_ib_right);
		vRight.setBackgroundResource(R.drawable.btn_edit);
		vRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 그룹에 추가할 멤버 조회 
				requestUserGroupCandidates();
			}
		});

		TextView tvTitle = (TextView) titleView
				.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText("내 그룹 친구 목록");

		// getView below never calls the superclass, so this text view ID is not used to bind row
		// text.
		adapter = new MyGroupMemberAdapter(this,
				R.id.title, new ArrayList<UserGroupMember>());

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// The item at this position is the UserGroupMember that the adapter holds for the
				// tapped row.
				UserGroupMember ugm = (UserGroupMember) av.getItemAtPosition(position);
				showMyGroupMemberDeleteDialog(ugm.getUserGroupMemberID());
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Reloads each time the screen comes to the foreground, which includes right after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		requestUserGroupMember(userGroupID);
	}
	
	/**
	 * 내 친구 조회
	 */
	private void requestUserGroupMember(String userGroupID) {
		// The group ID is passed in as a parameter, but callers always pass the userGroupID field.
		ListUserGroupMemberRequest req = new ListUserGroupMemberRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserGroupID(userGroupID);

		try {
			aq.transformer(new GsonTransformer())
				.progress(new CommonProgressDialog(this))
				.ajax(req.getAjaxURL(), req.getParameterMap(), ListUserGroupMemberResponse.class,
					new CommonAjaxCallback<ListUserGroupMemberResponse>(this) {
						@Override
						public void callback(String url,
								ListUserGroupMemberResponse object,
								AjaxStatus status) {
							if (object != null && object.getResultCode() != -12) {
								// Clearing first keeps a reload after an add or delete from
								// duplicating rows. A null or empty member list therefore leaves
								// the screen empty rather than stale.
								adapter.clear();

								final List<UserGroupMember> userGroupMemberList = object.getUserGroupMemberList();
								if (userGroupMemberList != null && userGroupMemberList.size() > 0) {
									for (UserGroupMember ugm : userGroupMemberList) {
										adapter.add(ugm);
									}
								}
								
								// One refresh after all adds redraws the list once.
								adapter.notifyDataSetChanged();
							} else {
								// A null response or an expired token (-12) is left to the
								// shared callback's default handling.
								super.callback(url, object, status);
							}
						}
			});
		} catch (UnsupportedEncodingException e) {
			// If building the URL or parameters fails, nothing is sent and the list keeps its
			// current rows.
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	// 그룹에 등록될 사용자 목록
	private void requestUserGroupCandidates() {
		// Candidates are looked up with the user's credentials only; no group ID is sent.
		ListUserGroupCandidatesRequest req = new ListUserGroupCandidatesRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());

		try {
			aq.transformer(new GsonTransformer())
				.progress(new CommonProgressDialog(this))
				.ajax(req.getAjaxURL(), req.getParameterMap(), ListUserGroupCandidatesResponse.class,
					new CommonAjaxCallback<ListUserGroupCandidatesResponse>(this) {
						@Override
						public void callback(String url, ListUserGroupCandidatesResponse object,
								AjaxStatus status) {
							if (object != null && object.getResultCode() != -12) {
								final List<UserGroupCandidates> userGroupCandidatesList = object.getUserGroupCandidatesList();
								// Only a non-empty candidate list opens the picker; an empty or
								// missing list shows a short notice instead.
								if (userGroupCandidatesList != null && userGroupCandidatesList.size() > 0) {
									showUserGroupMemberEditDialog(userGroupCandidatesList);
								} else {
									Toast.makeText(MyGroupMemberListActivity.this, getString(R.string.group_member_not_found), Toast.LENGTH_SHORT).show();
								}
							} else {
								super.callback(url, object, status);
							}
						}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	// 그룹에 멤버 추가
	private void requestAddUserGroupMember(String memberUserID) {
		// The member to add is identified by the candidate's user ID, taken from the picker
		// dialog.
		AddUserGroupMemberRequest req = new AddUserGroupMemberRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserGroupID(userGroupID);
		req.setMemberUserID(memberUserID);

		try {
			aq.transformer(new GsonTransformer())
				.progress(new CommonProgressDialog(this))
				.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
					new CommonAjaxCallback<APIResponse>(this) {
						@Override
						public void callback(String url, APIResponse object,
								AjaxStatus status) {
							if (object != null) {
								// Only result code 0 counts as success. It shows a confirmation
								// and reloads the list so the new member appears; every other code
								// goes to the shared handler.
								switch (object.getResultCode()) {
								case 0:
									Toast.makeText(getApplicationContext(), R.string.group_member_add_ok, Toast.LENGTH_SHORT).show();
									requestUserGroupMember(userGroupID);
									break;
								default:
									super.callback(url, object, status);
									break;
								}
							} else {
								super.callback(url, object, status);
							}
						}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	// 그룹에 멤버 삭제
	private void requestDelUserGroupMember(String userGroupMemberID) {
		// Deletion targets the membership record by its userGroupMemberID.
		DelUserGroupMemberRequest req = new DelUserGroupMemberRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserGroupMemberID(userGroupMemberID);

		try {
			aq.transformer(new GsonTransformer())
				.progress(new CommonProgressDialog(this))
				.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
					new CommonAjaxCallback<APIResponse>(this) {
							@Override
							public void callback(String url, APIResponse object,
									AjaxStatus status) {
								if (object != null) {
									switch (object.getResultCode()) {
									case 0:
										Toast.makeText(getApplicationContext(), R.string.group_member_del_ok, Toast.LENGTH_SHORT).show();
										// Reloading after success removes the deleted row, because
										// the list is rebuilt from the server's reply.
										requestUserGroupMember(userGroupID);
										break;
									default:
										super.callback(url, object, status);
										break;
									}
								} else {
									super.callback(url, object, status);
								}
							}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * 친구그룹 멤버 추가 다이얼로그
	 */
	private void showUserGroupMemberEditDialog(final List<UserGroupCandidates> userGroupCandidatesList) {
		// The dialog labels are built in the same order as the list, so the tapped index maps back
		// to the same candidate. For example, with three candidates, tapping the second label
		// gives item 1, and get(1).getUserID() is the user who gets added.
		if (userGroupCandidatesList != null && userGroupCandidatesList.size() > 0) {
			CharSequence[] items = new CharSequence[userGroupCandidatesList.size()];
			for (int i=0; i<userGroupCandidatesList.size();i++) {
				items[i] = userGroupCandidatesList.get(i).getNick();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.group_member_list));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String memberUserID = userGroupCandidatesList.get(item).getUserID();
					L.p(TAG, "item=" + item + ", userID=" + memberUserID);
					requestAddUserGroupMember(memberUserID);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(this, "그룹에 추가할 친구 목록이 없습니다", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Called both from a row tap and from a row's delete button. "Yes" closes the dialog and then
	 * sends the delete request; "No" only closes the dialog.
	 */
	private void showMyGroupMemberDeleteDialog(final String userGroupMemberID) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.group_member_del_title);
		dialog.setMessage(R.string.group_member_del_message);
		dialog.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					requestDelUserGroupMember(userGroupMemberID);
					return;
				}
			}
		);

		dialog.setNegativeButton(R.string.no,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					return;
				}
			}
		);
		dialog.show();
	}


	/**
	 * Binds each member to a custom row layout, and keeps the row's looked-up views in its tag so
	 * recycled rows skip findViewById.
	 */
	private class MyGroupMemberAdapter extends ArrayAdapter<UserGroupMember> {
		Context context = null;

		public MyGroupMemberAdapter(Context context, int textViewResourceId,
				List<UserGroupMember> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;

			// A row is inflated only when no recycled view is given. In the recycled case, the
			// wrapper stored in its tag is reused.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.my_group_member_list_item, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			UserGroupMember item = getItem(position);

			// A per-row AQuery loads the profile image from its URL into the row's image view.
			AQuery aqRow = new AQuery(row);
			aqRow.id(wrapper.ivProfile).image(item.getMemberUserImgURL());
			wrapper.tvNick.setText(item.getMemberUserNick());
			wrapper.tvIntro.setText(item.getMemberUserIntro());

			// A focusable button inside a list row stops the ListView from receiving item clicks.
			// Turning its focus off keeps row taps working alongside the button.
			wrapper.ibDelete.setFocusable(false);
			wrapper.ibDelete.setVisibility(View.VISIBLE);
			// Rows are recycled, so the member ID is stored on the button and read back at click
			// time. Both the tag and the listener are reset on every bind so a reused row points
			// at its current item.
			wrapper.ibDelete.setTag(item.getUserGroupMemberID());
			wrapper.ibDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userGroupMemberID = (String) v.getTag();
					showMyGroupMemberDeleteDialog(userGroupMemberID);
				}
			});

			return row;
		}

		/**
		 * Holds the four child views of one inflated row, looked up once when the row is created.
		 */
		private class ViewWrapper {
			public ImageView ivProfile;
			public TextView tvNick;
			public TextView tvIntro;
			public ImageButton ibDelete;

			public ViewWrapper(View vg) {
				this.ivProfile = (ImageView) vg.findViewById(R.id.profile_img);
				this.tvNick = (TextView) vg.findViewById(R.id.nick);
				this.tvIntro = (TextView) vg.findViewById(R.id.introduce);
				this.ibDelete = (ImageButton) vg.findViewById(R.id.delete);
			}
		}
	}
	
}
