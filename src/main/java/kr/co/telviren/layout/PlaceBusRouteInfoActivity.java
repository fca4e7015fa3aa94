/*
 * Shows live arrival countdowns for one bus route at one stop. The route, stop and schedule arrive
 * as intent extras, and the whole route's arrival data is fetched as XML. The stop's entry
 * supplies two arrival times in seconds, and the response also fills the station chain and term.
 * The response then starts a one-second Timer whose ticks go to a Handler, which decrements both
 * counters and redraws the two labels. When the first countdown runs out, the route is fetched
 * again; pausing cancels the timer and resuming refetches.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * The activity is its own click listener, and it handles only the title bar's back button.
 */
public class PlaceBusRouteInfoActivity extends Activity implements View.OnClickListener {

    private final String TAG = PlaceBusRouteInfoActivity.class.getSimpleName();

    private MyPreferenceData mpd;
    private Fing myApp;
    private CommonProgressDialog commonProgressDialog;
    private AQuery aq = null;

    private ListView lvList;
    private TextView tvRouteNm;
    private TextView tvRouteType;
    private TextView tvArrivalTime1;
    private TextView tvArrivalTime2;
    private TextView tvRouteTerm;
    private TextView tvSchedule;

    private TextView vtAllStaionName;

    private String routeNm;
    private String routeId;
    private String stId;
    private String firstTm;
    private String LastTm;
    private int routeType;

    /**
     * Every start cancels the previous timer, so only one runs at a time; onPause cancels it
     * without clearing the reference.
     */
    private Timer busTimer = null;
    /**
     * Both values are milliseconds: the first tick comes one second after start and then one per
     * second, so each tick counts as one second of countdown.
     */
    private static final int UPDATE_PERIOD_TIMER = 1000;
    private static final int UPDATE_PERIOD_DELAY = 1000;
    private static final int MESSAGE_ROUTE_TIMER = 1;

    /**
     * Seconds left for the first and second arriving bus. Each tick subtracts one, so they can go
     * below zero, but the display clamps them at zero.
     */
    private int mParsedTime1 = 0;
    private int mParsedTime2 = 0;
    /**
     * Last-bus flags copied from the matching station. "0" enables the countdown for that slot;
     * any other value, including null before the first response, shows a fixed text instead.
     */
    private String isLast1 = null;
    private String isLast2 = null;
    /**
     * Set in onPause and cleared in onResume. It keeps a response that lands while paused from
     * restarting the timer, and it tells onResume that a refetch is due.
     */
    private boolean mPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_bus_route_info);

        aq = new AQuery(this);
        mpd = new MyPreferenceData(this);
        myApp = (Fing) getApplicationContext();
        commonProgressDialog = new CommonProgressDialog(this);

        routeNm = getIntent().getStringExtra("routeNm");
        routeId = getIntent().getStringExtra("routeId");
        stId = getIntent().getStringExtra("stId");
        firstTm = getIntent().getStringExtra("firstTm");
        LastTm = getIntent().getStringExtra("LastTm");
        // A missing routeType defaults to 9, which matches no case in setRouteType, so the number
        // keeps its layout color and the type label stays unset.
        routeType = getIntent().getIntExtra("routeType", 9);

        View title_View = (View) findViewById(R.id.ic_title_bar);
        ImageButton ib = (ImageButton) title_View.findViewById(R.id.title_bar_ib_left);
        ib.setBackgroundResource(R.drawable.btn_back);
        ib.setOnClickListener(this);
        title_View.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
        TextView tv = (TextView) title_View.findViewById(R.id.title_bar_tv_name);
        tv.setText(R.string.title_place_bus_route);

        tvRouteNm = (TextView) findViewById(R.id.tv_bus_route_bus_num);
        tvRouteNm.setText(routeNm);
        tvRouteType = (TextView) findViewById(R.id.tv_bus_route_bus_type);

        tvArrivalTime1 = (TextView) findViewById(R.id.tv_bus_arrival_time1);
        tvArrivalTime2 = (TextView) findViewById(R.id.tv_bus_arrival_time2);

        tvRouteTerm = (TextView) findViewById(R.id.tv_bus_route_term);
        tvSchedule = (TextView) findViewById(R.id.tv_bus_route_schedule);
        // The extras are joined as they come, so a missing extra shows as the text "null".
        tvSchedule.setText(firstTm + "~" + LastTm);

        vtAllStaionName = (TextView) findViewById(R.id.tv_bus_route_all_station_name);

        setRouteType();

        // The first fetch comes from here; the first onResume skips its own fetch because mPaused
        // is still false.
        callApiGetArrInfoByRoute();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_bar_ib_left:

                onBackPressed();

                break;

            default:
                break;
        }
    }

    // 버스 노선 전체 정류소 도착정보 조회
    private void callApiGetArrInfoByRoute() {
        String apiKey = "YOUR_SERVICE_KEY";
        String serviceName = "getArrInfoByRoute";
        // The service name gets "All" appended, and the route id and a timestamp are sent as query
        // parameters.
        String url = kr.co.telviren.api.APIConfiguration.outsideURL("http://ws.bus.go.kr/api/rest/arrive/") + serviceName + "All?serviceKey=" + apiKey + "&busRouteId=" + routeId + "&time=" + Util.getSystemTimestamp();
        
        CommonAjaxCallback<XmlDom> soapCallback = new CommonAjaxCallback<XmlDom>(this) {
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {

                L.p(TAG, "url=" + url);

                if (xml != null) {

                    L.p(TAG, "response=" + xml);

                    // Station names are filled before arrival times. setArrivalTime then starts
                    // the countdown timer, so every non-null response restarts it.
                    setGetArrInfoByRouteResponse(xml);

                    setArrivalTime(xml);

                } else {
                    // With no XML, nothing is parsed and the timer is not restarted.
                    L.p(TAG, "====");
                }
            }
        };

        // AQuery shows the shared progress dialog during the request and runs the callback
        // afterward.
        aq.progress(commonProgressDialog).ajax(url, XmlDom.class, soapCallback);
    }

    /**
     * Walks every itemList entry and collects each stNm in order for the route's station chain.
     * term is reassigned on every entry, so after the loop it holds the last entry's value.
     */
    private void setGetArrInfoByRouteResponse(XmlDom xml) {

        String term = null;
        List<String> stNames = new ArrayList<String>();
        List<XmlDom> txs = xml.tags("itemList");

        for (XmlDom tx : txs) {

            String stId2 = tx.text("stId");
            term = tx.text("term");
            String stName = tx.text("stNm");
            stNames.add(stName);

            if(stId.equals(stId2)) {

                stName = tx.tag("stNm").toString();
                term = tx.text("term");
            }
        }

        tvRouteTerm.setText(term + getString(R.string.bus_arrival_time_txt6));
        // List.toString wraps the names in brackets and separates them with ", ", so the names A,
        // B and C become "[A- B- C]".
        vtAllStaionName.setText(stNames.toString().replaceAll(",", "-"));
    }

    /**
     * Reads only the entry whose stId equals the one from the intent. If several match, the last
     * one wins; if none match, isLast1 and isLast2 keep their previous values.
     */
    private void setArrivalTime(XmlDom xml) {

        String arrivalTime1 = null;
        String arrivalTime2 = null;
        List<XmlDom> txs = xml.tags("itemList");

        for (XmlDom tx : txs) {

            String stId2 = tx.text("stId");
            L.p(TAG, " stId = " + stId + " stId2 = " + stId2);
            if (stId.equals(stId2)) {

                arrivalTime1 = tx.text("kals1");
                arrivalTime2 = tx.text("kals2");
                isLast1 = tx.text("isLast1");
                isLast2 = tx.text("isLast2");

                L.p(TAG, " strTime = " + arrivalTime1 + " arrivalTime2 = " + arrivalTime2 + " isLast1 = " + isLast1 + " isLast2 = " + isLast2);
            }
        }

        // A slot's counter is reset only when its flag is "0"; otherwise it keeps its old value,
        // which the handler does not display.
        if("0".equals(isLast1)) {

            int time = 0;
            try {
                // A null or unparseable time falls back to 0, so that slot counts down from zero.
                time = Integer.parseInt(arrivalTime1);

            } catch (NumberFormatException nfe) {
                Log.e("", nfe.getLocalizedMessage(), nfe);
            }

            mParsedTime1 = time;
        }

        if("0".equals(isLast2)) {
            int time = 0;
            try {
                time = Integer.parseInt(arrivalTime2);

            } catch (NumberFormatException nfe) {
                Log.e("", nfe.getLocalizedMessage(), nfe);
            }

            mParsedTime2 = time;
        }

        startBusMenuTimer();
    }

    /**
     * Maps the route type code to a color for the route number and a type label. Code 2 and any
     * unlisted code change neither.
     */
    private void setRouteType() {

        switch(routeType) {
            case 0:
                tvRouteNm.setTextColor(Color.argb(255, 0, 0, 0));
                tvRouteType.setText(getString(R.string.bus_type2));
                break;

            case 1:
                tvRouteNm.setTextColor(Color.argb(255, 12, 189, 234));
                tvRouteType.setText(getString(R.string.bus_type1));
                break;
            case 3:
                tvRouteNm.setTextColor(Color.argb(255, 0, 12, 185));
                tvRouteType.setText(getString(R.string.bus_type3));
                break;

            case 4:
                tvRouteNm.setTextColor(Color.argb(255, 25, 176, 19));
                tvRouteType.setText(getString(R.string.bus_type4));
                break;

            case 5:
                tvRouteNm.setTextColor(Color.argb(255, 243, 169, 0));
                tvRouteType.setText(getString(R.string.bus_type5));
                break;

            case 6:
                tvRouteNm.setTextColor(Color.argb(255, 240, 14, 11));
                tvRouteType.setText(getString(R.string.bus_type6));
                break;

            case 7:
                tvRouteNm.setTextColor(Color.argb(255, 0, 12, 185));
                tvRouteType.setText(getString(R.string.bus_type7));
                break;

            case 8:
                tvRouteNm.setTextColor(Color.argb(255, 34, 160, 156));
                tvRouteType.setText(getString(R.string.bus_type8));
                break;

            default:

                break;
        }
    }

    /**
     * 1초마다 도착 시간을 갱신하는 타이머 시작
     */
    private void startBusMenuTimer() {
        // Cancelling first keeps a refetch from leaving two timers sending ticks.
        if (busTimer != null) busTimer.cancel();
        // This check comes after the cancel, so a response arriving after onPause leaves no timer
        // running.
        if (mPaused) return;

        busTimer = new Timer();
        busTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it only posts a message and
                // leaves the view work to the handler.
                mHandler.sendEmptyMessage(MESSAGE_ROUTE_TIMER);
            }
        }, UPDATE_PERIOD_DELAY, UPDATE_PERIOD_TIMER);
    }

    /**
     * Handler() binds to the looper of the thread that creates it. This one is created with the
     * activity on the main thread, so handleMessage runs there.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;

            switch (msgType) {

                case MESSAGE_ROUTE_TIMER:

                    mParsedTime1--;
                    mParsedTime2--;

                    // Negative counters are clamped to 0 and turned into milliseconds, then
                    // converted back to whole seconds below.
                    int time1 = Math.max(mParsedTime1, 0) * 1000;
                    int time2 = Math.max(mParsedTime2, 0) * 1000;

                    L.p(TAG, " time1 = " + time1);
                    // Splits the seconds into minutes and a remainder: 125 seconds gives min
                    // 125/60 = 2 and sec 125 - 120 = 5.
                    int min1 = (int) (TimeUnit.MILLISECONDS.toSeconds(time1) / 60);
                    int sec1 = (int) (TimeUnit.MILLISECONDS.toSeconds(time1) - (min1 * 60));

                    final String arrivalTime1 = getString(R.string.bus_arrival_time_txt4) + " " + min1 + getString(R.string.bus_arrival_time_txt6) + " " + sec1 + getString(R.string.bus_arrival_time_txt5);
                    L.p(TAG, "arrivalTime1 = " + arrivalTime1);

                    L.p(TAG, " time2 = " + time2);
                    int min2 = (int) (TimeUnit.MILLISECONDS.toSeconds(time2) / 60);
                    int sec2 = (int) (TimeUnit.MILLISECONDS.toSeconds(time2) - (min2 * 60));

                    final String arrivalTime2 = getString(R.string.bus_arrival_time_txt4) + " " + min2 + getString(R.string.bus_arrival_time_txt6) + " " + sec2 + getString(R.string.bus_arrival_time_txt5);
                    L.p(TAG, "arrivalTime2 = " + arrivalTime2);

                    // The handler already runs on the main thread, so this runnable executes at
                    // once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if("0".equals(isLast1)) {
                                tvArrivalTime1.setText(arrivalTime1);
                            }
                            else {
                                // A slot whose flag isn't "0" shows a fixed text instead of the
                                // countdown.
                                tvArrivalTime1.setText(getString(R.string.bus_arrival_time_txt7));
                            }
                            
                            if("0".equals(isLast2)) {
                                tvArrivalTime2.setText(arrivalTime2);
                            }
                            else {
                                tvArrivalTime2.setText(getString(R.string.bus_arrival_time_txt7));
                            }
                        }
                    });

                    // Reaching zero stops the ticker and refetches the route; the new response resets
                    // both counters and restarts the timer through setArrivalTime. A failed refetch
                    // leaves the timer stopped until the screen is resumed.
                    if (mParsedTime1 <= 0 && "0".equals(isLast1)) {
                        busTimer.cancel();
                        callApiGetArrInfoByRoute();
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the timer freezes both counters until the next response replaces them.
        mPaused = true;
        if (busTimer != null) busTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a resume that follows a pause refetches. That fresh response restarts the timer
        // with new times.
        if (mPaused) {
            mPaused = false;
            callApiGetArrInfoByRoute();
        }
    }
}
