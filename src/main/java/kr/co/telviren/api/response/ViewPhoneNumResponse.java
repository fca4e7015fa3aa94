package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 전화번호 조회 응답 */
public class ViewPhoneNumResponse extends APIResponse {
	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}

	@Override
	public String toString() {
		return "ViewPhoneNumResponse [phoneNum=" + phoneNum + "]";
	}
}
