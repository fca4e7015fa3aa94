package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 그룹 수정 요청 객체
 */
public class UpdUserGroupRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String userGroupID;//그룹ID
	@Expose
	private String userGroupName;//그룹 이름

	@Override
	protected String getTargetObject() {
		return "user/1/updUserGroup";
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
	public String getUserGroupName() {
		return userGroupName;
	}
	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}

	@Override
	public String toString() {
		return "UpdUserGroupRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", userGroupID=" + userGroupID
				+ ", userGroupName=" + userGroupName + "]";
	}
}
