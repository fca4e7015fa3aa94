/*
 * Lets the user maintain their own hot-call entries, sending each add, edit or delete to the
 * server before the list changes. onResume and every successful change call requestHotCallInfo,
 * which clears the adapter and refills it from the response, so the rows show the server's copy
 * rather than local edits. The title bar's add button, a row tap and a row's delete button open
 * the add, edit and delete dialogs. These call requestHotCallRegister, requestHotCallModify and
 * requestHotCallRemove. All requests share one AQuery instance, one progress dialog, and the user
 * ID and access token read from MyPreferenceData.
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelUserHotCallRequest;
import kr.co.telviren.api.request.ListHotCallRequest;
import kr.co.telviren.api.request.RegUserHotCallRequest;
import kr.co.telviren.api.request.UpdUserHotCallRequest;
import kr.co.telviren.api.response.ListHotCallResponse;
import kr.co.telviren.api.response.RegUserHotCallResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.HotCallList;
import kr.co.telviren.model.UserHotCallList;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.MyPreferenceData;

public class HotCallEditActivity extends Activity {
	private static final String TAG = "HotCallListActivity";
	
	/**
	 * Created in onCreate and used by every request method, so no request can be made before
	 * onCreate has set them.
	 */
	private MyPreferenceData mpd = null;
	private CommonProgressDialog cpd = null;
	private AQuery aq = null;
	
	private ListView listView = null;
	/**
	 * Backed by a list that requestHotCallInfo empties and refills; its rows are HotCallList items
	 * built from the user's private entries.
	 */
	private HotCallAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indoor_hot_call);
		
		// The title bar is an included layout whose left and right image buttons are restyled
		// here: back closes the screen and add opens the add dialog.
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
				showHotCallAddDialog();
			}
		});
		TextView tvTitleName = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText("Hot Call 편집");

		mpd = new MyPreferenceData(this);
		cpd = new CommonProgressDialog(this);
		aq = new AQuery(this);
		
		// Starts empty, so rows appear only after the first list response arrives; the resource ID
		// goes to the superclass, but the overridden getView binds each row itself.
		adapter = new HotCallAdapter(this, R.id.title, new ArrayList<HotCallList>());
		
		listView = (ListView)findViewById(R.id.list);
		// A row tap opens the edit dialog for that row's item, while the delete button inside the
		// row gets its own listener in getView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av,
					View v, int position, long id) {
				HotCallList item = (HotCallList)av.getItemAtPosition(position);
				showHotCallEditDialog(item);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, refreshes the list each time the screen
		// returns to the foreground.
		requestHotCallInfo();
	}

	/**
	 * Fetches the user's entries and replaces the adapter contents. The response also carries a
	 * public list, which this screen ignores. Only getUserHotCallList is copied, and each entry's
	 * user hot-call ID becomes the row's hot-call ID, which the edit and delete requests later
	 * send back.
	 */
	private void requestHotCallInfo() {
		ListHotCallRequest req = new ListHotCallRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		
		try {
			// The ajax arguments are built before ajax runs, so if getAjaxURL or getParameterMap
			// throws, nothing is sent and the error is only logged by the catch blocks.
			aq.transformer(new GsonTransformer())
				.progress(cpd)
				.ajax(req.getAjaxURL(),
						req.getParameterMap(),
						ListHotCallResponse.class,
						new CommonAjaxCallback<ListHotCallResponse>(this) {
							@Override
							public void callback(String url,
									ListHotCallResponse object,
									AjaxStatus status) {
								// Only a non-null response with result code 0 updates the list; a
								// null response or any other code goes to the base callback and
								// the current rows stay as they were.
								if (object != null) {
									switch (object.getResultCode()) {
									case 0: {
										List<UserHotCallList> listPrivate = object.getUserHotCallList();
										// Clearing first makes a reload replace the rows instead
										// of appending to them; an empty private list leaves the
										// screen with no rows.
										adapter.clear();
										for (UserHotCallList ll : listPrivate) {
											HotCallList myItem = new HotCallList();
											myItem.setHotCallID(ll.getUserHotCallID());
											myItem.setHotCallName(ll.getHotCallName());
											myItem.setHotCallNum(ll.getHotCallNum());
											adapter.add(myItem);
										}
										adapter.notifyDataSetChanged();
									} break;
									default: {
										super.callback(url, object, status);
									} break;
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
	 * Builds a title-less dialog from the add layout; the edit dialog inflates the same layout and
	 * fills it in.
	 */
	private void showHotCallAddDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_indoor_hotcall_add, null);

        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);

        final EditText etName = (EditText) view.findViewById(R.id.name);
        final EditText etNumber = (EditText) view.findViewById(R.id.number);

        Button buttonOK = (Button) view.findViewById(R.id.ok_button);
        Button buttonCancel = (Button) view.findViewById(R.id.cancel_button);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, empty strings included. The dialog closes as
                // soon as the request starts, so the outcome is reported only by the toast or the
                // base callback.
                String name = etName.getText().toString();
                String numberString = etNumber.getText().toString();
                
                // 등록 요청
                requestHotCallRegister(name, numberString);
                d.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way sends nothing to the server.
                d.cancel();
            }
        });

        d.show();
    }
	
	/**
	 * Prefills the fields from the tapped row. Only the name and number can be changed; the row's
	 * ID is carried over so the server updates that same entry.
	 */
	private void showHotCallEditDialog(final HotCallList info) {
        View view = getLayoutInflater().inflate(R.layout.dialog_indoor_hotcall_add, null);

        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);

        final EditText etName = (EditText) view.findViewById(R.id.name);
        final EditText etNumber = (EditText) view.findViewById(R.id.number);

        Button buttonOK = (Button) view.findViewById(R.id.ok_button);
        Button buttonCancel = (Button) view.findViewById(R.id.cancel_button);

		etName.setText(info.getHotCallName());
		etNumber.setText(info.getHotCallNum());
        
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String numberString = etNumber.getText().toString();

                // The edited values are sent on a copy of the row, so the list keeps the stored
                // text until the reload after a successful update replaces it.
                HotCallList edited = new HotCallList();
                edited.setHotCallID(info.getHotCallID());
                edited.setHotCallName(name);
                edited.setHotCallNum(numberString);
                requestHotCallModify(edited);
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
	 * Asks for confirmation before deleting; the ID comes from the delete button's tag, set in
	 * getView.
	 */
	private void showHotCallDeleteDialog(final String hotCallID) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.hotcall_dialog_title);
        dialog.setMessage(R.string.hotcall_dialog_message);
        dialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // The confirmation closes first and the removal request is sent after it;
                        // the row disappears only once the server confirms and the reload
                        // completes.
                        dialog.dismiss();
                        requestHotCallRemove(hotCallID);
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
	 * Sends a new entry with the given name and number. On result code 0 it shows a toast and
	 * reloads, so the new row and its ID appear only through requestHotCallInfo's response.
	 */
	private void requestHotCallRegister(String name, String numberString) {
		RegUserHotCallRequest req = new RegUserHotCallRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setHotCallName(name);
		req.setHotCallNum(numberString);
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(cpd)
			.ajax(req.getAjaxURL(),
					req.getParameterMap(),
					RegUserHotCallResponse.class,
					new CommonAjaxCallback<RegUserHotCallResponse>(this) {
						@Override
						public void callback(String url,
								RegUserHotCallResponse object,
								AjaxStatus status) {
							if (object != null) {
								switch (object.getResultCode()) {
								case 0: {
									Toast.makeText(getApplicationContext(), R.string.hotcall_register_ok, Toast.LENGTH_SHORT).show();
									requestHotCallInfo();
								} break;
								default: {
									super.callback(url, object, status);
								} break;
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
	 * Sends the row's ID with the new name and number. The response is read as a plain APIResponse
	 * because only its result code is used; success shows a toast and reloads the list.
	 */
	private void requestHotCallModify(HotCallList info) {
		UpdUserHotCallRequest req = new UpdUserHotCallRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserHotCallID(info.getHotCallID());
		req.setHotCallName(info.getHotCallName());
		req.setHotCallNum(info.getHotCallNum());
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(cpd)
			.ajax(req.getAjaxURL(),
					req.getParameterMap(),
					APIResponse.class,
					new CommonAjaxCallback<APIResponse>(this) {
						@Override
						public void callback(String url,
								APIResponse object,
								AjaxStatus status) {
							if (object != null) {
								switch (object.getResultCode()) {
								case 0: {
									Toast.makeText(getApplicationContext(), R.string.hotcall_modify_ok, Toast.LENGTH_SHORT).show();
									requestHotCallInfo();
								} break;
								default: {
									super.callback(url, object, status);
								} break;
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
	 * Removes the entry with the given user hot-call ID. Like the other change requests, it
	 * reloads the whole list on success rather than removing the row locally.
	 */
	private void requestHotCallRemove(String hotCallID) {
		DelUserHotCallRequest req = new DelUserHotCallRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setUserHotCallID(hotCallID);
		
		try {
			aq.transformer(new GsonTransformer())
			.progress(cpd)
			.ajax(req.getAjaxURL(),
					req.getParameterMap(),
					APIResponse.class,
					new CommonAjaxCallback<APIResponse>(this) {
						@Override
						public void callback(String url,
								APIResponse object,
								AjaxStatus status) {
							if (object != null) {
								switch (object.getResultCode()) {
								case 0: {
									Toast.makeText(getApplicationContext(), R.string.hotcall_delete_ok, Toast.LENGTH_SHORT).show();
									requestHotCallInfo();
								} break;
								default: {
									super.callback(url, object, status);
								} break;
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
	 * Binds each HotCallList to a possibly recycled row and wires that row's delete button; the
	 * separator is hidden on every row because this list has a single section.
	 */
	private class HotCallAdapter extends ArrayAdapter<HotCallList> {
		Context context = null;
		boolean lastItemIsPrivate = false;
		
		public HotCallAdapter(Context context, int textViewResourceId,
				List<HotCallList> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is a row being recycled by the ListView. Its ViewWrapper was stored in
			// the tag when the row was first inflated, so child lookups happen once per row view.
			View row = convertView;
			ViewWrapper wrapper = null;
			
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.indoor_hot_call_item, null);
				
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper)row.getTag();
			}
			
			HotCallList item = getItem(position);
			wrapper.hideSeperator();
			wrapper.setTitle(item.getHotCallName());
			wrapper.setSubtitle(item.getHotCallNum());
			
			// A focusable button inside a ListView row keeps the row from receiving item clicks,
			// so focus is turned off to let both the row tap and the button work.
			wrapper.getDeleteButton().setFocusable(false);
			wrapper.getDeleteButton().setVisibility(View.VISIBLE);
			// The ID is re-tagged on every bind because a recycled row may have shown another
			// item; the listener reads the tag at click time, so it deletes the item currently
			// shown.
			wrapper.getDeleteButton().setTag(item.getHotCallID());
			wrapper.getDeleteButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String hotCallID = (String)v.getTag();
					showHotCallDeleteDialog(hotCallID);
				}
			});
			
			lastItemIsPrivate = item.isPrivate();
			
			return row;
		}
		
		/**
		 * Holds the row's child views, found once at inflation, so getView only has to set text
		 * and visibility.
		 */
		private class ViewWrapper {
			private TextView seperator = null;
			private TextView title = null;
			private TextView subtitle = null;
			private ImageButton deleteButton = null;
			
			public ViewWrapper(View vg) {
				seperator = (TextView)vg.findViewById(R.id.separator);
				title = (TextView)vg.findViewById(R.id.title);
				subtitle = (TextView)vg.findViewById(R.id.subtitle);
				deleteButton = (ImageButton)vg.findViewById(R.id.delete);
			}
			
			public void setSeperator(String t) {
				seperator.setText(t);
				seperator.setVisibility(View.VISIBLE);
			}
			
			public void hideSeperator() {
				seperator.setVisibility(View.GONE);
			}
			
			public void setTitle(String t) {
				title.setText(t);
			}
			
			public void setSubtitle(String t) {
				subtitle.setText(t);
			}
			
			public ImageButton getDeleteButton() {
				return deleteButton;
			}
		}
	}
}
