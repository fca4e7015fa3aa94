/*
 * Holds one group-member candidate's user ID and nickname, both read-only through getters, with a
 * debug string.
 */
package kr.co.telviren.model;

/** 그룹 멤버 후보 */
public class UserGroupCandidates {
	private String userID;
	private String nick;

	public String getUserID() {
		return userID;
	}

	public String getNick() {
		return nick;
	}

	@Override
	public String toString() {
		return "UserGroupCandidates [userID=" + userID
				+ ", nick=" + nick + "]";
	}
}
