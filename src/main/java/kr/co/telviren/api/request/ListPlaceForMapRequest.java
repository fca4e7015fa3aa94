/*
 * Carries a center point, a radius and a category filter for listing places on a map; like
 * ListPlaceRequest, it carries no user ID or access token.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 지도용 공간 목록 요청 객체
 */
public class ListPlaceForMapRequest extends APIRequest {

	/**
	 * Primitive doubles default to 0.0, so an unset point is latitude 0.0, longitude 0.0; toString
	 * prints 37.5 as 37.5 and 127 as 127.0.
	 */
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도
	@Expose
	private int radius;//검색 반경(m)
	@Expose
	private int categoryID;//카테고리ID(0:전체)

	@Override
	protected String getTargetObject() {
		return "place/1/listPlaceForMap";
	}

	public double getLati() {
		return lati;
	}
	public void setLati(double lati) {
		this.lati = lati;
	}
	public double getLongi() {
		return longi;
	}
	public void setLongi(double longi) {
		this.longi = longi;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	@Override
	public String toString() {
		return "ListPlaceForMapRequest [lati=" + lati
				+ ", longi=" + longi
				+ ", radius=" + radius
				+ ", categoryID=" + categoryID + "]";
	}
}
