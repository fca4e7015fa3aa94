/*
 * Latitude and longitude pair held as doubles. Both read 0.0 until set.
 */
package kr.co.telviren.model;

/** 내 위치 */
public class MyLocation {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "MyLocation [latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}
}
