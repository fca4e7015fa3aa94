/*
 * APIResponse holds the common result of an API call, filled from the response by the callers'
 * Gson transformer. An unset int field reads as 0, and callers treat resultCode 0 as success.
 */
package kr.co.telviren.api;

/** API 응답 공통 객체 (resultCode 0 = 성공) */
public class APIResponse {
	private int resultCode;
	private String resultMsg;

	public APIResponse() {
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	@Override
	public String toString() {
		// Both fields are printed as they are, with resultMsg possibly null.
		return "APIResponse [resultCode=" + resultCode + ", resultMsg="
				+ resultMsg + "]";
	}
}
