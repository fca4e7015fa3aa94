/*
 * Read-only chat-partner entry with user ID, age and distance; age is held as a String, distance
 * as an int.
 */
package kr.co.telviren.model;

/** 대화 상대 항목 */
public class Users {
	private String userID;
	private String age;
	private int distance;

	public String getUserID() {
		return userID;
	}

	public String getAge() {
		return age;
	}

	public int getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return "Users [userID=" + userID
				+ ", age=" + age
				+ ", distance=" + distance + "]";
	}
}
