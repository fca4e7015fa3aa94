package kr.co.telviren.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.layout.PlaceBusStopInfoActivity;
import kr.co.telviren.model.Bus;
import kr.co.telviren.util.L;

/**
 * strategy 방식의 클러스터링 알고리즘. 이 코드에 의해 전적으로 클러스터링이 일어남. 1. map view에 ovelray item
 * 추가(add), 제거(del), 클리어(clear) 시에 redundency check 2. map view에 level 이 변경될때마다
 * redundency check
 */
public class BusItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<BusOverlayItem> {
	private static final String TAG = "BusItemizedOverlay";
	private boolean DEBUG_CLUSTER = false;
	private ArrayList<BusOverlayItem> items;
	private BusOverlayItem Item = null;
	private boolean isDrawable;
	private Map<Integer, List<BusOverlayItem>> clusteredItemMap; // 초기 클러스터 아이템맵
	private Drawable defaultMarker = null;
	private Drawable clusterMarker = null;
	private int mapViewScaleLevel = -1;
	private View clusterView = null;
	private Context mContext;
	private MapView mMapView;
	private Fing myApp;

	public BusItemizedOverlay(Drawable defaultMarker, Drawable clusterMarker, MapView mapView) {
		// The default marker gets bottom-center bounds, so its tip sits on the item's point.
		super(boundCenterBottom(defaultMarker), mapView);
		items = new ArrayList<BusOverlayItem>();
		Item = null;
		isDrawable = false;
		clusteredItemMap = new HashMap<Integer, List<BusOverlayItem>>();

		mContext = mapView.getContext();
		mMapView = mapView;
		myApp = (Fing) mContext.getApplicationContext();
		this.defaultMarker = defaultMarker;
		this.clusterMarker = clusterMarker;
		mapViewScaleLevel = mapView.getZoomLevel();

		// The return value is dropped because boundCenterBottom sets the bounds on the cluster
		// marker itself.
		boundCenterBottom(clusterMarker);
		populate();
	}

	/**
	 * Create the item that corresponds to the given index. This method is
	 * called by size() and getItem(int), and is never called directly.
	 */
	@Override
	protected BusOverlayItem createItem(int i) {
		BusOverlayItem item = null;
		// Keys must run densely from 0 to size()-1. Any gap returns a null list here and throws.
		List<BusOverlayItem> clusteredItemList = clusteredItemMap.get(i);
		// Two or more members give a new cluster item at the first member's point, drawn with
		// clusterMarker. That item has no Bus.
		if (clusteredItemList.size() > 1) {
			BusOverlayItem baseItem = (BusOverlayItem) clusteredItemList.get(0);
			item = new BusOverlayItem(baseItem.getPoint());
			item.setClustered(true);
			item.setClusteredItemList(clusteredItemList);
			item.setMarker(clusterMarker);
		} else {
			// A cluster with one member is shown as the original item.
			item = (BusOverlayItem) clusteredItemMap.get(i).get(0);
		}
		return item;
	}

	/**
	 * 클러스터링 결과 디버깅을 위한 dump 함수
	 */
	private void dumpMap() {
		for (int i = 0; i < clusteredItemMap.size(); i++) {
			List<BusOverlayItem> list = (List<BusOverlayItem>) clusteredItemMap.get(i);
		}
	}

	/**
	 * Return the number of items in this OverlayItem.
	 */
	@Override
	public int size() {
		// This counts clusters, not raw items, so ItemizedOverlay indexes are cluster indexes.
		return clusteredItemMap.size();
	}

	@Override
	public void hideBalloon() {
		isDrawable = false;
		hideClusterView();
		super.hideBalloon();
	}

	/***
	 * 
	 * @param item
	 *            The item to add to the overlay.
	 */
	public void addItem(BusOverlayItem item) {
		items.add(item);
		// Reset focus before repopulating, so a stale index doesn't point at a different cluster.
		setLastFocusedIndex(-1);
		// Incremental grouping: the new item joins the first cluster whose head overlaps it, or
		// starts a new one.
		addItemWithRedundancy(item);
		populate();
	}

	/**
	 * Add a drawable overlay. The bounding box is set to center the drawable at
	 * the bottom center (the anchor point).
	 */
	public void addItem(BusOverlayItem item, Drawable marker) {

		if (marker != null) {
			item.setMarker(boundCenterBottom(marker));
		}
		addItem(item);
	}

	public void removeItem(BusOverlayItem item) {
		items.remove(item);
		setLastFocusedIndex(-1);
		// Removal rebuilds every cluster from the remaining items.
		checkItemRedundancy();
		populate();
	}

	public void clear() {
		items.clear();
		setLastFocusedIndex(-1);
		// Emptying the cluster map as well makes size() return 0 for populate().
		clusteredItemMap.clear();
		populate();
	}

	/**
	 * 모든 아이템을 iteration 하여 리던던시를 체크한다.
	 * 
	 * @return 클러스터 수가 변경되었으면 true
	 */
	private boolean checkItemRedundancy() {

		boolean retChanged = false;
		int sizeAtBegin = clusteredItemMap.size();
		// Each item not yet absorbed becomes the head of a cluster holding every other item whose
		// on-screen marker intersects it. Those items are marked checked and don't start clusters
		// of their own. An item already checked is not added to a later head's cluster, so each
		// item sits in one cluster only.
		clusteredItemMap.clear();
		synchronized (clusteredItemMap) {
			List<BusOverlayItem> checkedItems = new ArrayList<BusOverlayItem>();
			int mapIndex = 0;
			for (BusOverlayItem item : items) {
				if (!checkedItems.contains(item)) {
					Rect rcMarker = getItemDrawableRect(item);
					List<BusOverlayItem> overlappedItems = new ArrayList<BusOverlayItem>();
					for (BusOverlayItem targetItem : items) {
						// This skips comparing the head with itself.
						if (!targetItem.equals(item)) {
							Rect rcTarget = getItemDrawableRect(targetItem);
							if (Rect.intersects(rcMarker, rcTarget) && !isBusItemContained(checkedItems, targetItem)) {
								// Duplicates are detected by stId, so two items for one station
								// appear once per cluster.
								if (!isBusItemContained(overlappedItems, targetItem)) {
									overlappedItems.add(targetItem);
								}
								if (!isBusItemContained(checkedItems, targetItem)) {
									checkedItems.add(targetItem);
								}
							}
						}
					}

					// The head goes first because createItem and the debug drawing use element 0
					// for position and rect.
					overlappedItems.add(0, item);
					clusteredItemMap.put(mapIndex++, overlappedItems);
				}
			}
		}
		int sizeAtEnd = clusteredItemMap.size();
		// Only the cluster count is compared. A regrouping with the same count returns false, so
		// draw() repopulates regardless of the result.
		if (sizeAtBegin != sizeAtEnd) {
			retChanged = true;
		}
		return retChanged;
	}

	private boolean isBusItemContained(List<BusOverlayItem> items, BusOverlayItem target) {
		boolean isExist = false;
		if (items != null && items.size() > 0) {
			for (BusOverlayItem ii : items) {
				// Every compared item must carry a Bus with a non-null stId.
				if (ii.getBus().getStId().equals(target.getBus().getStId())) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	private void addItemWithRedundancy(BusOverlayItem targetItem) {
		synchronized (clusteredItemMap) {
			boolean isExist = false;
			// Only each cluster's head is tested, not its other members.
			for (int i = 0; i < clusteredItemMap.size(); i++) {
				List<BusOverlayItem> list = clusteredItemMap.get(i);
				BusOverlayItem item = list.get(0);
				Rect rcMarker = getItemDrawableRect(item);
				Rect rcTarget = getItemDrawableRect(targetItem);
				if (Rect.intersects(rcMarker, rcTarget)) {
					if (!isBusItemContained(list, targetItem)) {
						list.add(targetItem);
					}
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				List<BusOverlayItem> list = new ArrayList<BusOverlayItem>();
				list.add(targetItem);
				// Using the current size as the key keeps keys dense.
				clusteredItemMap.put(clusteredItemMap.size(), list);
			}
		}
	}

	/**
	 * 아이템의 drawable rect를 구한다. 화면 좌표계로 변환한다.
	 */
	private Rect getItemDrawableRect(BusOverlayItem item) {
		Rect rcMarker = new Rect();
		// State 0 reads the item's own marker. Items without one fall back to the default marker.
		Drawable itemMarker = item.getMarker(0);
		if (itemMarker == null) {
			itemMarker = this.defaultMarker;
		}
		rcMarker.right = itemMarker.getIntrinsicWidth();
		rcMarker.bottom = itemMarker.getIntrinsicHeight();

		GeoPoint gp = item.getPoint();
		// The rect is in current screen pixels, so grouping depends on zoom level.
		Point ptScreen = mMapView.getProjection().toPixels(gp, null);
		rcMarker.offset(ptScreen.x, ptScreen.y);
		// This matches the bottom-center anchor. For a 40x60 marker at pixel (200,300) the rect is
		// left 180, top 240, right 220, bottom 300.
		rcMarker.offset(-itemMarker.getIntrinsicWidth() / 2, -itemMarker.getIntrinsicHeight());
		return rcMarker;
	}

	/**
	 * 같은 정류장 ID(stId)를 가지는 아이템이 있는지 검색한다.
	 */
	public boolean hasPostWithPostID(String stId) {

		boolean exist = false;
		// This scans raw items, not clusters. Items without a Bus are skipped.
		if (items != null && items.size() > 0) {
			for (BusOverlayItem item : items) {
				if (item.getBus() != null) {
					Bus bus = item.getBus();
					if (bus.getStId().equals(stId)) {
						exist = true;
					}
				}
			}
		}
		return exist;
	}

	@Override
	protected boolean onBalloonTap(int index, BusOverlayItem item) {

		// A stId of "-1" opens nothing, but the tap is still reported as handled.
		if (!item.getBus().getStId().equals("-1")) {
			Intent intent = new Intent(mContext, PlaceBusStopInfoActivity.class);
			intent.putExtra("stationName", item.getBus().getStNm());
			intent.putExtra("ArsId", item.getBus().getArsId());

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 대상 activity 위의
																// activity들을
																// 제거한다.
			mContext.startActivity(intent);
		}
		return true;
	}

	/***
	 * 아이템 마커 터치시 베일룬 정보 보여주기 위해 재정의..
	 */
	@Override
	protected BalloonOverlayView<BusOverlayItem> createBalloonOverlayView() {
		return new BusBalloonOverlayView<BusOverlayItem>(mapView.getContext(), getBalloonBottomOffset());
	}

	/**
	 * 클러스터 아이템에 대한 처리 : 클러스터 정보를 보여주는 뷰는 여기서 처리한다. 클러스터아이템의 경우 그외의 경우는 default 처리
	 */
	@Override
	protected boolean onTap(int index) {

		// getItem goes through createItem, so a clustered item carries its member list.
		BusOverlayItem item = getItem(index);
		boolean ret = true;
		if (item.isClustered()) { // 클러스터 아이템이면
			hideBalloon();
			showClusterView(item);
		} else { // 단일 아이템이면 default의 행위를 하도록 한다.
			hideClusterView();
			// The default tap shows the balloon for a single station.
			ret = super.onTap(index);
		}

		return ret;
	}

	private void showClusterView(BusOverlayItem item) {

		// The cluster view is inflated and added to the map once. Later taps reuse it and only
		// move it, since adding the same view again would fail because it already has a parent.
		boolean hasRecycled = true;
		if (clusterView == null) {
			clusterView = createClusterView(item.getClusteredItemList());
			hasRecycled = false;
		}
		setupClusterView(clusterView, item.getClusteredItemList());

		clusterView.setVisibility(View.GONE);
		GeoPoint point = item.getPoint();

		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// MODE_MAP pins the view to the geo point, so it moves with the map.
		params.mode = MapView.LayoutParams.MODE_MAP;
		clusterView.setVisibility(View.VISIBLE);

		if (hasRecycled) {
			clusterView.setVisibility(View.VISIBLE);
			clusterView.setLayoutParams(params);
		} else {
			mapView.addView(clusterView, params);
		}
	}

	private void hideClusterView() {
		if (clusterView != null) {
			clusterView.setVisibility(View.GONE);
		}
	}

	private View createClusterView(List<BusOverlayItem> itemList) {

		Context context = mapView.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// It is inflated without a root. Layout params come from the MapView when the view is
		// added.
		final View v = inflater.inflate(R.layout.post_cluster, null);

		return v;
	}

	private void setupClusterView(View v, List<BusOverlayItem> itemList) {

		Context context = mapView.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new adapter is built on every show and replaces the previous list.
		final ArrayAdapter<BusOverlayItem> adapter = new ArrayAdapter<BusOverlayItem>(context,
				R.layout.post_cluster_item, itemList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				ViewHolder viewHolder = null;
				if (convertView == null) {

					view = inflater.inflate(R.layout.post_cluster_item, null);
					viewHolder = new ViewHolder();
					viewHolder.text = (TextView) view.findViewById(R.id.item_title);
					viewHolder.icon = (ImageView) view.findViewById(R.id.item_image);
					view.setTag(viewHolder);
				} else {
					view = convertView;
					viewHolder = (ViewHolder) convertView.getTag();
				}
				BusOverlayItem item = getItem(position);
				AQuery aq = new AQuery(view);

				// Rows show the station name, so every member must carry a Bus.
				viewHolder.text.setText(item.getBus().getStNm());
				return view;
			}

			final class ViewHolder {
				TextView text;
				ImageView icon;
			}
		};

		ListView lv = (ListView) v.findViewById(R.id.cluster_list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				L.p("PlaceItemizedOverlay", "item click!!");
				// It opens the same screen as a balloon tap, for the tapped row's station.
				Intent intent = new Intent(mContext, PlaceBusStopInfoActivity.class);
				intent.putExtra("stationName", adapter.getItem(position).getBus().getStNm());
				intent.putExtra("ArsId", adapter.getItem(position).getBus().getArsId());

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 대상 activity 위의
																	// activity들을
																	// 제거한다.
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 줌 레벨이 변경되면 다시 리던던시 체크를 해서 clustered 아이템을 만들어낸다.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		mapView.getProjection();

		Paint paint = new Paint();
		paint.setStrokeWidth(5);
		paint.setAlpha(120);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);

		// Regrouping happens only on zoom change. Panning shifts all markers equally, so overlaps
		// stay the same.
		if (mapView.getZoomLevel() != mapViewScaleLevel) {

			checkItemRedundancy();
			setLastFocusedIndex(-1);
			populate();
		}

		// Record the level after checking, so the next frame at the same zoom skips regrouping.
		mapViewScaleLevel = mapView.getZoomLevel();

		// The debug outline marks each cluster head's marker rect.
		if (DEBUG_CLUSTER) {
			Paint bandPaint = new Paint();
			bandPaint.setStrokeWidth(1);
			bandPaint.setAlpha(50);
			bandPaint.setColor(Color.BLUE);
			bandPaint.setStyle(Paint.Style.STROKE);
			if (clusteredItemMap.size() > 0) {
				for (int i = 0; i < clusteredItemMap.size(); i++) {
					Rect rc = getItemDrawableRect(clusteredItemMap.get(i).get(0));
					canvas.drawRect(rc, bandPaint);
				}
			}
		}

		super.draw(canvas, mapView, shadow);
	};
}
