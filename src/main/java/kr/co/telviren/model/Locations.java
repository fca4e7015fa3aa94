/*
 * Saved route with a start and an end. Each end has a name and a latitude/longitude pair stored as
 * doubles, and the ID and regDate are strings. Getters only.
 */
package kr.co.telviren.model;

/** 즐겨찾는 경로 */
public class Locations {
	private String locationID;
	private String startName;
	private String endName;
	/**
	 * Any coordinate not filled in reads 0.0.
	 */
	private double startLati;
	private double startLongi;
	private double endLati;
	private double endLongi;
	private String regDate;

	public String getLocationID() {
		return locationID;
	}

	public String getStartName() {
		return startName;
	}

	public String getEndName() {
		return endName;
	}

	public double getStartLati() {
		return startLati;
	}

	public double getStartLongi() {
		return startLongi;
	}

	public double getEndLati() {
		return endLati;
	}

	public double getEndLongi() {
		return endLongi;
	}

	public String getRegDate() {
		return regDate;
	}

	@Override
	public String toString() {
		return "Locations [locationID=" + locationID
				+ ", startName=" + startName
				+ ", endName=" + endName
				+ ", startLati=" + startLati
				+ ", startLongi=" + startLongi
				+ ", endLati=" + endLati
				+ ", endLongi=" + endLongi
				+ ", regDate=" + regDate + "]";
	}
}
