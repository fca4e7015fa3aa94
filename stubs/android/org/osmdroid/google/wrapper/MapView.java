/**
 * Stand-in for osmdroid's google-wrapper MapView (not served): the Google MapView stand-in seen as an
 * IMapView (its controller and projection work on IGeoPoints).
 */
package org.osmdroid.google.wrapper;

import android.graphics.Point;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.api.IMapView;
import org.osmdroid.api.IProjection;

public class MapView implements IMapView {
	/** 적도에서 지구 둘레 (m) */
	private static final double EQUATOR_METERS = 40075016.686;

	private final com.google.android.maps.MapView mapView;

	public MapView(com.google.android.maps.MapView mapView) {
		this.mapView = mapView;
	}

	private static com.google.android.maps.GeoPoint toGoogle(IGeoPoint p) {
		return new com.google.android.maps.GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
	}

	private static GeoPoint fromGoogle(com.google.android.maps.GeoPoint p) {
		return new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
	}

	@Override
	public IMapController getController() {
		final com.google.android.maps.MapController controller = mapView.getController();
		return new IMapController() {
			@Override
			public void animateTo(IGeoPoint point) {
				controller.animateTo(toGoogle(point));
			}

			@Override
			public void scrollBy(int x, int y) {
				controller.setCenter(mapView.getProjection().fromPixels(mapView.getWidth() / 2 + x, mapView.getHeight() / 2 + y));
			}

			@Override
			public void setCenter(IGeoPoint point) {
				controller.setCenter(toGoogle(point));
			}

			@Override
			public int setZoom(int zoomLevel) {
				return controller.setZoom(zoomLevel);
			}

			@Override
			public void stopAnimation(boolean jumpToFinish) {
				// 애니메이션이 없다.
			}

			@Override
			public void stopPanning() {
			}

			@Override
			public boolean zoomIn() {
				int level = mapView.getZoomLevel();
				return controller.setZoom(level + 1) != level;
			}

			// The pixel arguments are ignored and the zoom goes through setZoom about the map
			// centre, whereas Google's MapController.zoomInFixing keeps the point under xPixel,
			// yPixel fixed while zooming.
			@Override
			public boolean zoomInFixing(int xPixel, int yPixel) {
				return zoomIn();
			}

			@Override
			public boolean zoomOut() {
				int level = mapView.getZoomLevel();
				return controller.setZoom(level - 1) != level;
			}

			// As in zoomInFixing, the pixel arguments are ignored here.
			@Override
			public boolean zoomOutFixing(int xPixel, int yPixel) {
				return zoomOut();
			}

			@Override
			public void zoomToSpan(int latSpanE6, int lonSpanE6) {
				controller.zoomToSpan(latSpanE6, lonSpanE6);
			}
		};
	}

	@Override
	public IProjection getProjection() {
		final com.google.android.maps.Projection projection = mapView.getProjection();
		return new IProjection() {
			@Override
			public Point toPixels(IGeoPoint in, Point out) {
				return projection.toPixels(toGoogle(in), out);
			}

			@Override
			public IGeoPoint fromPixels(int x, int y) {
				return fromGoogle(projection.fromPixels(x, y));
			}

			@Override
			public float metersToEquatorPixels(float meters) {
				return (float) (meters * 256.0 * (1 << mapView.getZoomLevel()) / EQUATOR_METERS);
			}

			@Override
			public IGeoPoint getNorthEast() {
				return fromPixels(mapView.getWidth(), 0);
			}

			@Override
			public IGeoPoint getSouthWest() {
				return fromPixels(0, mapView.getHeight());
			}
		};
	}

	@Override
	public int getZoomLevel() {
		return mapView.getZoomLevel();
	}

	@Override
	public int getMaxZoomLevel() {
		return mapView.getMaxZoomLevel();
	}

	@Override
	public int getLatitudeSpan() {
		return mapView.getLatitudeSpan();
	}

	@Override
	public int getLongitudeSpan() {
		return mapView.getLongitudeSpan();
	}

	@Override
	public IGeoPoint getMapCenter() {
		return fromGoogle(mapView.getMapCenter());
	}

	@Override
	public void setBackgroundColor(int color) {
		mapView.setBackgroundColor(color);
	}
}
