/*
 * Lets the user view, add, rename and delete their own user groups through a remote API. Every
 * request is built from the user ID and access token stored in MyPreferenceData. It is sent
 * through AQuery with a Gson transformer and a progress dialog, and its reply is handled in a
 * CommonAjaxCallback subclass. The group list is fetched on each resume and again after every
 * successful add, rename or delete, and each fetch replaces the adapter's whole contents. The
 * title bar's right button opens the add dialog, a row tap opens the rename dialog, and a row's
 * delete button first asks for confirmation.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddUserGroupRequest;
import kr.co.telviren.api.request.DelUserGroupRequest;
import kr.co.telviren.api.request.ListUserGroupRequest;
import kr.co.telviren.api.request.UpdUserGroupRequest;
import kr.co.telviren.api.response.ListUserGroupResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.UserGroup;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.MyPreferenceData;

public class MyGroupEditActivity extends Activity {
	private static final String TAG = "MyGroupEditActivity";
	
	/**
	 * Source of the user ID and access token attached to every request this screen sends.
	 */
	private MyPreferenceData mpd = null;
	/**
	 * AQuery instance bound to this activity; each request chains its transformer, progress dialog
	 * and ajax call from it.
	 */
	private AQuery aq = null;
	
	private ListView listView = null;
	/**
	 * Holds the groups shown in listView; it is emptied and refilled by each successful list
	 * fetch.
	 */
	private MyGroupAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_list);
		
		mpd = new MyPreferenceData(this);
		aq = new AQuery(this);
		
		View titleView = findViewById(R.id.ic_title_bar);
		
		View vLeft = titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View vRight = titleView.findViewById(R.id.title_bar_ib_right);
		vRight.setBackgroundResource(R.drawable.btn_add);
		vRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyGroupAddDialog();
			}
		});
		
		TextView tvTitle = (TextView)titleView.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText("내 그룹 편집");
		
		// Starts with an empty list, so rows appear only after requestUserGroup's callback fills
		// it. Because getView is overridden, the resource ID passed here is not what lays out the
		// rows.
		adapter = new MyGroupAdapter(this, R.id.title, new ArrayList<UserGroup>());
		
		listView = (ListView)findViewById(R.id.list);
		
		// Tapping a row opens the rename dialog for the group object held at that position.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				UserGroup ug = (UserGroup)av.getItemAtPosition(position);
				showMyGroupEditDialog(ug);
			}
		});
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetching here rather than in onCreate reloads the list each time the screen comes back
		// into view.
		requestUserGroup();
	}
	
	/**
	 * Fetches this user's groups and, on result code 0, replaces the adapter contents with them.
	 * The add, rename and delete requests below call it again after they succeed, so the screen
	 * always shows the server's list rather than a locally patched one.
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
					// A parsed response replaces the whole list. A null or empty group list leaves
					// it empty. A null response or a non-zero result code goes to the shared
					// callback's default handling.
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
			// These exceptions come from building the URL or parameter map before the ajax call,
			// so no request goes out; the error is only logged and the list keeps its current
			// rows.
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch(NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Creates a group with the given name. On result code 0 it shows a toast and reloads the list,
	 * which is how the new group and its server-side ID reach the adapter.
	 */
	private void requestAddUserGroup(String name) {
		AddUserGroupRequest req = new AddUserGroupRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserGroupName(name);
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(new CommonProgressDialog(this))
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
				@Override
				public void callback(String url, APIResponse object, AjaxStatus status) {
					if(object != null) {
						// Only result code 0 counts as success; every other code goes to the
						// shared callback, the same as a null response.
						switch(object.getResultCode()) {
							case 0:
								Toast.makeText(getApplicationContext(), R.string.group_add_ok, Toast.LENGTH_SHORT).show();
								requestUserGroup();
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
		} catch(java.io.UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch(NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Sends the group's ID together with the name currently stored on the object. The caller must
	 * therefore set the new name on the object first, as showMyGroupEditDialog does.
	 */
	private void requestUpdUserGroup(UserGroup ug) {
		UpdUserGroupRequest req = new UpdUserGroupRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserGroupID(ug.getUserGroupID());
		req.setUserGroupName(ug.getUserGroupName());
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(new CommonProgressDialog(this))
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
				@Override
				public void callback(String url, APIResponse object, AjaxStatus status) {
					if(object != null) {
						switch(object.getResultCode()) {
							case 0:
								Toast.makeText(getApplicationContext(), R.string.group_upd_ok, Toast.LENGTH_SHORT).show();
								requestUserGroup();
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
		} catch(java.io.UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch(NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		
	}
	
	/**
	 * Deletes the group with this ID; it is reached only from the yes button of
	 * showMyGroupDeleteDialog.
	 */
	private void requestDelUserGroup(String userGroupID) {
		DelUserGroupRequest req = new DelUserGroupRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserGroupID(userGroupID);
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(new CommonProgressDialog(this))
			.ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
				@Override
				public void callback(String url, APIResponse object, AjaxStatus status) {
					if(object != null) {
						switch(object.getResultCode()) {
							case 0:
								Toast.makeText(getApplicationContext(), R.string.group_del_ok, Toast.LENGTH_SHORT).show();
								requestUserGroup();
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
		} catch(java.io.UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch(NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Builds a title-less dialog from the dialog_group_add layout. OK sends the typed text as the
	 * name exactly as entered and closes the dialog at once, without waiting for the server's
	 * reply.
	 */
	private void showMyGroupAddDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_group_add, null);
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(view);
		
		final EditText etName = (EditText)view.findViewById(R.id.name);
		Button buttonOK = (Button)view.findViewById(R.id.ok_button);
		Button buttonCancel = (Button)view.findViewById(R.id.cancel_button);
				
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString();
				requestAddUserGroup(name);
				d.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});
		
		d.show();
	}
	
	/**
	 * Reuses the add dialog's layout, prefilled with the group's current name. OK writes the typed
	 * name into the same UserGroup object the adapter holds and then sends that object; a
	 * successful update reloads the list, which replaces the object.
	 */
	private void showMyGroupEditDialog(final UserGroup ug) {
		View view = getLayoutInflater().inflate(R.layout.dialog_group_add, null);
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(view);
		
		final EditText etName = (EditText)view.findViewById(R.id.name);
		Button buttonOK = (Button)view.findViewById(R.id.ok_button);
		Button buttonCancel = (Button)view.findViewById(R.id.cancel_button);
				
		etName.setText(ug.getUserGroupName());
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString();
				ug.setUserGroupName(name);
				requestUpdUserGroup(ug);
				d.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});
		
		d.show();
	}
	
	/**
	 * Asks for confirmation before deleting; only the yes button dismisses the dialog and then
	 * sends the delete request for this ID.
	 */
	private void showMyGroupDeleteDialog(final String userGroupID) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setTitle(R.string.group_del_title);
		dialog.setMessage(R.string.group_del_message);
		
		dialog.setPositiveButton(R.string.yes, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				requestDelUserGroup(userGroupID);
			}
		});
		
		dialog.setNegativeButton(R.string.no, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Row adapter that caches each row's views in a ViewWrapper and wires a delete button into
	 * every row.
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
			
			// A row is inflated only when the list offers none to recycle. A recycled row carries
			// its ViewWrapper as the view tag, so the findViewById lookups run once per row view.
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
			
			//////////////////////////
			// DELETE BUTTON
			wrapper.getDeleteButton().setFocusable(false);
			// The button is made non-focusable just above because a focusable child in a row stops
			// the ListView from delivering row taps to its item click listener.
			wrapper.getDeleteButton().setVisibility(View.VISIBLE);
			// The group ID is stored on the button's tag and read back when it is clicked. A
			// recycled row's button then serves another group, and the ID is taken from the row's
			// current item.
			wrapper.getDeleteButton().setTag(item.getUserGroupID());
			wrapper.getDeleteButton().setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {

					String userGroupID = (String)v.getTag();
					showMyGroupDeleteDialog(userGroupID);
				}
			});
			//////////////////////////
			
			return row;
		}

		
		/**
		 * Holds one row's title, subtitle and delete button views so getView does not look them up
		 * again.
		 */
		private class ViewWrapper {
			private TextView title = null;
			private TextView subtitle = null;
			private ImageButton ibDelete = null;
			
			public ViewWrapper(View vg) {
				title = (TextView)vg.findViewById(R.id.title);
				subtitle = (TextView)vg.findViewById(R.id.subtitle);
				ibDelete = (ImageButton)vg.findViewById(R.id.delete);
			}
			
			public void setTitle(String t) {
				title.setText(t);
			}
			public void setSubtitle(String t) {
				subtitle.setText(t);
			}
			
			public ImageButton getDeleteButton() {
				return ibDelete;
			}
		}
	}
}
