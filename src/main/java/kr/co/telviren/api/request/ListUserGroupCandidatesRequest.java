/*
 * Holds the user ID and access token for the "user/1/listUserGroupCandidates" target. It carries
 * no group identifier, so nothing in this request selects a particular group.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 그룹 멤버 후보 목록 요청 객체
 */
public class ListUserGroupCandidatesRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰

	@Override
	protected String getTargetObject() {
		return "user/1/listUserGroupCandidates";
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
		return "ListUserGroupCandidatesRequest [userID=" + userID
				+ ", accessToken=" + accessToken + "]";
	}
}
