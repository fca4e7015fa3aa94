/*
 * Read-only record for one entry in a user ranking, pairing a user's identity and profile details
 * with a numeric rank; every field has only a getter, and toString prints them all for logging.
 */
package kr.co.telviren.model;

/** 사용자 순위 항목 */
public class UserRank {
	private String userID;
	private String nick;
	private String profileImgURL;
	private String gender;
	private int age;
	private int rank;

	public String getUserID() {
		return userID;
	}

	public String getNick() {
		return nick;
	}

	public String getProfileImgURL() {
		return profileImgURL;
	}

	public String getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public int getRank() {
		return rank;
	}

	@Override
	public String toString() {
		return "UserRank [userID=" + userID
				+ ", nick=" + nick
				+ ", profileImgURL=" + profileImgURL
				+ ", gender=" + gender
				+ ", age=" + age
				+ ", rank=" + rank + "]";
	}
}
