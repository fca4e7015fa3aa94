/** Stand-in for the Google Maps v1 add-on's Projection (not served): GeoPoint <-> screen pixel of a MapView. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** out 이 null 이면 새 Point 를 만들어 돌려준다. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
