/*
 * Groups place markers on a map overlay into clusters whose marker rectangles overlap on screen,
 * and lets the user open one place's details or pick from a list when markers overlap. Each added
 * item goes into the flat items list and also into clusteredItemMap, whose keys run 0..n-1 and
 * whose lists hold the items of one cluster with the anchor item first. populate() makes the base
 * overlay read size() and createItem(), so that base overlay draws one marker per cluster, not one
 * per place. When the zoom level changes in draw(), every cluster is rebuilt from items, because
 * screen rectangles change with zoom. A tap on a clustered marker shows a reusable list view
 * pinned to the map; a tap on a single marker shows the normal balloon.
 */
package kr.co.telviren.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.layout.PlaceInfoActivity;
import kr.co.telviren.util.L;

public class PlaceItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<PlaceOverlayItem> {
	
	private static final String TAG = "PostItemizedOverlay";

	private ArrayList<PlaceOverlayItem> items = new ArrayList<PlaceOverlayItem>();
	private Context mContext;
	private boolean DEBUG_CLUSTER = false;
	private PlaceOverlayItem Item = null ;
	private MapView mMapView;
	private boolean isDrawable = false;
	/**
	 * Cluster index to member items; the first element is the anchor whose rectangle later items
	 * are tested against.
	 */
	private Map<Integer, List<PlaceOverlayItem>> clusteredItemMap = new HashMap<Integer, List<PlaceOverlayItem>>();
	private Drawable defaultMarker = null;
	private Drawable clusterMarker = null;
	/**
	 * Zoom level at the last draw, starting at the map's current zoom so the first draw does not
	 * recluster unless the zoom has changed.
	 */
	private int mapViewScaleLevel = -1;
	private Fing myApp;
	private View clusterView = null;

	/**************************************
	 * Constructor
	 **************************************/
	public PlaceItemizedOverlay(Drawable defaultMarker, Drawable clusterMarker, MapView mapView) {
		
		// boundCenterBottom sets the drawable's bounds so its bottom-centre sits on the geo point,
		// the same anchoring that getItemDrawableRect assumes.
		super(boundCenterBottom(defaultMarker), mapView);
		mContext = mapView.getContext();
		mMapView = mapView;
		myApp = (Fing) mContext.getApplicationContext();
		this.defaultMarker = defaultMarker;
		this.clusterMarker = clusterMarker;
		mapViewScaleLevel = mapView.getZoomLevel();
		
		boundCenterBottom(clusterMarker);
		
		// With an empty map size() is 0, so this only initialises the base overlay's internal
		// state.
		populate();
	}
	
	@Override
	protected PlaceOverlayItem createItem(int i) {
		
		// A list with more than one item becomes a new synthetic item at the anchor's point
		// carrying the cluster marker and the whole list; a one-item list returns the original
		// item unchanged.
		List<PlaceOverlayItem> clusteredItemList = clusteredItemMap.get(i);
		PlaceOverlayItem item;
		if( clusteredItemList.size() > 1 ){
			PlaceOverlayItem baseItem = clusteredItemList.get(0);
			item =  new PlaceOverlayItem(baseItem.getPoint());
			item.setClustered(true);
			item.setClusteredItemList(clusteredItemList);
			item.setMarker(clusterMarker);
		}else{
			return  clusteredItemMap.get(i).get(0);
		}
		
		return item;
	}

	private void dumpMap(){
		for( int i = 0 ; i < clusteredItemMap.size() ; i++ ){
			List<PlaceOverlayItem> list = clusteredItemMap.get(i);
		}
	}
	
	@Override
	public int size() {
		return clusteredItemMap.size();
	}
	
	@Override
	public void hideBalloon() {
		isDrawable = false;
		hideClusterView();
		super.hideBalloon();
		
	}
	
	/**
	 * Adds the item to the cluster it overlaps (or to a new cluster) without regrouping the
	 * others, then repopulates; the focus is reset because indices may shift.
	 */
	public void addItem(PlaceOverlayItem item) {
		items.add(item);
		setLastFocusedIndex(-1);
		addItemWithRedundancy(item);
		populate();
		
	}

	public void addItem(PlaceOverlayItem item,Drawable mMarker) {
		if(  mMarker != null ){
			item.setMarker(boundCenterBottom(mMarker));
		}
		addItem(item);
	}
	
	/**
	 * Removal regroups every remaining item from scratch, since taking one item out can split a
	 * cluster.
	 */
	public void removeItem(PlaceOverlayItem item) {
		items.remove(item);
		setLastFocusedIndex(-1);
		checkItemRedundancy();
		populate();
	}
	
	public void clear() {
		
		items.clear();
		setLastFocusedIndex(-1);
		clusteredItemMap.clear();
		populate();
	}
	
	
		
	/**
	 * Rebuilds clusteredItemMap from items: each item not yet absorbed becomes an anchor and
	 * collects every other unabsorbed item whose rectangle intersects its own, matching by place
	 * ID. For example, if A overlaps B but not C, the result is {0:[A,B], 1:[C]}. It returns true
	 * when the number of clusters differs from the count before the rebuild.
	 */
	private boolean checkItemRedundancy()
	{
		boolean ret = false;
		int sizeAtBegin = clusteredItemMap.size();
		clusteredItemMap.clear();
		
		synchronized (clusteredItemMap) {
			int mapIndex = 0;
			List<PlaceOverlayItem> checkedItems = new ArrayList<PlaceOverlayItem>();
		
			for( PlaceOverlayItem item : items ){
				if( checkedItems.contains(item) )
					continue;
				
				Rect rcMarker = getItemDrawableRect(item);
				List<PlaceOverlayItem> overlappedItems = new ArrayList<PlaceOverlayItem>();

				for( PlaceOverlayItem  targetItem : items ){
					if( targetItem.equals(item) || isPlaceItemContained(checkedItems, targetItem) )
						continue;
					
					Rect rcTarget = getItemDrawableRect(targetItem);
					if( Rect.intersects(rcMarker,rcTarget) ){
						if( isPlaceItemContained(overlappedItems, targetItem) == false )						
							overlappedItems.add(targetItem);
						if( isPlaceItemContained(checkedItems, targetItem) == false )
							checkedItems.add(targetItem);
					}
				}
				
				// The anchor goes in front so createItem and addItemWithRedundancy can use element
				// 0 as the cluster's position.
				overlappedItems.add(0,item);
				clusteredItemMap.put(mapIndex++, overlappedItems);
			}
		}
		
		int sizeAtEnd = clusteredItemMap.size();
		if( sizeAtBegin != sizeAtEnd )
			ret = true;
				
		return ret;
		
	}

	/**
	 * Membership is by place ID, not object identity; a null or empty list yields false.
	 */
	private boolean isPlaceItemContained(List<PlaceOverlayItem> list,
			PlaceOverlayItem item) {

		boolean isExist = false;
		if( list == null )
			return isExist;
		
		if( list.size() > 0 ){
			for( PlaceOverlayItem place : list){				
				if( place.getPlace().getPlaceID().equals(item.getPlace().getPlaceID()) ){
					isExist = true;
					break;
				}
			}			
		}
		
		return isExist;
	}

	/**
	 * 겹치는 첫 클러스터에 아이템을 추가하고, 없으면 새 클러스터를 만든다.
	 * @param targetItem
	 */
	private void addItemWithRedundancy(PlaceOverlayItem targetItem ){
		
		synchronized (clusteredItemMap) {
						
			boolean isExist = false;
			// Only each cluster's anchor is tested, so the new item joins the first cluster whose
			// anchor it overlaps even if it also touches other members.
			for( int i = 0 ; i < clusteredItemMap.size() ; i++ ){				
				List<PlaceOverlayItem> list = clusteredItemMap.get(i);
				PlaceOverlayItem item = (PlaceOverlayItem) list.get(0);
				Rect rcMarker = getItemDrawableRect(item);
				Rect rcTarget = getItemDrawableRect(targetItem);
				if( Rect.intersects(rcMarker, rcTarget) ){					
					if( isPlaceItemContained(list,targetItem) == false){
						list.add(targetItem);
					}
					isExist = true;
					break;
				}			
			}

			if( isExist == false ){
				List<PlaceOverlayItem> list =  new ArrayList<PlaceOverlayItem>();
				list.add(targetItem);
				// Keys stay consecutive, so the next free key equals the current size.
				clusteredItemMap.put(clusteredItemMap.size(), list);												
			}
		}
			
	}
	
	/**
	 * Builds the marker's screen rectangle anchored bottom-centre at the item's point. For
	 * example, a 40x60 marker whose point projects to (100,200) becomes (0,0,40,60), then
	 * (100,200,140,260), then (80,140,120,200). Items without their own marker use the default
	 * one.
	 */
	private Rect getItemDrawableRect(PlaceOverlayItem item)
	{
		Rect rcMarker = new Rect();
		Drawable itemMarker = item.getMarker(0);
		if( itemMarker == null )
			itemMarker = defaultMarker;
	  
		rcMarker.right = itemMarker.getIntrinsicWidth();
		rcMarker.bottom = itemMarker.getIntrinsicHeight();
	  
		GeoPoint gp = item.getPoint();
		Point ptScreen = mMapView.getProjection().toPixels(gp, null);  
	  
		rcMarker.offset(ptScreen.x, ptScreen.y);
		rcMarker.offset(-itemMarker.getIntrinsicWidth()/2, -itemMarker.getIntrinsicHeight());
		
		return rcMarker;		
	}
	
	

	/**
	 * True if any item whose place is non-null has the given place ID; every item is scanned, with
	 * no early exit.
	 */
	public boolean hasPostWithPostID(String placeID){
		boolean exist = false;
		
		if( items != null && items.size() > 0 ){
									
			for( PlaceOverlayItem item : items){
				if( item.getPlace() != null ){
					if(item.getPlace().getPlaceID().equals(placeID)){
						exist = true;
					}
				}					
			}
		}
		
		return exist;
	}
	@Override
	protected boolean onBalloonTap(int index, PlaceOverlayItem item) {
				
		//해당 장소 정보로 이동한다.
		Intent intent = new Intent(mContext, PlaceInfoActivity.class);
		intent.putExtra("placeID", item.getPlace().getPlaceID());
		intent.putExtra("activityName", "MapPlaceListAcitivity");
		intent.putExtra("tabIndex", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		
		return true;
	}
	@Override
	protected BalloonOverlayView<PlaceOverlayItem> createBalloonOverlayView() {		

		// A fresh balloon view built from the map view's context, offset by the base overlay's
		// bottom offset.
		return new PlaceBalloonOverlayView<PlaceOverlayItem>(mapView.getContext(), getBalloonBottomOffset());
		
	}
	@Override
	public boolean hitTest(PlaceOverlayItem item, Drawable marker, int hitX,
			int hitY) {
		return super.hitTest(item, marker, hitX, hitY);
	}
	
			
	@Override
	protected boolean onTap(int index) {
		PlaceOverlayItem item = getItem(index);
		// A cluster hides any open balloon and shows its list instead, consuming the tap; a single
		// item hides the list and lets the base overlay open its balloon.
		if( item.isClustered() ){
			hideBalloon();
			showClusterView(item);
		}else{
			hideClusterView();
			return super.onTap(index);
		}

		return true;
	}	


	private void showClusterView(PlaceOverlayItem item) {
		boolean hasRecycled = true;
		
		// A single cluster view is inflated once and reused; only the first showing adds it to the
		// map view.
		if( clusterView == null ){
			clusterView = createClusterView( item.getClusteredItemList());			
			hasRecycled = false;
		}

		setupClusterView(clusterView, item.getClusteredItemList());
		clusterView.setVisibility(View.GONE);
		
		GeoPoint point = item.getPoint();
		// MODE_MAP with BOTTOM_CENTER pins the view's bottom-centre to the cluster's geo point, so
		// it moves with the map.
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;
		clusterView.setVisibility(View.VISIBLE);
		
		if( hasRecycled ){
			clusterView.setVisibility(View.VISIBLE);
			clusterView.setLayoutParams(params);			
		}else{
			mapView.addView(clusterView,params);
		}		
	}	
	
	private void hideClusterView() {
		if( clusterView != null ){
			clusterView.setVisibility(View.GONE);
		}
	}

	private View createClusterView(List<PlaceOverlayItem> itemList) {
		View v = null;		
		LayoutInflater layoutInflater = (LayoutInflater) mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		v = layoutInflater.inflate(R.layout.post_cluster, null);
		return v;
	}


	private void setupClusterView(View v, List<PlaceOverlayItem> itemList) {
		Context context = mapView.getContext();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		
		final class ViewHolder{
			TextView text;
			ImageView icon;
		}

		// The adapter is rebuilt on each showing; rows reuse convertView with a ViewHolder, and
		// each row shows the place image loaded by AQuery and a label such as "[12] Cafe" for
		// place ID 12 named Cafe.
		final ArrayAdapter<PlaceOverlayItem> adapter = new ArrayAdapter<PlaceOverlayItem>(context, R.layout.post_cluster_item, itemList){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
			        ViewHolder holder;
		            PlaceOverlayItem item;
	            	
					if( convertView == null ){
			            convertView = inflater.inflate(R.layout.post_cluster_item, null);
		            	
	            		holder = new ViewHolder();
	            		holder.text = (TextView)convertView.findViewById(R.id.item_title);
	            		holder.icon = (ImageView)convertView.findViewById(R.id.item_image);

	            		convertView.setTag(holder);
	            					
					}else{
						holder = (ViewHolder) convertView.getTag();            		
				    }				

                    item = getItem(position);
                    
                    AQuery aq = new AQuery(convertView);
                    aq.id(holder.icon).image(item.getPlace().getPlaceImgURL());
                    
                    holder.text.setText( "[" +  item.getPlace().getPlaceID() + "] " + item.getPlace().getPlaceName());
					return convertView;
				}
		};
		
		ListView lv = (ListView)v.findViewById(R.id.cluster_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {						
				L.p("PlaceItemizedOverlay", "item click!!");
				
				//해당 장소 정보로 이동한다.
				Intent intent = new Intent(mContext, PlaceInfoActivity.class);
				intent.putExtra("placeID", adapter.getItem(position).getPlace().getPlaceID());
				intent.putExtra("activityName", "MapPlaceListAcitivity");
				intent.putExtra("tabIndex", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		
		
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		mapView.getProjection();
		Paint paint = new Paint();
		paint.setStrokeWidth(5);
		paint.setAlpha(120);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		
		// Rectangles depend on the zoom, so a zoom change regroups all items, clears the focused
		// index that may now point to another cluster, and repopulates before drawing.
		if( mapView.getZoomLevel() != mapViewScaleLevel ){
			checkItemRedundancy();
			setLastFocusedIndex(-1);
			populate();
		}
		mapViewScaleLevel = mapView.getZoomLevel();
		
		// When the flag is on, the outline of each cluster anchor's rectangle is drawn, showing
		// the areas used for overlap tests.
		if( DEBUG_CLUSTER ){
		
			Paint paintBorder = new Paint();
			paintBorder.setStrokeWidth(1);
			paintBorder.setAlpha(50);
			paintBorder.setColor(Color.BLUE);
			paintBorder.setStyle(Paint.Style.STROKE);
		
			//clustering된 것을 사각형으로 표시
			if( clusteredItemMap.size() > 0 ){
				for( int i = 0 ; i < clusteredItemMap.size() ; i++ ){
					Rect rc = getItemDrawableRect(clusteredItemMap.get(i).get(0));
					canvas.drawRect(rc, paintBorder);
				}
			}
		}

			
		super.draw(canvas, mapView, shadow);
		
	}

	
}
