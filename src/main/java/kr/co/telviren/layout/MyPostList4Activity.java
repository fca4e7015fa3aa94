/*
 * Lists the places the signed-in user registered, with paging, opening and deletion. Each
 * onResume, and each tap on the fourth tab button, calls callApiListMyPlace. That method resets
 * pageNum to 0 and passes the first page to setMyList, which replaces placeList and builds a new
 * IconicAdapter over it. IconicAdapter.getView requests the next page when its last row is drawn,
 * and that callback appends rows to the same adapter. A long press or a row's delete button opens
 * a confirm dialog that calls callApiDelPlace, which reloads from page 0 on success.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelPlaceRequest;
import kr.co.telviren.api.request.ListMyPlaceRequest;
import kr.co.telviren.api.response.ListMyPlaceResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * Runs inside a tab activity group: navigation goes through myApp.simpleMoveActivityForGroup with
 * group index 4, and dialogs are built on the group's parent.
 */
public class MyPostList4Activity extends Activity implements OnClickListener {

	final private String TAG = MyPostList4Activity.class.getSimpleName();

	/**
	 * Parent activity of MeActivityGroup.group, set in onCreate; the progress dialog, the ajax
	 * callbacks and the delete dialog are all built on it rather than on this activity.
	 */
	Context mContext;
	LinearLayout llMenu, llRadius;
	TextView tvEmpty, tvNewMessage;
	ListView lvList;
	Intent intent;
	IconicAdapter adapter;
	CommonProgressDialog commonProgressDialog;
	ImageButton btnMyPostList1, btnMyPostList2, btnMyPostList3, btnMyPostList4, ibTitleRight;

	/**
	 * Rows from the latest page-0 load; null until the first response arrives and replaced on each
	 * reload. The adapter is built over this list, so later pages added through adapter.add are
	 * appended to it.
	 */
	private List<Place> placeList;
	private MyPreferenceData mpd;
	private Fing myApp;
	/**
	 * Last page requested; callApiListMyPlace sets it to 0, and getView pre-increments it before
	 * each next-page request.
	 */
	private int pageNum = 0;
	/**
	 * True while a next-page request is pending, so redrawing the last row does not request the
	 * same page twice; the next-page callback clears it.
	 */
	private boolean loadingNext = false;
	private AQuery aq = null;

	/**
	 * 1 hides the row delete buttons and 0 shows them; setDeleteMode flips it, and it starts at 1.
	 */
	int modeChanged = 1;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post_list);
		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing)getApplicationContext();
		intent = getIntent();

		// MeActivityGroup.group must already be set when this activity is created, or this line
		// fails.
		mContext = MeActivityGroup.group.getParent();


		commonProgressDialog = new CommonProgressDialog(mContext);

		View vTitle = (View)findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton)vTitle.findViewById(R.id.title_bar_ib_left);

		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);

		ibTitleRight = (ImageButton)vTitle.findViewById(R.id.title_bar_ib_right);
		// Starts with the edit icon to match modeChanged 1; setDeleteMode swaps the icon on each
		// toggle.
		ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
		ibTitleRight.setOnClickListener(this);

		TextView tvCenterTitle = (TextView)vTitle.findViewById(R.id.title_bar_tv_name);
		tvCenterTitle.setText(R.string.title_my_fing);
		
		// Only the fourth button gets the pressed background, marking this screen as the current
		// one of the four lists.
		btnMyPostList1 = (ImageButton)findViewById(R.id.my_post_list1);
		btnMyPostList1.setBackgroundResource(R.drawable.btn_me_fing_list1_unpressed);
		btnMyPostList1.setOnClickListener(this);
		btnMyPostList2 = (ImageButton)findViewById(R.id.my_post_list2);
		btnMyPostList2.setBackgroundResource(R.drawable.btn_me_fing_list2_unpressed);
		btnMyPostList2.setOnClickListener(this);
		btnMyPostList3 = (ImageButton)findViewById(R.id.my_post_list3);
		btnMyPostList3.setBackgroundResource(R.drawable.btn_me_fing_list3_unpressed);
		btnMyPostList3.setOnClickListener(this);
		btnMyPostList4 = (ImageButton)findViewById(R.id.my_post_list4);
		btnMyPostList4.setBackgroundResource(R.drawable.btn_me_fing_list4_pressed);
		btnMyPostList4.setOnClickListener(this);
		
		

		tvEmpty = (TextView)findViewById(R.id.my_post_list_tv_empty);
		lvList = (ListView)findViewById(R.id.my_post_list_lv_list);
		lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The row position is mapped to a Place through the list's adapter, and the
				// Place's ID opens the detail screen.
				movePlaceInfoActivity(getPlaceRow(position).getPlaceID());
			}
		});

		// 내가 등록한 피드
		lvList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				onDialogDeleteMsg(getPlaceRow(position).getPlaceID());

				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});

		// Does nothing; next pages are requested from IconicAdapter.getView instead.
		lvList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { 
				// 점진적으로 호출  views -> 뷰개수,  firstVisibleItem -> 첫 visible위치 totalItemCount -> 총개수
			}
		});    
	}

	@Override
	public void onBackPressed() {
		// Back replaces this screen in group 4 with MeActivity instead of finishing the activity.
		myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
	}


	@Override
	protected void onResume() {
		try {
			// Reloading on every resume resets paging to page 0 and refreshes the rows after the
			// detail screen closes. Request-building exceptions are only printed, and the shown
			// list then stays as it was.
			callApiListMyPlace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoTargetSpecifiedException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;

		case R.id.my_post_list1:
			// The other three buttons replace this screen in the group; the fourth reloads the
			// list in place.
			myApp.simpleMoveActivityForGroup(4, MyPostListActivity.class, null);
			break;

		case R.id.my_post_list2:
			myApp.simpleMoveActivityForGroup(4, MyPostList2Activity.class, null);
			break;

		case R.id.my_post_list3:
			myApp.simpleMoveActivityForGroup(4, MyPostList3Activity.class, null);
			break;
			
		case R.id.my_post_list4:
			try {
				callApiListMyPlace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoTargetSpecifiedException e) {
				e.printStackTrace();
			}
			break;

		case R.id.title_bar_ib_right:
			// The toggle runs only when rows exist. placeList is non-empty only after setMyList
			// has created the adapter, so setDeleteMode can safely call
			// adapter.notifyDataSetChanged.
			if (placeList != null && placeList.size() != 0) {
				setDeleteMode();
			}
			break;
		}
	}

	private void callApiDelPlace(String placeID) throws UnsupportedEncodingException, NoTargetSpecifiedException
	{
		DelPlaceRequest req = new DelPlaceRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setPlaceID(placeID);

		L.p(TAG, "gson=" + req.toJSON());

		// GsonTransformer turns the JSON into an APIResponse, and commonProgressDialog shows while
		// the request runs. The callback runs when the response or error arrives.
		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext) {
			@Override
			public void callback(String url, APIResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if (response != null) {
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
					// Result code 0 means success. The list is then fetched again from page 0,
					// which replaces placeList and the adapter, so pages loaded past the first are
					// dropped until the user scrolls again.
					if (response.getResultCode() == 0) {
						adapter.notifyDataSetChanged();
						try {
							callApiListMyPlace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoTargetSpecifiedException e) {
							e.printStackTrace();
						}
					} else {
						// 에러 처리
						super.callback(url, response, status);
					}
				}
				else {
					// A null response is logged with its HTTP status and handed to
					// CommonAjaxCallback's default handling, as is any non-zero result code.
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}

	/**
	 * Called only from getView, with pageNum already incremented. The rows it returns are appended
	 * to the current adapter rather than replacing it.
	 */
	private void callApiListMyPlaceNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException 
	{
		ListMyPlaceRequest req = new ListMyPlaceRequest();
		req.setUserID(new StringBuilder().append(mpd.getUserId()).toString());
		req.setAccessToken(new StringBuilder().append(mpd.getAccessToken()).toString());
		req.setPageNum(page);
		L.p(TAG, "gson=" + req.toJSON());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListMyPlaceResponse.class, new CommonAjaxCallback<ListMyPlaceResponse>(mContext) {
			@Override
			public void callback(String url, ListMyPlaceResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				// Cleared before any check, so that after an error a later redraw of the last row
				// can request the next page again.
				loadingNext = false;
				// Any response except a null one or result code -12 is treated as a page of rows;
				// those two cases go to the base callback.
				if (response != null && response.getResultCode() != -12) {
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
					// 다음 쪽은 다른 목록처럼 지금 목록 뒤에 붙인다
					List<Place> list = response.getPlaceList();
					if (list != null)
						for (Place p : list)
							adapter.add(p);
					// Example: 20 rows plus a 20-row page gives getCount 40. With totalCount 45,
					// drawing row 39 requests page 2. A 5-row page then brings getCount to 45,
					// which ends the requests.
					adapter.notifyDataSetChanged();
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}

	private void callApiListMyPlace() throws UnsupportedEncodingException, NoTargetSpecifiedException 
	{
		// After this reset, the next scroll-triggered request asks for page 1 again.
		pageNum = 0;
		ListMyPlaceRequest req = new ListMyPlaceRequest();
		req.setUserID(new StringBuilder().append(mpd.getUserId()).toString());
		req.setAccessToken(new StringBuilder().append(mpd.getAccessToken()).toString());
		req.setPageNum(pageNum);
		L.p(TAG, "gson=" + req.toJSON());

		aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListMyPlaceResponse.class, new CommonAjaxCallback<ListMyPlaceResponse>(mContext) {
			@Override
			public void callback(String url, ListMyPlaceResponse response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if (response != null && response.getResultCode() != -12) {
					L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
					setMyList(response);
				} else {
					L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
					super.callback(url, response, status);
				}
			}
		});
	}

	private void setMyList(ListMyPlaceResponse response) 
	{   	
		placeList = new ArrayList<Place>();
		placeList = response.getPlaceList();
		// A null or empty list shows the empty text and hides the list; the previous adapter stays
		// attached to the hidden list.
		if (placeList == null || placeList.size() < 1) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(LinearLayout.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(LinearLayout.VISIBLE);
			// The server's total count becomes totalCount, the limit that getView compares
			// getCount against before requesting more pages.
			adapter = new IconicAdapter(this, response.getPlaceListCnt());
			lvList.setAdapter(adapter);
		}
	}

	private void movePlaceInfoActivity(String placeID) 
	{	
		// The extras give PlaceInfoActivity the place ID, this screen's name and tab index 3.
		Intent intent = myApp.simpleMakeIntent(PlaceInfoActivity.class);
		intent.putExtra("placeID", placeID);
		intent.putExtra("activityName", "MyPostList4");
		intent.putExtra("tabIndex", 3);   
		startActivity(intent);
	}


	/**-------------------------------------------------------------------------------------------------------------------------
	 * ListView 구성을 위하 Adapter Class 정의
	 * -------------------------------------------------------------------------------------------------------------------------*/
	class IconicAdapter extends ArrayAdapter
	{
		Context context;
		/**
		 * Server total reported with page 0; paging stops once getCount reaches it.
		 */
		public int totalCount = 0; 

		private IconicAdapter(Context context, int placeListCnt)
		{
			// Rows are read from placeList, so positions index that list, and adapter.add appends
			// to it.
			super(context, R.layout.place_list_row, placeList);
			this.context = context;
			this.totalCount = placeListCnt;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled. A new row gets a ViewWrapper stored as its tag, and a reused row
			// returns its wrapper, so every field below must be set again for each position.
			View row = convertView;
			ViewWrapper wrapper = null;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.place_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}
			
			// Any exception while binding is logged, and the partly bound row is still returned,
			// so one bad Place does not stop the list.
			try { 
				final Place place = getPlaceRow(position);
				L.p(TAG, "url = " + place.getImgURL());
				if(place.getPlaceImgURL() != null) { 
					// AQuery loads the image with memory and file caching at the image view's
					// current width, and shows btn_place_empty_img as the fallback.
					aq.id(wrapper.getPlaceImgURL()).image(place.getPlaceImgURL(), true, true, wrapper.getPlaceImgURL().getWidth(),R.drawable.btn_place_empty_img);
				}
				else {
					// Without a URL the placeholder is set directly, so a recycled row does not
					// keep the previous row's picture.
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_place_empty_img); 
					wrapper.getPlaceImgURL().setImageBitmap(bm);    
				}
				wrapper.getPlaceName().setText(place.getPlaceName()); 
				wrapper.getContent().setText(place.getContent()); 
				wrapper.getTel().setText(Util.setFmtPhoneNumber(place.getTel())); 
				wrapper.getRecommendCnt().setText(getString(R.string.recommend) + place.getRecommendCnt()); 
				row.findViewById(R.id.place_list_row_tv_distance).setVisibility(View.GONE);

				// Rebuilt on each call because it captures this position's Place; otherwise a
				// recycled row's button would delete the place it showed before.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) 
						{
						case R.id.ib_my_post_list_row_delete:
							onDialogDeleteMsg(place.getPlaceID());			
							break;
						}
					}
				};
				row.findViewById(R.id.ib_my_post_list_row_delete).setOnClickListener(listener);

				// 내가 등록한 피드 
				if (modeChanged == 0) 
				{
					// Visibility is set in both modes, so recycled rows follow the current mode
					// when setDeleteMode calls notifyDataSetChanged.
					row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.VISIBLE);
				} else if (modeChanged == 1){
					row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.GONE);

				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// When the last loaded row is drawn, fewer rows than the server total are loaded and
			// no page request is pending, the next page is requested. Example: 20 rows loaded and
			// totalCount 45, so drawing position 19 raises pageNum from 0 to 1 and requests page 1.
			if (position == getCount() - 1 && getCount() < totalCount && !loadingNext) {
				// Logged before the increment, so this shows the last page already requested.
				L.p(TAG, "pageNum = " + pageNum);
				try {
					callApiListMyPlaceNext(++pageNum);
					// Set only after the request call returns normally; if building the request
					// throws, the flag stays false and a later draw tries again.
					loadingNext = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
			return row;
		}
	}

	/**
	 * Caches a row's child views; each getter looks its view up with findViewById on first use
	 * only and returns the cached view afterwards.
	 */
	class ViewWrapper
	{
		View base;
		TextView tvPlaceID, tvPlaceName, tvTel, tvRecommendCnt, tvPlaceReplyCnt,  tvContent;
		ImageView ivPlaceImgURL, ivCategoryImgURL;

		public ViewWrapper(View base)
		{
			this.base = base;
		}

		public TextView getContent()
		{
			if (tvContent == null) {
				tvContent = (TextView) base.findViewById(R.id.place_list_row_tv_content);
			}
			return (tvContent);
		}

		public TextView getPlaceName()
		{
			if (tvPlaceName == null) {
				tvPlaceName = (TextView) base.findViewById(R.id.place_list_row_tv_place_name);
			}
			return (tvPlaceName);
		}

		public ImageView getPlaceImgURL()
		{
			if (ivPlaceImgURL == null) {
				ivPlaceImgURL = (ImageView) base.findViewById(R.id.place_list_row_iv_image);
			}
			return (ivPlaceImgURL);
		}
		
		public TextView getTel() 
		{
			if (tvTel == null) {
				tvTel = (TextView) base.findViewById(R.id.place_list_row_tv_tel);
			}
			return (tvTel);
		}

		public TextView getRecommendCnt()
		{
			if (tvRecommendCnt == null) {
				tvRecommendCnt = (TextView) base.findViewById(R.id.place_list_row_tv_recommend);
			}
			return (tvRecommendCnt);
		}
	}


	private Place getPlaceRow(int position)
	{
		// Reads through the list's current adapter, so the position must come from that same
		// adapter.
		return ((Place) (lvList.getAdapter().getItem(position)));
	}

	/**
	 *  등록한 장소 삭제 확인 다이얼로그 표시
	 * @param placeID : 삭제할 장소 ID
	 */
	private void onDialogDeleteMsg(String placeID)
	{		
		final String id = placeID;

		LayoutInflater dialog = getLayoutInflater();

		final View layoutView = dialog.inflate(R.layout.dialog_my_del_and_cancel, null);
		final Dialog myDialog = new Dialog(mContext);

		// Must come before setContentView, because Android rejects window feature requests after
		// content is set.
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		myDialog.setContentView(layoutView);

		TextView txt = (TextView) layoutView.findViewById(R.id.dialog_txt_my_delete_cancel);
		txt.setText(getString(R.string.dialog_del_my_place));

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_delete:
					try {
						// The dialog closes as soon as the request is sent, before the result
						// arrives; the progress dialog covers the wait, and success reloads the
						// list.
						callApiDelPlace(id);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoTargetSpecifiedException e) {
						e.printStackTrace();
					}
					myDialog.dismiss();
					break;
				case R.id.dialog_btn_my_cancel:
					myDialog.dismiss();
					break;
				}
			}
		};

		(layoutView.findViewById(R.id.dialog_btn_my_delete)).setOnClickListener(listener);
		(layoutView.findViewById(R.id.dialog_btn_my_cancel)).setOnClickListener(listener);

		myDialog.show();
	}

	/*
	 * 삭제 모드 설정
	 */
	private void setDeleteMode()
	{

		// 0 goes to 1, restoring the edit icon and hiding delete buttons; 1 goes to 0, showing the
		// complete icon and delete buttons.
		switch (modeChanged) 
		{
		case 0:
			ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
			modeChanged = 1;

			break;
		case 1:
			modeChanged = 0;
			ibTitleRight.setBackgroundResource(R.drawable.btn_me_complete);
			break;
		}

		// Redraws the visible rows so getView applies the new delete-button visibility.
		adapter.notifyDataSetChanged();

	}


}
