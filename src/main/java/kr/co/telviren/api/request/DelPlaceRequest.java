/*
 * Carries the user ID, access token and place ID for deleting a place; getTargetObject returns a
 * path whose first segment is place.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 공간 삭제 요청 객체
 */
public class DelPlaceRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Unlike the int placeID in DelFavoritePlaceRequest, this ID is a String, so an unset value is
	 * null rather than 0.
	 */
	@Expose
	private String placeID;//공간ID

	@Override
	protected String getTargetObject() {
		return "place/1/delPlace";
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
	public String getPlaceID() {
		return placeID;
	}
	public void setPlaceID(String placeID) {
		this.placeID = placeID;
	}

	@Override
	public String toString() {
		return "DelPlaceRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", placeID=" + placeID + "]";
	}
}
