package kr.co.telviren.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class CourseItemizedOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<CourseOverlayItem> {
	private final String TAG = CourseItemizedOverlay.class.getSimpleName();
	private ArrayList<CourseOverlayItem> items = new ArrayList<CourseOverlayItem>();
	Context mContext;

	public CourseItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		mContext = mapView.getContext();
		// Populating while empty leaves the overlay consistent before any item is added.
		populate();
	}

	/**
	 * Create the item that corresponds to the given index. This method is
	 * called by size() and getItem(int), and is never called directly.
	 */
	@Override
	protected CourseOverlayItem createItem(int i) {
		// Items are returned as stored, so index i must stay below size().
		CourseOverlayItem ii = items.get(i);
		return ii;
	}

	/**
	 * Return the number of items in this OverlayItem.
	 */
	@Override
	public int size() {
		return items.size();
	}

	/***
	 * Remove an OverlayItem from the collection.
	 * 
	 * @param item
	 *            (required) The overlay item to remove.
	 */
	public void removeItem(OverlayItem item) {
		items.remove(item);
		// Reset focus, then repopulate so the removed item stops being drawn and hit-tested.
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		super.draw(canvas, mapView, shadow);

	}

	/***
	 * 
	 * @param item
	 *            The item to add to the overlay.
	 */
	public void addItem(CourseOverlayItem item) {
		items.add(item);
		// Reset focus before repopulating, so an old index doesn't refer to a shifted item.
		setLastFocusedIndex(-1);
		populate();
	}

	/**
	 * Add a drawable overlay. The bounding box is set to center the drawable at
	 * the bottom center (the anchor point).
	 */
	public void addItem(CourseOverlayItem item, Drawable marker) {

		if (marker != null) {
			// With a null marker the item keeps the overlay's default marker.
			item.setMarker(boundCenterBottom(marker));
		}
		addItem(item);
	}

	public void clear() {
		items.clear();
		// Reset focus before repopulating with an empty list.
		setLastFocusedIndex(-1);
		populate();
	}
}
