/*
 * Carries the user ID, access token and the friend's user ID for deleting that friend;
 * getTargetObject supplies the constant path, and toString prints all three fields.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 친구 삭제 요청 객체
 */
public class DelFriendRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * A String ID, unlike the int IDs in the favorite deletion requests, so Gson emits it as a
	 * JSON string.
	 */
	@Expose
	private String friendUserID;//친구 사용자ID

	@Override
	protected String getTargetObject() {
		return "user/1/delFriend";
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
	public String getFriendUserID() {
		return friendUserID;
	}
	public void setFriendUserID(String friendUserID) {
		this.friendUserID = friendUserID;
	}

	@Override
	public String toString() {
		return "DelFriendRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", friendUserID=" + friendUserID + "]";
	}
}
