/*
 * Asks "sms/1/requestSMSAuthNum" for an authentication number for one phone number, its only
 * field. It carries no user ID or access token.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * SMS 인증번호 요청 객체
 */
public class RequestSMSAuthNumRequest extends APIRequest {

	@Expose
	private String phoneNum;//전화번호

	public RequestSMSAuthNumRequest() {
	}

	/**
	 * Sets phoneNum in one step; the no-argument constructor leaves it null until setPhoneNum
	 * runs.
	 */
	public RequestSMSAuthNumRequest(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	protected String getTargetObject() {
		return "sms/1/requestSMSAuthNum";
	}

	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public String toString() {
		return "RequestSMSAuthNumRequest [phoneNum=" + phoneNum + "]";
	}
}
