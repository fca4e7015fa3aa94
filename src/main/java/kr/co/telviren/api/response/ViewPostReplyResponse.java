package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 게시글 댓글 조회 응답 */
public class ViewPostReplyResponse extends APIResponse {
	private String replyContent;
	private String postReplyImgURL;
	private String regDate;
	private String userID;
	private String nick;
	private String profileImgURL;
	private String intro;
	private String ago;
	private int age;
	private int gender;
	private int isBest;

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getPostReplyImgURL() {
		return postReplyImgURL;
	}

	public void setPostReplyImgURL(String postReplyImgURL) {
		this.postReplyImgURL = postReplyImgURL;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getProfileImgURL() {
		return profileImgURL;
	}

	public void setProfileImgURL(String profileImgURL) {
		this.profileImgURL = profileImgURL;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAgo() {
		return ago;
	}

	public void setAgo(String ago) {
		this.ago = ago;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIsBest() {
		return isBest;
	}

	@Override
	public String toString() {
		return "ViewPostReplyResponse [replyContent=" + replyContent
				+ ", postReplyImgURL=" + postReplyImgURL
				+ ", regDate=" + regDate
				+ ", userID=" + userID
				+ ", nick=" + nick
				+ ", profileImgURL=" + profileImgURL
				+ ", intro=" + intro
				+ ", ago=" + ago
				+ ", age=" + age
				+ ", gender=" + gender
				+ ", isBest=" + isBest + "]";
	}
}
