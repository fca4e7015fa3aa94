/*
 * Carries one reply attached to a place: its ID, the author's user ID, nickname and profile image
 * URL, the reply text, an image URL, and two time strings. The ago and regDate values are set
 * independently and nothing here derives one from the other, so whoever fills the object must keep
 * them consistent.
 */
package kr.co.telviren.model;

public class PlaceReply {
	private String placeReplyID;
	private String profileImgURL;
	private String nick;
	private String replyContent;
	private String imgURL;
	private String regDate;
	private String userID;
	/**
	 * Stored as ready-made text, not a number, so any relative-time formatting happens before
	 * setAgo is called.
	 */
	private String ago;
	public String getPlaceReplyID() {
		return placeReplyID;
	}
	public void setPlaceReplyID(String placeReplyID) {
		this.placeReplyID = placeReplyID;
	}
	public String getProfileImgURL() {
		return profileImgURL;
	}
	public void setProfileImgURL(String profileImgURL) {
		this.profileImgURL = profileImgURL;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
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
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAgo() {
		return ago;
	}
	public void setAgo(String ago) {
		this.ago = ago;
	}
	@Override
	public String toString() {
		return "PlaceReply [placeReplyID=" + placeReplyID + ", profileImgURL="
				+ profileImgURL + ", nick=" + nick + ", replyContent="
				+ replyContent + ", imgURL=" + imgURL + ", regDate=" + regDate
				+ ", userID=" + userID + ", ago=" + ago + "]";
	}
}
