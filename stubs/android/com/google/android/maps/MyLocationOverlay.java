/**
 * Stand-in for the Google Maps v1 add-on's MyLocationOverlay (not served): while enabled it listens to
 * the LocationManager's GPS and network providers on the main looper; the first fix runs the
 * runOnFirstFix runnables (on the main thread) and the latest fix is drawn as a dot.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final MapView mapView;
	private final LocationManager locationManager;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private Location lastFix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** GPS, 네트워크 위치 제공자 중 있는 것에 등록한다. 하나라도 등록했으면 true */
	public boolean enableMyLocation() {
		List<String> providers = locationManager.getAllProviders();
		enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (providers.contains(provider)) {
				locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
		enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	/** 위치를 이미 알면 바로 실행하고 true, 아니면 첫 위치를 받을 때 실행하고 false */
	public boolean runOnFirstFix(Runnable runnable) {
		if (lastFix != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	/** 아직 위치를 모르면 null */
	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	public Location getLastFix() {
		return lastFix;
	}

	@Override
	public void onLocationChanged(Location location) {
		boolean first = lastFix == null;
		lastFix = location;
		mapView.postInvalidate();
		if (first) {
			List<Runnable> runnables = new ArrayList<Runnable>(firstFixRunnables);
			firstFixRunnables.clear();
			for (Runnable runnable : runnables) {
				runnable.run();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint myLocation = getMyLocation();
		if (shadow || myLocation == null) {
			return;
		}
		Point pt = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(pt.x, pt.y, 8, paint);
	}
}
