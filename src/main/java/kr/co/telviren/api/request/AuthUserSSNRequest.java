/*
 * Carries the data for a real-name check: the caller sets the user ID, access token, resident
 * number and name, and getTargetObject gives a fixed path whose first segment is user.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 실명 인증 요청 객체
 */
public class AuthUserSSNRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String ssn;//주민등록번호
	@Expose
	private String userName;//실명

	@Override
	protected String getTargetObject() {
		return "user/1/authUserSSN";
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
	public String getSsn() {
		return ssn;
	}
	public void setSsn(String ssn) {
		this.ssn = ssn;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Builds a readable dump from all four fields in declaration order; an unset field prints as
	 * the text null, for example userName=null.
	 */
	@Override
	public String toString() {
		return "AuthUserSSNRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", ssn=" + ssn
				+ ", userName=" + userName + "]";
	}
}
