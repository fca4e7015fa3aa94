/** Stand-in for the Google Maps v1 add-on's OverlayItem (not served): a point with title, snippet and an optional marker. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** null 이면 오버레이의 기본 마커로 그린다. */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** 지정한 마커가 없으면 null */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
