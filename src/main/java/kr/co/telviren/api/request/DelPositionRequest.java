/*
 * Carries the user ID, access token and numeric ID of a saved position to delete; getTargetObject
 * supplies the constant path, and toString prints all three fields.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 즐겨찾는 위치 삭제 요청 객체
 */
public class DelPositionRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * An int defaulting to 0; toString prints it as positionID=0 until setPositionID is called.
	 */
	@Expose
	private int positionID;//위치ID

	@Override
	protected String getTargetObject() {
		return "user/1/delPosition";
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
	public int getPositionID() {
		return positionID;
	}
	public void setPositionID(int positionID) {
		this.positionID = positionID;
	}

	@Override
	public String toString() {
		return "DelPositionRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", positionID=" + positionID + "]";
	}
}
