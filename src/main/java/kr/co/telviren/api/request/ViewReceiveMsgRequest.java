package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 받은 메시지 조회 요청 객체
 */
public class ViewReceiveMsgRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String msgNum;//메시지 번호

	@Override
	protected String getTargetObject() {
		return "msg/1/viewReceiveMsg";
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
	public String getMsgNum() {
		return msgNum;
	}
	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	@Override
	public String toString() {
		return "ViewReceiveMsgRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", msgNum=" + msgNum + "]";
	}
}
