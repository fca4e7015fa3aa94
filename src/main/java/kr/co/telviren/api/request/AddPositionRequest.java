/*
 * AddPositionRequest holds a named position with the user's ID and access token, for the
 * addPosition target. Its coordinates are plain double degrees, unlike the E6 integers in
 * AddFavoriteLocationRequest, so 37.497916 is stored as given. Callers fill the fields through the
 * setters, and each is marked @Expose for Gson's expose-based filtering.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 즐겨찾는 위치 등록 요청 객체
 */
public class AddPositionRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String positionName;//위치 이름
	/**
	 * The latitude is in degrees, so no E6 scaling is applied before it is set.
	 */
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도

	@Override
	protected String getTargetObject() {
		// This is the target path supplied through getTargetObject.
		return "user/1/addPosition";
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
	public String getPositionName() {
		return positionName;
	}
	public void setPositionName(String positionName) {
		this.positionName = positionName;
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

	@Override
	public String toString() {
		// The coordinates are printed as doubles in degrees.
		return "AddPositionRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", positionName=" + positionName
				+ ", lati=" + lati
				+ ", longi=" + longi + "]";
	}
}
