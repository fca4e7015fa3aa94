/*
 * Pairs a departure and an arrival place from a search, each with a title, an address and int
 * latitude and longitude. The fields mirror RouteHistory's departure and arrival data and the
 * coordinates share its int type, but nothing here copies between the two or checks the scale of
 * the values.
 */
package kr.co.telviren.model;

public class SearchResult {
	
	private String dep_title;
	private String dep_address;
	/**
	 * Plain ints with no range check; they stay 0 until set, and that default cannot be told apart
	 * from a real zero coordinate.
	 */
	private int dep_latitude;
	private int dep_longitude;
	private String arr_title;
	private String arr_address;
	private int arr_latitude;
	private int arr_longitude;
	public String getDep_title() {
		return dep_title;
	}
	public void setDep_title(String dep_title) {
		this.dep_title = dep_title;
	}
	public String getDep_address() {
		return dep_address;
	}
	public void setDep_address(String dep_address) {
		this.dep_address = dep_address;
	}
	public int getDep_latitude() {
		return dep_latitude;
	}
	public void setDep_latitude(int dep_latitude) {
		this.dep_latitude = dep_latitude;
	}
	public int getDep_longitude() {
		return dep_longitude;
	}
	public void setDep_longitude(int dep_longitude) {
		this.dep_longitude = dep_longitude;
	}
	public String getArr_title() {
		return arr_title;
	}
	public void setArr_title(String arr_title) {
		this.arr_title = arr_title;
	}
	public String getArr_address() {
		return arr_address;
	}
	public void setArr_address(String arr_address) {
		this.arr_address = arr_address;
	}
	public int getArr_latitude() {
		return arr_latitude;
	}
	public void setArr_latitude(int arr_latitude) {
		this.arr_latitude = arr_latitude;
	}
	public int getArr_longitude() {
		return arr_longitude;
	}
	public void setArr_longitude(int arr_longitude) {
		this.arr_longitude = arr_longitude;
	}
	@Override
	public String toString() {
		return "SearchResult [dep_title=" + dep_title + ", dep_address="
				+ dep_address + ", dep_latitude=" + dep_latitude
				+ ", dep_longitude=" + dep_longitude + ", arr_title="
				+ arr_title + ", arr_address=" + arr_address
				+ ", arr_latitude=" + arr_latitude + ", arr_longitude="
				+ arr_longitude + "]";
	}
	
}
