/*
 * Shows the bus routes that serve one stop, taken from the ArsId extra, with a live countdown to
 * each route's next arrival. onCreate starts a chain of calls. callApiStationByUid's response
 * fills BusAdapter with one Bus per route, sorts them by route type and flags the first row of
 * each type group. It then calls callApiRouteByStation, whose response adds each route's begin and
 * end stops and starts a one-second Timer. Each tick posts MESSAGE_REFRESH to mHandler, which
 * counts every Bus down and redraws the list; getView requests a fresh arrival time for any row
 * whose count is at or below zero. Tapping a row opens PlaceBusRouteInfoActivity with that route's
 * fields.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Bus;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class PlaceBusStopInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag used by both L.p and Log.e calls in this class.
	 */
	private final static String TAG = PlaceBusStopInfoActivity.class.getSimpleName();
	
	private ListView lvList;
	private TextView tvEmpty;
	LinearLayout llMenu;
	TextView tvNewMessage;
	CommonProgressDialog commonProgressDialog;

	//aquery
	private AQuery aq = null;
	private BusAdapter adapter;
	
	private Fing myApp;
	private MyPreferenceData mpd;

	/**
	 * stationName is only shown in the title bar, while ArsId goes into both station queries; an
	 * absent extra is null and string concatenation writes it into the URL as "null".
	 */
	private String stationName, stationId, ArsId;

	//bus type compare
	private int busTypeCompare = -1;
	/**
	 * Row type written onto each Bus while grouping: 0 for the first route of a type group, 2 for
	 * the others.
	 */
	private int busRowType = 0;
	/**
	 * Reset to 0 each time a station response is applied.
	 */
	private int callApiCount = 0;

	/**
	 * Created in startBusMenuTimer; onDestroy cancels it and sets it back to null.
	 */
	private Timer busTimer = null;
	private static final int MESSAGE_REFRESH = 0;
	/**
	 * Tick period in milliseconds, so each Bus count falls by one per second.
	 */
	private static final int UPDATE_PERIOD_TIMER = 1000;

	/**
	 * The handler is built when the activity is instantiated on the main thread, so handleMessage
	 * runs there, and the adapter changes and notifyDataSetChanged happen on the UI thread rather
	 * than on the Timer's thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_REFRESH) {
				adapter.decreaseBusTime();
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer's own background thread, so it does not touch views and only posts a
	 * message to mHandler.
	 */
	TimerTask busTimerTask = new TimerTask() {
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_REFRESH);
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.place_bus_stop_info);

		aq = new AQuery(PlaceBusStopInfoActivity.this);
		mpd = new MyPreferenceData(PlaceBusStopInfoActivity.this);
		myApp = (Fing) getApplicationContext();
		commonProgressDialog = new CommonProgressDialog(PlaceBusStopInfoActivity.this);

		stationName = getIntent().getStringExtra("stationName");
		stationId = getIntent().getStringExtra("stationId");
		ArsId = getIntent().getStringExtra("ArsId");

		View titleView = findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton)titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		View ibTitleRight = titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setVisibility(View.GONE);
		TextView tv = (TextView)titleView.findViewById(R.id.title_bar_tv_name);
		tv.setText(stationName);

		tvEmpty = (TextView)findViewById(R.id.tv_place_bus_stop_empty);
		lvList = (ListView)findViewById(R.id.lv_place_bus_stop_info1);

		// The listener reads the adapter only when a row is tapped, so setting it before the
		// adapter exists is harmless; it passes the tapped Bus's fields on.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				movePlaceBusStopInfoActivity(
						adapter.getItem(position).getBusRouteNm(),
						adapter.getItem(position).getBusRouteId(),
						adapter.getItem(position).getStId(),
						adapter.getItem(position).getFirstTm(),
						adapter.getItem(position).getLastTm(),
						adapter.getItem(position).getBusRouteType());
			}
		});

		// The adapter must be attached before the first request, because that request's callback
		// clears and fills it.
		adapter = new BusAdapter(this);	
		aq.id(lvList).adapter(adapter);

		/* step 1 : callApiStationByUid */
		callApiStationByUid();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if(busTimer != null) {
			busTimer.cancel();
			busTimer = null;
		}
		mHandler.removeMessages(MESSAGE_REFRESH);
		super.onDestroy();
	}

	private void movePlaceBusStopInfoActivity(String routeNm, String routeId, String stId, String firstTm, String LastTm, int routeType)
	{
		// The extra keys, including the capitalised "LastTm", are what the target activity has to
		// read; the route type goes in as an int.
		@SuppressWarnings("rawtypes")
		Intent intent = myApp.simpleMakeIntent(PlaceBusRouteInfoActivity.class);
		intent.putExtra("routeNm", routeNm);
		intent.putExtra("routeId", routeId);
		intent.putExtra("stId", stId);
		intent.putExtra("firstTm", firstTm);
		intent.putExtra("LastTm", LastTm);
		intent.putExtra("routeType", routeType);
		startActivity(intent);
	}

	/** 
	 * BusStopInfo API 를 호출한다.
	 */   
	private void callApiStationByUid() {
		
		String busApiKey = "YOUR_BUS_API_KEY";

		//주소설정
		String url = kr.co.telviren.api.APIConfiguration.outsideURL("http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?serviceKey=") + busApiKey + "&ArsId=" + ArsId;

		// On a null response nothing else runs, so the route query, the timer and the empty-view
		// toggle never happen and the list stays blank.
		AjaxCallback<XmlDom> soapCallback = new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if(response == null) {
					//fail;
					
				} else {
					L.p(TAG, "response=" + response);
					setStationByUidResponse(response);
				}		
			}
		};

		// Only this first request shows the progress dialog; the route query that follows runs
		// without one.
		aq.progress(commonProgressDialog).ajax(url, XmlDom.class, soapCallback);
	}

	/** 
	 * BusRouteInfo API 를 호출한다.
	 */
	private void callApiRouteByStation() {
		
		String busApiKey = "YOUR_BUS_API_KEY";
		
		//주소설정
		String url = kr.co.telviren.api.APIConfiguration.outsideURL("http://ws.bus.go.kr/api/rest/stationinfo/getRouteByStation?") +
				"serviceKey=" + busApiKey + "&ArsId=" + ArsId;

		// The timer is started whether or not the route response arrived, so an existing list
		// still counts down.
		AjaxCallback<XmlDom> soapCallback = new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom response, AjaxStatus status) {
				L.p(TAG, "url=" + url);
				if(response == null) {
					//fail;
					L.p(TAG, "====");
				} else {
					L.p(TAG, "response=" + response);
					setRouteByStationResponse(response);
				}
				startBusMenuTimer();
			}
		};
		aq.ajax(url, XmlDom.class, soapCallback);
	}
	
	/**
	 * Any earlier timer is cancelled first. The task then runs at once and every
	 * UPDATE_PERIOD_TIMER ms after that.
	 */
	private void startBusMenuTimer() {
		if(busTimer != null) {
			busTimer.cancel();
		}
		busTimer = new Timer();
		busTimer.schedule(busTimerTask, 0, UPDATE_PERIOD_TIMER);
	}
	
	/**
	 * Reads the text of kals1 in the first itemList as a number of seconds, so "125" gives 125. A
	 * missing itemList or non-numeric text gives 0, and getView treats 0 as "no time yet" and asks
	 * again the next time it draws that row.
	 */
	private int setGetArrInfoByRouteResponse(XmlDom xml) {
		
		int time = 0;
		
		XmlDom xmlDom = xml.tag("itemList");
		if(xmlDom == null) {
			return time;
		}
		
		String strTime = xmlDom.text("kals1");
		
		L.p(TAG, " strTime = " + strTime + String.valueOf(xmlDom.tag("kals1")));

		try {
			time = Integer.parseInt(strTime);
		} catch(NumberFormatException nfe) {
			Log.e("", nfe.getLocalizedMessage(), nfe);
		}
		
		L.p(TAG, " time = " + time);
		
		return time;
		
	}
	
	private void setStationByUidResponse(XmlDom xml) {
		
		// The list is rebuilt from scratch on every station response.
		adapter.clear();
		callApiCount = 0;
		
		List<XmlDom> doms = xml.tags("itemList");

		L.p(TAG, "doms = " + doms);
		
		for(XmlDom dom : doms) {
			
            String busRouteNm = dom.text("rtNm");
            String busRouteId = dom.text("busRouteId");
            String lastTm = dom.text("lastTm");
            String firstTm = dom.text("firstTm");
            String stId = dom.text("stId");
            String staOrd = dom.text("staOrd");
            // routeType is parsed with no guard, so a non-numeric value throws out of this method
            // and the rest of the chain does not run.
            int busRouteType = Integer.parseInt(dom.tag("routeType").text());

            Bus bus = new Bus();

            // Route names that match this regular expression are left out of the list.
            if(!(busRouteNm.matches(".*test*."))) {
				
				bus.setBusRouteNm(busRouteNm);
				bus.setBusRouteType(busRouteType);
				bus.setBusRouteId(busRouteId);
				bus.setFirstTm(firstTm);
				bus.setLastTm(lastTm);
				bus.setStId(stId);
				bus.setStaOrd(staOrd);

				adapter.add(bus);

            }
		}

		/* sort Bus list */
		adapter.sort();

		/* set bus row type (tab, nor_bus, schedule) */
		for(Bus bus : adapter.getItems()) {
			// After the sort, a route whose type differs from the one before it starts a new group
			// and gets the type label. For example, types 3,3,4 give showType true, false, true.
			// busTypeCompare is a field, so its value carries over from any earlier call.
			if(bus.getBusRouteType() != busTypeCompare) {
	        	busRowType = 0;	/* TAB Type */
	            bus.setShowType(true);
	            bus.setBusRowType(busRowType);
	        } else {
	        	busRowType = 2;
	        	bus.setShowType(false);
	            bus.setBusRowType(busRowType);
	        }
			busTypeCompare = bus.getBusRouteType();
		}
		
		// The route query is chained here, once the list exists, because its response is matched
		// against the route ids already added.
		callApiRouteByStation();
	}
	/**
	 * For each itemList, copies stBegin and stEnd onto every Bus with the same busRouteId. check
	 * becomes true on the first match. An empty response, or one with no matching ids, shows
	 * tvEmpty and hides the list.
	 */
	private void setRouteByStationResponse(XmlDom xml) {

		List<XmlDom> doms = xml.tags("itemList");

		L.p(TAG, "doms = " + doms);
		
		boolean check = false;
		
		for(XmlDom dom : doms) {

			String stBegin = dom.text("stBegin");
			String stEnd = dom.text("stEnd");
			String busRouteId = dom.text("busRouteId");

			List<Bus> busList = adapter.getItems();
			
			if (busList != null) {
				for(Bus bus : busList) {

					if(bus.getBusRouteId().equals(busRouteId)) {

						check = true;
						
						bus.setStBegin(stBegin);
						bus.setStEnd(stEnd);

					}

				}
			}
		}
		//에러처리
		if(!check) {
			tvEmpty.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	
	/**
	 * Splits seconds into minutes and remainder: 125 gives 2 and 5. Integer division truncates
	 * toward zero, so -5 gives 0 and -5.
	 */
	private String getFormattedSecond(int second) {
		int min = second / 60;
		int sec = second - (min * 60); 
		return String.format("약 %d분, %d초", min, sec);
	}
	
	
	/**
	 * Holds the Bus list itself; getItems returns that live list, so callers change Bus objects in
	 * place and then call notifyDataSetChanged.
	 */
	class BusAdapter extends BaseAdapter {

		List<Bus> busList = new ArrayList<Bus>();
		Context context;

		private BusAdapter(Context context) {
			super();
			this.context = context;
		}

		public int getCount() {
			return busList.size();
		}

		public Bus getItem(int position) {
			return busList.get(position);
		}

		public List<Bus> getItems() {
			return busList;
		}

		public void clear() {
			busList.clear();
		}

		public void add(Bus b) {
			busList.add(b);
		}
		
		/**
		 * Orders rows by ascending route type. Collections.sort is stable, so routes of the same
		 * type keep their response order.
		 */
		public void sort() {
			Comparator<Bus> comparator = new Comparator<Bus>()
			{
				public int compare(Bus o1, Bus o2)
				{
					return o1.getBusRouteType() > o2.getBusRouteType() ? 1 : o1.getBusRouteType() < o2.getBusRouteType() ? -1 :0;
				}
			};

			Collections.sort(busList, comparator);
		}

		/**
		 * Row ids are simply positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Called from the handler once per tick. Counts every bus down by one; a value at or below 0
		 * triggers a new arrival request in getView.
		 */
		public synchronized void decreaseBusTime() {
			// Counts go on below zero while an arrival request is pending; getView treats every
			// value at or below 0 the same way.
			for(Bus b : busList) {
				int seconds = b.getSeconds();
				seconds--;
				b.setSeconds(seconds);
			}			
		}
		
		/**
		 * Rows are recycled through convertView, and each one keeps its ViewWrapper in the view
		 * tag so child lookups happen once per row view.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewWrapper wrapper;

			if(row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.place_bus_stop_info_row, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			try {

				Bus bus = getItem(position);
				
				// Each route type sets its own number colour. The type label is shown only on a
				// group's first row, the one flagged with showType during grouping.
				switch(bus.getBusRouteType()) {
	            case 0: //Default
	                wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0, 0, 0));
	                if(bus.isShowType()) {
	                    wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type2));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            case 1: //공항
	                wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0x0C, 0xbD, 0xea));
	                if(bus.isShowType()) {
	                	wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type1));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            // This type uses the default route number colour and hides the label view.
	            case 2://시흥 광역
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0, 0, 0));
	            	wrapper.getRouteType().setVisibility(View.GONE);
	                break;
	            case 3://마을
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0x00, 0x0C, 0xB9));
	                if(bus.isShowType()) {
	                	wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type3));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            case 4://간선
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0x19, 0xB0, 0x13));
	                if(bus.isShowType()) {
	                    wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type4));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            case 5://지선
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0xF3, 0xA9, 0x00));
	                if(bus.isShowType()) {
	                    wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type5));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            case 6://순환
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0xF0, 0x0E, 0x0B));
	                if(bus.isShowType()) {
	                    wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type6));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            case 7://광역
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0x00, 0x0C, 0xB9));
	                if(bus.isShowType()) {
	                	wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type7));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            case 8://인천
	            	wrapper.getRouteNum().setTextColor(Color.argb(0xff, 0x22, 0xA0, 0x9C));
	                if(bus.isShowType()) {
	                	wrapper.getRouteType().setVisibility(View.VISIBLE);
	                    wrapper.getRouteType().setText(getString(R.string.bus_type8));
	                } else {
	                	wrapper.getRouteType().setVisibility(View.GONE);
	                }
	                break;
	            default:
	                break;
				}

				wrapper.getRouteNum().setText(bus.getBusRouteNm());
				// Begin and end stops are null until the route response fills them.
				wrapper.getStEnd().setText("(" + bus.getStBegin() + " ~ " + bus.getStEnd() + ")");
				wrapper.getSchedule().setText(getString(R.string.schedule) + " " + bus.getFirstTm() + " : " + bus.getLastTm());

				final TextView tvD = wrapper.getArrivalTime();
				
				String busApiKey = "YOUR_BUS_API_KEY";
				
				// The query names the route, the stop and the stop's order on the route, plus the
				// current system timestamp.
				String url = kr.co.telviren.api.APIConfiguration.outsideURL("http://ws.bus.go.kr/api/rest/arrive/getArrInfoByRoute?") +
						"serviceKey=" + busApiKey + "&busRouteId=" + bus.getBusRouteId() +
						"&stId=" + bus.getStId() + "&ord=" + bus.getStaOrd() + "&time=" + Util.getSystemTimestamp();
				
				
				// A value at or below 0 means no arrival time is known (or it has passed), so one is
				// requested. Any other value is shown as the local countdown without a network call.
				if(bus.getSeconds() <= 0) {
					
					// The callback writes the parsed seconds onto the Bus at this position. From
					// then on, ticks count that value down locally and getView shows it without a
					// new request.
					final int pos = position;
					
					AjaxCallback<XmlDom> soapCallback = new AjaxCallback<XmlDom>() {
						@Override
						public void callback(String url, XmlDom response, AjaxStatus status) {
							L.p(TAG, "url=" + url);
							if(response == null) {
								//fail;
							} else {
								L.p(TAG, "response=" + response);

								int sec = setGetArrInfoByRouteResponse(response);

								tvD.setText(getFormattedSecond(sec));

								Bus b = adapter.getItem(pos);

								b.setSeconds(sec);
							}
						}
					};

					// A new AQuery bound to this row, which the delay check and the request use.
					AQuery aq = new AQuery(row);

					// shouldDelay holds off the request while the list is scrolling. The
					// placeholder is shown either way, and a later getView with the value still at
					// or below 0 asks again.
					if( aq.shouldDelay(row, parent, url, 0)){
						tvD.setText("-");
					}else{
						tvD.setText("-");
						aq.ajax(url, XmlDom.class, -1, soapCallback);
					}

				} else {
					int sec = bus.getSeconds();
					tvD.setText(getFormattedSecond(sec));
				}
			} catch(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return row;
		}

	}

	/**
	 * Finds each child view on first use and caches it, so a recycled row does at most one lookup
	 * per child.
	 */
	class ViewWrapper {

		View base;

		TextView llRouteType;
		TextView tvRouteNum;
		TextView tvArrivalTime;
		TextView tvSchedule;
		TextView tvStBeginEnd;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getRouteType() {
			if(llRouteType == null) {
				llRouteType = (TextView) base.findViewById(R.id.tv_bus_route_bus_type);
			}
			return llRouteType;
		}

		public TextView getRouteNum() {
			if(tvRouteNum == null) {
				tvRouteNum = (TextView) base.findViewById(R.id.tv_bus_route_num);
			}
			return tvRouteNum;
		}

		public TextView getArrivalTime() {
			if(tvArrivalTime == null) {
				tvArrivalTime = (TextView) base.findViewById(R.id.tv_bus_arrival_time);
			}
			return tvArrivalTime;
		}

		public TextView getSchedule() {
			if(tvSchedule == null) {
				tvSchedule = (TextView) base.findViewById(R.id.tv_bus_schedule);
			}
			return tvSchedule;
		}

		public TextView getStEnd() {
			if(tvStBeginEnd == null) {
				tvStBeginEnd = (TextView) base.findViewById(R.id.tv_bus_route_st_begin_end);
			}
			return tvStBeginEnd;
		}

	}

}
