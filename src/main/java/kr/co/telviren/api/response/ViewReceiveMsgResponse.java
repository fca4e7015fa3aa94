/*
 * Holds one received message as the API returns it: sender id, nickname and profile image, message
 * text, an attached image URL and a registration date. It adds these to the result code and
 * message from APIResponse. Every field, the number and the date included, is stored as an
 * unchecked String through a plain getter and setter.
 */
package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

public class ViewReceiveMsgResponse extends APIResponse {

	/**
	 * The message number is kept as text, so any ordering of messages by this field sorts as text
	 * and not as a number.
	 */
	private String msgNum;
	private String sendUserID;
	private String sendNick;
	private String profileImgURL;
	private String message;
	private String imgURL;
	private String regDate;

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getSendUserID() {
		return sendUserID;
	}

	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}

	public String getSendNick() {
		return sendNick;
	}

	public void setSendNick(String sendNick) {
		this.sendNick = sendNick;
	}

	public String getProfileImgURL() {
		return profileImgURL;
	}

	public void setProfileImgURL(String profileImgURL) {
		this.profileImgURL = profileImgURL;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	@Override
	public String toString() {
		// Lists every field of this class but none of the inherited result fields.
		return "ViewReceiveMsgResponse [msgNum=" + msgNum + ", sendUserID="
				+ sendUserID + ", sendNick=" + sendNick + ", profileImgURL="
				+ profileImgURL + ", message=" + message + ", imgURL="
				+ imgURL + ", regDate=" + regDate + "]";
	}

}
