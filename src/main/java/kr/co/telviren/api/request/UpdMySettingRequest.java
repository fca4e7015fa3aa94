package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

public class UpdMySettingRequest extends APIRequest {
	
	/**
	 * Values for isPush, isGps and isChat. Each flag starts as 0, which matches neither constant.
	 * Set all three explicitly, because a request built to change one setting still carries the
	 * other two.
	 */
	public static final int VALUE_OFF = 1;
	public static final int VALUE_ON = 2;
	
	@Expose
	private String userID;
	
	@Expose
	private String accessToken;
	
	@Expose
	private int isPush;
	
	@Expose
	private int isGps;
	
	@Expose
	private int isChat;

	@Override
	protected String getTargetObject() {
		return "user/1/updMySetting";
	}

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return the isPush
	 */
	public int getIsPush() {
		return isPush;
	}

	/**
	 * @param isPush the isPush to set
	 */
	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}

	/**
	 * @return the isGps
	 */
	public int getIsGps() {
		return isGps;
	}

	/**
	 * @param isGps the isGps to set
	 */
	public void setIsGps(int isGps) {
		this.isGps = isGps;
	}

	/**
	 * @return the isChat
	 */
	public int getIsChat() {
		return isChat;
	}

	/**
	 * @param isChat the isChat to set
	 */
	public void setIsChat(int isChat) {
		this.isChat = isChat;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UpdMySettingRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", isPush=" + isPush + ", isGps=" + isGps
				+ ", isChat=" + isChat + "]";
	}
	
	
	
	
}
