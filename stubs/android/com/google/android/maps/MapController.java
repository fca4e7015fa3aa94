/** Stand-in for the Google Maps v1 add-on's MapController (not served): moves and zooms its MapView at once (no animation). */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** 애니메이션 없이 바로 중심을 옮긴다. */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** 1 ~ 최대 줌 레벨로 맞춘 새 줌 레벨을 돌려준다. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** 주어진 범위가 모두 보이는 가장 큰 줌 레벨로 맞춘다. 중심은 그대로다. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
