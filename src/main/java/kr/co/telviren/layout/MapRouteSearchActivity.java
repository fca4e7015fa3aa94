/*
 * Lets the user fill in a departure and an arrival point for a route, save the pair as route
 * history, and open MapRouteInfoActivity with both points. Each point's text lives in its
 * EditText, and its integer E6 latitude and longitude are attached to that EditText as view tags.
 * The point can come from the launching intent, a Geocoder place search, a Places nearby keyword
 * search, the current location fix, or a pick on a map screen returned through onActivityResult.
 * One ListView swaps between a history adapter and a search-result adapter. adapterCondition
 * records which adapter is shown, and searchFrom records which field a search fills.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.maps.GeoPoint;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.model.RouteHistory;
import kr.co.telviren.model.SearchResult;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyLocationInfo;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and key listener, so onClick and onKey tell their sources apart by
 * view id.
 */
public class MapRouteSearchActivity extends Activity implements View.OnClickListener, View.OnKeyListener
{
	/**
	 * Request code passed to startActivityForResult when opening MapRouteSelectActivity, and
	 * matched again in onActivityResult.
	 */
	static final int REQUEST_FOR_ADDRESS = 0;

	private final String TAG = MapRouteSearchActivity.class.getSimpleName();
	/**
	 * Base URL for the Places nearby search; searchForMerchant appends the query parameters
	 * directly after the trailing question mark.
	 */
	private final static String PLACE_SEARCH = kr.co.telviren.api.APIConfiguration.outsideURL("https://maps.googleapis.com/maps/api/place/search/json?");
	
	/**
	 * Filled lazily by getDB() on first database use.
	 */
	private ORMHelper db = null;

	private AQuery aq = null;
	/**
	 * Used for both lookups: place name to addresses in searchForPlace, and coordinates to address
	 * in getReverseGeocodingResult.
	 */
	private Geocoder geoCoder;
	/**
	 * Address of the latest location fix, written by locationResult; it stays null until a fix has
	 * been reverse-geocoded successfully.
	 */
	private String selectedPoint;

	// Define the behavior if specific search from depart/arrival EditText
	public enum SearchFrom
	{
		Unspecified, Departure, Arrival
	}

	/**
	 * Chosen by the ibProvince toggle in onClick; onKey uses it to pick a Geocoder search or a
	 * Places search for the departure field.
	 */
	public enum DepartSearchBy
	{
		Unspecified, Merchant, Place
	}

	/**
	 * Same as DepartSearchBy, but for the arrival field and toggled by ibMerchant.
	 */
	public enum ArriveSearchBy
	{
		Unspecified, Merchant, Place
	}

	/**
	 * Tells the list click handlers which adapter is on lvList, so a position is read from the
	 * right adapter.
	 */
	public enum LayoutCondition
	{
		Unspecified, History, Search
	}

	// Preference data
	private MyPreferenceData mpd;

	// Use the application object for global helpers
	private Fing myApp;

	// Define intent
	Intent intent, mapIntent;

	// Searching text and button
	EditText etDepartInput, etArriveInput;
	/**
	 * ibProvince toggles the departure search mode and ibMerchant the arrival one; the two popup
	 * buttons open selectionDialog for their field.
	 */
	ImageButton ibProvince, ibMerchant, ibDepartPopup, ibArrivePopup;

	// Where to search from
	SearchFrom searchFrom = SearchFrom.Departure;
	
	// Where the list is
	LinearLayout llHistory, llSearch;
	/**
	 * One list shared by both adapters; setAdapter swaps between them and adapterCondition must be
	 * updated along with each swap.
	 */
	ListView lvList;
	/**
	 * Shown when the list has no rows, either no history or an empty search.
	 */
	TextView tvNoResult;
	View view;
	
	// use Adapter for listView
	SearchViewAdapter		searchAdapter;
	/**
	 * Both adapters keep their own backing lists, so a change shows only after
	 * notifyDataSetChanged.
	 */
	HistoryViewAdapter		historyAdapter;

	// Where the layout is
	LayoutCondition adapterCondition = LayoutCondition.History;

	// Keeping placeMarks which includes Locations
	ArrayList<String> placeMarks;

	// Search by?
	DepartSearchBy searchBy = DepartSearchBy.Place;
	/**
	 * Starts as Place, so Enter runs a Geocoder search until the user presses the toggle.
	 */
	ArriveSearchBy arrSearchBy = ArriveSearchBy.Place;

	// Keeping addresses which includes Locations
	List<Address> addrList;

	// Keeping GeoPoint which includes Locations
	GeoPoint gp, myPoint;

	// Where I am
	MyLocationInfo myLocation = new MyLocationInfo();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Everything below needs the content view, so setContentView comes before any
		// findViewById.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_route_search);

		// Use intent
		intent = getIntent();

		// Android Query
		aq = new AQuery(this);

		// geoCoding Object
		geoCoder = new Geocoder(this);

		// Access preference data
		mpd = new MyPreferenceData(this);

		// The application object supplies toasts, dialogs, intent building and keyboard hiding
		// throughout this class.
		myApp = (Fing) getApplicationContext();

		// Don't consider where I'm come from.
		searchFrom = null;

		// ### Set the Title bar
		final View mTitleView = findViewById(R.id.ic_title_bar);

		ImageButton ibBack = (ImageButton) mTitleView.findViewById(R.id.title_bar_ib_left);
		ibBack.setBackgroundResource(R.drawable.btn_back);
		ibBack.setOnClickListener(this);

		ImageButton ibOk = (ImageButton) mTitleView.findViewById(R.id.title_bar_ib_right);
		ibOk.setBackgroundResource(R.drawable.btn_add_comp);
		ibOk.setOnClickListener(this);

		TextView mTitle = (TextView) mTitleView.findViewById(R.id.title_bar_tv_name);
		mTitle.setText(R.string.title_route_search);

		// MAP Search
		ibProvince = (ImageButton) findViewById(R.id.map_place_search_for_depart);
		ibMerchant = (ImageButton) findViewById(R.id.map_place_search_for_arrive);

		ibDepartPopup = (ImageButton) findViewById(R.id.map_place_search_popup_departure);
		ibArrivePopup = (ImageButton) findViewById(R.id.map_place_search_popup_arrival);

		ibProvince.setOnClickListener(this);
		ibMerchant.setOnClickListener(this);

		ibDepartPopup.setOnClickListener(this);
		ibArrivePopup.setOnClickListener(this);

		// EditText for search
		etDepartInput = (EditText) findViewById(R.id.map_place_search_departure_input);
		etArriveInput = (EditText) findViewById(R.id.map_place_search_arrival_input);
		etDepartInput.setOnKeyListener(this);
		etArriveInput.setOnKeyListener(this);

		// This must be found before getRecentRoute runs at the end of onCreate, because that
		// method sets its visibility. getMyPosition is started this early so a location fix may
		// already be available when the user later picks "my position".
		tvNoResult = (TextView) findViewById(R.id.map_recent_route_no_result);
		// Get my current position
		getMyPosition();

		// Initialize adapter
		searchAdapter = new SearchViewAdapter(this);
		// Both adapters must exist before the list listeners can fire and before getRecentRoute
		// fills the history.
		historyAdapter = new HistoryViewAdapter(this);
		lvList = (ListView) findViewById(R.id.map_place_lv_recent_route);

		if (lvList != null)
		{
			L.p(TAG, "lvList is not null");

			// A tap copies the row's text and coordinate tags into the fields; which fields
			// depends on the adapter shown.
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id)
				{
					// A history row sets both fields at once; the list stays on History.
					if (adapterCondition == LayoutCondition.History)
					{
						L.p(TAG, "historyAdapter is here");

						// The stored E6 integers become the field tags. The OK button later parses
						// these tags back with toString and parseInt.
						etDepartInput.setText(historyAdapter.getItem(position).getDeparturePoint());
						etDepartInput.setTag(R.id.dep_latitude, historyAdapter.getItem(position).getDepLatiE6());
						etDepartInput.setTag(R.id.dep_longitude, historyAdapter.getItem(position).getDepLongiE6());

						etArriveInput.setText(historyAdapter.getItem(position).getArrivalPoint());
						etArriveInput.setTag(R.id.arr_latitude, historyAdapter.getItem(position).getArrLatiE6());
						etArriveInput.setTag(R.id.arr_longitude, historyAdapter.getItem(position).getArrLongiE6());

					}
					else if (adapterCondition == LayoutCondition.Search)
					{
						L.p(TAG, "searchAdapter is here");

						// searchFrom was set by the Enter key that ran the search, so it says
						// which field the results belong to. If it is null, neither branch runs,
						// but the list still switches back to History below.
						if (searchFrom == SearchFrom.Departure)
						{
							L.p(TAG, "departure=" + searchAdapter.getItem(position).toString());
							etDepartInput.setText(searchAdapter.getItem(position).getDep_address());
							etDepartInput.setTag(R.id.dep_latitude, searchAdapter.getItem(position).getDep_latitude());
							etDepartInput.setTag(R.id.dep_longitude, searchAdapter.getItem(position).getDep_longitude());

							// The results are dropped once one is picked, so switching back to
							// History leaves no stale search rows.
							searchAdapter.clear();
							searchAdapter.notifyDataSetChanged();
						}
						else if (searchFrom == SearchFrom.Arrival)
						{
							L.p(TAG, "arrival=" + searchAdapter.getItem(position).toString());
							etArriveInput.setText(searchAdapter.getItem(position).getArr_address());
							etArriveInput.setTag(R.id.arr_latitude, searchAdapter.getItem(position).getArr_latitude());
							etArriveInput.setTag(R.id.arr_longitude, searchAdapter.getItem(position).getArr_longitude());

							searchAdapter.clear();
							searchAdapter.notifyDataSetChanged();
						}

						// The picked result is written into the field, and then the list goes back
						// to History and the stored routes are reloaded.
						adapterCondition = LayoutCondition.History;
						lvList.setAdapter(historyAdapter);
						getRecentRoute();
					}
				}
			});
			
			// A long press only asks to delete while history rows are shown; search rows ignore
			// it.
			lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id)
				{				
					if(adapterCondition == LayoutCondition.History)
					{
						L.p(TAG, "selected item id=" + historyAdapter.getItem(position).getRouteHistoryID());
						dialogRemoveRouteHistory(historyAdapter.getItem(position).getRouteHistoryID());
					}									
					// Returning true consumes the long press, so no normal click follows it.
					return true;
				}
			});
	
		}

		// This runs outside the null check above, so the layout must contain the list view.
		lvList.setAdapter(historyAdapter);

		// At this point, catch intent data
		setFirstEditTextField();

		// Show recent routes
		getRecentRoute();
	}

	/**
	 * Asks for confirmation; deletion runs only from the positive button, with the id captured by
	 * the listener.
	 */
	public void dialogRemoveRouteHistory(final int id)
	{
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.title_route_remove_history);
		dialog.setMessage(R.string.dialog_route_remove_history);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				L.p(TAG, "dialogRemoveRouteHistory ::: route history id=" + id);
				removeRouteHistory(id);
			}
		});
		
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Deletes every row whose routeHistoryID matches, reloads the list, and reports the result in
	 * a dialog. Any exception, including a database error, goes to the failure dialog.
	 */
	public void removeRouteHistory(int id)
	{
		try
		{
			Dao<RouteHistory, Integer> dao = getDB().getRouteHistoryDao();
			QueryBuilder<RouteHistory, Integer> qb = dao.queryBuilder();
			L.p(TAG, "removeRouteHistory ::: route history id=" + id);
			// The matching rows are queried first and then handed to delete as a collection.
			dao.delete(dao.query(qb.where().eq("routeHistoryID", id).prepare()));
			getRecentRoute();
			// The success dialog shows after the list has already been reloaded.
			myApp.simpleDialog(this, R.string.title_route_remove_success, R.string.dialog_route_remove_success);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			myApp.simpleDialog(this, R.string.title_route_remove_failure, R.string.dialog_route_remove_failure);
		}
	}
	/**
	 * Pre-fills one field from the launching intent. The intent must carry a setPoint extra,
	 * because equals is called on it with no null check. departPoint and arrivePoint fill the
	 * matching field from latiKey and longiKey, and notDefined leaves both fields empty.
	 */
	public void setFirstEditTextField()
	{
		Bundle bundle = getIntent().getExtras();

		// The extras carry E6 integers, for example 37493332 for a latitude of 37.493332 degrees;
		// a missing key reads as 0.
		if ((intent.getStringExtra("setPoint").equals("departPoint")))
		{
			int lati = bundle.getInt("latiKey", 0);
			int longi = bundle.getInt("longiKey", 0);

			gp = new GeoPoint(lati, longi);
			// A leading country name ("대한민국 ") is cut from the reverse-geocoded address. When
			// nothing is found the field stays empty.
			String address = getReverseGeocodingResult(gp);
			if (address != null)
				etDepartInput.setText(address.startsWith("대한민국 ") ? address.substring(5) : address);

			L.p(TAG, "MapPlaceSearchRoute :: lati=" + lati + ", longi=" + longi);
			// The coordinate tags are set even when reverse geocoding gave no address, so the
			// field can have coordinates and no text.
			etDepartInput.setTag(R.id.dep_latitude, lati);
			etDepartInput.setTag(R.id.dep_longitude, longi);
		}
		else if ((intent.getStringExtra("setPoint").equals("arrivePoint")))
		{
			int lati = bundle.getInt("latiKey", 0);
			int longi = bundle.getInt("longiKey", 0);

			// Same as the departure branch, but the GeoPoint reads the extras again instead of
			// reusing lati and longi.
			gp = new GeoPoint(bundle.getInt("latiKey", 0), bundle.getInt("longiKey", 0));
			String address = getReverseGeocodingResult(gp);
			if (address != null)
				etArriveInput.setText(address.startsWith("대한민국 ") ? address.substring(5) : address);

			L.p(TAG, "MapPlaceSearchRoute :: lati=" + lati + ", longi=" + longi);
			etArriveInput.setTag(R.id.arr_latitude, lati);
			etArriveInput.setTag(R.id.arr_longitude, longi);
		}
		else if ((intent.getStringExtra("setPoint").equals("notDefined")))
		{
			// If user enters the activity via button, don't do anything!
		}
	}

	// 경로 히스토리 정보를 가져오는 메소드
	private void getRecentRoute()
	{
		// Reloads the history list from the database, newest routeHistoryID first, and shows the
		// empty-state text when there are no rows. Errors are only logged, which leaves the list
		// as it was.
		L.p(TAG, "getRecentRoute");
		try
		{
			Dao<RouteHistory, Integer> dao = getDB().getRouteHistoryDao();

			// This full read only feeds the log lines; the list is filled from the ordered query
			// below.
			List<RouteHistory> list = dao.queryForAll();
			for(RouteHistory rh : list)
			{
				L.p(TAG, "row=" + rh);
			}
			
			QueryBuilder<RouteHistory, Integer> qb = dao.queryBuilder();
			// false means descending, so the highest routeHistoryID comes first in the list.
			qb.orderBy("routeHistoryID", false);
				
			List<RouteHistory> rhList = dao.query(qb.prepare());
			
			// The adapter's own list is cleared and filled again, so reloading never repeats rows.
			historyAdapter.clear();
			L.p(TAG, "size=" + rhList.size());			
			for(RouteHistory rh : rhList)
			{
				if (!rhList.equals(null))
				{
					historyAdapter.add(rh);					
				}
			}
			historyAdapter.notifyDataSetChanged();
			
			// The empty-state text depends on the query size, so an empty table shows the
			// no-result view.
			if (rhList.size() == 0)
			{
				tvNoResult.setVisibility(View.VISIBLE);
			}
			else
			{
				tvNoResult.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "SQLException", e);
		}
	}

	/**
	 * Creates the ORMLite helper once and hands back the same instance on later calls.
	 */
	private ORMHelper getDB()
	{
		if (db == null)
		{
			db = OpenHelperManager.getHelper(this, ORMHelper.class);
		}
		return db;
	}

	/**
	 * Starts a location request; the answer arrives later through locationResult, which sets
	 * myPoint and selectedPoint.
	 */
	private void getMyPosition()
	{
		myLocation.getLocation(this, locationResult);
	}

	/**
	 * Fills the requested field, "departure" or "arrival", from the last geocoded fix. Any other
	 * request string changes nothing.
	 */
	private void getMyPosition(String request)
	{
		myLocation.getLocation(this, locationResult);
		// This reads selectedPoint and myPoint as the last geocoded location fix left them, not a
		// result of the getLocation call just above.
		if (selectedPoint != null)
		{
			if (request.equals("departure"))
			{
				// When the address contains the country name, its first five characters are
				// dropped. This assumes the name and its following space open the string.
				if(selectedPoint.contains("대한민국"))
				{
					etDepartInput.setText(selectedPoint.substring(5));	
				}
				else
				{
					etDepartInput.setText(selectedPoint);
				}
				// myPoint is set in the same callback as selectedPoint, so it is not null when
				// selectedPoint is not null.
				etDepartInput.setTag(R.id.dep_latitude, myPoint.getLatitudeE6());
				etDepartInput.setTag(R.id.dep_longitude, myPoint.getLongitudeE6());
			}
			else if (request.equals("arrival"))
			{
				if(selectedPoint.contains("대한민국"))
				{
					etArriveInput.setText(selectedPoint.substring(5));
				}
				else
				{
					etArriveInput.setText(selectedPoint);
				}
				etArriveInput.setTag(R.id.arr_latitude, myPoint.getLatitudeE6());
				etArriveInput.setTag(R.id.arr_longitude, myPoint.getLongitudeE6());
			}
		}
		else
		{
			myApp.simpleToast("장소 정보를 가져 올수 없습니다.\n잠시후에 다시 시도해 주세요.");
		}
	}

	// Look up the first address line for the point and keep it as the selected point
	public String getReverseGeocodingResult(GeoPoint point)
	{
		String points = null;
		try
		{
			// GeoPoint keeps E6 integers, so dividing by 1E6 gives degrees: 37493332 becomes
			// 37.493332. Up to five candidates are asked for, but only the first is used.
			List<Address> addr = geoCoder.getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 5);
			if (addr == null || addr.size() == 0)
			{
				myApp.simpleToast("검색 결과가 없습니다.");
			}
			else
			{
				// Only the first address line of the first candidate becomes the result.
				points = addr.get(0).getAddressLine(0);
				L.p(TAG, "주소: " + points);
			}
		}
		catch (IOException e)
		{
			L.p(TAG, e.getMessage(), e);
		}

		// When there is no match or an IOException occurs, this returns null.
		return points;
	}

	/**
	 * Runs on key events from both input fields. It returns false in every case, so the key also
	 * gets its normal handling in the EditText.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// This acts only on the release of Enter. The search mode is switched to Search only when
		// a search puts its results in the list, and searchFrom only when a search runs, so an empty
		// field leaves the list as it is shown.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			// The key listener is attached only to the two EditTexts, so the default case is there
			// only for safety.
			switch (v.getId())
			{
			// Departure EditText
			case R.id.map_place_search_departure_input:
				// Is it empty?
				if (!isDepartEmpty())
				{
					// searchFrom is set before the search starts, because the search methods and
					// SearchViewAdapter.getView read it to decide which fields of a SearchResult
					// to fill and show.
					searchFrom = SearchFrom.Departure;
					if (searchBy == DepartSearchBy.Place)
					{
						try
						{
							searchForPlace(etDepartInput);
							myApp.hideKeyboard(etDepartInput);
						}
						catch (IOException ex)
						{
							Log.w(TAG, ex.getMessage(), ex);
						}
					}
					else if (searchBy == DepartSearchBy.Merchant)
					{
						searchForMerchant(etDepartInput);
						myApp.hideKeyboard(etDepartInput);
					}
				}
				// If it is empty.
				else
				{
					// Alert dialog
					noKeywordDialog();
				}

				break;
			// Arrival EditText
			case R.id.map_place_search_arrival_input:
				// Is it empty?
				if (!isArriveEmpty())
				{
					searchFrom = SearchFrom.Arrival;
					if (arrSearchBy == ArriveSearchBy.Place)
					{
						try
						{
							searchForPlace(etArriveInput);
							myApp.hideKeyboard(etArriveInput);
						}
						catch (IOException ex)
						{
							Log.w(TAG, ex.getMessage(), ex);
						}
					}
					else if (arrSearchBy == ArriveSearchBy.Merchant)
					{
						searchForMerchant(etArriveInput);
						myApp.hideKeyboard(etArriveInput);
					}
				}
				// If it is empty.
				else
				{
					// Alert dialog
					noKeywordDialog();
				}
				break;
			default:
				break;
			}
		}
		// Not consuming the event lets the EditText act on Enter as it normally would.
		return false;
	}

	// 출발지에 대한 주소가 채워졌는지 여부를 묻고 채워졌을 경우 false, 비었다면 true를 반환하는 메소드
	public boolean isDepartEmpty()
	{
		// Whitespace-only text counts as empty: "  " trims to "" and gives true. On true, the
		// field also takes focus.
		boolean errResult = false;

		// 아무것도 없으면..
		if (etDepartInput.length() == 0 || etDepartInput.getText().toString().trim().equals(""))
		{
			etDepartInput.requestFocus();
			errResult = true;
		}
		else
		{
			errResult = false;
		}

		return errResult;
	}

	// 목적지에 대한 주소가 채워졌는지 여부를 묻고 채워졌을 경우 false, 비었다면 true를 반환하는 메소드
	public boolean isArriveEmpty()
	{
		boolean errResult = false;

		// 아무것도 없으면..
		if (etArriveInput.length() == 0 || etArriveInput.getText().toString().trim().equals(""))
		{
			etArriveInput.requestFocus();
			errResult = true;
		}
		else
		{
			errResult = false;
		}

		return errResult;
	}

	/**
	 * Returns true when the departure field has no latitude tag, meaning no point with coordinates
	 * was picked. Only the latitude tag is checked; the longitude tag is assumed to be set along
	 * with it. Editing the text by hand does not change the tags.
	 */
	public boolean isDepartChkLocation()
	{
		boolean errResult = false;

		if (etDepartInput.getTag(R.id.dep_latitude) == null)
		{
			etDepartInput.requestFocus();
			errResult = true;
		}
		else
		{
			errResult = false;
		}

		return errResult;
	}

	/**
	 * Same check as isDepartChkLocation, for the arrival field's latitude tag.
	 */
	public boolean isArriveChkLocation()
	{
		boolean errResult = false;

		if (etArriveInput.getTag(R.id.arr_latitude) == null)
		{
			etArriveInput.requestFocus();
			errResult = true;
		}
		else
		{
			errResult = false;
		}

		return errResult;
	}

	/*****************************************************************************************
	 * 장소명/지번/동명칭 검색
	 *****************************************************************************************/
	public void searchForPlace(EditText et) throws IOException
	{
		// The field text is sent as it is to the Geocoder name search.
		String saddr = et.getText().toString();
		List<SearchResult> srList = new ArrayList<SearchResult>();
		try
		{
			// Asks for at most ten matches. A null result would throw at size() and end in the
			// catch below, leaving the list unchanged.
			List<Address> addr = geoCoder.getFromLocationName(saddr, 10);
			SearchResult sr = null;
			// With matches, history rows are cleared and the search adapter takes over the list.
			// With none, both adapters are emptied and the empty-state text shows.
			if(addr.size() != 0)
			{
				// Clear history adapter and notify
				historyAdapter.clear();
				historyAdapter.notifyDataSetChanged();		
				searchAdapter.clear();
				//Number of result
				int i = 0;
				for(Address ad : addr)
				{	
					// i numbers the result for the log. It also selects which address line is
					// logged, so later results log a deeper line.
					L.p(TAG, "장소명으로 찾기 ("+ i +")=" + ad.getAddressLine(i));
					L.p(TAG, "장소명으로 찾기 ("+ i +")=" + ad.getLatitude());
					L.p(TAG, "장소명으로 찾기 ("+ i +")=" + ad.getLongitude());
					
					sr = new SearchResult();
					
					if(searchFrom == SearchFrom.Departure)
					{
						sr.setDep_title(ad.getFeatureName());
						// Country prefix trimming as in getMyPosition: when the line contains the
						// name, five characters are cut from the front.
						if(ad.getAddressLine(0).contains("대한민국"))
						{
							sr.setDep_address(ad.getAddressLine(0).substring(5));
						}
						else
						{
							sr.setDep_address(ad.getAddressLine(0));
						}
						// Degrees become E6 integers by multiplying and truncating: 37.4933329
						// becomes 37493332.
						sr.setDep_latitude((int) (ad.getLatitude() * 1E6));
						sr.setDep_longitude((int) (ad.getLongitude() * 1E6));
					}
					else if(searchFrom == SearchFrom.Arrival)
					{	
						sr.setArr_title(ad.getFeatureName());
						if(ad.getAddressLine(0).contains("대한민국"))
						{
							sr.setArr_address(ad.getAddressLine(0).substring(5));
						}
						else
						{
							sr.setArr_address(ad.getAddressLine(0));
						}
						sr.setArr_latitude((int) (ad.getLatitude() * 1E6));
						sr.setArr_longitude((int) (ad.getLongitude() * 1E6));
					}
					
					srList.add(sr);
					i++;
				}
				
				// Add searched data into adapter
				for(SearchResult res : srList)
				{
					searchAdapter.add(res);					
				}
				searchAdapter.notifyDataSetChanged();
				// The adapter is switched only after it holds the new results. adapterCondition is
				// changed with it, so row taps read from the search adapter.
				lvList.setAdapter(searchAdapter);
				adapterCondition = LayoutCondition.Search;
				tvNoResult.setVisibility(View.GONE);
			}
			else
			{
				// The empty-result branch never calls setAdapter or notifyDataSetChanged, so
				// adapterCondition keeps its earlier value.
				historyAdapter.clear();
				searchAdapter.clear();
				tvNoResult.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	

	/**
	 * Runs a Places nearby keyword search and fills the same search list that searchForPlace uses.
	 * The network read runs on a new thread, and the JSON is parsed on the UI thread. Network and
	 * URL errors are only logged, and the list is left unchanged.
	 */
	public void searchForMerchant(EditText et)
	{	
		/* Google Nearby Place Search */
		// The reply is read off the UI thread, and the results are shown back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
        try{
        	// The query is centred on a fixed point with a 5000 radius, not on myPoint. The
        	// keyword is the field text, URL-encoded as UTF-8.
        	URL url = new URL (PLACE_SEARCH + "location=37.493332,127.120102&radius=5000&keyword=" + URLEncoder.encode(et.getText().toString(), "UTF-8") + "&sensor=true&key=YOUR_API_KEY");
        	
        	URLConnection tc = (URLConnection) url.openConnection();
        	
        	Log.d("1 )getText from textView : ", URLEncoder.encode(et.getText().toString(), "UTF-8"));
        	
        	// The whole reply body is joined into one string before parsing. Line breaks are
        	// dropped, which does not change the JSON.
        	BufferedReader br = new BufferedReader(new InputStreamReader(tc.getInputStream()));
        	StringBuffer sb = new StringBuffer();
        	
        	String line = "";
        	while((line = br.readLine()) != null)
        	{
        		sb.append(line);
        	}
        	
        	Log.d("3-1) sb.toString() : ", "" + sb);
        	
        	// Adapter, list and view changes must happen on the UI thread, so parsing and list
        	// updates are posted there. searchFrom is read when this runnable runs, not when the
        	// search started.
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
            try {
            	// Each element of the "results" array gives a name, a vicinity and
            	// geometry.location lat/lng. A missing key throws JSONException and stops the rest
            	// of the update.
            	JSONObject results = new JSONObject(sb.toString());
            	JSONArray ja = new JSONArray(results.getString("results"));
            	List<SearchResult> srList = new ArrayList<SearchResult>();
            	SearchResult sr = null;            	
            	
            	Log.d("4) ja.length() : ", "" + ja.length());
            	
            	if(ja.length() != 0)
            	{
            		// Clear history adapter and notify
            		historyAdapter.clear();
            		historyAdapter.notifyDataSetChanged();          		
            		searchAdapter.clear();
            		
            		// Rows are added to the adapter one at a time here; the list is redrawn only
            		// once, after the loop.
            		for(int i=0; i<ja.length(); i++)
            		{
            			JSONObject jo = (JSONObject)ja.get(i);
            			JSONObject location = jo.getJSONObject("geometry").getJSONObject("location");
            			
            			sr = new SearchResult();
            			
            			if(searchFrom == SearchFrom.Departure)
            			{
            				sr.setDep_title(jo.getString("name"));
            				if(jo.getString("vicinity").contains("대한민국"))
            				{
            					sr.setDep_address(jo.getString("vicinity").substring(5));
            				}
            				else
            				{
            					sr.setDep_address(jo.getString("vicinity"));
            				}
            				// lat and lng are read as strings, parsed to double, then scaled to E6
            				// and truncated, as in searchForPlace.
            				sr.setDep_latitude((int)(Double.parseDouble(location.getString("lat")) * 1E6));
            				sr.setDep_longitude((int)(Double.parseDouble(location.getString("lng")) * 1E6));
            			}
            			else if(searchFrom == SearchFrom.Arrival)
            			{
            				sr.setArr_title(jo.getString("name"));
            				if(jo.getString("vicinity").contains("대한민국"))
            				{
            					sr.setArr_address(jo.getString("vicinity").substring(5));
            				}
            				else
            				{
            					sr.setArr_address(jo.getString("vicinity"));
            				}
            				sr.setArr_latitude((int)(Double.parseDouble(location.getString("lat")) * 1E6));
            				sr.setArr_longitude((int)(Double.parseDouble(location.getString("lng")) * 1E6));
            			}
            			
            			srList.add(sr);
            			// srList is filled alongside the adapter but is not read afterward.
            			searchAdapter.add(sr);
            			
            			Log.w("5-"+i+") detail : ", jo.getString("name") + ", address : " + jo.getString("vicinity"));
            			            			
            		}         		
            		searchAdapter.notifyDataSetChanged();
            		lvList.setAdapter(searchAdapter);
            		adapterCondition = LayoutCondition.Search;
            		tvNoResult.setVisibility(View.GONE);
            	}
            	else
            	{
            		historyAdapter.clear();
            		searchAdapter.clear();
            		tvNoResult.setVisibility(View.VISIBLE);
            	}
				
			} catch (JSONException ex) {
				Log.w(TAG, ex.getMessage(), ex);
			}
        		}
        	});
        	
        } catch (MalformedURLException ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}catch (IOException ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}
			}
		}).start();
		
	}
	

	/**
	 * Handles the popup buttons, the two search-mode toggles, and the title bar's back and OK
	 * buttons.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{		
		case R.id.map_place_search_popup_departure:
			selectionDialog("departure");
			break;
		case R.id.map_place_search_popup_arrival:
			selectionDialog("arrival");
			break;
		// Each press flips the departure mode between Place and Merchant. The button image shows
		// the mode that is now active.
		case R.id.map_place_search_for_depart:
			if (searchBy == DepartSearchBy.Place)
			{
				ibProvince.setBackgroundResource(R.drawable.btn_map_search_for_merchant);
				searchBy = DepartSearchBy.Merchant;
			}
			else
			{
				ibProvince.setBackgroundResource(R.drawable.btn_map_search_for_province);
				searchBy = DepartSearchBy.Place;
			}

			L.p(TAG, "출발지: " + searchBy);
			break;
		case R.id.map_place_search_for_arrive:
			if (arrSearchBy == ArriveSearchBy.Place)
			{
				ibMerchant.setBackgroundResource(R.drawable.btn_map_search_for_merchant);
				arrSearchBy = ArriveSearchBy.Merchant;
			}
			else
			{
				ibMerchant.setBackgroundResource(R.drawable.btn_map_search_for_province);
				arrSearchBy = ArriveSearchBy.Place;
			}

			L.p(TAG, "도착지: " + arrSearchBy);
			break;		
		case R.id.title_bar_ib_left:			
			onBackPressed();
			break;
		// The first failing check gives one toast, in this order: departure text, arrival text,
		// departure coordinates, arrival coordinates. The checks run again below before saving,
		// and each call on a failing field also requests focus.
		case R.id.title_bar_ib_right:
			if (isDepartEmpty())
			{
				myApp.simpleToast(R.string.message_no_departure_point);
			}
			else if (isArriveEmpty())
			{
				myApp.simpleToast(R.string.message_no_arrival_point);
			}
			else if (isDepartChkLocation())
			{
				myApp.simpleToast(R.string.message_chk_location_departure_point);
			}
			else if (isArriveChkLocation())
			{
				myApp.simpleToast(R.string.message_chk_location_arrival_point);
			}
			// Saving and navigating need both texts to be non-empty and both fields to have a
			// latitude tag.
			if (!isDepartEmpty() && !isArriveEmpty() && !isDepartChkLocation() && !isArriveChkLocation())
			{
				try
				{
					// RouteHistory 테이블에 같은 경로 정보 (출/도착지)가 있으면 삭제
									
						Dao<RouteHistory, Integer> daoHistory = getDB().getRouteHistoryDao();
						// Reads every history row, newest addedDate first, to find an earlier copy
						// of the same route.
						QueryBuilder<RouteHistory, Integer> qb = daoHistory.queryBuilder();
						qb.orderBy("addedDate", false);
						
						List<RouteHistory> rhList = daoHistory.query(qb.prepare());
						
						L.p(TAG, "size=" + rhList.size());
						
						if (!rhList.equals(null))
						{
							for(RouteHistory rh : rhList)
							{
								L.p(TAG, "★★★ RouteHistory=" + rh.toString());
								
								// A row counts as the same route only when both its departure and
								// arrival text match the fields exactly; coordinates are not
								// compared.
								if (rh.getDeparturePoint().equals(etDepartInput.getText().toString()))
								{
									if(rh.getArrivalPoint().equals(etArriveInput.getText().toString()))
									{
										// Deletes the matching row by its ID, so the save below
										// leaves only one history entry for this text pair.
										daoHistory.delete(daoHistory.query(qb.where().eq("routeHistoryID", rh.getRouteHistoryID()).prepare()));
									}
								}
								L.p(TAG, "Departure:: Data=" + rh.getDeparturePoint() + ", length=" + rh.getDeparturePoint().length());
								L.p(TAG, "Departure:: Text=" + etDepartInput.getText().toString() + ", length=" + etDepartInput.getText().toString().length());
								
								L.p(TAG, "Arrival:: Data=" + rh.getArrivalPoint() + ", length=" + rh.getArrivalPoint().length());
								L.p(TAG, "Arrival:: Text=" + etArriveInput.getText().toString() + ", length=" + etArriveInput.getText().toString().length());
							}
						}
	
				
					// addedDate is stored as a day-precision yyyy-MM-dd string with no time, and
					// the history rows show it as is.
					Date now = new Date();
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				    String s = sdf.format(now);
					
					Dao<RouteHistory, Integer> dao = getDB().getRouteHistoryDao();				
					RouteHistory rh = new RouteHistory();
					rh.setDeparturePoint(etDepartInput.getText().toString());
					rh.setArrivalPoint(etArriveInput.getText().toString());
					// Tags hold Integer objects, so toString followed by parseInt gives back the
					// same E6 value, for example 37493332. The save runs for every route, so a
					// trip already in the history moves to the newest ID.
					rh.setDepLatiE6(Integer.parseInt((etDepartInput.getTag(R.id.dep_latitude)).toString()));
					rh.setDepLongiE6(Integer.parseInt((etDepartInput.getTag(R.id.dep_longitude)).toString()));
					rh.setArrLatiE6(Integer.parseInt((etArriveInput.getTag(R.id.arr_latitude)).toString()));
					rh.setArrLongiE6(Integer.parseInt((etArriveInput.getTag(R.id.arr_longitude)).toString()));
					rh.setAddedDate(""+s);
					dao.create(rh);
				}
				catch (SQLException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}

				// Use bundle to send complicated information!
				// Departure and destination lati, longi
				Bundle bundle = new Bundle();

				// Move to MapRouteInfoActivity
				
				Intent searchIntent = myApp.simpleMakeIntent(MapRouteInfoActivity.class);
				// Only a SQLException is caught above, so the route screen opens even when saving
				// to history fails.
				searchIntent.putExtra("startName", etDepartInput.getText().toString());
				searchIntent.putExtra("endName", etArriveInput.getText().toString());
				// The coordinates go as E6 ints in a Bundle, merged into the intent's extras
				// together with startName and endName.
				bundle.putInt("dep_lati", Integer.parseInt((etDepartInput.getTag(R.id.dep_latitude)).toString()));
				bundle.putInt("dep_longi", Integer.parseInt((etDepartInput.getTag(R.id.dep_longitude)).toString()));
				bundle.putInt("arr_lati", Integer.parseInt((etArriveInput.getTag(R.id.arr_latitude)).toString()));
				bundle.putInt("arr_longi", Integer.parseInt((etArriveInput.getTag(R.id.arr_longitude)).toString()));
				searchIntent.putExtras(bundle);
				startActivity(searchIntent);
			}
		break;
		}
	}

	/**************************************************
	 * Dialog
	 * ***********************************************
	 * Select position
	 * - 내 위치
	 * - 지도에서 선택
	 **************************************************/
	/* a) Define popup dialog */
	public void selectionDialog(final String request)
	{
		// Offers "my position" or "pick on map" for the field named by request. The dialog is
		// dismissed before either action runs.
		final View view = getLayoutInflater().inflate(R.layout.dialog_select_position, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);

		/* b) Set Listener: View.OnClickListener */
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 어떤 버튼을 눌렀는지에 따라 동작 방식을 정의합니다.
				dialog.dismiss();
				switch (v.getId())
				{
					case R.id.dialog_route_my_position:
						getMyPosition(request);
						break;
					case R.id.dialog_route_set_from_map:
						// request is passed on as the "request" extra, and MapRouteSelectActivity
						// is expected to return it as "response" so onActivityResult knows which
						// field to fill.
						mapIntent = myApp.simpleMakeIntent(MapRouteSelectActivity.class);
						if (request.equals("departure"))
						{
							mapIntent.putExtra("request", "departure");
						}
						else if (request.equals("arrival"))
						{
							mapIntent.putExtra("request", "arrival");
						}
						startActivityForResult(mapIntent, REQUEST_FOR_ADDRESS);
						break;
					case R.id.dialog_route_set_cancel:
					default:
						break;
				}
			}
		};

		/* c) Connect the view,listener to Dialog */
		view.findViewById(R.id.dialog_route_my_position).setOnClickListener(listener);
		view.findViewById(R.id.dialog_route_set_from_map).setOnClickListener(listener);
		view.findViewById(R.id.dialog_route_set_cancel).setOnClickListener(listener);

		/* d) Show the Dialog */
		dialog.show();
	}

	/**
	 * Shown when Enter is pressed on an empty field; its single button only closes it.
	 */
	public void noKeywordDialog()
	{
		final View view = getLayoutInflater().inflate(R.layout.dialog_no_keyword, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);

		/* b) Set Listener: View.OnClickListener */
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		};

		view.findViewById(R.id.dialog_route_no_keyword).setOnClickListener(listener);

		/* d) Show the Dialog */
		dialog.show();
	}

	/**
	 * Handles the map pick. A RESULT_OK result needs "address", "response", "latiKey" and
	 * "longiKey" extras. Any other result code for this request does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_FOR_ADDRESS:
				if (resultCode == Activity.RESULT_OK)
				{
					String address = data.getStringExtra("address");
					Bundle extras;
					extras = new Bundle();
					// The new Bundle above is replaced at once by the returned extras, so only the
					// extras null check matters.
					extras = data.getExtras();
			
					if(extras != null)
					{
						if (address != null)
						{
							// The "response" extra must be present whenever an address is, because
							// equals is called on it.
							if (data.getStringExtra("response").equals("departure"))
							{
								if(address.contains("대한민국"))
								{
									etDepartInput.setText(address.substring(5));
								}
								else
								{
									etDepartInput.setText(address);
								}
								
								// The map screen returns E6 ints, and a missing key becomes 0. A
								// tag of 0 is still not null, so isDepartChkLocation passes for
								// it.
								int depLati = extras.getInt("latiKey", 0);
								int depLongi = extras.getInt("longiKey", 0);
								L.p(TAG, "Depart lati=" + depLati + ", longi=" + depLongi);
								
								etDepartInput.setTag(R.id.dep_latitude, depLati);
								etDepartInput.setTag(R.id.dep_longitude, depLongi);
							}
							else if (data.getStringExtra("response").equals("arrival"))
							{
								if(address.contains("대한민국"))
								{
									etArriveInput.setText(address.substring(5));
								}
								else
								{
									etArriveInput.setText(address);
								}
								L.p(TAG, "Arrive lati=" + extras.getInt("latiKey", 0) + ", longi=" + extras.getInt("longiKey", 0));
								etArriveInput.setTag(R.id.arr_latitude, extras.getInt("latiKey", 0));
								etArriveInput.setTag(R.id.arr_longitude, extras.getInt("longiKey", 0));
							}
						}
						else
						{	
							myApp.simpleToast("주소 정보를 가져 올 수 없습니다.");
						}
					}					
				}
				break;
			default:
				// Reached only for request codes other than REQUEST_FOR_ADDRESS.
				myApp.simpleToast("Sorry, we can't get the location info. Please try again later");
		}
	}

	/**************************************************
	 * Listener for location
	 **************************************************/
	public MyLocationInfo.LocationResult locationResult = new MyLocationInfo.LocationResult()
	{
		@Override
		public void getLocation(Location location)
		{
			// Fixes that arrive as null are ignored, and the earlier myPoint and selectedPoint
			// stay as they were.
			if (location != null)
			{
				// The fix is stored as E6 integers, for example 37.4933329 degrees becomes
				// 37493332.
				myPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				L.p(TAG, location.getLatitude() + ", " + location.getLongitude());
				L.p(TAG, "myPoint:: latitude=" + myPoint.getLatitudeE6() + ", longitude=" + myPoint.getLongitudeE6());

				// selectedPoint holds only my position's address, so getMyPosition(String) shows its
				// failure toast until a fix has been geocoded.
				selectedPoint = getReverseGeocodingResult(myPoint);
			}
		}
	};

	@Override
	protected void onResume()
	{
		// Redraws both lists on return, so coming back from the route or map screen shows the
		// current adapter contents.
		historyAdapter.notifyDataSetChanged();
		searchAdapter.notifyDataSetChanged();
		
		L.p(TAG, "////////////////////////////////////////");
		super.onResume();
	}

	/**************************************************
	 * class for ArrayAdapter
	 **************************************************/
	/* Adapter for route history rows */
	class HistoryViewAdapter extends ArrayAdapter<RouteHistory>
	{
		/**
		 * The base ArrayAdapter storage is never used; add, clear, getCount and getItem all work
		 * on this list instead. The overridden add and clear do not notify, so callers call
		 * notifyDataSetChanged themselves.
		 */
		private List<RouteHistory> address = new ArrayList<RouteHistory>();
		private Context context;

		public HistoryViewAdapter(Context context)
		{
			super(context, R.layout.map_route_search_row);
			this.context = context;
		}

		@Override
		public void add(RouteHistory object)
		{
			address.add(object);
		}

		@Override
		public void clear()
		{
			address.clear();
		}

		@Override
		public int getCount()
		{
			return address.size();
		}

		@Override
		public RouteHistory getItem(int position)
		{
			return address.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the item id, so ids change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			ViewWrapper wrapper;

			// Recycled rows keep their ViewWrapper in the view tag, so the TextViews are looked up
			// only once per inflated row.
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.map_route_search_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			}
			else
			{
				wrapper = (ViewWrapper) row.getTag();
			}

			try
			{
				// Both row layouts live in one row resource: history rows show the history part
				// and hide the search part. These calls also overwrite the activity's llHistory
				// and llSearch fields with the latest bound row.
				llHistory = (LinearLayout) row.findViewById(R.id.map_route_ll_search_history);
				llSearch = (LinearLayout) row.findViewById(R.id.map_route_ll_search_result);
				llHistory.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);

				RouteHistory rh = address.get(position);
				wrapper.getDeparture().setText(rh.getDeparturePoint());
				wrapper.getArrival().setText(rh.getArrivalPoint());
				L.p(TAG, "Date added=" + rh.getAddedDate());
				wrapper.getAddedDate().setText(rh.getAddedDate());

				// Alternate row background
				if (position % 2 == 0)
				{
					// Even positions, starting at 0, get the even background, so the first row
					// uses img_route_history_even.
					llHistory.setBackgroundResource(R.drawable.img_route_history_even);
				}
				else
				{
					llHistory.setBackgroundResource(R.drawable.img_route_history_odd);
				}
			}
			catch (Exception e)
			{
				Log.w(TAG, e.getMessage(), e);
			}

			return row;
		}
	}

	/* Adapter for search result rows */
	class SearchViewAdapter extends ArrayAdapter<SearchResult>
	{
		/**
		 * Holds the current search results. The rest of the adapter works like HistoryViewAdapter,
		 * backed by this list instead of the base storage.
		 */
		private List<SearchResult> result = new ArrayList<SearchResult>();
		private Context context;

		public SearchViewAdapter(Context context)
		{
			super(context, R.layout.map_route_search_row);
			this.context = context;
		}

		@Override
		public void add(SearchResult object)
		{
			result.add(object);
		}

		@Override
		public void clear()
		{
			result.clear();
		}

		@Override
		public int getCount()
		{
			return result.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public SearchResult getItem(int position)
		{
			return result.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			ViewWrapper wrapper;

			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.map_route_search_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			}
			else
			{
				wrapper = (ViewWrapper) row.getTag();
			}

			try
			{
				llHistory = (LinearLayout) row.findViewById(R.id.map_route_ll_search_history);
				llSearch = (LinearLayout) row.findViewById(R.id.map_route_ll_search_result);
				llHistory.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);

				SearchResult sr = result.get(position);
				// The title and address are chosen by the current searchFrom, since a SearchResult
				// fills only its departure or its arrival fields. Any value other than Departure,
				// including null, shows the arrival fields.
				if (searchFrom == SearchFrom.Departure)
				{
					wrapper.getTitle().setText(sr.getDep_title());
					wrapper.getAddress().setText(sr.getDep_address());
				}
				else
				{
					wrapper.getTitle().setText(sr.getArr_title());
					wrapper.getAddress().setText(sr.getArr_address());
				}

				// Alternate row background
				if (position % 2 == 0)
				{
					llSearch.setBackgroundResource(R.drawable.img_route_history_even);
				}
				else
				{
					llSearch.setBackgroundResource(R.drawable.img_route_history_odd);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}

			return row;
		}
	}

	/* Lazily looks up and caches the row's text views */
	class ViewWrapper
	{
		TextView tvAddedDate;
		TextView tvAddress;
		TextView tvArrival;
		TextView tvDeparture;
		TextView tvTitle;
		View base;

		/**
		 * Keeps the row's root view; each getter finds its TextView on first use and caches it for
		 * reuse with the recycled row.
		 */
		public ViewWrapper(View base)
		{
			this.base = base;
		}

		public TextView getDeparture()
		{
			if (tvDeparture == null)
			{
				tvDeparture = (TextView) base.findViewById(R.id.map_route_search_history_departure);
			}
			return tvDeparture;
		}

		public TextView getArrival()
		{
			if (tvArrival == null)
			{
				tvArrival = (TextView) base.findViewById(R.id.map_route_search_history_arrival);
			}
			return tvArrival;
		}

		public TextView getTitle()
		{
			if (tvTitle == null)
			{
				tvTitle = (TextView) base.findViewById(R.id.map_route_search_title);
			}
			return tvTitle;
		}

		public TextView getAddress()
		{
			if (tvAddress == null)
			{
				tvAddress = (TextView) base.findViewById(R.id.map_route_search_address);
			}
			return tvAddress;
		}

		public TextView getAddedDate()
		{
			if (tvAddedDate == null)
			{
				tvAddedDate = (TextView) base.findViewById(R.id.map_route_search_history_date);
			}
			return tvAddedDate;
		}
	}
}
