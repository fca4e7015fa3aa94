/**
 * Stand-in for osmdroid's google-wrapper MyLocationOverlay (not served): the Google MyLocationOverlay
 * stand-in seen as an IMyLocationOverlay. There is no compass.
 */
package org.osmdroid.google.wrapper;

import android.content.Context;

import org.osmdroid.api.IMyLocationOverlay;

public class MyLocationOverlay extends com.google.android.maps.MyLocationOverlay implements IMyLocationOverlay {

	public MyLocationOverlay(Context context, com.google.android.maps.MapView mapView) {
		super(context, mapView);
	}

	@Override
	public boolean enableCompass() {
		return false;
	}

	@Override
	public void disableCompass() {
	}

	@Override
	public boolean isCompassEnabled() {
		return false;
	}

	@Override
	public float getOrientation() {
		return Float.NaN;
	}
}
