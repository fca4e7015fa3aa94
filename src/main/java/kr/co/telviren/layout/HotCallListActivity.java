/*
 * Shows the combined hot-call directory and dials an entry after the user confirms.
 * requestHotCallInfo runs on each onResume. It clears the adapter, then adds the public entries
 * followed by the user's private ones marked as private, and the adapter relies on that order to
 * place its section headers. The title bar's right button opens HotCallEditActivity, and because
 * onResume reloads, changes made there show up on return. Tapping a row asks for confirmation,
 * then starts a phone call to that row's number and closes this screen.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListHotCallRequest;
import kr.co.telviren.api.response.ListHotCallResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.HotCallList;
import kr.co.telviren.model.UserHotCallList;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.MyPreferenceData;

public class HotCallListActivity extends Activity {
	private static final String TAG = "HotCallListActivity";
	
	private MyPreferenceData mpd = null;
	private CommonProgressDialog cpd = null;
	private AQuery aq = null;
	
	private ListView listView = null;
	private HotCallAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indoor_hot_call);
		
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
		vRight.setBackgroundResource(R.drawable.btn_edit);
		vRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HotCallListActivity.this, HotCallEditActivity.class);
				startActivity(i);
			}
		});
		TextView tvTitleName = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText("Hot Call 목록");

		mpd = new MyPreferenceData(this);
		cpd = new CommonProgressDialog(this);
		aq = new AQuery(this);
		
		// Starts empty; rows come only from requestHotCallInfo's response.
		adapter = new HotCallAdapter(this, R.id.title, new ArrayList<HotCallList>());
		
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av,
					View v, int position, long id) {
				HotCallList item = (HotCallList)av.getItemAtPosition(position);
				showHotCallDialog(item);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, including when returning from the edit screen.
		requestHotCallInfo();
	}

	private void requestHotCallInfo() {
		ListHotCallRequest req = new ListHotCallRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		
		try {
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
								// A null response or a non-zero result code goes to the base
								// callback, and the current rows are left untouched.
								if (object != null) {
									switch (object.getResultCode()) {
									case 0: {
										List<HotCallList> listPublic = object.getHotCallList();
										List<UserHotCallList> listPrivate = object.getUserHotCallList();
										// Public rows are added first and private rows after them,
										// which getView's header logic depends on. Private entries
										// are copied into HotCallList objects with the private
										// flag set and their user hot-call ID stored as the row's
										// ID.
										adapter.clear();
										for (HotCallList l : listPublic) {
											adapter.add(l);
										}
										for (UserHotCallList ll : listPrivate) {
											HotCallList myItem = new HotCallList();
											myItem.setHotCallID(ll.getUserHotCallID());
											myItem.setHotCallName(ll.getHotCallName());
											myItem.setHotCallNum(ll.getHotCallNum());
											myItem.setPrivate(true);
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
	 * The message puts the number on its own line so the user sees what will be dialed before
	 * confirming.
	 */
	private void showHotCallDialog(final HotCallList info) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.indoor_hotcall_dialog_title);
        dialog.setMessage(getString(R.string.indoor_hotcall_dialog_message) + "\n" + info.getHotCallNum());
        dialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    	dialog.dismiss();
                    	try {
							// ACTION_CALL with a tel: URI places the call directly instead of
							// opening the dialer. finish runs only if startActivity returns, so
							// when no activity handles the intent the exception is logged and the
							// list stays open.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:"+info.getHotCallNum()));
							startActivity(callIntent);
							finish();
    					} catch (ActivityNotFoundException e) {
    						Log.e("helloandroid dialing example", "Call failed", e);
    					}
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
	 * Binds HotCallList rows and shows a section header above the first row of each section.
	 */
	private class HotCallAdapter extends ArrayAdapter<HotCallList> {
		Context context = null;
		
		public HotCallAdapter(Context context, int textViewResourceId,
				List<HotCallList> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is a recycled row whose ViewWrapper sits in its tag; a new row is
			// inflated and tagged only when none is offered.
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
			// The first row gets the header of its own section. Later rows compare their private flag
			// with the item before them in the list. For public A, B and private C: A
			// shows "공공기관", B shows none, C shows "내 목록".
			if (position == 0) {
				wrapper.setSeperator(item.isPrivate() ? "내 목록" : "공공기관");
			} else if (getItem(position - 1).isPrivate() != item.isPrivate()) {
				wrapper.setSeperator("내 목록");
			} else {
				wrapper.hideSeperator();
			}
			wrapper.setTitle(item.getHotCallName());
			wrapper.setSubtitle(item.getHotCallNum());
			
			return row;
		}
		
		/**
		 * Caches the row's separator, title and subtitle views, found once at inflation.
		 */
		private class ViewWrapper {
			private TextView seperator = null;
			private TextView title = null;
			private TextView subtitle = null;
			
			public ViewWrapper(View vg) {
				seperator = (TextView)vg.findViewById(R.id.separator);
				title = (TextView)vg.findViewById(R.id.title);
				subtitle = (TextView)vg.findViewById(R.id.subtitle);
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
		}
	}
}
