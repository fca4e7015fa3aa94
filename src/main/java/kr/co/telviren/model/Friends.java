/*
 * Friend list entry with getters only for the IDs, profile fields, image URLs and message. The int
 * fields age, gender, state and ask read 0 until a value is filled in.
 */
package kr.co.telviren.model;

/** 친구 목록 항목 */
public class Friends {
	private String userID;
	private String friendUserID;
	private int age;
	private int gender;
	private int state;
	private int ask;
	private String imgURL;
	/**
	 * Held separately from imgURL, with its own getter.
	 */
	private String profileImgURL;
	private String message;

	public String getUserID() {
		return userID;
	}

	public String getFriendUserID() {
		return friendUserID;
	}

	public int getAge() {
		return age;
	}

	public int getGender() {
		return gender;
	}

	public int getState() {
		return state;
	}

	public int getAsk() {
		return ask;
	}

	public String getImgURL() {
		return imgURL;
	}

	public String getProfileImgURL() {
		return profileImgURL;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Friends [userID=" + userID
				+ ", friendUserID=" + friendUserID
				+ ", age=" + age
				+ ", gender=" + gender
				+ ", state=" + state
				+ ", ask=" + ask
				+ ", imgURL=" + imgURL
				+ ", profileImgURL=" + profileImgURL
				+ ", message=" + message + "]";
	}
}
