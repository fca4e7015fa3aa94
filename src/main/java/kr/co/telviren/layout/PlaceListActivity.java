/*
 * Shows a paged list of places fetched from the server, with two tabs that request type 2 or type
 * 1 and a radius seek bar that is visible only in type 1. onResume, the tab buttons and the seek
 * bar all go through callApiListPlace. It resets paging, saves the radius, builds a
 * ListPlaceRequest from the intent's coordinates or the app's location, and installs a fresh
 * IconicAdapter when the response arrives. When IconicAdapter.getView draws the last loaded row
 * and fewer rows than the server's total are loaded, it calls callApiListPlaceNext, whose callback
 * appends to that same adapter. The fields type, radius, pageNum and loadingNext are the state the
 * two request paths share.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListPlaceRequest;
import kr.co.telviren.api.response.ListPlaceResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * 플레이스 리스트를 보여주는 액티비티
 */
public class PlaceListActivity extends Activity implements View.OnClickListener{
	private final String TAG 		= PlaceListActivity.class.getSimpleName();
	
	/*============================Member Variable========================================*/
	Fing myApp;
	Context mContext;
	TextView tvEmpty, tvNewMessage;
	ListView lvList;
	IconicAdapter adapter;
	CommonProgressDialog commonProgressDialog;
	
	private List<Place> placeList;
	
	LinearLayout llMenu, llRadius; 
	SeekBar sbRadius;
	ImageButton ibDistanceTab, ibRecommendTab;
	
	/**
	 * Request type for the current list. The first tab requests 2 and the second tab requests 1.
	 * The seek bar always reloads with 1, and changeMode shows the radius controls only for 1.
	 */
	private int type = 2;	
	/**
	 * Set to 0 by every full reload and pre-incremented before each next-page request, so the
	 * first appended page is 1.
	 */
	private int pageNum = 0; 						//현재 페이지번호
	/**
	 * Radius sent with every request. The seek bar only produces 100, 300, 500, 1000, 5000 or 0,
	 * and full reloads copy it here.
	 */
	private int radius;								//검색반경
	private int placeType;							//플레이스 타입
	
	private AQuery aq = null;
	Intent intent;
	MyPreferenceData mpd;
	
	boolean renew = false;
	/**
	 * Set just before a next-page request and cleared in its callback. getView checks it so that
	 * redrawing the last row while a page is in flight does not send a second request.
	 */
	private boolean loadingNext = false;			//다음 페이지 요청 진행 중
	Timer menuTimer;
	
	
	/*==========================LifeCycle========================================*/
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_list);
		
		
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing)getApplicationContext();
		intent = getIntent();
		
		// The progress dialog is built on the parent of PlaceActivityGroup.group, so that static
		// group must already be set when this activity is created.
		mContext = PlaceActivityGroup.group.getParent();
		commonProgressDialog = new CommonProgressDialog(mContext);
		
		findViewById(R.id.place_list_ib_left).setOnClickListener(this);
		findViewById(R.id.place_list_ib_right).setOnClickListener(this);
		ibDistanceTab = (ImageButton) findViewById(R.id.place_list_ib_tab_1);
		ibDistanceTab.setOnClickListener(this);
		ibRecommendTab = (ImageButton) findViewById(R.id.place_list_ib_tab_2);
		ibRecommendTab.setOnClickListener(this);
		
		View bottomView = findViewById(R.id.ic_place_bottom_menu);
		llMenu = (LinearLayout) bottomView.findViewById(R.id.place_bottom_menu_ll_menu);
		bottomView.findViewById(R.id.place_bottom_menu_ib_menu1).setOnClickListener(this);
		bottomView.findViewById(R.id.place_bottom_menu_ib_menu2).setOnClickListener(this);
		bottomView.findViewById(R.id.place_bottom_menu_ib_menu3).setOnClickListener(this);
		bottomView.findViewById(R.id.place_bottom_menu_ib_menu4).setOnClickListener(this);
		bottomView.findViewById(R.id.place_bottom_menu_ib_menu5).setOnClickListener(this);
		
		tvEmpty = (TextView) findViewById(R.id.place_list_tv_empty);
		tvNewMessage = (TextView) findViewById(R.id.place_list_tv_new_message);
		llRadius = (LinearLayout) findViewById(R.id.place_list_ll_radius);
		sbRadius = (SeekBar) findViewById(R.id.place_list_sb_radius);
		// The radius is applied only when the drag ends; intermediate progress changes are
		// ignored.
		sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					changeRadius(seekBar);	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		lvList = (ListView) findViewById(R.id.place_list_lv_list);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// The row is read back from the list view's adapter, so the position must be a
				// valid index into the loaded places.
				movePlaceInfoActivity(getPlaceRow(position).getPlaceID());
			}
		});
		
		// Only positions the bar from the saved radius; the first list request is left to
		// onResume.
		setSeekBarProgress(mpd.getRadius());
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish this activity; it switches the group's content to
		// MapPlaceListActivity.
		myApp.simpleMoveActivityForGroup(1 ,MapPlaceListActivity.class, null);
	}
	
	@Override
	protected void onResume() {
		try {
			// Every resume reloads page 0 with the current type and the saved radius, replacing
			// whatever pages were appended before.
			callApiListPlace(type, mpd.getRadius());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_list_ib_left:
			onBackPressed();
			break;
			
		case R.id.place_list_ib_tab_1:
			try {
				// The first tab lists with type 2; the saved radius is still sent but the radius
				// bar is hidden.
				callApiListPlace(2, mpd.getRadius());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.place_list_ib_tab_2:
			try {
				// The second tab lists with type 1, which shows the radius bar.
				callApiListPlace(1, mpd.getRadius());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.place_list_ib_right:
			// Adding a place needs a logged-in user; otherwise a login selection dialog is shown
			// instead.
			if (Fing.IS_LOGIN) {
				movePlaceAddActiviy();
			}else {
				myApp.dialogSelectLogin(PlaceListActivity.this);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Type 1 shows the radius bar and hides the new-message text; any other type does the reverse.
	 * Each branch also swaps the two tab images so the active tab shows its "on" drawable.
	 */
	private void changeMode(int type) {
		if (type == 1) {
			sbRadius.setVisibility(View.VISIBLE);
			llRadius.setVisibility(View.VISIBLE);
			tvNewMessage.setVisibility(View.GONE);
			
			ibDistanceTab.setBackgroundResource(R.drawable.list_distance_off);
			ibRecommendTab.setBackgroundResource(R.drawable.list_recommend_on);
		}else {
			sbRadius.setVisibility(View.GONE);
			llRadius.setVisibility(View.GONE);
			tvNewMessage.setVisibility(View.VISIBLE);
			
			ibDistanceTab.setBackgroundResource(R.drawable.list_distance_on);
			ibRecommendTab.setBackgroundResource(R.drawable.list_recommend_off);
		}
	}
	
	/**
	 * placeList에서 scroll할 때 호출되는 함수
	 * 
	 * @param page
	 * @throws UnsupportedEncodingException 
	 * @throws NoTargetSpecifiedException 
	 */
	private void callApiListPlaceNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Unlike callApiListPlace, this reuses the type and radius fields from the last full
		// reload and does not touch the saved preference.
		changeMode(type);
		
		ListPlaceRequest req = new ListPlaceRequest();
        try {
			// Coordinates arrive as string extras. A missing extra (null) or unparsable text
			// throws, and the catch then sets both latitude and longitude from the app. This keeps
			// the pair consistent even if only the longitude failed.
			req.setLati(Double.parseDouble(intent.getStringExtra("lati")));
			req.setLongi(Double.parseDouble(intent.getStringExtra("longi")));
		} catch (Exception e) {
			req.setLati(myApp.getLati());
            req.setLongi(myApp.getLongi());
		}
        
        req.setType(type);
        req.setRadius(radius);
        req.setPageNum(page);
        // Raised before the request is sent so getView stops asking for more pages until the
        // callback runs.
        loadingNext = true;
        L.p(TAG, "gson="+ req.toJSON());
		
		(aq.transformer(new GsonTransformer()).progress(commonProgressDialog)).ajax(req.getAjaxURL(), req.getParameterMap(), ListPlaceResponse.class,
	                new CommonAjaxCallback<ListPlaceResponse>(this) {
	            @Override
	            public void callback(String url, ListPlaceResponse response, AjaxStatus status) {
	            	// Cleared on every callback, success or error, so a later scroll can trigger
	            	// another page.
	            	loadingNext = false;
	            	L.p(TAG, "url="+ url);
	            	// A null response or result code -12 is treated as failure and passed to
	            	// CommonAjaxCallback's own handling.
	            	if (response != null  && response.getResultCode()!=-12) {
	            		L.p(TAG, "json= resultCode= "+ response.getResultCode()+ "  Msg = "+ response.getResultMsg() +" "+ response.toString());
	                    List<Place> list = response.getPlaceList();

	                    // Pages are appended to the existing adapter; this path is only reached
	                    // from that adapter, so it already exists.
	                    for (Place p : list) {
	                    	adapter.add(p);
						}
	                    
	                    adapter.notifyDataSetChanged();
	                }else {
                        L.p(TAG,"Error! code="+ status.getCode() +", error="+ status.getError() +", msg="+ status.getMessage());

                        super.callback(url, response, status);
                    }
	            }
	    });
	}
	
	/**
	 * @param type
	 * @param radius
	 * @throws UnsupportedEncodingException 
	 * @throws NoTargetSpecifiedException 
	 */
	private void callApiListPlace(int type, int radius) throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// A full reload always starts again at page 0 and records type and radius for later
		// next-page requests.
		pageNum = 0;
		this.type = type;
		this.radius = radius;
		changeMode(type);
		
		// The radius preference is written only when it differs from the stored one.
		if (mpd.getRadius() != radius) {
			mpd.setRadius(radius);
			mpd.commit();
		}
		
		ListPlaceRequest req = new ListPlaceRequest();
		try {
			req.setLati(Double.parseDouble(intent.getStringExtra("lati")));
			req.setLongi(Double.parseDouble(intent.getStringExtra("longi")));
		} catch (Exception e) {
			req.setLati(myApp.getLati());
            req.setLongi(myApp.getLongi());
		}
        
        req.setType(type);
        req.setRadius(radius);
        req.setPageNum(pageNum);
        L.p(TAG, "gson="+ req.toJSON());
		
		(aq.transformer(new GsonTransformer()).progress(commonProgressDialog)).ajax(req.getAjaxURL(), req.getParameterMap(), ListPlaceResponse.class,
	                new CommonAjaxCallback<ListPlaceResponse>(this) {
	            @Override
	            public void callback(String url, ListPlaceResponse response, AjaxStatus status) {
	            	L.p(TAG, "url="+ url);
	            	if (response != null  && response.getResultCode()!=-12) {
	            		L.p(TAG, "json= resultCode= "+ response.getResultCode() + "  Msg = "+ response.getResultMsg() +" "+ response.toString());
	                    L.p(TAG, "placeListCnt = "+ response.getPlaceListCnt());
	                    // Replaces the adapter rather than appending, so the list shows only this
	                    // first page.
	                    setPlaceList(response);
	                }else {
                        L.p(TAG,"Error! code="+ status.getCode() +", error="+ status.getError() +", msg="+ status.getMessage());

                        super.callback(url, response, status);
                    }
	            }
	    });
	}
	
	/**
	 * Handles a response by result code: null gives a network-error toast, 0 installs the list,
	 * and any other code gives a task-error toast.
	 */
	public void resultApiListPlace(ListPlaceResponse response) {
		if (response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
		}else {
			switch (response.getResultCode()) {
			case 0:
				setPlaceList(response);
				break;
			default:
				myApp.simpleToast(R.string.dialog_task_error);
				break;
			}
		}
		
	}
	
	private void setPlaceList(ListPlaceResponse response) {
		placeList = response.getPlaceList();
		// On a null or empty list the empty text is shown and the list hidden. The previous
		// adapter stays attached but is not visible.
		if (placeList == null || placeList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		}else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
			// The server's total count goes into the adapter and decides when getView asks for
			// another page.
			adapter = new IconicAdapter(this, placeList, response.getPlaceListCnt());
			lvList.setAdapter(adapter);
		}
	}
	
	private void movePlaceAddActiviy() {
		Intent intent = myApp.simpleMakeIntent(PlaceAddActivity.class);
		intent.putExtra("titleName", "regist");
		startActivity(intent);
	}
	
	private void movePlaceInfoActivity(String placeID) {
		Intent intent = myApp.simpleMakeIntent(PlaceInfoActivity.class);
		intent.putExtra("placeID", placeID);
		intent.putExtra("activityName", "PlaceList");
		intent.putExtra("tabIndex", 0);
		startActivity(intent);
	}
	
	/**
	 * Snaps the bar to the nearest step of 100 and reloads with type 1. Each band is 100 wide and
	 * centred on its step: for example, progress 180 falls in 150–249, snaps to 200 and requests
	 * radius 500. Anything from 450 up snaps to 500 and requests radius 0.
	 */
	private void changeRadius(SeekBar seekBar) throws UnsupportedEncodingException, NoTargetSpecifiedException{
		int progress = seekBar.getProgress();
		if (progress < 50) {
			seekBar.setProgress(0);
			callApiListPlace(1, 100);
		}else if(progress >= 50 && progress < 150){
			seekBar.setProgress(100);
			callApiListPlace(1, 300);
		}else if(progress >= 150 && progress < 250){
			seekBar.setProgress(200);
			callApiListPlace(1, 500);
		}else if(progress >= 250 && progress < 350){
			seekBar.setProgress(300);
			callApiListPlace(1, 1000);
		}else if(progress >= 350 && progress < 450){
			seekBar.setProgress(400);
			callApiListPlace(1, 5000);
		}else if(progress >= 450){
			seekBar.setProgress(500);
			callApiListPlace(1, 0);
		}
	}
	
	/**
	 * Inverse of changeRadius: a saved radius maps back to its bar position, for example 1000 to
	 * 300. Any value not in the table leaves the bar where it is.
	 */
	private void setSeekBarProgress(int progress) {
		switch (progress) {
		case 0:
			sbRadius.setProgress(500);
			break;
		
		case 100:
			sbRadius.setProgress(0);
			break;
			
		case 300:
			sbRadius.setProgress(100);
			break;
			
		case 500:
			sbRadius.setProgress(200);
			break;
			
		case 1000:
			sbRadius.setProgress(300);
			break;
			
		case 5000:
			sbRadius.setProgress(400);
			break;

		default:
			break;
		}
	}
	
	/** ListView에서 position 위치의 Row를 Place형태로 반환하는 함수 */
	private Place getPlaceRow(int position) {
		return ((Place)lvList.getAdapter().getItem(position));
	}
	
	/*==========================Custom Inner Class======================================*/
	class IconicAdapter extends ArrayAdapter {
		Context context;
		/**
		 * Total number of places the server reports for the current query; compared with getCount
		 * to decide whether more pages exist.
		 */
		public int totalCount = 0;
		
		private IconicAdapter(Context context, List<Place> placeList, int totalCount) {
			super(context, R.layout.place_list_row, placeList);
			this.context  	= context;
			this.totalCount = totalCount;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
			
			// Rows are recycled. A new row gets a ViewWrapper stored as its tag, and a reused row
			// gets its wrapper back from the tag.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.place_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			}else {
				wrapper = (ViewWrapper)row.getTag();
			}
			
			// Any exception while binding one place is logged and the row is still returned,
			// possibly showing stale recycled values.
			try {
				Place place = getPlaceRow(position);
				// Loads the place image into the row, using the empty-place drawable as the
				// placeholder.
				BitmapDownloaderTask.download(place.getImgURL(), wrapper.getImage(),
						R.drawable.btn_place_empty_img, true);
				wrapper.getPlaceName().setText(place.getPlaceName());
				wrapper.getContent().setText(place.getContent());
				// Phone and distance pass through Util formatters before display. The recommend
				// count is appended to the localized label.
				wrapper.getTel().setText(Util.setFmtPhoneNumber(place.getTel()));
				wrapper.getDistance().setText(Util.mToKm(place.getDistance()));
				wrapper.getRecommend().setText(getString(R.string.recommend) +place.getRecommendCnt());
				
				L.p(TAG, "place lists form [PlaceListActivity]="+ place.toString());	
				
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			// n페이지씩 플레이스 리스트를 받아오므로 스크롤 시에 완료되었음을 확인해야함
	  		if ((position == (getCount() - 1))&& getCount() < totalCount && !loadingNext) {
	  			try {
	  				callApiListPlaceNext(++pageNum);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
	  		}
			
			return(row);
		}
		
	}
	
	/**
	 * Looks up each child view of a row on first access and keeps it. Later binds of a recycled
	 * row therefore skip findViewById.
	 */
	class ViewWrapper {
		View base;
		TextView tvContent, tvDistance, tvRecommend, tvTel, tvPlaceName;
		ImageView ivImage;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public ImageView getImage() {
			if (ivImage == null) {
				ivImage = (ImageView)base.findViewById(R.id.place_list_row_iv_image);
			}
			return(ivImage);
		}
		
		public TextView getPlaceName() {
			if (tvPlaceName == null) {
				tvPlaceName = (TextView)base.findViewById(R.id.place_list_row_tv_place_name);
			}
			return(tvPlaceName);
		}
		
		public TextView getContent() {
			if (tvContent == null) {
				tvContent = (TextView)base.findViewById(R.id.place_list_row_tv_content);
			}
			return tvContent;
		}
		
		public TextView getTel() {
			if (tvTel == null) {
				tvTel = (TextView)base.findViewById(R.id.place_list_row_tv_tel);	
			}
			return tvTel;
		}
		
		public TextView getDistance() {
			if (tvDistance == null) {
				tvDistance = (TextView)base.findViewById(R.id.place_list_row_tv_distance);	
			}
			return tvDistance;
		}
		
		public TextView getRecommend() {
			if (tvRecommend == null) {
				tvRecommend = (TextView)base.findViewById(R.id.place_list_row_tv_recommend);	
			}
			return tvRecommend;
		}
	}
}
