/*
 * Describes an indoor area as a mutable bean: text identity and description, a center point in
 * double latitude and longitude, planar extents maxX and maxY with a scale and an angle, and four
 * compass limits held as ints. All values are stored exactly as set. Nothing here converts between
 * the double center and the int limits, or relates the planar extents to either, so callers do any
 * such math themselves.
 */
package kr.co.telviren.model;

public class Indoor {
	private String indoorID;
	private String indoorName;
	private String indoorDesc;
	private double indoorLati;
	private double indoorLongi;
	/**
	 * No setter checks that maxX, maxY or scale are positive; a scale never set stays 0.0 and
	 * reaches callers unchanged.
	 */
	private double indoorMaxX;
	private double indoorMaxY;
	private double scale;
	private double angle;
	/**
	 * Unlike the double center, these limits are ints, so any comparison with indoorLati or
	 * indoorLongi must first put both in one unit; nothing here checks that north exceeds south or
	 * east exceeds west.
	 */
	private int indoorLimitNorthE6;
	private int indoorLimitSouthE6;
	private int indoorLimitEastE6;
	private int indoorLimitWestE6;
	/**
	 * The date stays a string, so no format is enforced and any sorting by it is textual.
	 */
	private String regDate;
	
	public String getIndoorID() {
		return indoorID;
	}
	public void setIndoorID(String indoorID) {
		this.indoorID = indoorID;
	}
	public String getIndoorName() {
		return indoorName;
	}
	public void setIndoorName(String indoorName) {
		this.indoorName = indoorName;
	}
	public String getIndoorDesc() {
		return indoorDesc;
	}
	public void setIndoorDesc(String indoorDesc) {
		this.indoorDesc = indoorDesc;
	}
	public double getIndoorLati() {
		return indoorLati;
	}
	public void setIndoorLati(double indoorLati) {
		this.indoorLati = indoorLati;
	}
	public double getIndoorLongi() {
		return indoorLongi;
	}
	public void setIndoorLongi(double indoorLongi) {
		this.indoorLongi = indoorLongi;
	}
	public double getIndoorMaxX() {
		return indoorMaxX;
	}
	public void setIndoorMaxX(double indoorMaxX) {
		this.indoorMaxX = indoorMaxX;
	}
	public double getIndoorMaxY() {
		return indoorMaxY;
	}
	public void setIndoorMaxY(double indoorMaxY) {
		this.indoorMaxY = indoorMaxY;
	}
	public double getScale() {
		return scale;
	}
	public void setScale(double scale) {
		this.scale = scale;
	}
	public double getAngle() {
		return angle;
	}
	public void setAngle(double angle) {
		this.angle = angle;
	}
	public int getIndoorLimitNorthE6() {
		return indoorLimitNorthE6;
	}
	public void setIndoorLimitNorthE6(int indoorLimitNorthE6) {
		this.indoorLimitNorthE6 = indoorLimitNorthE6;
	}
	public int getIndoorLimitSouthE6() {
		return indoorLimitSouthE6;
	}
	public void setIndoorLimitSouthE6(int indoorLimitSouthE6) {
		this.indoorLimitSouthE6 = indoorLimitSouthE6;
	}
	public int getIndoorLimitEastE6() {
		return indoorLimitEastE6;
	}
	public void setIndoorLimitEastE6(int indoorLimitEastE6) {
		this.indoorLimitEastE6 = indoorLimitEastE6;
	}
	public int getIndoorLimitWestE6() {
		return indoorLimitWestE6;
	}
	public void setIndoorLimitWestE6(int indoorLimitWestE6) {
		this.indoorLimitWestE6 = indoorLimitWestE6;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	@Override
	public String toString() {
		return "Indoor [indoorID=" + indoorID + ", indoorName=" + indoorName
				+ ", indoorDesc=" + indoorDesc + ", indoorLati=" + indoorLati
				+ ", indoorLongi=" + indoorLongi + ", indoorMaxX=" + indoorMaxX
				+ ", indoorMaxY=" + indoorMaxY + ", scale=" + scale
				+ ", angle=" + angle + ", indoorLimitNorthE6="
				+ indoorLimitNorthE6 + ", indoorLimitSouthE6="
				+ indoorLimitSouthE6 + ", indoorLimitEastE6="
				+ indoorLimitEastE6 + ", indoorLimitWestE6="
				+ indoorLimitWestE6 + ", regDate=" + regDate + "]";
	}
}
