/*
 * Carries the user ID, access token and numeric content ID for deleting one profile photo;
 * getTargetObject supplies the constant path.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 프로필 사진 삭제 요청 객체
 */
public class DelMyContentsRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Primitive int with default 0, so a request built without setUserContentID still serializes
	 * with userContentID as 0.
	 */
	@Expose
	private int userContentID;//프로필 사진 ID

	@Override
	protected String getTargetObject() {
		return "user/1/delMyContents";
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
	public int getUserContentID() {
		return userContentID;
	}
	public void setUserContentID(int userContentID) {
		this.userContentID = userContentID;
	}

	/**
	 * Concatenates the three fields; the int prints as digits, so an ID of 42 gives
	 * userContentID=42.
	 */
	@Override
	public String toString() {
		return "DelMyContentsRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", userContentID=" + userContentID + "]";
	}
}
