/*
 * Sends only the user ID and access token to "user/1/listReceiveToRequest". The class adds nothing
 * beyond the target string, two accessor pairs and toString, so the caller must set both values.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 받은 친구 신청 목록 요청 객체
 */
public class ListReceiveToRequestRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰

	@Override
	protected String getTargetObject() {
		return "user/1/listReceiveToRequest";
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

	@Override
	public String toString() {
		return "ListReceiveToRequestRequest [userID=" + userID
				+ ", accessToken=" + accessToken + "]";
	}
}
