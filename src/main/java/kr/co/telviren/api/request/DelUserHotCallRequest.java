/*
 * Carries the user ID, access token and the ID of one emergency call entry to delete;
 * getTargetObject supplies the constant path.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 사용자 긴급전화 삭제 요청 객체
 */
public class DelUserHotCallRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * A String ID that stays null until setUserHotCallID is called; toString then shows
	 * userHotCallID=null.
	 */
	@Expose
	private String userHotCallID;//긴급전화ID

	/**
	 * Constant path, the same for every instance.
	 */
	@Override
	protected String getTargetObject() {
		return "user/1/delUserHotCall";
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
	public String getUserHotCallID() {
		return userHotCallID;
	}
	public void setUserHotCallID(String userHotCallID) {
		this.userHotCallID = userHotCallID;
	}

	@Override
	public String toString() {
		return "DelUserHotCallRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", userHotCallID=" + userHotCallID + "]";
	}
}
