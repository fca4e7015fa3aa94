/*
 * Carries sign-up data: ID, password, phone, email, device ID, OS version and platform type. The
 * base class serializes every @Expose field into a single UTF-8 JSON entity, and getBaseURI or
 * getAjaxURL join the host, "/wifl/" and "user/1/join" to form the URI.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 일반 회원가입요청 API
 */
public class JoinRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스 토큰
	@Expose
	private String userPWD;//비밀번호
	@Expose
	private String phoneNum;//핸드폰번호
	/**
	 * osVersion and platformType are ints, so unset values are serialized as 0 instead of being
	 * left out the way Gson drops null strings.
	 */
	@Expose
	private int osVersion;//OS 버전
	@Expose
	private int platformType;//플랫폼 종류
	@Expose
	private String deviceID;//단말아이디
	@Expose
	private String email;//이메일
		
	@Override
	protected String getTargetObject() {
		// Returned on every URI call; a non-null value means getBaseURI never throws
		// NoTargetSpecifiedException for this request.
		return "user/1/join";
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

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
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

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Lists all eight fields and replaces the base version, which shows host, port and target
	 * instead.
	 */
	@Override
	public String toString() {
		return "JoinRequest [userID=" + userID + ", accessToken=" + accessToken
				+ ", userPWD=" + userPWD + ", phoneNum=" + phoneNum
				+ ", osVersion=" + osVersion + ", platformType=" + platformType
				+ ", deviceID=" + deviceID + ", email=" + email + "]";
	}

}
