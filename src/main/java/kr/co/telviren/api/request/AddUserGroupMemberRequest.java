/*
 * Carries the caller's ID and token, a group ID and the member ID to add. With no getParameterMap
 * override, the base class sends these four @Expose fields as one UTF-8 JSON entity.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 사용자 그룹원 추가요청 API
 */
public class AddUserGroupMemberRequest extends APIRequest {
	
	/**
	 * Null strings are dropped by Gson, so any unset field is simply missing from the JSON rather
	 * than sent as null.
	 */
	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스 토큰
	@Expose
	private String userGroupID;//사용자 그룹ID
	@Expose
	private String memberUserID;//등록할ID
	
	@Override
	protected String getTargetObject() {
		// Joined by the inherited URI methods into host + "/wifl/user/1/addUserGroupMember".
		return "user/1/addUserGroupMember";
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
	public String getMemberUserID() {
		return memberUserID;
	}
	public void setMemberUserID(String memberUserID) {
		this.memberUserID = memberUserID;
	}
	@Override
	public String toString() {
		return "AddUserGroupMemberRequest [userID=" + userID
		+ ", accessToken=" + accessToken + ", userGroupID="
		+ userGroupID + ", memberUserID=" + memberUserID + "]";
	}
}
