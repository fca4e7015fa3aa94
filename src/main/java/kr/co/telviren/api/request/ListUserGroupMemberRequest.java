/*
 * Requests the members of one group at "user/1/listUserGroupMember". Besides the user ID and
 * access token it carries userGroupID, the only field that says which group is meant.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 그룹 멤버 목록 요청 객체
 */
public class ListUserGroupMemberRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Held as a String and passed through unchanged; it stays null if the setter is never called.
	 */
	@Expose
	private String userGroupID;//그룹ID

	@Override
	protected String getTargetObject() {
		return "user/1/listUserGroupMember";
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
	public String getUserGroupID() {
		return userGroupID;
	}
	public void setUserGroupID(String userGroupID) {
		this.userGroupID = userGroupID;
	}

	@Override
	public String toString() {
		return "ListUserGroupMemberRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", userGroupID=" + userGroupID + "]";
	}
}
