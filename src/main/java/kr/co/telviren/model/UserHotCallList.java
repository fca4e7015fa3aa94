/*
 * Holds one call-list entry owned by a user: its ID, the owner's user ID, a display name and the
 * number as text. Unlike HotCallList it carries the owner ID and no private flag, and all values
 * are stored as set.
 */
package kr.co.telviren.model;

public class UserHotCallList {
	private String userHotCallID;
	private String userID;
	private String hotCallName;
	private String hotCallNum;
	
	public String getUserHotCallID() {
		return userHotCallID;
	}
	public void setUserHotCallID(String userHotCallID) {
		this.userHotCallID = userHotCallID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getHotCallName() {
		return hotCallName;
	}
	public void setHotCallName(String hotCallName) {
		this.hotCallName = hotCallName;
	}
	public String getHotCallNum() {
		return hotCallNum;
	}
	public void setHotCallNum(String hotCallNum) {
		this.hotCallNum = hotCallNum;
	}
	@Override
	public String toString() {
		return "UserHotCallList [userHotCallID=" + userHotCallID + ", userID="
				+ userID + ", hotCallName=" + hotCallName + ", hotCallNum="
				+ hotCallNum + "]";
	}
	
}
