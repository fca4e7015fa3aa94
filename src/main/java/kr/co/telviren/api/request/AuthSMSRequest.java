/*
 * Sends a phone number and the SMS code entered for it as one JSON body, built by the inherited
 * getParameterMap, to the "sms/1/authSMS" target.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

public class AuthSMSRequest extends APIRequest {

	/**
	 * Both values are strings, so leading zeros in the number or code survive serialization.
	 */
	@Expose
	private String phoneNum;	//핸드폰번호
	@Expose
	private String smsAuthNum;	//인증번호
	
	@Override
	protected String getTargetObject() {
		return "sms/1/authSMS";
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
		return "AuthSMSRequest [phoneNum=" + phoneNum + ", smsAuthNum="
				+ smsAuthNum + "]";
	}	

}
