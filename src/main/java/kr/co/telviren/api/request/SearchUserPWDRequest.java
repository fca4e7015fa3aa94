/*
 * Starts password recovery at "user/1/searchUserPWD" from a user ID and an email address. It
 * carries no access token, and neither field is checked for presence.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 비밀번호 찾기 요청 객체
 */
public class SearchUserPWDRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String email;//이메일

	@Override
	protected String getTargetObject() {
		return "user/1/searchUserPWD";
	}

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "SearchUserPWDRequest [userID=" + userID
				+ ", email=" + email + "]";
	}
}
