/*
 * Response holder for a friend user ID, nickname and emergency flag alongside a list of friends;
 * every value is stored as given and read back unchanged by the getters.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.FriendList;

public class ListEmergencyFriendResponse extends APIResponse{
	private String friendUserID;
	private String nick;
	/**
	 * Defaults to 0 when never set; the setter stores any int without a range check.
	 */
	private int isEmergency;
	/**
	 * Stays null unless setFriendList is called, and toString then prints null.
	 */
	private List<FriendList> friendList;
	

	public String getFriendUserID() {
		return friendUserID;
	}

	public void setFriendUserID(String friendUserID) {
		this.friendUserID = friendUserID;
	}

	public String getNick() {
		return nick;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public int getIsEmergency() {
		return isEmergency;
	}

	public void setIsEmergency(int isEmergency) {
		this.isEmergency = isEmergency;
	}
	
	public List<FriendList> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<FriendList> friendList) {
		this.friendList = friendList;
	}

	
	@Override
	public String toString() {
		return "ListEmergencyFriendResponse [friendUserID=" + friendUserID + ", nick=" + nick + ", isEmergency="
				+ isEmergency + ", friendList=" + friendList + "]";
	}

}
