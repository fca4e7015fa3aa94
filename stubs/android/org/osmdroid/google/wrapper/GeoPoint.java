/** Stand-in for osmdroid's google-wrapper GeoPoint (not served): an IGeoPoint in microdegrees (E6). */
package org.osmdroid.google.wrapper;

import org.osmdroid.api.IGeoPoint;

public class GeoPoint implements IGeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	@Override
	public int getLatitudeE6() {
		return latitudeE6;
	}

	@Override
	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public double getLatitude() {
		return latitudeE6 / 1E6;
	}

	@Override
	public double getLongitude() {
		return longitudeE6 / 1E6;
	}
}
