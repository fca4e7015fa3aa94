/*
 * Holds a single nickname for a duplicate check; getTargetObject returns a fixed path, and an
 * unset nick prints as null in toString.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 닉네임 중복 확인 요청 객체
 */
public class CheckNickRequest extends APIRequest {

	@Expose
	private String nick;//닉네임

	@Override
	protected String getTargetObject() {
		return "user/1/checkNick";
	}

	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}

	@Override
	public String toString() {
		return "CheckNickRequest [nick=" + nick + "]";
	}
}
