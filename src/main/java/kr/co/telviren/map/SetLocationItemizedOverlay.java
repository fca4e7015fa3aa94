/*
 * Overlay for the pins added through addOverlay. Each pin is drawn with the marker anchored at its
 * bottom center by boundCenterBottom.
 */
package kr.co.telviren.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

/** 위치 지정, 출발지/도착지 핀 오버레이 */
public class SetLocationItemizedOverlay extends ItemizedOverlay<PostOverlayItem> {
	private ArrayList<PostOverlayItem> items = new ArrayList<PostOverlayItem>();

	public SetLocationItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		// populate is called on the empty list so the overlay is valid before any item is added.
		populate();
	}

	@Override
	protected PostOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	public void addOverlay(PostOverlayItem item) {
		items.add(item);
		// populate must run after each add so the overlay reads the new item through size and
		// createItem.
		populate();
	}
}
