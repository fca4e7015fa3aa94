/*
 * Shows the user's groups as a list that cannot be edited here, fetched from the same list API as
 * MyGroupEditActivity. The list reloads on every resume, so changes made on the edit screen appear
 * on return. Tapping a row opens MyGroupMemberListActivity with that group's ID, and the title
 * bar's right button opens MyGroupEditActivity. Both the left button and the system back key call
 * the application object's simpleMoveActivityForGroup with MeActivity as the target.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListUserGroupRequest;
import kr.co.telviren.api.response.ListUserGroupResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.UserGroup;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.MyPreferenceData;

public class MyGroupListActivity extends Activity {
	private static final String TAG = "MyGroupListActivity";
	
	/**
	 * Application object cast from getApplication; onBackPressed needs it for its navigation call.
	 */
	private Fing myApp = null;
	private MyPreferenceData mpd = null;
	private AQuery aq = null;
	
	private ListView listView = null;
	private MyGroupAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_list);
		
		myApp = (Fing)getApplication();
		mpd = new MyPreferenceData(this);
		aq = new AQuery(this);
		
		View titleView = findViewById(R.id.ic_title_bar);
		
		View vLeft = titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		View vRight = titleView.findViewById(R.id.title_bar_ib_right);
		vRight.setBackgroundResource(R.drawable.btn_edit);
		vRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyGroupListActivity.this, MyGroupEditActivity.class);
				startActivity(i);
			}
		});
		
		TextView tvTitle = (TextView)titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText("내 그룹 목록");
		
		adapter = new MyGroupAdapter(this, R.id.title, new ArrayList<UserGroup>());
		
		listView = (ListView)findViewById(R.id.list);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				UserGroup item = (UserGroup)av.getItemAtPosition(position);
				Intent i = new Intent(MyGroupListActivity.this, MyGroupMemberListActivity.class);
				// The member screen receives only the group ID, under the extra key userGroupID.
				i.putExtra("userGroupID", item.getUserGroupID());
				startActivity(i);
			}
		});
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading here picks up groups added, renamed or deleted in MyGroupEditActivity once
		// that screen is closed.
		requestUserGroup();
	}
	
	@Override
	public void onBackPressed() {
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}
	
	/**
	 * Same fetch as on the edit screen. On result code 0 the adapter is cleared and refilled, and
	 * an exception while building the request is only logged.
	 */
	private void requestUserGroup() {
		ListUserGroupRequest req = new ListUserGroupRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(new CommonProgressDialog(this))
			.ajax(req.getAjaxURL(), req.getParameterMap(), ListUserGroupResponse.class, new CommonAjaxCallback<ListUserGroupResponse>(this) {
				@Override
				public void callback(String url, ListUserGroupResponse object, AjaxStatus status) {
					// A parsed response replaces the whole list, and a null or empty group list
					// leaves it empty. A null response or a non-zero result code goes to the
					// shared callback.
					if(object != null && object.getResultCode() == 0) {
						adapter.clear();
						List<UserGroup> userGroup = object.getUserGroupList();
					
						if(userGroup != null && userGroup.size() > 0) {
							for(UserGroup ug : userGroup) {
								adapter.add(ug);
							}
						}
						
						adapter.notifyDataSetChanged();
					} else {
						super.callback(url, object, status);
					}
				}
			});
		} catch(java.io.UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch(NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	private void showMyGroupNameEditDialog(UserGroup ug) {
		
	}
	
	/**
	 * Same row adapter as the edit screen's but without the delete button, so each row shows only
	 * the group name.
	 */
	private class MyGroupAdapter extends ArrayAdapter<UserGroup> {
		Context context = null;

		public MyGroupAdapter(Context context, int textViewResourceId,
				List<UserGroup> objects) {
			super(context, textViewResourceId, objects);
			
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
			
			// Inflates a row only when none is offered for recycling, and keeps its ViewWrapper on
			// the view tag so each row view's lookups happen once.
			if(row == null) {
				LayoutInflater inflater = (LayoutInflater)context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.my_group_list_item, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper)row.getTag();
			}
			
			UserGroup item = getItem(position);
			
			wrapper.setTitle(item.getUserGroupName());
						
			return row;
		}

		
		private class ViewWrapper {
			private TextView title = null;
			private TextView subtitle = null;
			
			public ViewWrapper(View vg) {
				title = (TextView)vg.findViewById(R.id.title);
				subtitle = (TextView)vg.findViewById(R.id.subtitle);
			}
			
			public void setTitle(String t) {
				title.setText(t);
			}
			public void setSubtitle(String t) {
				subtitle.setText(t);
			}
		}
	}
}
