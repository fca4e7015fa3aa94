/*
 * Carries login credentials together with OS version, platform type, push token and a position.
 * All of it is sent as one JSON body by the inherited getParameterMap to "user/1/login".
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 일반 로그인 요청 API
 */
public class LoginRequest extends APIRequest {

	
	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스 토큰
	@Expose
	private String userPWD;//비밀번호
	/**
	 * The int fields default to 0 and so always appear in the JSON, even when never set.
	 */
	@Expose
	private int osVersion;//OS 버전
	@Expose
	private int platformType;//플랫폼 종류
	@Expose
	private String pnsToken;//푸시 토큰
	/**
	 * Unlike the doubles in AddPostRequest, latitude and longitude are strings here, so they are
	 * serialized as JSON strings and omitted entirely when null.
	 */
	@Expose
	private String lati;
	@Expose
	private String longi;
		
	@Override
	protected String getTargetObject() {
		return "user/1/login";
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
	public String getUserPWD() {
		return userPWD;
	}
	public void setUserPWD(String userPWD) {
		this.userPWD = userPWD;
	}
	public int getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(int osVersion) {
		this.osVersion = osVersion;
	}
	public int getPlatformType() {
		return platformType;
	}
	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}
	public String getPnsToken() {
		return pnsToken;
	}
	public void setPnsToken(String pnsToken) {
		this.pnsToken = pnsToken;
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

	/**
	 * Replaces the base toString, so the host and port are not shown; every request field is
	 * listed instead.
	 */
	@Override
	public String toString() {
		return "LoginRequest [userID=" + userID + ", accessToken="
		+ accessToken + ", userPWD=" + userPWD + ", osVersion=" + osVersion
		+ ", platformType=" + platformType + ", pnsToken=" + pnsToken
		+", lati=" + lati + ", longi=" + longi + "]";
	}
		
}
