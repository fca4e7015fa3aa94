/*
 * Records one member of a user group: the membership's own ID, the group ID, and the member's user
 * ID together with their nickname, image URL and intro, plus a registration date string. All IDs
 * are strings and every setter stores its value as given, so the member fields do not follow later
 * changes to the user unless the object is refilled.
 */
package kr.co.telviren.model;

public class UserGroupMember {
	private String userGroupMemberID;
	/**
	 * Only the group's ID is held, not a group object, so nothing here checks that the group
	 * exists or that one user appears once per group.
	 */
	private String userGroupID;
	private String memberUserID;
	private String memberUserNick;
	private String memberUserImgURL;
	private String memberUserIntro;
	private String regDate;
	
	public String getUserGroupMemberID() {
		return userGroupMemberID;
	}
	public void setUserGroupMemberID(String userGroupMemberID) {
		this.userGroupMemberID = userGroupMemberID;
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
	public String getMemberUserNick() {
		return memberUserNick;
	}
	public void setMemberUserNick(String memberUserNick) {
		this.memberUserNick = memberUserNick;
	}
	public String getMemberUserImgURL() {
		return memberUserImgURL;
	}
	public void setMemberUserImgURL(String memberUserImgURL) {
		this.memberUserImgURL = memberUserImgURL;
	}
	public String getMemberUserIntro() {
		return memberUserIntro;
	}
	public void setMemberUserIntro(String memberUserIntro) {
		this.memberUserIntro = memberUserIntro;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	@Override
	public String toString() {
		return "UserGroupMember [userGroupMemberID=" + userGroupMemberID
				+ ", userGroupID=" + userGroupID + ", memberUserID="
				+ memberUserID + ", memberUserNick=" + memberUserNick
				+ ", memberUserImgURL=" + memberUserImgURL
				+ ", memberUserIntro=" + memberUserIntro + ", regDate="
				+ regDate + "]";
	}
	
}
