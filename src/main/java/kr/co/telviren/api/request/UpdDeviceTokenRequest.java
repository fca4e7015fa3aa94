/*
 * Sends a new push token for the user to "user/1/updDeviceToken". The class has setters but no
 * getters or toString, so its three fields can be written but not read through its own methods.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 푸시 토큰 갱신 객체
 */
public class UpdDeviceTokenRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String pnsToken;//푸시 토큰

	@Override
	protected String getTargetObject() {
		return "user/1/updDeviceToken";
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setPnsToken(String pnsToken) {
		this.pnsToken = pnsToken;
	}
}
