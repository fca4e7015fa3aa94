/*
 * Shows posts as markers on a map and merges markers whose images overlap on screen into one
 * cluster marker. Every added post stays in items, while clusteredItemMap holds the groups keyed 0
 * to n-1. size() and createItem() read that map, so each change to it is followed by populate().
 * addItem() joins a new post to an existing group, while removeItem() and a zoom change seen in
 * draw() regroup everything with checkItemRedundancy(). Tapping a cluster opens a list of its
 * posts; tapping a single post of type 5 pins its course and lets draw() trace the course path.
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
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.layout.MapPostListActivity;
import kr.co.telviren.layout.PostInfoActivity;
import kr.co.telviren.model.Course;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.L;

public class PostItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<PostOverlayItem>{

	private final static String TAG = "PostItemizedOverlay";

	/**
	 * When set, draw() outlines each group's base marker rectangle in blue, showing the areas that
	 * clustering compares.
	 */
	private boolean DEBUG_CLUSTER = false;

	/**
	 * Every post added, in insertion order; regrouping and hasPostWithPostID() scan this list.
	 */
	private ArrayList<PostOverlayItem> items = new ArrayList<PostOverlayItem>();
	private PostOverlayItem Item = null;
	private Context mContext = null;
	/**
	 * Set by checkCourse() and cleared by hideBalloon(); draw() traces the focused post's course
	 * only while it is true.
	 */
	private boolean isDrawable = false;

	private MapView mMapView;
	/**
	 * Groups of overlapping posts keyed 0, 1, 2 and so on without gaps, because createItem() and
	 * the loops in draw() read every key below size(). The first item of each list is the base
	 * that other posts are compared with.
	 */
	private Map<Integer, List<PostOverlayItem>> clusteredItemMap = new HashMap<Integer, List<PostOverlayItem>>();
	private Drawable defaultMarker = null;
	private Drawable clusterMarker = null;
	/**
	 * Zoom level seen at the previous draw(), so regrouping runs only on the frame where the zoom
	 * changes.
	 */
	private int mapViewScaleLevel = -1;
	/**
	 * One cluster list view, created on the first cluster tap and reused for later ones.
	 */
	private View clusterView = null;
	
	private Fing myApp;

	public PostItemizedOverlay(Drawable defaultMarker, Drawable clusterMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);

		mContext = mapView.getContext();
		mMapView = mapView;
		myApp = ((Fing) mContext.getApplicationContext());
		this.defaultMarker = defaultMarker;
		this.clusterMarker = clusterMarker;
		this.mapViewScaleLevel = mapView.getZoomLevel();
		// boundCenterBottom() sets the bounds on the drawable itself, so the cluster marker is
		// anchored at its bottom centre even though the returned value is not kept.
		boundCenterBottom(this.clusterMarker);
		
		// The group map is still empty here, so this first populate() sees zero items.
		populate();
	}

	@Override
	protected PostOverlayItem createItem(int i) {
		List<PostOverlayItem> clusteredItemList = this.clusteredItemMap.get(i);

		PostOverlayItem item;
		// A group of two or more becomes a new item at its base post's position, drawn with the
		// cluster marker and carrying the whole list for onTap(). A group of one returns the post
		// itself, so its own marker and post are used.
		if (clusteredItemList.size() > 1) {
			PostOverlayItem baseItem = clusteredItemList.get(0);
			item = new PostOverlayItem(baseItem.getPoint());
			item.setClustered(true);
			item.setClusteredItemList(clusteredItemList);
			item.setMarker(clusterMarker);
		} else {
			item = this.clusteredItemMap.get(i).get(0);
		}

		return item;

	}

	@Override
	public int size() {
		// Counts groups, not posts: three overlapping posts plus one apart give 2.
		return clusteredItemMap.size();
	}

	@Override
	public void hideBalloon() {

		// Hiding the balloon also stops the course path and closes any open cluster list.
		isDrawable = false;
		hideClusterView();
		super.hideBalloon();


	}

	public void addItem(PostOverlayItem item) {
		items.add(item);
		// Indexes refer to groups, which may shift after the change, so the focused index is reset
		// before populate().
		setLastFocusedIndex(-1);
		// Adds the post to the first group it overlaps, or starts a new one, without regrouping
		// the rest.
		addItemWithRedundancy(item);

		populate();
	}

	public void addItem(PostOverlayItem item, Drawable drawable) {
		if (drawable != null) {
			// boundCenterBottom() puts the image's bottom centre on the post's position, which is
			// the rectangle getItemDrawableRect() assumes.
			item.setMarker(boundCenterBottom(drawable));
		}
		this.addItem(item);

	}

	public void removeItem(PostOverlayItem item) {
		items.remove(item);
		setLastFocusedIndex(-1);
		// Removing a post can split a group, so all groups are rebuilt instead of just dropping
		// the post.
		checkItemRedundancy();
		populate();
	}

	public void clear() {
		items.clear();
		setLastFocusedIndex(-1);
		this.clusteredItemMap.clear();
		populate();

	}

	/**
	 * Rebuilds clusters from scratch using the current projection. It returns true when the
	 * clusters change, so draw() calls populate() only then.
	 */
	private boolean checkItemRedundancy() {

		boolean retChanged = false;

		int sizeAtBegin = this.clusteredItemMap.size();
		// The old groups are copied before clearing so the new result can be compared with them.
		Map<Integer, List<PostOverlayItem>> mapAtBegin = new HashMap<Integer, List<PostOverlayItem>>(this.clusteredItemMap);
		this.clusteredItemMap.clear();

		synchronized( clusteredItemMap ) {
			int mapIndex = 0;
			List<PostOverlayItem> checkedItems = new ArrayList<PostOverlayItem>();

			// Each post not yet absorbed becomes the base of a new group. Every other post whose
			// rectangle overlaps the base's, and whose post ID is not yet checked, joins it and is
			// marked as checked. Only the base is compared, so a post close to a grouped post but
			// not to its base is not joined.
			for (PostOverlayItem item : items) {
				if (checkedItems.contains(item)) { // 이미 클러스터 처리됨
					continue;
				} else { // 클러스터로 처리되지 않음
					Rect rcMarker = getItemDrawableRect(item);

					List<PostOverlayItem> overlappedItems = new ArrayList<PostOverlayItem>(); // 임시

					for (PostOverlayItem targetItem : items) {
						if (targetItem.equals(item)) { // 기준 item 자신과 비교할 때
							continue;
						}
						else { // 기준 item 다른 아이템과 비교

							Rect rcTarget = getItemDrawableRect(targetItem);

							// With 20 by 30 pixel markers, two posts overlap when their screen
							// points differ by less than 20 across and 30 down. Points (100,200)
							// and (115,180) are grouped; (100,200) and (120,200) only touch edges
							// and are not, since Rect.intersects() needs strict overlap.
							if (Rect.intersects(rcMarker, rcTarget) && isPostItemContained(checkedItems, targetItem) == false) {
								if (isPostItemContained(overlappedItems, targetItem) == false) {
									overlappedItems.add(targetItem);
								}

								if (isPostItemContained(checkedItems, targetItem) == false) {
									checkedItems.add(targetItem);
								}
								continue;
							} // if (Rect.intersects)
						}
					} // for (PostOverlayItem targetItem
					// The base goes first so that createItem() places the cluster marker at its
					// position.
					overlappedItems.add(0, item);
					this.clusteredItemMap.put(mapIndex++, overlappedItems);

				} // if ((checkedItems.contains(item))
			} // for (PostOverlayItem item
		}

		int sizeAtEnd = this.clusteredItemMap.size();

		// Lists compare element by element, so the same posts grouped in a different order also
		// count as a change.
		if (sizeAtBegin != sizeAtEnd || !mapAtBegin.equals(this.clusteredItemMap)) {
			retChanged = true;
		}
		return retChanged;
	} // checkItemRedundancy()

	private boolean isPostItemContained(List<PostOverlayItem> list, PostOverlayItem item) {
		// A null or empty list contains nothing.
		if (list == null || list.size() <= 0) {
			return false;
		}

		boolean isExist = false;
		for (PostOverlayItem i : list) {

			// Matches by post ID rather than by object, so two items for the same post count as
			// one; both items must have a post.
			if (i.getPost().getPostID().equals(item.getPost().getPostID())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	private void addItemWithRedundancy(PostOverlayItem targetItem) {
		synchronized( clusteredItemMap ) {

			boolean isExist = false;

			// Only each group's first post is tested, and the new post joins the earliest group
			// that overlaps it.
			for (int i = 0; i < clusteredItemMap.size(); i++) {
				List<PostOverlayItem> list = clusteredItemMap.get(i);

				PostOverlayItem item = list.get(0);
				Rect rcMarker = getItemDrawableRect(item);
				Rect rcTarget = getItemDrawableRect(targetItem);

				if (Rect.intersects(rcMarker, rcTarget)) {
					// A post ID already in the group is not added again, though the item stays in
					// items.
					if (!isPostItemContained(list, targetItem)) {
						list.add(targetItem);
					}
					isExist = true;
					break; // for (int i = 0; i < clusteredItemMap.size();
					// i++)
				} else {
					continue;
				}
			}

			if (!isExist) {
				List<PostOverlayItem> list = new ArrayList<PostOverlayItem>();
				list.add(targetItem);
				// Using the current size as the key keeps the keys contiguous.
				clusteredItemMap.put(clusteredItemMap.size(), list);
			}
		}
	}

	private Rect getItemDrawableRect(PostOverlayItem item) {
		Rect rcMarker = new Rect();
		Drawable itemMarker = item.getMarker(0);
		// Items without their own marker fall back to the default marker given to the constructor.
		if( itemMarker == null )
			itemMarker = defaultMarker;
														  
		rcMarker.right = itemMarker.getIntrinsicWidth();
		rcMarker.bottom = itemMarker.getIntrinsicHeight();

		GeoPoint gp = item.getPoint();
		// Pixels come from the current projection, so the same posts give different rectangles at
		// different zoom levels.
		Point ptScreen = mMapView.getProjection().toPixels(gp, null);
		rcMarker.offset(ptScreen.x, ptScreen.y);
		// Example: a 20 by 30 marker whose post projects to (100,200) gives the rectangle
		// (90,170)-(110,200), the marker drawn with its bottom centre on the point.
		rcMarker.offset(-itemMarker.getIntrinsicWidth() / 2, -itemMarker.getIntrinsicHeight());

		return rcMarker;
	}

	public boolean hasPostWithPostID(String postID) {
		if (items == null || items.size() <= 0) {
			return false;
		}

		boolean exist = false;

		// Scans all items, skipping those with no post; any single match makes the result true.
		for (PostOverlayItem item:items){
			if (item.getPost() != null) {
				if (item.getPost().getPostID().equals(postID)) {
					exist = true;
				}
			}
		}

		return exist;
	}

	@Override
	protected boolean onBalloonTap(int index, PostOverlayItem item) {
		// Opens the post's detail screen with its ID, author ID, a source name and tab index 2.
		// FLAG_ACTIVITY_CLEAR_TOP closes activities above an instance already running in the task.
		Intent intent = new Intent(mContext, PostInfoActivity.class);
		intent.putExtra("postID", item.getPost().getPostID());
		intent.putExtra("activityName", "MapPost");
		intent.putExtra("postUserID", item.getPost().getUserID());
		intent.putExtra("tabIndex", 2);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);

		return true;
	}
	

	
	@Override
	protected BalloonOverlayView<PostOverlayItem> createBalloonOverlayView() {
		return new PostBalloonOverlayView<PostOverlayItem>(mapView.getContext(), getBalloonBottomOffset());
	}
	
	@Override
	protected boolean onTap(int index) {
		L.p(TAG, "onTap: index=" + index);

		// The index counts groups, so this may be a cluster item built by createItem() rather than
		// a post.
		PostOverlayItem item = getItem(index);

		boolean result = false;
		
		if( item.isClustered() ) {
			// The balloon is hidden first so only the cluster list stays on screen.
			hideBalloon();
			showClusterView(item);
			result = true;

		} else {
			hideClusterView();
			
			// Course pins, focus and the path flag are set before the base class handles the tap.
			checkCourse(index);
			
			result = super.onTap(index);
		} // if( item.isClustered() )

		return result;
	}

	private void showClusterView(PostOverlayItem item) {
		L.p(TAG, "showClusterView: ");

		boolean hasRecycled = true;

		// The first call inflates the view and adds it to the map; later calls reuse it and only
		// move it with new layout parameters.
		if( clusterView == null ) {
			clusterView = createClusterView(item.getClusteredItemList());
			hasRecycled = false;
		}

		setupClusterView(clusterView, item.getClusteredItemList());

		GeoPoint point = item.getPoint();
		// The view is anchored by its bottom centre at the cluster's position, and MODE_MAP keeps
		// it there as the map pans.
		MapView.LayoutParams params = new MapView.LayoutParams( MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;

		clusterView.setVisibility(View.VISIBLE);
		if (hasRecycled) {
			clusterView.setVisibility(View.VISIBLE);
			clusterView.setLayoutParams(params);

		} else {
			mapView.addView(clusterView, params);

		}

	} // showClusterView()

	private void hideClusterView() {
		if (clusterView != null) {
			clusterView.setVisibility(View.GONE);
		}

	} // hideClusterView() 

	private View createClusterView(List<PostOverlayItem> itemList) {
		LayoutInflater layoutInflater = (LayoutInflater) mapView.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; showClusterView() adds it to the map.
		View view = layoutInflater.inflate(R.layout.post_cluster, null);
		return view;
	} // createClusterView()

	private void setupClusterView(View view, List<PostOverlayItem> itemList) {
		Context context = mapView.getContext();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// A new adapter over the group's list is set on each tap, so the list shows just the posts
		// of the tapped cluster.
		final ArrayAdapter<PostOverlayItem> adapter = new ArrayAdapter<PostOverlayItem>(context, R.layout.post_cluster_item, itemList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;
				// Rows are recycled, and the holder stored as the view's tag saves repeated
				// findViewById() calls.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.post_cluster_item, null);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.item_title);
					holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				PostOverlayItem item = getItem(position);

				AQuery aq = new AQuery(convertView);

				// AQuery loads the post image from its URL into the row icon.
				aq.id(holder.icon).image(item.getPost().getPostImgURL());
				
				
				// Each row reads as "[postID] content", for example "[42] Lunch".
				holder.text.setText("[" + item.getPost().getPostID() + "] "	+ item.getPost().getContent());

				return convertView;
			} // getView(int position, View convertView, ViewGroup parent)

			final class ViewHolder {
				TextView text;
				ImageView icon;
			} // final class ViewHolder

		}; // ArrayAdapter<PostOverlayItem> adapter

		ListView lv = (ListView) view.findViewById(R.id.cluster_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				L.p(TAG, "item click!!");


				// Opens the same detail screen with the same extras as onBalloonTap(), for the
				// clicked row's post.
				Intent intent = new Intent(mContext, PostInfoActivity.class);
				intent.putExtra("postID", adapter.getItem(position).getPost().getPostID());
				intent.putExtra("activityName", "MapPost");
				intent.putExtra("postUserID", adapter.getItem(position).getPost().getUserID());
				intent.putExtra("tabIndex", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}

		});
	}

	private boolean checkCourse(int index) {
		List<Course> courseList = new ArrayList<Course>();
		boolean flag = false;

		// index 는 클러스터 기준 인덱스이므로 탭된 item 을 직접 사용
		PostOverlayItem tappedItem = getItem(index);

		// Only type 5 posts with a course list act here; other posts return false and leave the
		// path flag as it was.
		if (tappedItem.getPost().getPostType() == 5) {
			if (tappedItem.getPost().getCourseList() != null) {
				// The courses are copied and handed to the hosting activity to pin; the context
				// must be a MapPostListActivity or the cast throws ClassCastException.
				courseList.addAll(tappedItem.getPost().getCourseList());
				((MapPostListActivity) mContext).drawCoursePinInMap(courseList);
				flag = true;
				
				//courseList에 코스들 위치로 map focus 잡아줌. map zoom level 맞춰줌.
				List<GeoPoint> pointList = new ArrayList<GeoPoint>();
				for (Course course : courseList) {
					// Course positions are in degrees and GeoPoint takes microdegrees: 37.5665
					// becomes 37566500, with any fraction below one microdegree cut off.
					GeoPoint point = new GeoPoint(
							(int) (course.getCourseLati() * 1E6),
							(int) (course.getCourseLongi() * 1E6));
					pointList.add(point);
				}

				// Focusing the post lets draw() find it through getFocus() when tracing the path.
				setFocus(tappedItem);
				myApp.setZoomLevelForThreePoints(pointList, mMapView);
	
				// draw()에서 코스 경로를 그리도록 표시
				isDrawable = true;
			}
		}

		return flag;
	} // checkCourse(int index)

	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Paint paint = new Paint();
		paint.setStrokeWidth(5);
		paint.setAlpha(120);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);

		// focus 쥐고 있는 item 에 대해서 path line 을 위해 그려줌(map 이동시 자유롭게 그려지지 않도록)
		PostOverlayItem focusedItem = (PostOverlayItem) getFocus();

		// The path is drawn only for the focused post and only after checkCourse() enabled it, so
		// hideBalloon() stops it.
		if (focusedItem != null && isDrawable == true) {
			Post post = focusedItem.getPost();

			if (post.getPostType() == 5) {

				List<Course> courseList = post.getCourseList();

				if (courseList != null && courseList.size() > 0) {
					Point ptCurrent = new Point();
					Point ptPrev = new Point();

					// Courses are projected again on every frame, so the path follows panning and
					// zooming. Segments join consecutive courses, and the first course only seeds
					// ptPrev.
					for (Course c : courseList) {
						GeoPoint pt = new GeoPoint(
								(int) (c.getCourseLati() * 1E6),
								(int) (c.getCourseLongi() * 1E6));
						projection.toPixels(pt, ptCurrent);

						if (courseList.indexOf(c) == 0) {
							ptPrev.set(ptCurrent.x, ptCurrent.y);
							continue;
						} // if (courseList.indexOf(c) == 0)

						canvas.drawLine(ptCurrent.x, ptCurrent.y, ptPrev.x,
								ptPrev.y, paint);
						ptPrev.set(ptCurrent.x, ptCurrent.y);

					} // for (Course c : courseList)
				} // if (courseList != null && courseList.size() > 0)
			} // if(post.getPostType() == 5)
		} // if (focusedItem != null)

		// Panning at one zoom level keeps the pixel distances between posts, so groups are rebuilt
		// only when the zoom changes, and populate() runs only if they did.
		if( mapView.getZoomLevel() != mapViewScaleLevel ) {
			boolean bChanged = checkItemRedundancy();
			if( bChanged  ) {
				setLastFocusedIndex(-1);
				populate();
			}

		} // if( mapView.getZoomLevel() != mapViewScaleLevel )
		mapViewScaleLevel = mapView.getZoomLevel();

		if( DEBUG_CLUSTER ) {
			Paint paint2 = new Paint();
			paint2.setStrokeWidth(1);
			paint2.setAlpha(50);
			paint2.setColor(Color.BLUE);
			paint2.setStyle(Paint.Style.STROKE);

			if( clusteredItemMap.size() > 0 ) {
				for( int i=0 ; i<clusteredItemMap.size() ; i++ ) {

					Rect rc = getItemDrawableRect(clusteredItemMap.get(i).get(0));
					canvas.drawRect(rc, paint2);
				} // for( int i=0 ; i<clusteredItemMap.size() ; i++ )
			} // if( clusteredItemMap.size() > 0 ) 
		} // if( DEBUG_CLUSTER )
		
		// Calling the base last draws the markers above the path.
		super.draw(canvas, mapView, shadow);
	}

	private void dumpMap() {

		// Logs each group with its key.
		for( int i=0 ; i<clusteredItemMap.size() ; i++ ) {
			List<PostOverlayItem> itemList = clusteredItemMap.get(i);
			L.p(TAG, "index=" + i + ", itemList=" + itemList);
		}
	} // dumpMap()


}
