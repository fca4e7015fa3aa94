/*
 * Holds one user ID for a duplicate-ID check; the ID is fixed at construction and can be changed
 * later through setUserID.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 아이디 중복 확인 요청 객체
 */
public class CheckUserIDRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID

	/**
	 * Declaring this constructor removes Java's implicit no-argument one, so code must pass an ID
	 * (null is accepted) to create the request.
	 */
	public CheckUserIDRequest(String userID) {
		this.userID = userID;
	}

	@Override
	protected String getTargetObject() {
		return "user/1/checkUserID";
	}

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String toString() {
		return "CheckUserIDRequest [userID=" + userID + "]";
	}
}
