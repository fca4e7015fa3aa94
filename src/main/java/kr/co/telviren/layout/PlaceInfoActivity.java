/*
 * Shows one place fetched from the server by the id in the launching intent, with its name,
 * counts, text, phone, address, up to three images and a list of replies, and offers actions on
 * it. initialize wires the views of the main layout, and each onResume calls callApiViewPlace,
 * whose callback hands the response to setPlaceInfo. setPlaceInfo fills the list header, starts a
 * worker thread that downloads the images, and installs IconicAdapter over the replies. It also
 * stores userID and res, which onClick, chkMyPost and popupMenu read later, so most buttons are
 * wired only there. onClick picks its branch by whether the signed-in user owns the place, and
 * each action ends in its own API call whose result code chooses a toast or dialog.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.auth.TwitterHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddFavoritePlaceRequest;
import kr.co.telviren.api.request.DelPlaceRequest;
import kr.co.telviren.api.request.RecommendPlaceRequest;
import kr.co.telviren.api.request.ReportPlaceRequest;
import kr.co.telviren.api.request.ViewPlaceRequest;
import kr.co.telviren.api.response.ViewPlaceResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.custom.ImagePopupDialog;
import kr.co.telviren.model.PlaceContents;
import kr.co.telviren.model.PlaceReply;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

import org.json.JSONObject;

/**
 * Also serves as the click listener for every button wired with setOnClickListener(this): the
 * title bar, the header widgets, both bottom menus and the popup close button. All of them are
 * dispatched by view id in onClick.
 */
public class PlaceInfoActivity extends Activity implements OnClickListener {
	
	private final String TAG = PlaceInfoActivity.class.getSimpleName();
	
	private Fing myApp;
	/**
	 * Last place response. popupMenu reads the detail fields from it, so setPlaceInfo must have
	 * run before the detail button can be pressed.
	 */
	private ViewPlaceResponse res;
	/**
	 * AQuery instance shared by all requests; each call sets a transformer or auth handle and a
	 * progress indicator on it right before ajax.
	 */
	private AQuery aq = null;
	
	private IconicAdapter adapter;

	/**
	 * Progress indicator for the view, favorite, recommend, delete and share requests.
	 */
	private CommonProgressDialog commonProgressDialog;
	
	private ListView lvList;
	
	private TextView tvTitle, tvName, tvRecommend, tvReply;
	private TextView tvContent, tvPhoneDetail, tvAddressDetail;
	private TextView tvPopupHomepage, tvPopupTime, tvPopupHoliday, tvPopupIsParking, tvPopupSeatNum, tvPopupProduct;
	
	private ImageView ivProfile, ivMain;
	private ImageButton ibThumb1, ibThumb2, ibThumb3;
	private ImageButton ibBottomMenu1, ibBottomMenu2, ibBottomMenu3;
	private ImageButton ibBottomMenu4, ibBottomMenu5;
	private LinearLayout llBottomMenu1, llBottomMenu2;
	private ImageButton ibPhone, ibAddress, ibDetailMove, btnPopupClose;
	
	/**
	 * Starts empty; authAndPlaceFacebook posts text only while it is empty and attaches it as the
	 * picture otherwise.
	 */
	private String sharedImgUrl = "";
	private String sharedMsg;
	/**
	 * Name of the launching screen, taken from the intent; callApiDelPlace compares it literally
	 * to decide where to go after a delete.
	 */
	private String activityName;
	
	private Button btFacebook, btTweet, btMessage;
	private Button btKakao, btCancel;
	
	private RelativeLayout rl;
	private View puView;
	/**
	 * Null until popupMenu first runs, which is why the close handler checks both null and
	 * isShowing.
	 */
	private PopupWindow popup = null;
	
	boolean renew = false;
	
	/**
	 * Thumbnail bitmaps for image slots 0 to 2, set on the UI thread as the download thread
	 * finishes each one; these are what the thumbnails and ivMain show.
	 */
	private Bitmap imgFile1 = null;
	private Bitmap imgFile2 = null;
	private Bitmap imgFile3 = null;
	/**
	 * Full-size bitmaps decoded from the same URLs with "_th" removed; kept so onDestroy can
	 * recycle them.
	 */
	private Bitmap mainImg1 = null;
	private Bitmap mainImg2 = null;
	private Bitmap mainImg3 = null;

	/**
	 * Replies from the latest response; IconicAdapter is built over whichever list this field
	 * holds when the adapter is constructed.
	 */
	private List<PlaceReply> placeReplyList;
	
	/**
	 * userID is the place owner's id from the response and stays null until the first load.
	 * imgUrl1 to imgUrl3 hold the URL of each slot.
	 */
	private String placeID, userID, placeUserID, imgUrl1, imgUrl2, imgUrl3;
	/**
	 * 0.0 means no coordinates. setPlaceInfo copies them only when the response latitude is
	 * non-zero, and moveMap does nothing while either value is zero.
	 */
	private double placeLati = 0.0;
	private double placeLongi = 0.0;
	/**
	 * Slot 0 to 2 currently shown in ivMain; getFocusImage maps it to the URL opened in the image
	 * popup.
	 */
	private int imagefocused = 0;
	/**
	 * Tab index from the intent, handed back to MainActivity by the home button.
	 */
	private int tabIndex = 0;
	/**
	 * Becomes true once slot 0 has loaded; the owner branch of onClick opens the image popup only
	 * after that.
	 */
	private boolean imgUrlIsExist = false;
	private MyPreferenceData mpd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_info);

		initialize();
	}
	
	/**
	 * Reads placeID, tabIndex (default 0) and activityName from the intent and wires the views of
	 * the main layout. Header and bottom-menu widgets are left to setPlaceInfo, because the header
	 * is inflated there. The title bar buttons are wired here so that back and home work before
	 * the first response arrives.
	 */
	private void initialize() {
		
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		placeID = getIntent().getStringExtra("placeID");
		tabIndex = getIntent().getIntExtra("tabIndex", 0);
		activityName = getIntent().getStringExtra("activityName");

		commonProgressDialog = new CommonProgressDialog(this);
		
		// The title bar is an included view, so its buttons and title are looked up inside it.
		View titleView = findViewById(R.id.ic_title_bar);
		
		ImageButton ibTitleLeft = ((ImageButton) titleView.findViewById(R.id.title_bar_ib_left));
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		
		ImageButton ibTitleRight = ((ImageButton) titleView.findViewById(R.id.title_bar_ib_right));
		ibTitleRight.setBackgroundResource(R.drawable.btn_home);
		ibTitleRight.setOnClickListener(this);
		
		tvTitle = ((TextView) titleView.findViewById(R.id.title_bar_tv_name));
		
		rl = (RelativeLayout)findViewById(R.id.place_info_rl_profile);
		ivProfile = (ImageView)findViewById(R.id.place_info_iv_profile);
		tvName = (TextView)findViewById(R.id.place_info_tv_name);
		
		tvRecommend = (TextView)findViewById(R.id.place_info_tv_recommend);
		tvReply = (TextView)findViewById(R.id.place_info_tv_reply);
		
		lvList = (ListView) findViewById(R.id.place_info_lv_list);
		// position is a ListView position with the header counted. getPlaceReplyRow reads through
		// the same list adapter, so no offset is added here. The header itself holds no reply.
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,long id) {
				// Header positions run from 0 to getHeaderViewsCount() minus one. With the single
				// header, only position 0 is skipped and position 1 resolves to the first reply.
				if (position < lvList.getHeaderViewsCount())
					return;
				movePlaceReplyActivity(getPlaceReplyRow(position).getPlaceReplyID(), getPlaceReplyRow(position).getUserID());
				L.p(TAG, "replyID = " + getPlaceReplyRow(position).getPlaceReplyID());
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		
		// Reloads the place every time the screen resumes, not only on first start, so changes
		// made on other screens show on return. Checked exceptions from building the request are
		// only printed.
		try {
			callApiViewPlace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// userID is only known once the place has been loaded
		if(userID != null && userID.equals(mpd.getUserId()) && Fing.IS_LOGIN) {
			// Owner branch. The close, image, thumbnail, phone, address, detail and title-bar
			// cases repeat in the other branch, so a change to one of them must be made in both.
			switch (v.getId()) {
	
				case R.id.place_info_ib_reply2 :
					movePostReplyAddActivity(placeID);
					break;
					
				case R.id.place_info_ib_modify2 :
					movePlaceAddActivity();
					break;
					
				case R.id.place_info_ib_delete2 :
					onDialogDeleteMsg(placeID);
					break;
					
				case R.id.btn_place_info_closed :
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
					break;
					
				case R.id.place_info_header_iv_main :
						// The popup opens only after slot 0 has loaded. The dialog window is
						// stretched to full width and height by copying its layout params, editing
						// them and setting them back.
						if ( imgUrlIsExist ) {
							
								Dialog dialog = new ImagePopupDialog(this, getFocusImage(imagefocused), null);
								WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
								lp.copyFrom(dialog.getWindow().getAttributes());
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								lp.height = WindowManager.LayoutParams.MATCH_PARENT;
								dialog.getWindow().setAttributes(lp);
								dialog.show();
						}
					break;
					
				case R.id.place_info_header_ib_thumb1 :
					focusThumbnail(0);
					break;
					
				case R.id.place_info_header_ib_thumb2 :
					focusThumbnail(1);
					break;
					
				case R.id.place_info_header_ib_thumb3 :
					focusThumbnail(2);
					break;
					
				case R.id.ib_place_info_header_phone_detail :
					callPhone();
					break;
					
				case R.id.ib_place_info_header_address_detail :
					moveMap();
					break;
					
				case R.id.ib_place_info_header_info_detail_put_popup :
					popupMenu();
					break;
					
				case R.id.title_bar_ib_left:
					onBackPressed();
					break;

				case R.id.title_bar_ib_right:
					moveTabMainActivity();
					break;
				
				default : 
					break;
			}
			
		} else {
			// Taken by non-owners, by signed-out users and by every tap before the first load,
			// while userID is still null; that is why the title-bar cases appear here too.
			switch (v.getId()) {
				case R.id.place_info_ib_reply :
					// Signed-out users get the login choice dialog instead of the reply screen.
					if (Fing.IS_LOGIN)
						movePostReplyAddActivity(placeID);
					else
						myApp.dialogSelectLogin(this);
					break;
					
				case R.id.place_info_ib_share :
					dialogShare();
					break;
					
				case R.id.place_info_ib_favorite :
					if (Fing.IS_LOGIN) {
						try {
							callApiAddFavoritePlace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
					} else {
						myApp.dialogSelectLogin(this);
					}
					break;
					
				case R.id.place_info_ib_recommend :
					if (Fing.IS_LOGIN) {
						if (chkMyPost()) {
							myApp.simpleToast(R.string.dialog_recommend_post_mine);
						} else {
							try {
								callApiRecommendPlace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
							}
						}
					} else {
						myApp.dialogSelectLogin(this);
					}
					break;
					
				case R.id.place_info_ib_report :
					if (Fing.IS_LOGIN) {
						if (chkMyPost()) {
							myApp.simpleToast(R.string.dialog_report_post_mine);
						} else {
							dialogReportPlace();
						}
					} else {
						myApp.dialogSelectLogin(this);
					}
					break;
					
				case R.id.btn_place_info_closed :
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
					break;
					
				case R.id.place_info_header_iv_main :
					{
						Dialog dialog = new ImagePopupDialog(this, getFocusImage(imagefocused), null);
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(dialog.getWindow().getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.MATCH_PARENT;
						dialog.getWindow().setAttributes(lp);
						dialog.show();
					}
					break;
					
					case R.id.place_info_header_ib_thumb1 :
						focusThumbnail(0);
						break;
						
					case R.id.place_info_header_ib_thumb2 :
						focusThumbnail(1);
						break;
						
					case R.id.place_info_header_ib_thumb3 :
						focusThumbnail(2);
						break;
						
					case R.id.ib_place_info_header_phone_detail :
						callPhone();
						break;
						
					case R.id.ib_place_info_header_address_detail :
						moveMap();
						break;
						
					case R.id.ib_place_info_header_info_detail_put_popup :
						popupMenu();
						break;
						
					case R.id.title_bar_ib_left:
						onBackPressed();
						break;
	
					case R.id.title_bar_ib_right:
						moveTabMainActivity();
						break;
					
					default : 
						break;
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the six bitmaps so their pixel memory is released as the screen closes. Slots
		// that never loaded, or whose download failed, are null and are skipped.
		try {
			if(imgFile1 != null) imgFile1.recycle();
			if(imgFile2 != null) imgFile2.recycle();
			if(imgFile3 != null) imgFile3.recycle();
			
			if(mainImg1 != null) mainImg1.recycle();
			if(mainImg2 != null) mainImg2.recycle();
			if(mainImg3 != null) mainImg3.recycle();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	
	/**
	 * Signed-out users send an empty user id and token. placeID is parsed as an int, so a missing
	 * or non-numeric id throws NumberFormatException before any request is sent. GsonTransformer
	 * turns the JSON into a ViewPlaceResponse while the progress dialog is shown.
	 */
	private void callApiViewPlace() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		ViewPlaceRequest req = new ViewPlaceRequest();
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId(): "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken(): "");
		req.setPlaceID(Integer.parseInt(placeID));
		
		L.p(TAG, "request = " + req.toString());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(),
				ViewPlaceResponse.class, new CommonAjaxCallback<ViewPlaceResponse>(this) {

					@Override
					public void callback(String url, ViewPlaceResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						// A non-null response is displayed unless its result code is 12; that code
						// and a null response both fall through to CommonAjaxCallback's own
						// handling.
						if (response != null && response.getResultCode() != 12) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() 
									+ "  Msg = " + response.getResultMsg() 
									+ " " + response.toString());
							setPlaceInfo(response);
						} else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}
	
	/**
	 * Runs on every load. It copies the owner id and the response into fields first, because the
	 * ownership test below and later clicks depend on them.
	 */
	private void setPlaceInfo(ViewPlaceResponse response) {
		userID = response.getUserID();
		res = response;
		
		tvTitle.setText(response.getPlaceName());
		tvTitle.setSelected(true);
		tvName.setText(response.getPlaceName());
		// Counts are appended in parentheses; for example, a recommend count of 5 shows as the
		// recommend label followed by "(5)".
		tvRecommend.setText(getString(R.string.recommend) + "(" + response.getRecommendCnt() + ")");
		tvReply.setText(getString(R.string.reply) + "(" + response.getPlaceReplyCnt() + ")");
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh header is inflated on each call but added only while the list has none. The
		// first header therefore stays, the activity-wide lookups below land on its widgets, and
		// later inflations are dropped.
		View view = inflater.inflate(R.layout.place_info_header, null);
		if (lvList.getHeaderViewsCount() < 1) {
			lvList.addHeaderView(view);
		}
		tvContent = (TextView) findViewById(R.id.place_info_header_tv_content);
		tvContent.setText(response.getContent());
		
		tvPhoneDetail = (TextView) findViewById(R.id.tv_place_info_header_phone_detail);
		tvPhoneDetail.setText(response.getTel());
		
		tvAddressDetail = (TextView) findViewById(R.id.tv_place_info_header_address_detail);
		tvAddressDetail.setText(response.getAddress());
		
		ibPhone = (ImageButton) findViewById(R.id.ib_place_info_header_phone_detail);
		ibPhone.setOnClickListener(this);
		
		ibAddress = (ImageButton) findViewById(R.id.ib_place_info_header_address_detail);
		ibAddress.setOnClickListener(this);
		
		ibDetailMove = (ImageButton) findViewById(R.id.ib_place_info_header_info_detail_put_popup);
		ibDetailMove.setOnClickListener(this);
		
		L.p(TAG, "userID = " + userID + "  common = " + mpd.getUserId());
		// Shows the matching bottom bar and hides the other, and wires only the shown bar's
		// buttons. This uses the same test as onClick, so the visible buttons always reach the
		// branch that handles them.
		if(userID.equals(mpd.getUserId()) && Fing.IS_LOGIN) {
			findViewById(R.id.place_info_ll_bottom1).setVisibility(View.GONE);
			findViewById(R.id.place_info_ll_bottom2).setVisibility(View.VISIBLE);
			
			
			ibBottomMenu1 = (ImageButton) findViewById(R.id.place_info_ib_reply2);
			ibBottomMenu1.setOnClickListener(this);
				
			ibBottomMenu2 = (ImageButton) findViewById(R.id.place_info_ib_modify2);
			ibBottomMenu2.setOnClickListener(this);
			
			ibBottomMenu3 = (ImageButton) findViewById(R.id.place_info_ib_delete2);
			ibBottomMenu3.setOnClickListener(this);
			
		} else {
			
			ibBottomMenu1 = (ImageButton) findViewById(R.id.place_info_ib_reply);
			ibBottomMenu1.setOnClickListener(this);
				
			ibBottomMenu2 = (ImageButton) findViewById(R.id.place_info_ib_share);
			ibBottomMenu2.setOnClickListener(this);
			
			ibBottomMenu3 = (ImageButton) findViewById(R.id.place_info_ib_favorite);
			ibBottomMenu3.setOnClickListener(this);
			
			ibBottomMenu4 = (ImageButton) findViewById(R.id.place_info_ib_recommend);
			ibBottomMenu4.setOnClickListener(this);
			
			ibBottomMenu5 = (ImageButton) findViewById(R.id.place_info_ib_report);
			ibBottomMenu5.setOnClickListener(this);
			
			findViewById(R.id.place_info_ll_bottom1).setVisibility(View.VISIBLE);
			findViewById(R.id.place_info_ll_bottom2).setVisibility(View.GONE);
		}
		
		List <PlaceContents> placeContentsList = new ArrayList<PlaceContents>();
		placeContentsList = response.getImgURLList();
		
		
		ivMain = (ImageView) findViewById(R.id.place_info_header_iv_main);
		ivMain.setOnClickListener(this);
		
		ibThumb1 = (ImageButton) findViewById(R.id.place_info_header_ib_thumb1);
		ibThumb2 = (ImageButton) findViewById(R.id.place_info_header_ib_thumb2);
		ibThumb3 = (ImageButton) findViewById(R.id.place_info_header_ib_thumb3);

		// Coordinates are kept only when the latitude is non-zero; otherwise the fields keep 0.0
		// or the previous load's values.
		if(response.getPlaceLati() != 0.0) {
			placeLati = response.getPlaceLati();
			placeLongi = response.getPlaceLongi();
		}
		
		
		L.p(TAG, "placeContentsList.Size = " + placeContentsList.size());
		// With no images the thread is not started, and the image views keep whatever they already
		// showed.
		if(placeContentsList.size() != 0) {
			
			// The images are downloaded on a worker thread and put into the views on the UI thread.
			final List<PlaceContents> contents = placeContentsList;
			// One thread handles all images in order, so slot 0 is filled first. Each pair of
			// blocking downloads runs here rather than on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Index i is the slot. Entries past the third are still downloaded, but they
					// fall to the default case below and are discarded.
					for(int i=0; i<contents.size(); i++) {
						URL url = null;
						try {
							url = new URL(contents.get(i).getImgURL());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						
						Bitmap bitmap = null;
						Bitmap mainBitmap = null;
						try {
							// The thumbnail is decoded first. If that throws IOException, the
							// full-size download is skipped and both bitmaps stay null; if only
							// the second download fails, the thumbnail is kept and mainBitmap
							// stays null.
							bitmap = BitmapFactory.decodeStream(url.openStream());
							// the full-size image has the same URL without the "_th" suffix
							String strUrl = url.toString().replace("_th", "");
							// Example: ".../a_th.jpg" becomes ".../a.jpg". replace removes every
							// "_th" anywhere in the URL string.
							url = new URL(strUrl);
							mainBitmap = BitmapFactory.decodeStream(url.openStream());
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// The values are copied into finals so the UI-thread runnable can capture
						// them. After a successful thumbnail download, loadedUrl is the full-size
						// URL, so imgUrl1 to imgUrl3 point at the large images.
						final int slot = i;
						final Bitmap loaded = bitmap;
						final Bitmap mainLoaded = mainBitmap;
						final URL loadedUrl = url;
						// Fields and views are changed on the UI thread, the same thread that runs
						// onClick.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (slot) {
									// Slot 0 also becomes the profile image, is shown in ivMain
									// through focusThumbnail, and enables the owner's image popup.
									case 0:
										imgFile1 = loaded;
										mainImg1 = mainLoaded;
										ibThumb1.setImageBitmap(imgFile1);
										ibThumb1.setOnClickListener(PlaceInfoActivity.this);
										ivProfile.setImageBitmap(imgFile1);
										imgUrl1 = loadedUrl.toString();
										focusThumbnail(0);
										imgUrlIsExist = true;
										break;
									case 1:
										imgFile2 = loaded;
										mainImg2 = mainLoaded;
										ibThumb2.setImageBitmap(imgFile2);
										ibThumb2.setOnClickListener(PlaceInfoActivity.this);
										imgUrl2 = loadedUrl.toString();
										break;
									case 2:
										imgFile3 = loaded;
										mainImg3 = mainLoaded;
										ibThumb3.setImageBitmap(imgFile3);
										ibThumb3.setOnClickListener(PlaceInfoActivity.this);
										imgUrl3 = loadedUrl.toString();
										break;
										
									default:
										break;
								}
							}
						});
					}
				}
			}).start();
		}
		
		// If the reply list is null, setAdapter is not called, and any adapter from an earlier
		// load stays on the list.
		placeReplyList = new ArrayList<PlaceReply>();
		placeReplyList = response.getPlaceReplyList();
		adapter = new IconicAdapter(this);
		if(placeReplyList != null)
			lvList.setAdapter(adapter);
		
	}

	/**
	 * Shows the slot's thumbnail bitmap, not the full-size one, in ivMain and records the slot.
	 * Indexes outside 0 to 2 change nothing, and a slot that has not loaded yet shows a null
	 * bitmap.
	 */
	private void focusThumbnail(int index) {
		switch (index) {
			case 0:
				ivMain.setImageBitmap(imgFile1);
				imagefocused = 0;
				break;
				
			case 1:
				ivMain.setImageBitmap(imgFile2);
				imagefocused = 1;
				break;
				
			case 2:
				ivMain.setImageBitmap(imgFile3);
				imagefocused = 2;
				break;
	
			default: 
				break;
		}
	}
	
	/**
	 * Returns the stored URL of the given slot, or null for a slot that has not loaded or an index
	 * outside 0 to 2. The parameter shadows the field of the same name.
	 */
	private String getFocusImage(int imagefocused) {
		String imgUrl = null;
		switch (imagefocused) {
			case 0 : 
				imgUrl = imgUrl1;
				break;
				
			case 1 : 
				imgUrl = imgUrl2;
				break;
				
			case 2 :
				imgUrl = imgUrl3;
				break;
			
			default: 
				break;
		}
		return imgUrl;
	}
	
	/**
	 * Compares the owner id with the stored user id without checking login; callers test IS_LOGIN
	 * first. The buttons that reach this method are wired in setPlaceInfo, so userID is set by
	 * then.
	 */
	private boolean chkMyPost() {
		return userID.equals(mpd.getUserId());
	}
	
	/**
	 * Sends the stored user id, token and place id. Result code 0 means success and -1 and -2 have
	 * their own failure toasts. Any other code gets a generic error toast plus
	 * CommonAjaxCallback's handling, and a null response gets the network toast.
	 */
	private void callApiAddFavoritePlace() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		AddFavoritePlaceRequest req = new AddFavoritePlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceID(placeID);
		
		L.p(TAG, "request = " + req.toString());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {

					@Override
					public void callback(String url, APIResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() 
									+ "  Msg = " + response.getResultMsg() 
									+ " " + response.toString());
							switch (response.getResultCode()) {
								case -2:
									myApp.simpleToast(R.string.dialog_add_favorite_post_fail_2);
									break;
									
								case -1:
									myApp.simpleToast(R.string.dialog_add_favorite_post_fail_1);
									break;
									
								case 0:
									myApp.simpleToast(R.string.dialog_add_favorite_post_success);
									break;
									
								default:
									myApp.simpleToast(R.string.dialog_task_error);
									super.callback(url, response, status);
									break;
							}
						} else {
							myApp.simpleToast(R.string.dialog_net_error);
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}
	
	/**
	 * Same flow and result-code mapping as callApiAddFavoritePlace; code -2 reuses the favorite
	 * call's failure string.
	 */
	private void callApiRecommendPlace() throws UnsupportedEncodingException, NoTargetSpecifiedException {
		RecommendPlaceRequest req = new RecommendPlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceID(placeID);
		
		L.p(TAG, "request = " + req.toString());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {

					@Override
					public void callback(String url, APIResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() 
									+ "  Msg = " + response.getResultMsg() 
									+ " " + response.toString());
							switch (response.getResultCode()) {
								case -2:
									myApp.simpleToast(R.string.dialog_add_favorite_post_fail_2);
									break;
									
								case -1:
									myApp.simpleToast(R.string.dialog_recommend_place_fail_1);
									break;
									
								case 0:
									myApp.simpleToast(R.string.dialog_recommend_place_success);
									break;
									
								default:
									myApp.simpleToast(R.string.dialog_task_error);
									super.callback(url, response, status);
									break;
							}
						} else {
							myApp.simpleToast(R.string.dialog_net_error);
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}
	
	/**
	 * Opens a dialog without a title that holds a text box. Submitting only whitespace shows a
	 * toast and keeps the dialog open; otherwise the dialog closes and the untrimmed text is sent.
	 */
	private void dialogReportPlace() {
		View view = getLayoutInflater().inflate(R.layout.dialog_post_report, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		final EditText etContent = (EditText) view.findViewById(R.id.dialog_post_report_et_content);
		
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				switch (v.getId()) {

					case R.id.dialog_post_report_bt_submit:
						if (content.trim().length() < 1) {
							myApp.simpleToast(R.string.dialog_required_report_content);
						} else {
							dialog.dismiss();
							try {
								callApiReportPlace(content);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (NoTargetSpecifiedException e) {
								e.printStackTrace();
							}
						}
						break;
	
					case R.id.dialog_post_report_bt_cancel:
						dialog.dismiss();
						break;
	
					default:
						break;
				}
			}
		};
		view.findViewById(R.id.dialog_post_report_bt_submit).setOnClickListener(listener);
		view.findViewById(R.id.dialog_post_report_bt_cancel).setOnClickListener(listener);
		
		dialog.show();
	}
	
	/**
	 * Progress is shown on the view with id progress rather than on the shared dialog. Results are
	 * handled like the favorite call, with report strings.
	 */
	private void callApiReportPlace(String reportContent) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		
		ReportPlaceRequest req = new ReportPlaceRequest();
		req.setUserID(Fing.IS_LOGIN ? mpd.getUserId(): "");
		req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken(): "");
		req.setPlaceID(placeID);
		req.setReportContent(reportContent);
		
		L.p(TAG, "request = " + req.toString());
		
		aq.transformer(new GsonTransformer()).progress(R.id.progress).ajax(req.getAjaxURL(), req.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {

					@Override
					public void callback(String url, APIResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "response= resultCode= " + response.getResultCode() 
									+ "  Msg = " + response.getResultMsg() 
									+ " " + response.toString());
							switch (response.getResultCode()) {
								case -2:
									myApp.simpleToast(R.string.dialog_report_post_fail_2);
									break;
									
								case -1:
									myApp.simpleToast(R.string.dialog_report_post_fail_1);
									break;
									
								case 0:
									myApp.simpleToast(R.string.dialog_report_post_success);
									break;
									
								default:
									myApp.simpleToast(R.string.dialog_task_error);
									super.callback(url, response, status);
									break;
							}
						} else {
							myApp.simpleToast(R.string.dialog_net_error);
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}
	
	/**
	 * Maps a report result to the same toasts as callApiReportPlace's callback, but does not pass
	 * unknown codes on to CommonAjaxCallback.
	 */
	public void resultApiReportPost(APIResponse response) {
		if (response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		} else {
			switch (response.getResultCode()) {
				case -2:
					myApp.simpleToast(R.string.dialog_report_post_fail_2);
					break;
					
				case -1:
					myApp.simpleToast(R.string.dialog_report_post_fail_1);
					break;
					
				case 0:
					myApp.simpleToast(R.string.dialog_report_post_success);
					break;
					
				default:
					myApp.simpleToast(R.string.dialog_task_error);
						break;
			}
		}
	}
	/**
	 * On result code 0 the screen is left, as chosen below; any other code or a null response goes
	 * to CommonAjaxCallback.
	 */
	private void callApiDelPlace(String placeID) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		DelPlaceRequest req = new DelPlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceID(placeID);
		
		L.p(TAG, "gson=" + req.toJSON());
		
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(),
				APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {

					@Override
					public void callback(String url, APIResponse response, AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG, "json= resultCode= " + response.getResultCode() 
									+ "  Msg = " + response.getResultMsg() 
									+ " " + response.toString());
							if (response.getResultCode() == 0) {
								// 실내 지도(IndoorMapActivity)는 activityName 없이 연다
								if("MapPlaceListAcitivity".equals(activityName)) {
									// The literal is compared exactly, spelling included, with
									// what the launcher put in activityName, and a null name
									// simply fails the match. A match commits preferences and
									// opens MainActivity on tab 0; anything else goes back.
									Intent intent = new Intent(PlaceInfoActivity.this, MainActivity.class);
									intent.putExtra("tabIndex",0);
									mpd.commit();
									startActivity(intent);
								} else
									onBackPressed();
							} else
								super.callback(url, response, status);
						} else {
							L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}
	
	/**
	 * Opens the place in PlaceAddActivity in modify mode; the edit shows here afterwards because
	 * onResume reloads the place.
	 */
	private void movePlaceAddActivity() {
		Intent intent = new Intent(this, PlaceAddActivity.class);
		intent.putExtra("titleName", "modify");
		intent.putExtra("placeID", placeID);
		intent.putExtra("activityName", "PlaceAddActivity");
		startActivity(intent);
	}
	
	/**
	 * Goes to MainActivity on the tab this screen was opened from, then finishes this screen so
	 * back does not return to it.
	 */
	private void moveTabMainActivity() {
		Intent intent = myApp.simpleMakeIntent(MainActivity.class);
		intent.putExtra("tabIndex", tabIndex);
		startActivity(intent);
		finish();
	}
	
	private void movePlaceReplyActivity(String placeReplyID, String replyUserID) {
		Intent intent = new Intent(this, PlaceReplyActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing PlaceReplyActivity in the task to the top and
		// closes the screens above it, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("placeReplyID", placeReplyID);
		// 댓글 화면은 이 값으로 내 댓글인지(수정/삭제) 본다: 공간 주인이 아니라 댓글 쓴 사람
		intent.putExtra("userID", replyUserID);
		startActivity(intent);
		
	}
	
	/**
	 * Started for a result; onActivityResult reloads the place when the add screen returns
	 * RESULT_OK.
	 */
	private void movePostReplyAddActivity(String placeID) {
		Intent intent = new Intent(this, PlaceReplyAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("placeID", placeID);
		intent.putExtra("activityName", "PlaceInfoActivity");
		startActivityForResult(intent, R.request.reply_add_from_info_activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the reply-add request code is handled here, and a cancelled add causes no reload
		// from this method.
		switch (requestCode) {
			case R.request.reply_add_from_info_activity:
				if (resultCode == RESULT_OK) {
					try {
						callApiViewPlace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
				}
				break;
	
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * ArrayAdapter over placeReplyList as it stands at construction, which is why setPlaceInfo
	 * builds a new adapter after replacing the list.
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;
		
		private IconicAdapter(Context context) {
			super(context, R.layout.post_reply_list_row, placeReplyList);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.post_reply_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			try {
				// the list's adapter counts the header view, so skip past it
				PlaceReply placeReply = getPlaceReplyRow(position+1);
				
				// Profile images fall back to the empty-image drawable, while the reply image has
				// no fallback. An exception is logged and the row is still returned, so it may
				// keep content from its previous use.
				BitmapDownloaderTask.download(placeReply.getProfileImgURL(), wrapper.getProfile(), R.drawable.btn_place_empty_img, true);
				BitmapDownloaderTask.download(placeReply.getImgURL(), wrapper.getReplyImage(), false);
				
				wrapper.getNick().setText(placeReply.getNick());
				wrapper.getContent().setText(placeReply.getReplyContent());
				wrapper.getAgo().setText(placeReply.getAgo());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			return row;
		}
	}
	
	/**
	 * Looks up each child view of a row on first request and caches it, so findViewById runs at
	 * most once per child per row.
	 */
	class ViewWrapper {
		View base;
		
		TextView tvNick, tvContent, tvAgo;
		ImageView ivProfile, ivBest, ivReplyImage;
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public TextView getNick() {
			if (tvNick == null)
				tvNick = (TextView) base.findViewById(R.id.post_reply_list_row_tv_nick);
			return tvNick;
		}
		
		public TextView getContent() {
			if (tvContent == null)
				tvContent = (TextView) base.findViewById(R.id.post_reply_list_row_tv_content1);
			return tvContent;
		}
		
		public TextView getAgo() {
			if (tvAgo == null)
				tvAgo = (TextView) base.findViewById(R.id.post_reply_list_row_tv_ago1);
			return tvAgo;
		}
		
		public ImageView getProfile() {
			if (ivProfile == null)
				ivProfile = (ImageView) base.findViewById(R.id.post_reply_list_row_iv_profile);
			return ivProfile;
		}
		
		public ImageView getBest() {
			if (ivBest == null)
				ivBest = (ImageView) base.findViewById(R.id.post_reply_list_row_iv_best1);
			return ivBest;
		}
		
		public ImageView getReplyImage() {
			if (ivReplyImage == null)
				ivReplyImage = (ImageView) base.findViewById(R.id.post_reply_list_row_iv_reply_image1);
			return ivReplyImage;
		}
	}
	
	private PlaceReply getPlaceReplyRow(int position) {
		// Reads through the list's own adapter, which includes the header, so position counts the
		// header: position 1 is the first reply, and position 0 is the header, which has no reply.
		return  (PlaceReply) lvList.getAdapter().getItem(position);
	}
	
	private void callPhone() {
		// Dials the number currently shown in the header, so it reflects the last load.
		// ACTION_DIAL only opens the dialer with the number filled in. Nothing happens before the
		// first load, while tvPhoneDetail is null.
		if (tvPhoneDetail != null) {
			try {
				Uri uri = Uri.parse("tel:" + tvPhoneDetail.getText().toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void moveMap() {
		// Example: latitude 37.5 and longitude 127.0 give "geo:37.5,127.0?z=18". A failure to
		// start a map app is caught and printed.
		if (placeLati != 0.0f && placeLongi != 0.0f) {
			try {
				String zoom = "18";
				String stringLoc = "geo:" + placeLati + "," + placeLongi + "?z=" + zoom;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringLoc));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts to the user's feed once the handle has authorized. With no shared image, the name and
	 * content are joined into the message; otherwise they go into caption and description, with
	 * the picture URL. The outcome is shown through onDialogMsg.
	 */
	private void authAndPlaceFacebook() {
		FacebookHandle fbHandle = new FacebookHandle(this, "YOUR_FACEBOOK_APP_ID", "publish_stream,offline_access");
		
		Map<String, Object> params = new HashMap<String, Object>();
			if (sharedImgUrl.length() == 0) {
				params.put("message", getString(R.string.message_facebook) + "\n" + tvName.getText().toString() + "\n" + tvContent.getText().toString());
			} else {
				params.put("message", getString(R.string.message_facebook));
				params.put("caption", tvName.getText().toString());
				params.put("description", tvContent.getText().toString());
				params.put("picture", sharedImgUrl);
			}
			
			aq.auth(fbHandle).progress(commonProgressDialog).ajax(kr.co.telviren.api.APIConfiguration.outsideURL("https://graph.facebook.com/me/feed"), params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject response, AjaxStatus status) {
					L.p(TAG, "status: code=" + status.getCode() + ", msg=" + status.getMessage() + ", error=" + status.getError());
					if (response != null) {
						L.p(TAG, "response=" + response.toString());
						onDialogMsg(R.string.dialog_send_to_facebook_succeed);
					} else {
						onDialogMsg(R.string.dialog_send_to_facebook_failed);
					}
				}
			});
		
	}
	
	private void authAndPlaceTwitter() {

		TwitterHandle twHandle = new TwitterHandle(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		
		Map<String, Object> params = new HashMap<String, Object>();
		// The status is the name, " : " and the content; for example, "Cafe" and "Open late" give
		// "Cafe : Open late". Only a non-null response counts as success.
		params.put("status", tvName.getText().toString() + " : " + tvContent.getText().toString());
		
		aq.auth(twHandle).progress(commonProgressDialog).ajax(kr.co.telviren.api.APIConfiguration.outsideURL("https://api.twitter.com/1/statuses/update.json"), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject response, AjaxStatus status) {
				
				if (response != null) {
					L.p(TAG, "response=" + response.toString());
					onDialogMsg(R.string.dialog_send_to_twitter_succeed);
				} else {
					onDialogMsg(R.string.dialog_send_to_twitter_failed);
				}
				
			}
		});
		
	}
	
	/**
	 * The message button is hidden, leaving Twitter, Facebook and cancel. Every click dismisses
	 * the dialog before acting.
	 */
	private void dialogShare() {
		View view = getLayoutInflater().inflate(R.layout.dialog_share, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		OnClickListener litener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
					case R.id.btn_dialog_send_type_twitter:
						authAndPlaceTwitter();
						dialog.dismiss();
						break;
						
					case R.id.btn_dialog_send_type_facebook:
						authAndPlaceFacebook();
						dialog.dismiss();
						break;
						
					case R.id.btn_dialog_cancel:
						dialog.dismiss();
						break;
	
					default:
						break;
				}
			}
		};
		
		view.findViewById(R.id.btn_dialog_send_type_message).setVisibility(View.GONE);
		view.findViewById(R.id.btn_dialog_send_type_twitter).setOnClickListener(litener);
		view.findViewById(R.id.btn_dialog_send_type_facebook).setOnClickListener(litener);
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(litener);
		
		dialog.show();
	}
	
	
	
	/**
	 * Needs res from a finished load; the button that calls this is wired only in setPlaceInfo.
	 * Each value is concatenated with "", so a null field shows as "null" and numbers show as
	 * text.
	 */
	public void popupMenu() {
		puView = View.inflate(this, R.layout.place_info_balloon, null);
				
		btnPopupClose =(ImageButton) puView.findViewById(R.id.btn_place_info_closed);
		btnPopupClose.setOnClickListener(this);
		
		
		L.p(TAG, "holy = " + res.getHoliday() + "  park = " + res.getIsParking());
		
		tvPopupHomepage = (TextView) puView.findViewById(R.id.tv_place_info_popup_homepage);
		tvPopupHomepage.setText(res.getHomepage() + "");
		
		tvPopupTime = (TextView) puView.findViewById(R.id.tv_place_info_popup_time);
		tvPopupTime.setText(res.getTime() + "");
		
		tvPopupHoliday = (TextView) puView.findViewById(R.id.tv_place_info_popup_holiday);
		tvPopupHoliday.setText(res.getHoliday() + "");
		
		tvPopupIsParking = (TextView) puView.findViewById(R.id.tv_place_info_popup_isparking);
		// Parking code 1 or 2 selects a string; any other value leaves the layout's default text.
		switch(res.getIsParking()) {
		case 1 : 
			tvPopupIsParking.setText(getString(R.string.place_possible));
			break;
		case 2 : 
			tvPopupIsParking.setText(getString(R.string.place_impossible));
			break;
		}
		
		tvPopupSeatNum = (TextView) puView.findViewById(R.id.tv_place_info_popup_seatnum);
		tvPopupSeatNum.setText(res.getSeatNum() + "");
		
		tvPopupProduct = (TextView) puView.findViewById(R.id.tv_place_info_popup_product);
		tvPopupProduct.setText(res.getProduct() + "");
		
		// The popup is a fixed 480 by 450 pixels, takes focus, and is shown below the profile
		// block rl.
		popup = new PopupWindow(puView, 480, 450, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setAnimationStyle(-1);
		popup.showAsDropDown(rl);
	}

	/**
	 * index is a string resource id, shown in a dialog whose single button closes it.
	 */
	private void onDialogMsg(int index) {
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_btn_my_default:
						dialog.dismiss();
						break;
	
					default:
						break;
				}
			}
		};
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
		
		dialog.show();
	}
	
	/**
	 * Asks for confirmation before deleting; the id is copied into a final so the listener can
	 * capture it. Delete starts the request and closes the dialog at once, and the result arrives
	 * later in callApiDelPlace's callback.
	 */
	private void onDialogDeleteMsg(String placeID) {
		final String id = placeID;
		View view = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_delete_cancel);
		txtMsg.setText(getString(R.string.dialog_del_my_place));
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_btn_my_delete:
						try {
							callApiDelPlace(id);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						break;
	
					case R.id.dialog_btn_my_cancel:
						dialog.dismiss();
						break;
						
					default:
						break;
				}
			}
		};
		
		view.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
		view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);
		
		dialog.show();
	}
	
	
}
