/*
 * Holds a user ID, access token, hot-call name and hot-call number as Gson-exposed string fields
 * and points them at the relative path user/1/regUserHotCall; anything beyond that, including how
 * the fields are sent, is left to APIRequest.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

public class RegUserHotCallRequest extends APIRequest {

	@Expose private String userID;

	@Expose private String accessToken;

	@Expose private String hotCallName;

	@Expose private String hotCallNum;

	/**
	 * Only this path separates the request from the update variant, which carries the same name
	 * and number fields plus an extra ID.
	 */
	@Override
	protected String getTargetObject() {
		return "user/1/regUserHotCall";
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

	public String getHotCallName() {
		return hotCallName;
	}

	public void setHotCallName(String hotCallName) {
		this.hotCallName = hotCallName;
	}

	public String getHotCallNum() {
		return hotCallNum;
	}

	public void setHotCallNum(String hotCallNum) {
		this.hotCallNum = hotCallNum;
	}

	@Override
	public String toString() {
		return "RegUserHotCallRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", hotCallName=" + hotCallName
				+ ", hotCallNum=" + hotCallNum + "]";
	}
	
	

}
