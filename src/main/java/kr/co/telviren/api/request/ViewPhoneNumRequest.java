package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 내 전화번호 조회 요청 객체
 */
public class ViewPhoneNumRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰

	@Override
	protected String getTargetObject() {
		return "user/1/viewPhoneNum";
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

	@Override
	public String toString() {
		return "ViewPhoneNumRequest [userID=" + userID
				+ ", accessToken=" + accessToken + "]";
	}
}
