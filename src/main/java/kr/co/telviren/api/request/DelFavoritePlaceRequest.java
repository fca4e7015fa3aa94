/*
 * Carries the user ID, access token and numeric place ID for removing a place from favorites;
 * getTargetObject returns a path whose first segment is place rather than user.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 공간 즐겨찾기 삭제 요청 객체
 */
public class DelFavoritePlaceRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Defaults to 0 when setPlaceID is never called, and toString then shows placeID=0.
	 */
	@Expose
	private int placeID;//공간ID

	@Override
	protected String getTargetObject() {
		return "place/1/delFavoritePlace";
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
	public int getPlaceID() {
		return placeID;
	}
	public void setPlaceID(int placeID) {
		this.placeID = placeID;
	}

	@Override
	public String toString() {
		return "DelFavoritePlaceRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", placeID=" + placeID + "]";
	}
}
