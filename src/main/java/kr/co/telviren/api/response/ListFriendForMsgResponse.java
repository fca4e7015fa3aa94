/*
 * Response holder for a list of friends, exposed through accessors spelled getfriendList and
 * setfriendList.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Friends;

public class ListFriendForMsgResponse extends APIResponse {

	private List<Friends> friendList;
	
	public List<Friends> getfriendList() {
		return friendList;
	}
	
	public void setfriendList(List<Friends> friendList) {
		this.friendList = friendList;
	}
	
	@Override
	public String toString() {
		return "MessageFriendListResponse [friendList=" + friendList + "]";
	}
	
	/**
	 * String concatenation turns a null list into the text "null" instead of throwing.
	 */
	public String toStringTest(){
		return ""+friendList;
	}
	
}
