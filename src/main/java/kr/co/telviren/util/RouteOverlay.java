/*
 * Draws one semi-transparent straight line between two GeoPoints on a MapView, converting both to
 * screen pixels on each draw.
 */
package kr.co.telviren.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/** 경로의 한 구간(두 지점 사이 선분) */
public class RouteOverlay extends Overlay {
	private GeoPoint from;
	private GeoPoint to;
	private int color;

	public RouteOverlay(GeoPoint from, GeoPoint to, int color) {
		this.from = from;
		this.to = to;
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Skips the shadow pass so the segment is painted once per frame.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point ptFrom = projection.toPixels(from, null);
		Point ptTo = projection.toPixels(to, null);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		// Alpha 120 of 255 replaces whatever alpha the given color had.
		paint.setAlpha(120);
		paint.setStrokeWidth(5);
		canvas.drawLine(ptFrom.x, ptFrom.y, ptTo.x, ptTo.y, paint);
	}
}
