/*
 * Sends a friend request from the user named by the credentials to otherUserID, with an
 * accompanying message, to "user/1/requestFriend". The four Strings are stored exactly as set, and
 * the two IDs are never compared.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 친구 신청 요청 객체
 */
public class RequestFriendRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * The recipient of the request, while userID names the sender.
	 */
	@Expose
	private String otherUserID;//상대방 사용자ID
	/**
	 * Stays null unless setMessage is called.
	 */
	@Expose
	private String message;//메시지

	@Override
	protected String getTargetObject() {
		return "user/1/requestFriend";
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
	public String getOtherUserID() {
		return otherUserID;
	}
	public void setOtherUserID(String otherUserID) {
		this.otherUserID = otherUserID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "RequestFriendRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", otherUserID=" + otherUserID
				+ ", message=" + message + "]";
	}
}
