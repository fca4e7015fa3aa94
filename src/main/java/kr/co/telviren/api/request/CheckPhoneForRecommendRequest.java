/*
 * Carries a phone number, plus the caller's user ID and access token, for a sign-up lookup behind
 * friend recommendation; getTargetObject supplies the constant path.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 전화번호로 가입 여부 확인(친구 추천) 요청 객체
 */
public class CheckPhoneForRecommendRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Kept as a String, so Gson writes it as a JSON string, and any leading zero or separator in
	 * the number stays as the caller typed it.
	 */
	@Expose
	private String phoneNum;//전화번호

	@Override
	protected String getTargetObject() {
		return "user/1/checkPhoneForRecommend";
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
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public String toString() {
		return "CheckPhoneForRecommendRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", phoneNum=" + phoneNum + "]";
	}
}
