/*
 * Carries the user ID, access token and numeric ID of a saved route to delete; getTargetObject
 * supplies the constant path.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 즐겨찾는 경로 삭제 요청 객체
 */
public class DelFavoriteLocationRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * A primitive int, so an instance whose setter was never called serializes this field as 0
	 * rather than omitting it or writing null.
	 */
	@Expose
	private int locationID;//경로ID

	@Override
	protected String getTargetObject() {
		return "user/1/delFavoriteLocation";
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
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	@Override
	public String toString() {
		return "DelFavoriteLocationRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", locationID=" + locationID + "]";
	}
}
