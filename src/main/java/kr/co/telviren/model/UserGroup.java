/*
 * Holds a user group's ID and display name; the name can be changed through its setter, while the
 * ID has only a getter.
 */
package kr.co.telviren.model;

/** 사용자 그룹 */
public class UserGroup {
	private String userGroupID;
	private String userGroupName;

	public String getUserGroupID() {
		return userGroupID;
	}

	public String getUserGroupName() {
		return userGroupName;
	}

	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}

	@Override
	public String toString() {
		return "UserGroup [userGroupID=" + userGroupID
				+ ", userGroupName=" + userGroupName + "]";
	}
}
