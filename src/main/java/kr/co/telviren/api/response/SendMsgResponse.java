package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 쪽지 보내기 응답 */
public class SendMsgResponse extends APIResponse {
	private int msgNum;
	private String imgURL;

	public int getMsgNum() {
		return msgNum;
	}

	public String getImgURL() {
		return imgURL;
	}

	@Override
	public String toString() {
		return "SendMsgResponse [msgNum=" + msgNum
				+ ", imgURL=" + imgURL + "]";
	}
}
