/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay (not served): items come from createItem(i)
 * for i < size() when populate() runs and are cached; each is drawn with its marker (or the default
 * marker) at its point; a tap that falls inside a marker's bounds calls onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();
	private Item focusedItem;
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** 마커의 아래 가운데가 아이템 위치에 오도록 bounds 를 정하고 같은 객체를 돌려준다. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** size() 와 createItem(i) 로 아이템 목록을 다시 만든다. */
	protected final void populate() {
		int n = size();
		List<Item> list = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	/** populate() 때 만든 아이템 */
	public final Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focusedItem;
	}

	/** 목록에 있는 아이템(또는 null)이면 포커스를 준다. */
	public void setFocus(Item item) {
		if (item == null || items.contains(item)) {
			focusedItem = item;
		}
	}

	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}

	/** 아이템 탭 처리. 처리했으면 true */
	protected boolean onTap(int index) {
		return false;
	}

	/** hitX, hitY 는 아이템 위치 기준 좌표 */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker.getBounds().contains(hitX, hitY);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		// 나중에 그려진(위에 있는) 아이템부터 확인한다.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), pt);
			if (hitTest(item, markerOf(item), tap.x - pt.x, tap.y - pt.y)) {
				setFocus(item);
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}
}
