/*
 * AcceptFriendRequet carries the user ID, the access token and the other user's ID for the
 * acceptFriend target. Callers fill it through the setters before building the URL and parameters.
 * The @Expose marks flag each field for Gson's expose-based field filtering.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 친구 신청 수락 요청 객체
 */
public class AcceptFriendRequet extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String otherUserID;//상대방 사용자ID

	@Override
	protected String getTargetObject() {
		// This path is the value the subclass supplies through getTargetObject.
		return "user/1/acceptFriend";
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

	@Override
	public String toString() {
		// All three fields are printed, accessToken included.
		return "AcceptFriendRequet [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", otherUserID=" + otherUserID + "]";
	}
}
