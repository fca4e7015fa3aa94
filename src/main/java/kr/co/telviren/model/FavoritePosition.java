/*
 * Holds a named saved position and turns its double coordinates into a map GeoPoint on request.
 * Both coordinates start at -1.0 and keep that value until their setters run, so
 * getPositionByGeoPoint depends on both setters having been called first.
 */
package kr.co.telviren.model;

import com.google.android.maps.GeoPoint;

public class FavoritePosition {
	private int positionID;
	private String positionName;
	private double positionLati = -1.0;
	private double positionLongi = -1.0;
	
	public int getPositionID() {
		return positionID;
	}

	public void setPositionID(int positionID) {
		this.positionID = positionID;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public double getPositionLati() {
		return positionLati;
	}

	public void setPositionLati(double positionLati) {
		this.positionLati = positionLati;
	}

	public double getPositionLongi() {
		return positionLongi;
	}

	public void setPositionLongi(double positionLongi) {
		this.positionLongi = positionLongi;
	}
	
	// -1.0 marks an unset coordinate; returns null until both are set
	public GeoPoint getPositionByGeoPoint() {
		GeoPoint favoritePositionGeoPoint = null;
		if(positionLati != -1.0 && positionLongi != -1.0) {
			// GeoPoint takes integer microdegrees, so each coordinate is scaled by 1E6 and cast,
			// which truncates toward zero: 37.5 becomes 37500000 and 127.25 becomes 127250000.
			favoritePositionGeoPoint = new GeoPoint((int)(positionLati*1E6),(int)(positionLongi*1E6));
		}
		return favoritePositionGeoPoint;
	}

	@Override
	public String toString() {
		return "FavoritePosition [positionID=" + positionID
				+ ", positionName=" + positionName + ", positionLati="
				+ positionLati + ", positionLongi=" + positionLongi + "]";
	}
}
