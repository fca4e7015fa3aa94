/*
 * Holds one point of a track as double latitude and longitude, stored as set with no range check
 * and both defaulting to 0.0.
 */
package kr.co.telviren.model;

public class TrackPoint {
	private double tpLati;
	private double tpLongi;
	public double getTpLati() {
		return tpLati;
	}
	public void setTpLati(double tpLati) {
		this.tpLati = tpLati;
	}
	public double getTpLongi() {
		return tpLongi;
	}
	public void setTpLongi(double tpLongi) {
		this.tpLongi = tpLongi;
	}
	@Override
	public String toString() {
		return "TrackPoint [tpLati=" + tpLati + ", tpLongi=" + tpLongi + "]";
	}
	
}
