/*
 * Carries only the user ID and access token for fetching the emergency call list; getTargetObject
 * supplies the constant path, and toString prints both fields.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 긴급전화 목록 요청 객체
 */
public class ListHotCallRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰

	@Override
	protected String getTargetObject() {
		return "user/1/listHotCall";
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

	/**
	 * Fields print in declaration order; an unset token shows as accessToken=null.
	 */
	@Override
	public String toString() {
		return "ListHotCallRequest [userID=" + userID
				+ ", accessToken=" + accessToken + "]";
	}
}
