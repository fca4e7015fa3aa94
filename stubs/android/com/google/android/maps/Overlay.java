/** Stand-in for the Google Maps v1 add-on's Overlay (not served): drawn by MapView in list order, asked about touches and taps. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	/** shadow 가 true 인 호출 다음에 false 인 호출이 온다. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** 처리했으면 true: 아래 오버레이에는 전달되지 않는다. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** 처리했으면 true: 지도는 이 이벤트로 움직이지 않는다. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
