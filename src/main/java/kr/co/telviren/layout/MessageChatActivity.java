/*
 * Shows one conversation between the signed-in user and the user named by the "toUserID" extra,
 * and lets the user send text with an optional picture. Rows are read from a local ORMLite Message
 * table ordered by messageID, and the list is reloaded on create, on resume and whenever a
 * MESSAGE_RECEIVED broadcast arrives while the screen is resumed. Received rows fetch their
 * details from the server once, store them locally and then report the message as read. Sending
 * posts text and an optional image file, and on success inserts a local copy and reloads the list.
 * Pictures come from the camera or the album through a crop step into a temp file whose path sits
 * in imagePath until it is sent or the screen is destroyed.
 */
package kr.co.telviren.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ReadMsgRequest;
import kr.co.telviren.api.request.SendMsgRequest;
import kr.co.telviren.api.request.ViewReceiveMsgRequest;
import kr.co.telviren.api.response.SendMsgResponse;
import kr.co.telviren.api.response.ViewReceiveMsgResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonChildActivity;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.custom.ImagePopupDialog;
import kr.co.telviren.model.Message;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;
import kr.co.telviren.util.Util;

public class MessageChatActivity extends CommonChildActivity implements OnClickListener {
	private final String TAG = MessageChatActivity.class.getSimpleName();
	
	/**
	 * Intent extra key. onCreate reads its value into previousActivity.
	 */
	public static final String PREVIOUS_AVTIVITY = "previousActivity";
	/**
	 * Target file of the camera, album-copy and crop steps. It is static, so its value outlives
	 * this instance for as long as the process lives, and a result coming back to a new instance
	 * still finds the URI.
	 */
	public static Uri mImageCaptureUri;
	
	private MyPreferenceData mpd;
	private Fing myApp;
	private AQuery aq;
	private CommonProgressDialog commonProgressDialog;
	private Intent intent;
	private ImageButton ibTitleLeft, ibTitleRight;
	private ListView lvList;
	private ListViewAdapter adapter;
	private ImageButton attach, sendMsg;
	private EditText etInput;
	
	private RelativeLayout rlSentBalloon, rlReceivedBalloon;
	
	private TextView tvEmpty;
	
	private String msgToUserID;
	private String profileImgURL;
	
	// DB 연결을 위해
	private ORMHelper db = null;
	
	private String previousActivity = null;
	private	String authMessage = null;
	private Bitmap sendImage = null;
  
	// 카메라에서 사진 가져오기 위해
	private Uri imageUri;
	private ImageButton ibSendFailure;

	/**
	 * Path of the cropped picture waiting to be sent. setFilePathFromPicker sets it. The send
	 * callback deletes the file and clears it, and so does onDestroy if nothing was sent.
	 */
	private String imagePath = null;
	
	/**
	 * Binds the title bar, input field and buttons, and fills the list once. onResume runs
	 * afterwards and loads the list again, so on first start the query runs twice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat);
		L.p(TAG, "MessageChatActivity onload!!!");
		
		mpd = new MyPreferenceData(this); // 내 정보 관련 저장소
		aq = new AQuery(this); // 배경 조회를 위해서
		myApp = (Fing) this.getApplicationContext();
		intent = getIntent(); // 전달받은 데이터를 읽기 위해		
		msgToUserID = intent.getStringExtra("toUserID");
		previousActivity = getIntent().getStringExtra(PREVIOUS_AVTIVITY);
		
		commonProgressDialog = new CommonProgressDialog(this);
		
		View titleView = findViewById(R.id.ic_title_bar);
		
		ibTitleLeft =  (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		ibTitleRight =  (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setVisibility(View.GONE);
		
		TextView title = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		title.setText(msgToUserID);
		
		// 메시지가 없어 empty list 일 때 표시
		tvEmpty = (TextView) findViewById(R.id.msg_tv_empty);

		etInput = (EditText) findViewById(R.id.msg_et_text_field);
		etInput.setOnClickListener(this);
		
		attach = (ImageButton) findViewById(R.id.msg_ib_attach_file);
		attach.setOnClickListener(this);
		
		sendMsg = (ImageButton) findViewById(R.id.msg_ib_send_message);
		sendMsg.setOnClickListener(this);

		adapter = new ListViewAdapter(this);
		lvList = (ListView) findViewById(R.id.msg_lv_chat_detail);
		lvList.setAdapter(adapter);
		
		getChatDetail();
		
		// Jumps to the newest message, which is last because the query sorts by messageID
		// ascending.
		lvList.setSelection(adapter.getCount() - 1);
		
	}

	/**
	 * Registers the receiver here and unregisters it in onPause, so the pair stays balanced and
	 * broadcasts only reload the list while the screen is in front. The reload also picks up rows
	 * changed while the screen was paused.
	 */
	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.telviren.MESSAGE_RECEIVED");
		// 메시지 수신 이벤트를 registerReceiver를 사용해서 처리한다.
		registerReceiver(receiver, intentFilter);

		getChatDetail();
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * Deletes any picked picture that was never sent. It then releases the ORMLite helper, but
	 * only if getDB acquired one, so each getHelper is matched by one releaseHelper.
	 */
	@Override
	protected void onDestroy() {
		// 사진 관련 파일 삭제
		if (imagePath != null) {
		  // The picked image is a temp file; it is kept across pauses so it can still be sent,
		  // and deleted when the screen is destroyed.
		  try {
		       File file = new File(this.imagePath);
		           file.delete();
		       } catch (Exception e) {
		           e.printStackTrace();
		       }
		  imagePath = null;
		}
		if (db != null) {
			OpenHelperManager.releaseHelper();
			db = null;
		}
		super.onDestroy();
	}

	// BroadcastReceiver클래스 정의
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
	    // Runs on the main thread for each MESSAGE_RECEIVED broadcast. It reloads the rows from
	    // the database and then scrolls smoothly to the last one.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	getChatDetail();
	    	// Skips the scroll when the conversation is empty, because the last position would be
	    	// -1.
	    	if(lvList.getAdapter().getCount()>0){
	    		lvList.smoothScrollToPosition(lvList.getAdapter().getCount()-1);
	    	}
	    }
	};
		
	// DB에서 대화 메시지 목록 가져옴
	public void getChatDetail(){
		// Selects the rows where userID is the signed-in user and toUserID is this partner, oldest
		// messageID first. Both sent and received messages pass this filter, so the getIsReceived
		// flag is what tells them apart in getView.
		try {
			Dao<Message, Integer> msgDao = getDB().getMessageDao();
			PreparedQuery<Message> query = msgDao.queryBuilder()
					.orderBy("messageID", true).where()
					.eq("userID", mpd.getUserId())
					.and()
					.eq("toUserID", msgToUserID).prepare();
			
			List<Message> msgList = msgDao.query(query);

			// The adapter's own add and clear do not notify the list, so the full reload ends with
			// an explicit notifyDataSetChanged. A failed query is only logged and leaves the old
			// rows in place.
			adapter.clear();
			for (Message msg : msgList) {
				adapter.add(msg);
				// The empty-state text is hidden once any row exists. An empty result does not
				// show it again.
				tvEmpty.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} catch (java.sql.SQLException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Acquires the helper on first use and reuses it after that. onDestroy releases it.
	 */
	private ORMHelper getDB(){
		if(db==null){
			db = OpenHelperManager.getHelper(this, ORMHelper.class);
		}
		return db;
	}
	
	// 메시지 읽기 요청 -> 로컬 DB읽음 처리
	private void readMessage(View convertView, final Message msg) {
		// Reports one message as read to the server. Only a resultCode of 0 marks the local row
		// READ, saves it and broadcasts a badge update. Any other response, including null, goes
		// to the shared CommonAjaxCallback handling. Encoding and target errors from building the
		// request are only logged.
		AQuery aq = new AQuery(convertView);
		ReadMsgRequest req = new ReadMsgRequest();
		req.setUserID(mpd.getUserId());
	    req.setAccessToken(mpd.getAccessToken());
		req.setMsgNum(msg.getMsgNum());

		try {
			aq.transformer(new GsonTransformer()).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
					new CommonAjaxCallback<APIResponse>(this) {
						public void callback(String url, APIResponse res, AjaxStatus status) {
							L.p(TAG, "MessageChatActivity: res=" + res);

							if (res != null && res.getResultCode() == 0) {
								// 로컬의 메시지 정보 읽음 처리
								try {
									Dao<Message, Integer> msgDao = getDB().getMessageDao();
									msg.setIsRead(Message.isReadValue.READ);
									msgDao.update(msg);
								} catch (SQLException e) {
									Log.e(TAG, e.getLocalizedMessage(), e);
								}
								Fing.broadcastBadgeUpdate(getApplicationContext());
							} else {
								super.callback(url, res, status);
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
	 * Posts the typed text, plus the picked picture if there is one, with the progress dialog
	 * shown during the call. The request is asynchronous, so this method returns before the
	 * answer. The local row is created in the callback only, and onClick's immediate reload does
	 * not include it yet.
	 */
	private void sendMessage() throws UnsupportedEncodingException, NoTargetSpecifiedException {
	
		SendMsgRequest req = new SendMsgRequest();
		req.setUserID(mpd.getUserId());
	    req.setAccessToken(mpd.getAccessToken());
		req.setToUserID(msgToUserID);
		req.setMessage(etInput.getText().toString());
		
		// An empty or null path means no picture, so a text-only message is sent.
		if (imagePath != null && imagePath.length() != 0) {
			req.setImgFile(new File(imagePath));
		}
		
		// Keeps a copy of the text because onClick clears etInput right after this method returns,
		// and the callback runs later.
		final String sendMsg = etInput.getText().toString();
		
		L.p(TAG, "gson="+req.toJSON());
	  
		((AQuery) ((AQuery) aq.transformer(new GsonTransformer()).progress(commonProgressDialog))).ajax(
				req.getAjaxURL(), req.getParameterMap(), SendMsgResponse.class,
				new CommonAjaxCallback<SendMsgResponse>(MessageChatActivity.this) {
      
					// Deletes the temp picture and clears imagePath before looking at the result,
					// so the file is gone whether the send succeeded or failed.
					public void callback(String url, SendMsgResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url + ", response=" + response
								);
						
						// 사진 전송 후 관련 파일 삭제
						if (imagePath != null) {
							   try {
							        File file = new File(imagePath);
							            file.delete();
							        } catch (Exception e) {
							            e.printStackTrace();
							        }
						}
						imagePath = null;
						
						if(response != null){
							switch(response.getResultCode()) {
							// On success the message is stored locally with the server's message
							// number and the current local time. The list is then reloaded and
							// scrolled so the new row shows at the bottom.
							case 0: // 성공
								try {
									Dao<Message, Integer> msgDao = getDB().getMessageDao();
									Message m = new Message();
									m.setUserID(mpd.getUserId());
									m.setToUserID(msgToUserID);
									// The flag values are written as raw numbers here. getView
									// shows the unread label for an isRead of 1, so a newly sent
									// row carries that label.
									m.setIsRead(1);
									m.setIsReceived(2);
					
									// The numeric msgNum from the response is concatenated with an
									// empty string because the model stores it as a String.
									m.setMsgNum(response.getMsgNum()+"");
									m.setIsBlock(1);
									m.setText(sendMsg);
									m.setRegDate(getCurrentDate());
									m.setUpdDate(getCurrentDate());

									// The image URL is set only when the server returned a
									// non-empty one, so text-only messages keep the model's
									// default.
									if (response.getImgURL() != null
											&& response.getImgURL().length() != 0) {
										L.p(TAG, "response.getImgURL() = " + response.getImgURL());
										m.setImageURL(response.getImgURL());
									}
									
									msgDao.create(m);
									
									getChatDetail();
									lvList.setSelection(adapter.getCount() - 1);
				
								} catch (java.sql.SQLException  ex) {
									Log.e(TAG, ex.getMessage(), ex);
								}
								
								L.p(TAG, "json || resultCode=" + response.getResultCode() + 
										", resultMsg=" + response.getResultMsg() + ", " +  
										response.toString());
								
								L.p(TAG, "Error!??? code=" + status.getCode()
										+ ", error=" + status.getError() + ", msg=" + status.getMessage());
							
				
								break;
							// -12 is passed to the shared callback handling rather than shown as a
							// toast here.
							case -12:
								super.callback(url, response, status);
								break;
							case 1: // 비정상인 경우
								myApp.simpleToast(R.string.dialog_send_message_fail);
								
								L.p(TAG, "Error! code=" + status.getCode()
										+ ", error=" + status.getError() + ", msg=" + status.getMessage());
								break;
							default :
								myApp.simpleToast(R.string.dialog_task_error);	
								L.p(TAG, "Error! code=" + status.getCode()
										+ ", error=" + status.getError() + ", msg=" + status.getMessage());
								break;
							}						
				} else{
					// With no parsed response, the AjaxStatus details are logged and the shared
					// callback handles the failure.
					L.p(TAG, "Error! code=" + status.getCode()
							+ ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}
	
	/**
	 * Formats now as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone, which gives 19
	 * characters. getView relies on the first 10 characters being the day part.
	 */
	public String getCurrentDate(){
		Date d = new Date();
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return ""+sdf.format(d);
	}
	
	/**
	 * Keeps its own items list instead of ArrayAdapter's storage, which is why add, clear,
	 * getCount and getItem are all overridden together. Each row's layout has both a sent and a
	 * received balloon, and getView shows one of them.
	 */
	class ListViewAdapter extends ArrayAdapter<Message> {
		private Context context;
	 	private List<Message> items = new ArrayList<Message>();
	 	
		TextView tvSentDate = (TextView) MessageChatActivity.this.findViewById(R.id.msg_sent_time);
		TextView tvReceivedDate = (TextView) MessageChatActivity.this.findViewById(R.id.msg_received_time);
		
		ImageView ivpImageView = (ImageView) MessageChatActivity.this.findViewById(R.id.msg_received_profile_img);

	 	
		public ListViewAdapter(Context context) {
			super(context, R.layout.message_chat_row);
			this.context = context;
			L.p(TAG, "<<<<< ListViewAdapter >>>>>");
		}
		 
		public void add(Message object) {
			items.add(object);
		}
		 
		public void clear() {
			items.clear();
		}

		public int getCount() {
			return items.size();
		}
		 
		public Message getItem(int position) {
			return items.get(position);
		}
		
		/**
		 * The position doubles as the id, so ids change whenever the list is rebuilt.
		 */
		public long getItemId(int position)
		{
			return position;
		}
		
		public int getItemViewType() {
			return 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewWrapper holder from the tag, so each child view is
			// looked up once per row. Any visibility set for an earlier message can remain unless
			// the branch below sets it again.
			View row = convertView;
			ViewWrapper wrapper;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.message_chat_row, null);
								
				wrapper = new ViewWrapper(row);
				
				row.setTag(wrapper);
			
			}
			else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {	
				final Message msg = items.get(position);
				
				// 이미지 클릭 시 원본 이미지 팝업 표시
				OnClickListener clickListener = new OnClickListener() {
		           @Override
	                public void onClick(View v) {
		            // Both the received and sent picture views open the same popup. The URL passed
		            // drops every "_th" substring, for example "photo_th.jpg" becomes "photo.jpg".
		            switch (v.getId())
				        {
				        case R.id.msg_received_profile_img:
				        case R.id.msg_send_profile_img:
				        	Dialog dialog = new ImagePopupDialog(MessageChatActivity.this, msg.getImageURL().toString().replace("_th", ""), null);
							
	                        // Copies the dialog's current window attributes, switches width and
	                        // height to fill the parent, and applies them after show.
	                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	  		                lp.copyFrom(dialog.getWindow().getAttributes());
	  		                lp.width = WindowManager.LayoutParams.FILL_PARENT;
	  		                lp.height = WindowManager.LayoutParams.FILL_PARENT;
	  		                dialog.show();
	  		                
	  		                dialog.getWindow().setAttributes(lp);
				            break;
				        }
		            }
		        };

				// A row counts as received when its getIsReceived value equals the ordinal of
				// RECEIVED. Every other value is drawn as a sent message.
				if (msg.getIsReceived() == Message.isReceivedValue.RECEIVED.ordinal()) { // 수신
					final View v = row;
					
					wrapper.getReceivedBalloon().setVisibility(View.VISIBLE);
					wrapper.getSentBalloon().setVisibility(View.GONE);

					// 상세 조회 전인 수신 메시지는 서버에서 메시지 정보를 받아와 저장
					if (!msg.getHasChecked()) {
						// A received row that has not been checked first shows its stored text and
						// date, then asks the server for the full message. The picture is not set
						// up in this branch.
						wrapper.getReceivedContent().setText(msg.getText());
						wrapper.getReceivedDate().setText(msg.getRegDate());
						wrapper.getReceivedIsRead().setText("");
					    
						// This AQuery is bound to the row and hides the activity's aq field only
						// inside this block.
						AQuery aq = new AQuery(row);
						ViewReceiveMsgRequest req = new ViewReceiveMsgRequest();
						req.setUserID(mpd.getUserId());
					    req.setAccessToken(mpd.getAccessToken());
						req.setMsgNum(msg.getMsgNum());
					
						try {
							((AQuery) ((AQuery) aq.progress(commonProgressDialog)).transformer(new GsonTransformer())).ajax(
								req.getAjaxURL(), req.getParameterMap(), ViewReceiveMsgResponse.class,
								new CommonAjaxCallback<ViewReceiveMsgResponse>(MessageChatActivity.this) {
										
									public void callback(String url, ViewReceiveMsgResponse res, AjaxStatus status) {
																	
										// On success the server's sender, text, date, image URL
										// and profile URL are copied into the row, and hasChecked
										// is set. Later binds then take the else branch and skip
										// the request.
										if (res != null && res.getResultCode() == 0) {

											msg.setToUserID(res.getSendUserID());
											msg.setText(res.getMessage());
											msg.setUpdDate(res.getRegDate());
											msg.setImageURL(res.getImgURL());
											msg.setToUserProfileUrl(res.getProfileImgURL());
											msg.setHasChecked(true);
											
											try {
												Dao<Message, Integer> msgDao = getDB().getMessageDao();
												msgDao.update(msg);
											} catch (SQLException e) {
												Log.e(TAG, e.getLocalizedMessage(), e);
											}
											// The read report is sent only while the row is still
											// NOT_READ. readMessage updates the flag only when its
											// own callback succeeds.
											if (msg.getIsRead() == Message.isReadValue.NOT_READ.ordinal()) {
												readMessage(v, msg);
											}
											// Rebinding runs getView again for this row, which now
											// takes the checked branch and loads the picture.
											adapter.notifyDataSetChanged();
												
										} else {
											// A null or non-zero result goes to the shared
											// callback handling, and the row stays unchecked, so
											// the next bind asks the server again.
											super.callback(url, res, status);
										}
									}
								});
						} catch (NoTargetSpecifiedException e) {
							Log.e(TAG, e.getLocalizedMessage(), e);
						} 
						
					// 수신 메시지 DB 조회시 표시 , 이미 수신 메시지 상세를 읽음 처리한 경우
					} else {
					    
						// Checked rows show the stored text and date, and show the picture only
						// for a non-null, non-empty URL. Otherwise the picture view is hidden.
						wrapper.getReceivedContent().setText(msg.getText());
						wrapper.getReceivedDate().setText(msg.getRegDate());
						wrapper.getReceivedIsRead().setText("");
					
						if(msg.getImageURL() != null) {
							if(msg.getImageURL().length() != 0) {
								wrapper.getreceivedProfileImg().setVisibility(View.VISIBLE);
								wrapper.getreceivedProfileImg().setOnClickListener(clickListener);
								((AQuery) aq.id(wrapper.getreceivedProfileImg())).image(msg.getImageURL(), true, true, 0, 0);
							} else {
								wrapper.getreceivedProfileImg().setVisibility(View.GONE);
							}
						} else {
							wrapper.getreceivedProfileImg().setVisibility(View.GONE);
						}
					
						// 리스트 로드시 읽음이 아닌 정보는 읽음 처리
						if (msg.getIsRead() == Message.isReadValue.NOT_READ.ordinal()) {
							// Rows loaded from the database that are still NOT_READ are reported
							// as read whenever they are bound.
							readMessage(row, msg);
						}
					}
				
				// 발송 메시지
				} else {
					// Sent rows show the time only when the message is from today, and the full
					// stored date otherwise.
					wrapper.getReceivedBalloon().setVisibility(View.GONE);
					wrapper.getSentBalloon().setVisibility(View.VISIBLE);
					wrapper.getSentContent().setText(msg.getText());
					
					// 발송 메시지의 요일이 오늘 인 경우, 시간만 표시
					StringBuilder sbDisplayDate = new StringBuilder();
					// Today is formatted as "yyyy-MM-dd", which matches the first 10 characters of
					// the getCurrentDate format.
					Date now = new Date();
					SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
					sbDisplayDate.append(ymd.format(now));
					
					String rDate = msg.getRegDate();
					StringBuilder sbRegDate = new StringBuilder();

					sbRegDate.append(rDate);
					// Splits the 19-character regDate into the 10-character day and the
					// 9-character rest, which keeps its leading space. A regDate shorter than 10
					// characters makes substring throw; the catch below logs it and the row is
					// returned as far as it was filled.
					String fixedDate = sbRegDate.substring(0, 10);
					sbRegDate.delete(0, 10);
					String todayTime = sbRegDate.toString();
				
					if(sbDisplayDate.toString().equals(fixedDate)) {
						wrapper.getSentDate().setText(todayTime);
					} else {
						wrapper.getSentDate().setText(msg.getRegDate());
					}
					
					// The unread label is shown when isRead equals 1, and any other value clears
					// the text.
					if(msg.getIsRead()==1){
						wrapper.getSentIsRead().setText("읽지 않음");
					}else{
						wrapper.getSentIsRead().setText("");
					}
					
					
					// 발송 메시지에 사진 추가시 사진 추가
					if (msg.getImageURL() != null) {
						L.p(TAG, "msg.getImageURL() = " + msg.getImageURL());
						// A non-empty URL shows the thumbnail and makes it open the popup. A null
						// URL hides the view.
						if (msg.getImageURL().length() != 0) {
							wrapper.getSentProfileImg().setVisibility(View.VISIBLE);
							wrapper.getSentProfileImg().setOnClickListener(clickListener);
							((AQuery) aq.id(wrapper.getSentProfileImg())).image(msg.getImageURL(), true, true, 0, 0);
						}
					} else {
						wrapper.getSentProfileImg().setVisibility(View.GONE);
					}
				}
				
			} catch (Exception e) {
				// Any failure while binding is logged and the row is still returned, so one bad
				// message does not stop the list from drawing.
				Log.e(TAG, e.getMessage(), e);
			}
					
			return row;
		}

	}
	
	/**
	 * Holds one row's root view and looks up each child on first use. This saves a findViewById on
	 * every bind when rows are recycled.
	 */
	class ViewWrapper {
		View base;
		TextView tvSentContent, tvSentDate, tvReceivedContent, tvReceivedDate, tvSentIsRead, tvReceivedIsRead;
		RelativeLayout rlReceivedBalloon, rlSentBalloon;
		ImageView ivProfileImg, ivSentProfileImg;
		ProgressBar pbProgress;
		
		public ViewWrapper(View base) {
			this.base = base;
		}

		// 발송 메시지 내용 표시 레이아웃
		public RelativeLayout getSentBalloon() {
			// Each getter below follows the same pattern: it looks the view up once and returns
			// the cached field after that.
			if (rlSentBalloon == null) {
				rlSentBalloon = (RelativeLayout) base.findViewById(R.id.msg_sent_content_wrapper);
			}
			return rlSentBalloon;
		}

		public TextView getSentContent() {
			if (tvSentContent == null) {
				tvSentContent = (TextView) base.findViewById(R.id.msg_sent_content);
			}
			return tvSentContent;
		}
		
		// 발송 메시지 발송일 표시
		public TextView getSentDate() {
			if (tvSentDate == null) {
				tvSentDate = (TextView) base.findViewById(R.id.msg_sent_time);
			}
			return tvSentDate;
		}
		
		// 발송 메시지 읽음 표시
		public TextView getSentIsRead() {
			if (tvSentIsRead == null) {
				tvSentIsRead = (TextView) base.findViewById(R.id.msg_sent_is_read);
			}
			return tvSentIsRead;
		}
		
		// 수신 메시지 내용 표시 레이아웃
		public RelativeLayout getReceivedBalloon() {
			if (rlReceivedBalloon == null) {
				rlReceivedBalloon = (RelativeLayout) base.findViewById(R.id.msg_received_content_wrapper);
			}
			return rlReceivedBalloon;
		}

		// 수신 메시지 내용 표시
		public TextView getReceivedContent() {
			if (tvReceivedContent == null) {
				tvReceivedContent = (TextView) base.findViewById(R.id.msg_received_content);
			}
			return tvReceivedContent;
		}
		
		// 수신 메시지 수신 일시 표시
		public TextView getReceivedDate() {
			if (tvReceivedDate == null) {
				tvReceivedDate = (TextView) base.findViewById(R.id.msg_received_time);
			}
			return tvReceivedDate;
		}
		
		// 수신 메시지 읽음 유무 표시
		public TextView getReceivedIsRead() {
			if (tvReceivedIsRead == null) {
				tvReceivedIsRead = (TextView) base.findViewById(R.id.msg_received_is_read);
			}
			return tvReceivedIsRead;
		}
		
		// 수신 메시지 프로필 사진 표시
		public ImageView getreceivedProfileImg() {
			if (ivProfileImg == null) {
				ivProfileImg = (ImageView) base.findViewById(R.id.msg_received_profile_img);
			}
			return ivProfileImg;
		}
		
		// 진행 표시
		public ProgressBar getProgressBar() {
			// Looks up the received row's progress bar in the same lazy way.
			if (pbProgress == null) {
				pbProgress = (ProgressBar) base.findViewById(R.id.msg_received_progress);
			}
			return pbProgress;
		}
		
		// 발송한 메시지 프로필 사진 표시
		public ImageView getSentProfileImg() {
			if (ivSentProfileImg == null) {
				ivSentProfileImg = (ImageView) base.findViewById(R.id.msg_send_profile_img);
			}
			return ivSentProfileImg;
		}
	}

	/**
	 * Handles the attach button, the send button and the back button in the title bar.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_ib_attach_file:
				dialogAttachFile();
				break;
			case R.id.msg_ib_send_message:
				// Sending needs text. A picked picture with an empty input field is not sent.
				if (etInput.getText().toString().length() != 0) {
					try {
						sendMessage();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					
					// This reload runs before the server has answered, so it shows the rows
					// already stored. The new message appears when the callback reloads the list
					// again.
					getChatDetail();

					etInput.setText("");
					myApp.hideKeyboard(etInput);
					lvList.setSelection(adapter.getCount()-1);
					
					adapter.notifyDataSetChanged();
				}
				
				break;
			case R.id.title_bar_ib_left:
				// Falls through to default, which only breaks.
				this.onBackPressed();
			default:
				break;
		}
	}
	
	// 카메라
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The camera and album cases break out of the switch to the crop launch below. The crop
		// result and every other path return early.
		switch (requestCode) {
			case R.request.pick_from_camera:
			{
				// The camera has already written to mImageCaptureUri, so nothing is done here
				// before cropping.
				break;
			}
			case R.request.crop_from_camera:
			{
	            if(resultCode == RESULT_OK){
	                L.p(TAG, "CROP_FROM_CAMERA");
	                L.p(TAG, "mImageCaptureUri = " + mImageCaptureUri);
		            
	                // The crop wrote into mImageCaptureUri, so its file path becomes the picture
	                // to send.
	                String path = mImageCaptureUri.getPath();
	                this.setFilePathFromPicker(path);
	            }
				super.onActivityResult(requestCode, resultCode, data);
		        return;
			}
			case R.request.pick_from_album:
			{
				if(resultCode == RESULT_OK){
					L.p(TAG, "PICK_FROM_ALBUM"); 
					// Resolves the picked content URI to a file on disk. If that fails, the flow
					// stops without cropping.
					mImageCaptureUri = data.getData();
					
					File original_file = getImageFile(mImageCaptureUri);
					if (original_file == null) {
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}
					
					// The album picture is copied into a new temp file, so the crop works on a
					// copy and the later delete removes only the copy.
					mImageCaptureUri = createSaveCropFile();
					File cpoy_file = new File(mImageCaptureUri.getPath());
					
					if (!copyFile(original_file, cpoy_file)) {
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}
					// Continues to the crop launch with the copy as input.
					break;
				} else {
					super.onActivityResult(requestCode, resultCode, data);
			        return;
				}
			}
			default:
			{
				super.onActivityResult(requestCode, resultCode, data);
		        return;
			}
		}
		
		// Starts the crop step only for a successful camera or album result. It writes its output
		// back over the same temp URI.
		if(resultCode == RESULT_OK){
			L.p(TAG, "PICK_FROM_CAMERA");
			
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");
		
			intent.putExtra("output", mImageCaptureUri);
		
			startActivityForResult(intent, R.request.crop_from_camera);
	    }
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 다이얼로그로 사진 가져오기 정의
	private void dialogAttachFile() {
		// Shows a title-less dialog of attach options. Each button first dismisses the dialog, and
		// only the camera and album buttons start a pick flow.
		View view = this.getLayoutInflater().inflate(R.layout.dialog_attach_file, null);

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		OnClickListener litener = new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialog.dismiss();
		        switch (v.getId()) {
		            case R.id.dialog_select_image_bt_my_interest :
		                // This option and the location option only show a toast.
		                myApp.simpleToast("찜 목록에서 선택");
		                break;
		 
		            case R.id.dialog_select_image_bt_camera:
		            	pickFromCamera();
		                break;
		 
		            case R.id.dialog_select_image_bt_album:
		            	pickFromAlbum();
		                break;
		                
		            case R.id.dialog_select_image_bt_my_location :
		                myApp.simpleToast("내위치");
		                break;
		        }
		    }
		};
		 
		view.findViewById(R.id.dialog_select_image_bt_my_interest).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_camera).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_album).setOnClickListener(litener);
		view.findViewById(R.id.dialog_select_image_bt_my_location).setOnClickListener(litener);
		// Cancel has no case in the switch, so it only dismisses the dialog.
		view.findViewById(R.id.dialog_select_image_bt_cancel).setOnClickListener(litener);

		dialog.show();
	}
	
	// 사용자가 선택한 Image의 파일 상의 위치를 알아냄
	public File getImageFile(Uri uri) {
       // Reads the DATA column of the given URI to get a file path. With a null URI it queries all
       // external images, newest modified first, and takes the first row.
       String[] projection = new String[] {
               MediaStore.Images.Media.DATA
       };
       
       if (uri == null) {
           uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
       }
       
       Cursor mCursor = getContentResolver().query(uri, projection, null, null,
               MediaStore.Images.Media.DATE_MODIFIED + " desc");
               
       // Returns null when there is no cursor or no row, after closing any cursor that was opened.
       if(mCursor == null || mCursor.getCount() < 1) {
           if (mCursor != null) {
               mCursor.close();
           }
           return null; // no cursor or no record
       }
       
       int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
       mCursor.moveToFirst();
       
       // Takes the path from the first row only.
       String path = mCursor.getString(column_index);
       
       if (mCursor != null ) {
           mCursor.close();
           mCursor = null;
       }
       
       return new File(path);
	}
	
	// 지정된 경로로 이미지 파일 복사
	public static boolean copyFile(File srcFile, File destFile) {
		   // Returns false if either stream cannot be opened or an I/O error happens. The source
		   // stream is closed in every case.
		   boolean result = false;
		   try {
		       InputStream in = new FileInputStream(srcFile);
		           try {
		               result = copyToFile(in, destFile);
		           } finally {
		               in.close();
		           }
		   } catch (IOException e) {
		       result = false;
		   }
		   return result;
		}
		
	/**
	 * Writes the whole stream to destFile and returns true. Any IOException returns false and may
	 * leave a partial file behind.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		   try {
		       OutputStream out = new FileOutputStream(destFile);
		       try {
		           byte[] buffer = new byte[4096];
		           int bytesRead;
		           // read returns -1 at end of stream, which ends the loop. A read of 0 writes
		           // nothing and continues.
		           while ((bytesRead = inputStream.read(buffer)) >= 0) {
		               out.write(buffer, 0, bytesRead);
		           }
		       } finally {
		           out.close();
		       }
		       return true;
		   } catch (IOException e) {
		       return false;
		   }
	}
	
	/**
	 * Builds a file URI named "tmp_" plus the current millisecond count plus ".png" in the
	 * external storage root. The file itself is not created here.
	 */
	private Uri createSaveCropFile(){
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		return uri;
	}

	/**
	 * Sets mImageCaptureUri before launching, so the camera saves into that file and the crop step
	 * reads from it.
	 */
	private void pickFromCamera(){
		L.p(TAG, "doTakePhotoAction()");

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		startActivityForResult(intent, R.request.pick_from_camera);
	}
	
	/**
	 * Opens an image picker. The chosen URI comes back in the pick_from_album case.
	 */
	private void pickFromAlbum(){
		L.p(TAG, "doTakeAlbumAction()");
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		
		startActivityForResult(intent, R.request.pick_from_album);
	}
	
	/**
	 * Scales a bitmap to 90 by 90 and rounds its corners.
	 */
	private Bitmap resizedRoundBitmap(Bitmap bitmap) {
		return ImageHelper.getRoundedCornerBitmap(Util.resizeBitmap(bitmap, 90, 90));
	}
    
    // 선택한 사진 파일 경로 저장
	@Override
	public void setFilePathFromPicker(String path) {
		// Records where the cropped picture was saved. sendMessage attaches this file, and a new
		// pick replaces the stored path.
		this.imagePath = path;
	}

	/**
	 * Bitmaps from the picker are ignored here, because only file paths are sent.
	 */
	@Override
    public void setBitmapFromPicker(Bitmap bm){}
}
