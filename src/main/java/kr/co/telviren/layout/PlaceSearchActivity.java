/*
 * Lets the user look up places in two ways. In mode 1, a fixed category list or a typed name is
 * sent to the place-search API and the results fill a paged list. In mode 2, the typed text is
 * geocoded by Android's Geocoder and the matching addresses are listed. switchMode toggles which
 * ListView is visible and records the mode that the search button consults, while the server
 * search keeps its type, value and page counter in fields so the place-list adapter can fetch
 * further pages as its last row is drawn. Tapping a place opens PlaceInfoActivity, and tapping an
 * address saves its coordinates in preferences and opens MainActivity.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.SearchPlaceByCategoryRequest;
import kr.co.telviren.api.response.SearchPlaceByCategoryResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Place;
import kr.co.telviren.model.SearchResult;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyLocationInfo;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * 장소 검색 화면
 */

public class PlaceSearchActivity extends Activity implements
		View.OnClickListener {
	ImageButton ibTitleLeft;
	/**
	 * Tab buttons: ibShopTab selects mode 1 and ibAreaTab mode 2, and each one's background
	 * drawable shows whether it is the pressed tab.
	 */
	ImageButton ibShopTab;
	ImageButton ibAreaTab;
	ImageButton ibSearch;
	/**
	 * lvList shows the category names, lvList2 the server's place results and lvList3 the
	 * geocoder's address results; switchMode and the result handlers toggle which of them is
	 * shown.
	 */
	ListView lvList;
	ListView lvList2;
	ListView lvList3;

	private final String TAG = PlaceSearchActivity.class.getSimpleName();
	/**
	 * One AQuery instance serves every API request and the row image loading in IconicAdapter2.
	 */
	private AQuery aq = null;
	private MyPreferenceData mpd;

	/**
	 * Shown in place of the result lists when a search returns nothing or fails.
	 */
	TextView tvEmpty;

	/**
	 * 카테고리 추가
	 */
	private List<String> list;
	/**
	 * Adapter for lvList3, rebuilt over a fresh srList on each geocoder search.
	 */
	ArrayAdapter searchAdapter;
	IconicAdapter adapter;
	/**
	 * Adapter for the server place results; setPlaceList replaces it on each new search and
	 * callApiSearchPlaceByCategoryNext appends further pages to it.
	 */
	IconicAdapter2 adapter2;

	/**
	 * 장소 리스트
	 */
	private List<Place> placeList;
	private List<Place> myPlaceList;

	/**
	 * 지도에서 검색 결과 리스트
	 */
	List<SearchResult> srList;

	EditText etSearchInput;
	CommonProgressDialog commonProgressDialog;

	/**
	 * 1 while the category/name tab is active, 2 for the geocoder tab; the search button picks
	 * which search to run from this value.
	 */
	private int setMode;

	/**
	 * 현재위치 검색을 위한 전역변수
	 */
	Location lo;

	private String address;
	/**
	 * Start coordinates from the launching intent, in degrees; the server requests take the
	 * current location from preferences rather than these fields.
	 */
	private double lati;
	private double longi;
	GeoPoint myPoint;
	MyLocationInfo myLocation = new MyLocationInfo();
	/**
	 * Android Geocoder used for both the name-to-address search and the reverse lookup.
	 */
	private Geocoder geoCoder;

	/**
	 * 페이지 넘버
	 */
	private int pageNum = 0;

	/**
	 * True while a next-page request is in flight.
	 */
	private boolean loadingNextPage = false;

	/**
	 * 검색 타입과 검색어
	 */
	private int searchType;
	/**
	 * Together with searchType (1 = category ID, 2 = place name), remembers the last first-page
	 * query so the next-page request can repeat it; for name searches it is null because the name
	 * is read again from the input box.
	 */
	private String searchValue;

	/**
	 * Application object, used here to build intents through simpleMakeIntent.
	 */
	private Fing myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_search_list);

		Intent intent = getIntent();
		// true opens the screen on the geocoder tab (mode 2); an absent extra or false opens the
		// category tab.
		setSearchForPlace = intent.getBooleanExtra("setSearchForPlace", false);

		aq = new AQuery(this);
		mpd = new MyPreferenceData(this);
		myApp = (Fing) getApplicationContext();
		// A single progress dialog, handed to AQuery on each API call so it shows while a request
		// runs.
		commonProgressDialog = new CommonProgressDialog(this);

		new Bundle();
		Bundle bundle = getIntent().getExtras();
		// The intent carries coordinates as integer microdegrees; dividing by 1E6 gives degrees,
		// e.g. 37566000 becomes 37.566.
		lati = bundle.getInt("latiKey") / 1E6;
		longi = bundle.getInt("longiKey") / 1E6;
		geoCoder = new Geocoder(this);

		// Title
		View titleView = findViewById(R.id.ic_title_bar);
		// The shared title bar is reused here: the left button becomes a back button and the right
		// one is hidden.
		ibTitleLeft = (ImageButton) titleView
				.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		View ibTitleRight = titleView
				.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setVisibility(View.GONE);
		TextView tvTitle = (TextView) titleView
				.findViewById(R.id.title_bar_tv_name);
		tvTitle.setText(R.string.title_place_search);

		etSearchInput = (EditText) findViewById(R.id.et_place_search_input);
		/** 상점, 지역명 탭 구현 부분 */
		ibShopTab = (ImageButton) findViewById(R.id.ib_place_search1);
		ibShopTab.setOnClickListener(this);
		ibAreaTab = (ImageButton) findViewById(R.id.ib_place_search2);
		ibAreaTab.setOnClickListener(this);
		/*********************/
		/** 검색 버튼 */
		ibSearch = (ImageButton) findViewById(R.id.et_place_search_list);
		ibSearch.setOnClickListener(this);

		tvEmpty = (TextView) findViewById(R.id.tv_place_search_empty);

		/**
		 * 카테고리 리스트
		 */
		lvList = (ListView) findViewById(R.id.lv_place_search);
		lvList.setVisibility(View.VISIBLE);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Categories are numbered from 1 in the order setCategoryList adds them, so the
				// first row (position 0) sends ID "1" and the twelfth sends "12"; each tap starts
				// a fresh first-page search of type 1.
				int categoryID = position + 1;
				L.p(TAG, "categoryID = " + categoryID);
				try {
					callApiSearchPlaceByCategory(1, categoryID + "");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * 장소 검색 리스트
		 */
		lvList2 = (ListView) findViewById(R.id.lv_place_search2);
		lvList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getPlaceRow reads from lvList2's current adapter, so the ID matches the tapped
				// row even after more pages were appended.
				movePlaceInfoActivity(getPlaceRow(position).getPlaceID());

			}

		});

		/**
		 * 지도에서 검색
		 */
		lvList3 = (ListView) findViewById(R.id.lv_place_search3);
		lvList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The geocoder row already holds its coordinates as microdegree ints, which
				// moveMap stores in preferences.
				moveMap(getSearchRow(position).getArr_latitude(),
						getSearchRow(position).getArr_longitude());

			}
		});

		/**
		 * 화면 세팅
		 */
		if (setSearchForPlace) {
			switchMode(2);
		} else {
			switchMode(1);
		}

		/**
		 * 카테고리 리스트 세팅
		 */
		setCategoryList();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Handles taps from both tabs, the search button and the title-bar back button, each
		// registered in onCreate with this activity as listener.
		switch (v.getId()) {
		// 상점 열기
		case R.id.ib_place_search1:
			switchMode(1);
			setCategoryList();
			break;

		// 지도 열기
		case R.id.ib_place_search2:
			switchMode(2);
			break;
		// 검색 버튼 클릭
		case R.id.et_place_search_list:
			/**
			 * 검색어를 입력을 요구하는 부분
			 */
			if (etSearchInput.getText().toString().trim().equals("")) {
				// Reached for empty or blank input. Multi-word queries are allowed.
				onDialogMsg(R.string.dialog_required_content);
				break;
			}
			/**
			 * 카테고리 리스트 검색아니면 장소 리스트 검색
			 */
			if (setMode == 1) {
				try {
					// Mode 1 searches the server by place name: type 2 takes the name from the
					// input box, so no search value is passed.
					callApiSearchPlaceByCategory(2, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Mode 2 geocodes the typed text with the device Geocoder instead of calling
					// the place API.
					searchForPlace(etSearchInput);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		}

	}

	/**
	 * <pre>
	 * 설명 : 화면 분할
	 * ＠param index 해당 탭 지정
	 * </pre>
	 * 
	 * @param index
	 */
	private void switchMode(int index) {

		// Case 1 shows the category list and case 2 the geocoder list; both hide the empty-text
		// view, clear the input box and set setMode, and any other index changes nothing.
		switch (index) {
		case 1:
			ibShopTab.setBackgroundResource(R.drawable.btn_place_search_shop_pressed);
			ibAreaTab
					.setBackgroundResource(R.drawable.btn_place_search_area_unpressed);
			lvList.setVisibility(View.VISIBLE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.GONE);
			setCategoryList();
			setMode = 1;
			etSearchInput.setText(null);
			// The Google logo is visible only in mode 2, where the results come from the Geocoder.
			findViewById(R.id.googlelogo).setVisibility(View.GONE);
			break;
		case 2:
			ibShopTab
					.setBackgroundResource(R.drawable.btn_place_search_shop_unpressed);
			ibAreaTab.setBackgroundResource(R.drawable.btn_place_search_area_pressed);
			lvList.setVisibility(View.GONE);
			lvList2.setVisibility(View.GONE);
			lvList3.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			setMode = 2;
			etSearchInput.setText(null);
			findViewById(R.id.googlelogo).setVisibility(View.VISIBLE);
			break;
		}

	}

	private void moveMap(int lati, int longi) {
		Intent intent = myApp.simpleMakeIntent(MainActivity.class);
		intent.putExtra("tabIndex", 0);

		// The coordinates and the placeSearch flag are written and committed before startActivity,
		// so they are already persisted when MainActivity starts.
		mpd.setPlaceSearchLati(lati);
		mpd.setPlaceSearchLongi(longi);
		mpd.setPlaceSearch(true);
		mpd.commit();

		startActivity(intent);

	}

	/**
	 * <pre>
	 * 설명 : 항목클릭시 해당 장소 정보 화면으로 이동
	 * ＠param placeID 해당 장소 아이디 parameter로 넘김
	 * </pre>
	 * 
	 * @param placeID
	 */
	private void movePlaceInfoActivity(String placeID) {
		// Passes the place ID, a tab index and this screen's name as extras to PlaceInfoActivity.
		Intent intent = myApp.simpleMakeIntent(PlaceInfoActivity.class);

		intent.putExtra("placeID", placeID);
		intent.putExtra("tabIndex", 0);
		intent.putExtra("activityName", "PlaceSearchActivity");

		startActivity(intent);
	}

	/**
	 * <pre>
	 * 설명 : 장소 리스트 다음 페이지 조회
	 * ＠param page 조회할 페이지 번호
	 * ＠throws UnsupportedEncodingException
	 * ＠throws NoTargetSpecifiedException
	 * </pre>
	 * 
	 * @param page
	 * @throws UnsupportedEncodingException
	 * @throws NoTargetSpecifiedException
	 */
	private void callApiSearchPlaceByCategoryNext(int page)
			throws UnsupportedEncodingException, NoTargetSpecifiedException {
		// Builds the same request as callApiSearchPlaceByCategory from the saved searchType and
		// searchValue, but with the given page and without resetting pageNum.
		final SearchPlaceByCategoryRequest req = new SearchPlaceByCategoryRequest();

		switch (searchType) {
		case 1:
			req.setCategoryKind("");
			req.setCategoryID(searchValue);
			req.setPlaceName("");
			break;
		case 2:
			req.setCategoryID("");
			req.setCategoryKind("");
			// Reads the input box at the time of the page request, not a copy saved with the first
			// page.
			req.setPlaceName(etSearchInput.getText().toString());
			break;
		}

		req.setIsIn(1);
		// The current location is kept in preferences as microdegrees and converted to degrees
		// here, e.g. 127001234 becomes 127.001234.
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setPageNum(page);

		L.p(TAG, "request = " + req.toString());

		((AQuery) aq.transformer(new GsonTransformer()).progress(
				commonProgressDialog)).ajax(
				req.getAjaxURL(),
				req.getParameterMap(),
				SearchPlaceByCategoryResponse.class,
				new CommonAjaxCallback<SearchPlaceByCategoryResponse>(this) {

					@Override
					public void callback(String url,
							SearchPlaceByCategoryResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);
						// Cleared before any branch, so after a failed or error response the next
						// draw of the last row can ask for the page again.
						loadingNextPage = false;
						if (response != null) {
							L.p(TAG,
									"response= resultCode= "
											+ response.getResultCode() + "  Msg = "
											+ response.getResultMsg() + " "
											+ response.toString());
							if (response.getResultCode() == 0) {

								List<Place> list = response.getPlaceList();

								// pageNum advances only on result code 0, so the next request asks
								// for the following page; on failure it stays unchanged and the
								// same page is requested again.
								pageNum = pageNum + 1;
								for (Place p : list) {
									// Adding through the adapter grows getCount, which
									// IconicAdapter2 compares with totalCount to decide whether
									// another page exists.
									adapter2.add(p);
								}

								adapter2.notifyDataSetChanged();
							} else {
								// Non-zero result codes here, and null responses below, are handed
								// to the CommonAjaxCallback base for handling.
								super.callback(url, response, status);
							}

						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});
	}

	/**
	 * <pre>
	 * 설명 : 장소 리스트 조회
	 * ＠param searchType 검색어타입 , searchValue 검색어값
	 * ＠throws UnsupportedEncodingException
	 * ＠throws NoTargetSpecifiedException
	 * </pre>
	 * 
	 * @param searchType
	 * @param searchValue
	 * @throws UnsupportedEncodingException
	 * @throws NoTargetSpecifiedException
	 */
	private void callApiSearchPlaceByCategory(int searchType,
			String searchValue) throws UnsupportedEncodingException,
			NoTargetSpecifiedException {

		final SearchPlaceByCategoryRequest req = new SearchPlaceByCategoryRequest();

		// Every new search restarts at page 0 and records its type and value so the paging request
		// can repeat it.
		pageNum = 0;
		this.searchType = searchType;
		this.searchValue = searchValue;
		switch (searchType) {
		case 1:
			req.setCategoryKind("");
			req.setCategoryID(searchValue);
			req.setPlaceName("");
			break;
		case 2:
			req.setCategoryID("");
			req.setCategoryKind("");
			req.setPlaceName(etSearchInput.getText().toString());
			break;
		}

		req.setIsIn(1);
		req.setLati(mpd.getCurrentLati() / 1E6);
		req.setLongi(mpd.getCurrentLongi() / 1E6);
		req.setPageNum(pageNum);

		L.p(TAG, "request = " + req.toString());

		((AQuery) aq.transformer(new GsonTransformer()).progress(
				commonProgressDialog)).ajax(
				req.getAjaxURL(),
				req.getParameterMap(),
				SearchPlaceByCategoryResponse.class,
				new CommonAjaxCallback<SearchPlaceByCategoryResponse>(this) {

					@Override
					public void callback(String url,
							SearchPlaceByCategoryResponse response,
							AjaxStatus status) {
						L.p(TAG, "url=" + url);
						if (response != null) {
							L.p(TAG,
									"response.getPlaceListCnt() = "
											+ response.getPlaceListCnt());
							L.p(TAG,
									"response= resultCode= "
											+ response.getResultCode() + "  Msg = "
											+ response.getResultMsg() + " "
											+ response.toString());
							if (response.getResultCode() == 0) {

								// Result code 0 is success; the place list view is rebuilt from
								// this first page.
								setPlaceList(response);

							} else {
								super.callback(url, response, status);
							}

						} else {
							L.p(TAG, "Error! code=" + status.getCode()
									+ ", error=" + status.getError() + ", msg="
									+ status.getMessage());
							super.callback(url, response, status);
						}
					}
				});

	}

	/**
	 * 카테고리 리스트 조회
	 */
	private void setCategoryList() {
		// Rebuilt on every call; the order of these twelve labels defines the category IDs 1 to 12
		// that a tap sends.
		list = new ArrayList<String>();

		list.add(getString(R.string.place_search_book));
		list.add(getString(R.string.place_search_rest));
		list.add(getString(R.string.place_search_pub));
		list.add(getString(R.string.place_search_coffee));
		list.add(getString(R.string.place_search_movie));
		list.add(getString(R.string.place_search_fashion));
		list.add(getString(R.string.place_search_shop));
		list.add(getString(R.string.place_search_hospital));
		list.add(getString(R.string.place_search_beauty));
		list.add(getString(R.string.place_search_edu));
		list.add(getString(R.string.place_search_bank));
		list.add(getString(R.string.place_search_others));
		// The adapter is built after list is reassigned above, so it wraps this new list.
		adapter = new IconicAdapter(PlaceSearchActivity.this);
		lvList.setAdapter(adapter);
	}

	/**
	 * <pre>
	 * 설명 : 장소 리스트 조회
	 * ＠param response 장소조회 rest 만들어진 보데이터
	 * </pre>
	 * 
	 * @param response
	 */
	private void setPlaceList(SearchPlaceByCategoryResponse response) {
		placeList = new ArrayList<Place>();
		placeList = response.getPlaceList();

		// A null or empty result shows the empty-text view and hides all three lists; otherwise a
		// new IconicAdapter2 replaces the old one, carrying the server's total count for paging.
		if (placeList != null && placeList.size() >= 1) {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.GONE);
			lvList2.setVisibility(View.VISIBLE);
			adapter2 = new IconicAdapter2(PlaceSearchActivity.this,
					response.getPlaceListCnt());
			lvList2.setAdapter(adapter2);
			lvList3.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList2.setVisibility(View.GONE);
			lvList.setVisibility(View.GONE);
			lvList3.setVisibility(View.GONE);
		}

	}

	/**
	 * 장소 리스트에서 해당 위치의 장소 반환
	 * 
	 * @param position
	 * @return
	 */
	private Place getPlaceRow(int position) {
		// Reads from the adapter rather than placeList, so the position maps to the row as
		// displayed.
		return (Place) lvList2.getAdapter().getItem(position);
	}

	/**
	 * 구글맵 지도
	 * @param point a google point object containing Lat latitude, and longitude
	 * @return an edited String containing contents from a full address to be sent from
	 * the getter method
	 */
	public String getReverseGeocodingResult(GeoPoint point) {
		String points = null;
		List<Address> addr;
		try {
			// Converts the GeoPoint's microdegree ints to degrees and asks for up to five
			// addresses, of which only the first line of the first one is used.
			addr = geoCoder.getFromLocation(point.getLatitudeE6() / 1E6,
					point.getLongitudeE6() / 1E6, 5);
			if (addr.size() == 0) {
				// No match shows a message and leaves the result null; an IOException is only
				// logged and also gives null.
				onDialogMsg(R.string.dialog_search_result_not_exist);

			} else {
				points = addr.get(0).getAddressLine(0);
				L.p(TAG, "주소: " + points);
			}
		} catch (IOException e) {
			L.p(TAG, e.getMessage(), e);
		}
		// The result, possibly null, is also kept in the address field.
		address = points;
		return address;

	}

	/**
	 * <pre>
	 * 설명 : 구글맵 지역명 검색
	 * ＠param et 검색어
	 * ＠throws IOException
	 * </pre>
	 * 
	 * @param et
	 * @throws IOException
	 */
	public void searchForPlace(EditText et) throws IOException {
		String saddr = et.getText().toString();
		L.p(TAG, "saddr =" + saddr);
		// A fresh list for each search; the SearchViewAdapter built below wraps it, so the rows
		// added in the loop appear after notifyDataSetChanged.
		srList = new ArrayList<SearchResult>();

		try {
			// Asks for up to 10 matches. Any exception, including IOException from the geocoder,
			// is caught and logged here, the result list is hidden and a message is shown.
			List<Address> addr = geoCoder.getFromLocationName(saddr, 10);
			if (addr.size() != 0) {
				searchAdapter = new SearchViewAdapter(PlaceSearchActivity.this);
				int i = 0;
				for (Address ad : addr) {
					L.p(TAG, "즈소명으로 찾기 (" + i + ")="
							+ (ad.getAddressLine(0)));
					L.p(TAG, "주소명으로 찾기 (" + i + ")="
							+ (ad.getLatitude()));
					L.p(TAG, "주소명으로 찾기 (" + i + ")="
							+ (ad.getLongitude()));
					SearchResult sr = new SearchResult();

					sr.setArr_title(ad.getFeatureName());
					sr.setArr_address(ad.getAddressLine(0));
					// Degrees are stored as microdegree ints, truncated toward zero by the cast,
					// e.g. 37.5665123 becomes 37566512.
					sr.setArr_latitude((int) (ad.getLatitude() * 1E6));
					sr.setArr_longitude((int) (ad.getLongitude() * 1E6));

					L.p(TAG, "sr = " + sr.getArr_title() + " "
							+ sr.getArr_address() + " " + sr.getArr_latitude()
							+ " " + sr.getArr_longitude());
					srList.add(sr);

					i++;
				}

				searchAdapter.notifyDataSetChanged();
				lvList3.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
				lvList3.setAdapter(searchAdapter);
			} else {
				lvList3.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			lvList3.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			onDialogMsg(R.string.dialog_search_result_not_exist);
		}

	}

	/**
	 * 지도 검색 리스트에서 해당 위치의 검색 결과 반환
	 * @param position
	 * @return
	 */
	private SearchResult getSearchRow(int position) {
		return (SearchResult) lvList3.getAdapter().getItem(position);
	}

	/**
	 * <pre>
	 * 설명 : 안내창
	 * ＠param index
	 * </pre>
	 * 
	 * @param index
	 */
	private void onDialogMsg(int index) {
		// index is a string resource ID shown in a dialog without a title; its single button only
		// dismisses the dialog.
		View view = getLayoutInflater().inflate(R.layout.dialog_my_default,
				null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		TextView txtMsg = (TextView) view
				.findViewById(R.id.dialog_txt_my_default);
		txtMsg.setText(index);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_my_default:
					dialog.dismiss();
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(
				listener);

		dialog.show();
	}

	/**
	 * 카테고리 리스트 어댑터
	 */
	class IconicAdapter extends ArrayAdapter {
		Context context;

		private IconicAdapter(Context context) {
			// Wraps the list field as it is at construction; getView reads the same list to set
			// each row's text.
			super(context, R.layout.place_search_list_row, list);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// A row is inflated only when no recycled view is passed in; otherwise convertView is
			// reused.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.place_search_list_row, null);
			}

			try {
				TextView tv = (TextView) row
						.findViewById(R.id.place_search_list_row_item);
				tv.setText(((String) list.get(position)).toString());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			return row;

		}
	}

	/**
	 * 장소 리스트 어댑터
	 */
	class IconicAdapter2 extends ArrayAdapter {
		Context context;
		/**
		 * Number of matches reported by the server, compared with getCount to tell whether more
		 * pages remain.
		 */
		public int totalCount = 0;

		private IconicAdapter2(Context context, int totalCount) {
			// Backed by placeList, the list from the first response, so pages appended through add
			// also land in that list.
			super(context, R.layout.place_list_row, placeList);
			this.context = context;
			this.totalCount = totalCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewWrapper wrapper = null;

			// The ViewWrapper is stored as the row's tag, so recycled rows reuse their cached
			// child views.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.place_list_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {

				Place place = getPlaceRow(position);
				L.p(TAG, "url = " + place.getImgURL());
				// With a URL, the image loads through AQuery with memory and file caching, sized
				// to the ImageView's width and falling back to the empty-image drawable; without a
				// URL, that drawable is set directly.
				if (place.getImgURL() != null) {
					aq.id(wrapper.getPlaceImgURL())
							.image(place.getImgURL(),
									true,
									true,
									wrapper.getPlaceImgURL().getWidth(),
									R.drawable.btn_place_empty_img);
				} else {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.btn_place_empty_img);
					wrapper.getPlaceImgURL().setImageBitmap(bm);
				}
				wrapper.getPlaceName().setText(place.getPlaceName());
				wrapper.getContent().setText(place.getContent());
				// The phone number is formatted by Util.setFmtPhoneNumber, and the recommend label
				// and the count are joined into one string.
				wrapper.getTel().setText(Util.setFmtPhoneNumber(place.getTel()));
				wrapper.getRecommendCnt().setText(
						getString(R.string.recommend)
								+ place.getRecommendCnt());
				wrapper.getDistance().setText(place.getDistance() + "");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// 마지막 행이 보이고 남은 결과가 있으면 다음 페이지 조회
			if (position == getCount() - 1 && getCount() < totalCount
					&& !loadingNextPage) {
				// Infinite scroll: when the last loaded row is drawn and fewer rows are held than
				// the server's total, the next page is requested. pageNum is shared with
				// callApiSearchPlaceByCategory, which resets it to 0. So the first page is 0 and
				// this request is page 1. pageNum advances by one when a page arrives, and only
				// one page request is in flight at a time.
				try {
					loadingNextPage = true;
					callApiSearchPlaceByCategoryNext(pageNum + 1);
				} catch (UnsupportedEncodingException e) {
					loadingNextPage = false;
					e.printStackTrace();
				} catch (NoTargetSpecifiedException e) {
					loadingNextPage = false;
					e.printStackTrace();
				}
			}

			return row;

		}
	}

	/**
	 * 지도에서 검색 리스트 어댑터 생성
	 */
	class SearchViewAdapter extends ArrayAdapter {
		Context context;

		private SearchViewAdapter(Context context) {
			// Wraps srList as assigned in searchForPlace; getView reads each row's address from
			// that same list.
			super(context, R.layout.place_search_list2_row, srList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.place_search_list2_row, null);
			}

			try {
				TextView tv = (TextView) row
						.findViewById(R.id.tv_place_search_list2_row);
				tv.setText(srList.get(position).getArr_address());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			return row;
		}
	}

	/**
	 * Set in onCreate from the launching intent to choose the starting mode.
	 */
	private boolean setSearchForPlace = false;

	/**
	 * <pre>
	 * 설명 : 장소 리스트 어댑터 세팅
	 * ＠param tvPlaceID 장소고유값
	 * ＠param ivCategoryImgURL 카테고리 이밎
	 * ＠param ivPlaceImgURL 장소 이미지
	 * ＠param tvPlaceName 장소이름
	 * ＠param tvContent 장소 컨텐츠
	 * ＠param tvTel 장소 전화번호
	 * ＠param tvRecommendCnt 장소 추천수
	 * ＠param tvPlaceReplyCnt 장소 리플수
	 * ＠param tvDistance 현재 위치와 거리
	 * </pre>
	 * 
	 */
	class ViewWrapper {
		/**
		 * Holds one row's root view and caches its child views, each looked up on the first getter
		 * call and reused after that.
		 */
		View base;
		ImageView ivCategoryImgURL;
		ImageView ivPlaceImgURL;
		TextView tvPlaceID;
		TextView tvPlaceName;
		TextView tvContent;
		TextView tvTel;
		TextView tvRecommendCnt;
		TextView tvPlaceReplyCnt;
		TextView tvDistance;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getContent() {
			if (tvContent == null) {
				tvContent = (TextView) base
						.findViewById(R.id.place_list_row_tv_content);
			}
			return tvContent;
		}

		public TextView getPlaceName() {
			if (tvPlaceName == null) {
				tvPlaceName = (TextView) base
						.findViewById(R.id.place_list_row_tv_place_name);
			}
			return tvPlaceName;
		}

		public ImageView getPlaceImgURL() {
			if (ivPlaceImgURL == null) {
				ivPlaceImgURL = (ImageView) base
						.findViewById(R.id.place_list_row_iv_image);
			}
			return ivPlaceImgURL;
		}

		public TextView getTel() {
			if (tvTel == null) {
				tvTel = (TextView) base.findViewById(R.id.place_list_row_tv_tel);
			}
			return tvTel;
		}

		public TextView getRecommendCnt() {
			if (tvRecommendCnt == null) {
				tvRecommendCnt = (TextView) base
						.findViewById(R.id.place_list_row_tv_recommend);
			}
			return tvRecommendCnt;
		}

		public TextView getDistance() {
			if (tvDistance == null) {
				tvDistance = (TextView) base
						.findViewById(R.id.place_list_row_tv_distance);
			}
			return tvDistance;
		}

	}

}
