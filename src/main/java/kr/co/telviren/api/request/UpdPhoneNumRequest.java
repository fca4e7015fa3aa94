package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 전화번호 변경 요청 객체
 */
public class UpdPhoneNumRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String phoneNum;//전화번호
	@Expose
	private String smsAuthNum;//SMS 인증번호

	@Override
	protected String getTargetObject() {
		return "user/1/updPhoneNum";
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
	public String getSmsAuthNum() {
		return smsAuthNum;
	}
	public void setSmsAuthNum(String smsAuthNum) {
		this.smsAuthNum = smsAuthNum;
	}

	@Override
	public String toString() {
		return "UpdPhoneNumRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", phoneNum=" + phoneNum
				+ ", smsAuthNum=" + smsAuthNum + "]";
	}
}
