/*
 * Changes the password of the user named by the credentials by sending the user ID, access token
 * and new password to "user/1/updMyPWD". The class stores each String exactly as set.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 비밀번호 변경 요청 객체
 */
public class UpdMyPWDRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Held as given; no hashing or length check happens in this class.
	 */
	@Expose
	private String userPWD;//비밀번호

	@Override
	protected String getTargetObject() {
		return "user/1/updMyPWD";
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

	@Override
	public String toString() {
		return "UpdMyPWDRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", userPWD=" + userPWD + "]";
	}
}
