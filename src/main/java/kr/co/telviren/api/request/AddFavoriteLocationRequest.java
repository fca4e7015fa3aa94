/*
 * AddFavoriteLocationRequest holds a named start and a named end point plus the user's ID and
 * access token, for the addFavoriteLocation target. Unlike AddPositionRequest, it stores
 * coordinates as E6 integers rather than double degrees.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 즐겨찾는 경로 등록 요청 객체
 */
public class AddFavoriteLocationRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String startName;//출발지 이름
	/**
	 * The value is degrees times 10^6 as an int. For example, 37.497916° is 37497916. A double
	 * must be scaled and cast before it is set here.
	 */
	@Expose
	private int startLati;//출발지 위도(E6)
	/**
	 * The same E6 scaling applies: 127.027686° is 127027686, which still fits in an int.
	 */
	@Expose
	private int startLongi;//출발지 경도(E6)
	@Expose
	private String endName;//도착지 이름
	/**
	 * The end latitude uses the same E6 scale as the start values.
	 */
	@Expose
	private int endLati;//도착지 위도(E6)
	/**
	 * The end longitude is also E6. Mixing in plain degrees here would place the point near 0,0.
	 */
	@Expose
	private int endLongi;//도착지 경도(E6)

	@Override
	protected String getTargetObject() {
		// This is the target path supplied through getTargetObject.
		return "user/1/addFavoriteLocation";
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
	public String getStartName() {
		return startName;
	}
	public void setStartName(String startName) {
		this.startName = startName;
	}
	public int getStartLati() {
		return startLati;
	}
	public void setStartLati(int startLati) {
		this.startLati = startLati;
	}
	public int getStartLongi() {
		return startLongi;
	}
	public void setStartLongi(int startLongi) {
		this.startLongi = startLongi;
	}
	public String getEndName() {
		return endName;
	}
	public void setEndName(String endName) {
		this.endName = endName;
	}
	public int getEndLati() {
		return endLati;
	}
	public void setEndLati(int endLati) {
		this.endLati = endLati;
	}
	public int getEndLongi() {
		return endLongi;
	}
	public void setEndLongi(int endLongi) {
		this.endLongi = endLongi;
	}

	@Override
	public String toString() {
		// The coordinates are printed as raw E6 integers, not as degrees.
		return "AddFavoriteLocationRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", startName=" + startName
				+ ", startLati=" + startLati
				+ ", startLongi=" + startLongi
				+ ", endName=" + endName
				+ ", endLati=" + endLati
				+ ", endLongi=" + endLongi + "]";
	}
}
