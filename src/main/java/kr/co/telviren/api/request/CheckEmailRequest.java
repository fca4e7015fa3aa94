/*
 * Holds a single email value for an email check; getTargetObject overrides the APIRequest hook
 * with a fixed path, and toString prints the one field.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 이메일 확인 요청 객체
 */
public class CheckEmailRequest extends APIRequest {

	@Expose
	private String email;//이메일

	@Override
	protected String getTargetObject() {
		return "user/1/checkEmail";
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "CheckEmailRequest [email=" + email + "]";
	}
}
