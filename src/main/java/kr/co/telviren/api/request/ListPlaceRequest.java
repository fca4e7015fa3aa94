/*
 * Carries a center point, a sort type, a radius and a page number for listing places, without any
 * user ID or access token; getTargetObject returns a path whose first segment is place.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 공간 목록 요청 객체
 */
public class ListPlaceRequest extends APIRequest {

	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도
	/**
	 * Defaults to 0, a value outside the two listed ones, when setType is never called.
	 */
	@Expose
	private int type;//정렬 유형(1:거리순, 2:최신순)
	@Expose
	private int radius;//검색 반경(m)
	@Expose
	private int pageNum;//페이지 번호

	@Override
	protected String getTargetObject() {
		return "place/1/listPlace";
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Prints fields in declaration order, so type comes before radius here, unlike in
	 * ListPlaceRankRequest.
	 */
	@Override
	public String toString() {
		return "ListPlaceRequest [lati=" + lati
				+ ", longi=" + longi
				+ ", type=" + type
				+ ", radius=" + radius
				+ ", pageNum=" + pageNum + "]";
	}
}
