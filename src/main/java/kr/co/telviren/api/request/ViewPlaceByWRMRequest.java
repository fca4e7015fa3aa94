package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * WRM ID로 공간 조회 요청 객체
 */
public class ViewPlaceByWRMRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String wrmID;//WRM ID

	@Override
	protected String getTargetObject() {
		return "place/1/viewPlaceByWRM";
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
	public String getWrmID() {
		return wrmID;
	}
	public void setWrmID(String wrmID) {
		this.wrmID = wrmID;
	}

	@Override
	public String toString() {
		return "ViewPlaceByWRMRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", wrmID=" + wrmID + "]";
	}
}
