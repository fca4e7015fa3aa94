/*
 * Carries the user ID, access token, a position given as latitude and longitude text, and a page
 * number for listing favorite places; getTargetObject returns a path whose first segment is place.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 즐겨찾는 공간 목록 요청 객체
 */
public class ListFavoritePlaceRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Unlike the double coordinates in ListPlaceRequest, these are Strings, so Gson writes them as
	 * JSON strings and no numeric parsing happens here; a value such as 37.5 is kept exactly as
	 * the text the caller passed.
	 */
	@Expose
	private String lati;//위도(문자열)
	@Expose
	private String longi;//경도(문자열)
	@Expose
	private int pageNum;//페이지 번호

	@Override
	protected String getTargetObject() {
		return "place/1/listFavoritePlace";
	}

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getLati() {
		return lati;
	}
	public void setLati(String lati) {
		this.lati = lati;
	}
	public String getLongi() {
		return longi;
	}
	public void setLongi(String longi) {
		this.longi = longi;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public String toString() {
		return "ListFavoritePlaceRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", lati=" + lati
				+ ", longi=" + longi
				+ ", pageNum=" + pageNum + "]";
	}
}
