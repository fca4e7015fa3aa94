/*
 * Post list entry with author fields, content, images, counts, coordinates and an optional course
 * list. PostOverlayItem uses nick as a pin's title and content as its snippet. A location pin
 * passes an empty Post, so both are null there. Some fields have only a getter or only a setter.
 */
package kr.co.telviren.model;

import java.util.List;

/** 게시글 목록 항목 */
public class Post {
	private String postID;
	/**
	 * postType is a raw int, and this class defines no named values for it.
	 */
	private int postType;
	private String content;
	private int postReplyCnt;
	/**
	 * regDate can be set but has no getter, so it is read only through toString.
	 */
	private String regDate;
	private String userID;
	private String nick;
	private String profileImgURL;
	private String ago;
	/**
	 * age and gender have setters but no getters.
	 */
	private int age;
	private int gender;
	private String postImgURL;
	/**
	 * isBest is an int, not a boolean, and this class gives no meaning to its values.
	 */
	private int isBest;
	private int recommendCnt;
	/**
	 * The coordinates default to 0.0 when they are not set.
	 */
	private double postLati;
	private double postLongi;
	/**
	 * rank has a getter but no setter, so it reads 0 unless filled in.
	 */
	private int rank;
	/**
	 * courseList has no setter and is null unless filled in. Callers that loop over it must check
	 * for null first.
	 */
	private List<Course> courseList;

	public String getPostID() {
		return postID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}

	public int getPostType() {
		return postType;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPostReplyCnt() {
		return postReplyCnt;
	}

	public void setPostReplyCnt(int postReplyCnt) {
		this.postReplyCnt = postReplyCnt;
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

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPostImgURL() {
		return postImgURL;
	}

	public void setPostImgURL(String postImgURL) {
		this.postImgURL = postImgURL;
	}

	public int getIsBest() {
		return isBest;
	}

	public void setIsBest(int isBest) {
		this.isBest = isBest;
	}

	public int getRecommendCnt() {
		return recommendCnt;
	}

	public void setRecommendCnt(int recommendCnt) {
		this.recommendCnt = recommendCnt;
	}

	public double getPostLati() {
		return postLati;
	}

	public void setPostLati(double postLati) {
		this.postLati = postLati;
	}

	public double getPostLongi() {
		return postLongi;
	}

	public void setPostLongi(double postLongi) {
		this.postLongi = postLongi;
	}

	public int getRank() {
		return rank;
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	/**
	 * courseList is printed through List.toString, which calls toString on each Course. A null
	 * list prints as "null".
	 */
	@Override
	public String toString() {
		return "Post [postID=" + postID
				+ ", postType=" + postType
				+ ", content=" + content
				+ ", postReplyCnt=" + postReplyCnt
				+ ", regDate=" + regDate
				+ ", userID=" + userID
				+ ", nick=" + nick
				+ ", profileImgURL=" + profileImgURL
				+ ", ago=" + ago
				+ ", age=" + age
				+ ", gender=" + gender
				+ ", postImgURL=" + postImgURL
				+ ", isBest=" + isBest
				+ ", recommendCnt=" + recommendCnt
				+ ", postLati=" + postLati
				+ ", postLongi=" + postLongi
				+ ", rank=" + rank
				+ ", courseList=" + courseList + "]";
	}
}
