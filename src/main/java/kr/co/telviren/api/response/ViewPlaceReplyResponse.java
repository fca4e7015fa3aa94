package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 장소 댓글 조회 응답 */
public class ViewPlaceReplyResponse extends APIResponse {
	private String userID;
	private String profileImgURL;
	private String nick;
	private int gender;
	private int age;
	private String intro;
	private String replyContent;
	private String ago;
	private String placeReplyImgURL;

	public String getUserID() {
		return userID;
	}

	public String getProfileImgURL() {
		return profileImgURL;
	}

	public String getNick() {
		return nick;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public String getIntro() {
		return intro;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getAgo() {
		return ago;
	}

	public String getPlaceReplyImgURL() {
		return placeReplyImgURL;
	}

	@Override
	public String toString() {
		return "ViewPlaceReplyResponse [userID=" + userID
				+ ", profileImgURL=" + profileImgURL
				+ ", nick=" + nick
				+ ", gender=" + gender
				+ ", age=" + age
				+ ", intro=" + intro
				+ ", replyContent=" + replyContent
				+ ", ago=" + ago
				+ ", placeReplyImgURL=" + placeReplyImgURL + "]";
	}
}
