package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * Updates an existing hot call entry. It has the same fields as RegUserHotCallRequest plus
 * userHotCallID, which selects the entry to change. Every field is a String, so the ID and the
 * number are passed exactly as set.
 */
public class UpdUserHotCallRequest extends APIRequest {

	@Expose
	private String userID; // 유저 ID
	
	@Expose
	private String accessToken; // 접근 토큰 값
	
	@Expose
	private String userHotCallID; // 긴급번호 ID
	
	@Expose
	private String hotCallName; // 긴급번호 이름

	@Expose
	private String hotCallNum; // 긴급번호
	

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
	 * @return the userHotCallID
	 */
	public String getUserHotCallID() {
		return userHotCallID;
	}

	/**
	 * @param userHotCallID the userHotCallID to set
	 */
	public void setUserHotCallID(String userHotCallID) {
		this.userHotCallID = userHotCallID;
	}

	/**
	 * @return the hotCallName
	 */
	public String getHotCallName() {
		return hotCallName;
	}

	/**
	 * @param hotCallName the hotCallName to set
	 */
	public void setHotCallName(String hotCallName) {
		this.hotCallName = hotCallName;
	}

	/**
	 * @return the hotCallNum
	 */
	public String getHotCallNum() {
		return hotCallNum;
	}

	/**
	 * @param hotCallNum the hotCallNum to set
	 */
	public void setHotCallNum(String hotCallNum) {
		this.hotCallNum = hotCallNum;
	}

	/* (non-Javadoc)
	 * @see kr.co.telviren.api.APIRequest#getTargetObject()
	 */
	@Override
	protected String getTargetObject() {
		// There is no getParameterMap override here, unlike the reply and post updates, so no
		// multipart body is built for this request.
		return "user/1/updUserHotCall";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UpdUserHotCallRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", userHotCallID=" + userHotCallID
				+ ", hotCallName=" + hotCallName + ", hotCallNum=" + hotCallNum
				+ "]";
	}

	
	
	
}
