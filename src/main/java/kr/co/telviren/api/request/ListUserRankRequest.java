/*
 * Assembles a user ranking query at "user/1/listUserRank" from credentials, a center latitude and
 * longitude, a radius, a ranking type and a page number. Its fields match the post ranking request
 * one for one, with only the target string differing, so the same setter calls fill either class.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 사용자 랭킹 목록 요청 객체
 */
public class ListUserRankRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도
	/**
	 * An int in metres per the field comment. No bound is applied, and 0 is what an unset field
	 * holds.
	 */
	@Expose
	private int radius;//검색 반경(m)
	@Expose
	private int type;//랭킹 유형
	/**
	 * Stored unchecked, so any int, including 0 or a negative value, is accepted.
	 */
	@Expose
	private int pageNum;//페이지 번호

	@Override
	protected String getTargetObject() {
		return "user/1/listUserRank";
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public String toString() {
		return "ListUserRankRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", lati=" + lati
				+ ", longi=" + longi
				+ ", radius=" + radius
				+ ", type=" + type
				+ ", pageNum=" + pageNum + "]";
	}
}
