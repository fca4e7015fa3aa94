package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 회원가입 응답 */
public class JoinResponse extends APIResponse {
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		return "JoinResponse [accessToken=" + accessToken + "]";
	}
}
