package kr.co.telviren.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class CommonItemizedOverlay extends ItemizedOverlay {

	ArrayList<CourseOverlayItem> mOverlays = new ArrayList<CourseOverlayItem>();

	public CommonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// Bottom-center bounds place the marker tip on each item's point.
		super(boundCenterBottom(defaultMarker));
		populate();
	}

	/**
	 * Create the item that corresponds to the given index. This method is
	 * called by size() and getItem(int), and is never called directly.
	 */
	@Override
	protected OverlayItem createItem(int i) {
		CourseOverlayItem ii = mOverlays.get(i);
		return ii;
	}

	/**
	 * Return the number of items in this OverlayItem.
	 */
	@Override
	public int size() {
		// This must match mOverlays, since createItem indexes straight into it.
		return mOverlays.size();
	}

	public void addOverlay(CourseOverlayItem courseOverlayItem) {

		mOverlays.add(courseOverlayItem);
		// populate() makes ItemizedOverlay re-read size() and createItem(). Without it the new
		// item isn't drawn.
		populate();
	}
}
