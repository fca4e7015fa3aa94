/*
 * Friend entry holding a user ID and a nick, with getters only.
 */
package kr.co.telviren.model;

/** 비상 연락 친구 항목 */
public class FriendList {
	private String friendUserID;
	private String nick;

	public String getFriendUserID() {
		return friendUserID;
	}

	public String getNick() {
		return nick;
	}

	@Override
	public String toString() {
		return "FriendList [friendUserID=" + friendUserID
				+ ", nick=" + nick + "]";
	}
}
