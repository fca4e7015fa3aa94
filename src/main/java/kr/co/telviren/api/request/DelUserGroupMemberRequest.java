/*
 * Carries the user ID, access token and group member ID for removing one member from a group;
 * getTargetObject supplies the constant path, whose first segment is user.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 그룹 멤버 삭제 요청 객체
 */
public class DelUserGroupMemberRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * A String ID that is null until setUserGroupMemberID runs; toString then shows
	 * userGroupMemberID=null.
	 */
	@Expose
	private String userGroupMemberID;//그룹 멤버ID

	@Override
	protected String getTargetObject() {
		return "user/1/delUserGroupMember";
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
	public String getUserGroupMemberID() {
		return userGroupMemberID;
	}
	public void setUserGroupMemberID(String userGroupMemberID) {
		this.userGroupMemberID = userGroupMemberID;
	}

	@Override
	public String toString() {
		return "DelUserGroupMemberRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", userGroupMemberID=" + userGroupMemberID + "]";
	}
}
