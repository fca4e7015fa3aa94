/*
 * Response holder for a friend list plus two counters, one for friends and one for friend
 * requests, all set independently by callers.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Friends;

public class ListMyFriendResponse extends APIResponse {
	private List<Friends> friendList;
	/**
	 * Both counters rely on Java's default of 0 rather than an explicit initializer, and neither
	 * is derived from friendList.
	 */
	private int friendsCnt;
	private int requestFriendsCnt;
	
	public List<Friends> getFriendList() {
		return friendList;
	}
	public void setFriendList(List<Friends> friendList) {
		this.friendList = friendList;
	}
	public int getFriendsCnt() {
		return friendsCnt;
	}
	public void setFriendsCnt(int friendsCnt) {
		this.friendsCnt = friendsCnt;
	}
	public int getRequestFriendsCnt() {
		return requestFriendsCnt;
	}
	public void setRequestFriendsCnt(int requestFriendsCnt) {
		this.requestFriendsCnt = requestFriendsCnt;
	}
	@Override
	public String toString() {
		return "ListMyFriendResponse [friendList=" + friendList + ", friendsCnt=" + friendsCnt
				+ ", requestFriendsCnt=" + requestFriendsCnt + "]";
	}
}
