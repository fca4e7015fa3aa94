/*
 * Carries one reply to a post, with the same author and time fields as PlaceReply plus its own
 * image URL and an isBest marker. Every setter stores its value as given, so IDs, URLs and the two
 * time strings arrive already formatted from whoever builds the object.
 */
package kr.co.telviren.model;

public class PostReply {
	private String postReplyID;
	private String replyContent;
	private String postReplyImgURL;
	private String regDate;
	private String userID;
	private String nick;
	private String profileImgURL;
	/**
	 * This is not computed from regDate here; both must be set separately.
	 */
	private String ago;
	/**
	 * An int, not a boolean, so any value is accepted and the default is 0; code reading it
	 * decides which values count as best.
	 */
	private int isBest;
	public String getPostReplyID() {
		return postReplyID;
	}
	public void setPostReplyID(String postReplyID) {
		this.postReplyID = postReplyID;
	}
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
	public String getAgo() {
		return ago;
	}
	public void setAgo(String ago) {
		this.ago = ago;
	}
	public int getIsBest() {
		return isBest;
	}
	public void setIsBest(int isBest) {
		this.isBest = isBest;
	}
	@Override
	public String toString() {
		return "PostReply [postReplyID=" + postReplyID + ", replyContent="
				+ replyContent + ", postReplyImgURL=" + postReplyImgURL
				+ ", regDate=" + regDate + ", userID=" + userID + ", nick="
				+ nick + ", profileImgURL=" + profileImgURL + ", ago=" + ago
				+ ", isBest=" + isBest + "]";
	}
}
