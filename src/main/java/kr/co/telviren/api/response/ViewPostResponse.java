package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Course;
import kr.co.telviren.model.PostContents;
import kr.co.telviren.model.PostReply;

/** 게시글 조회 응답 */
public class ViewPostResponse extends APIResponse {
	private int postType;
	private String content;
	private List<PostContents> postImgURLList;
	private double postLati;
	private double postLongi;
	private List<Course> courseList;
	private int placeID;
	private int publicType;
	private int isIndoor;
	private String userID;
	private String nick;
	private String profileImgURL;
	private int age;
	private int gender;
	private String intro;
	private int recommendCnt;
	private int postReplyCnt;
	private String ago;
	private List<PostReply> postReplyList;

	public int getPostType() {
		return postType;
	}

	public String getContent() {
		return content;
	}

	public List<PostContents> getPostImgURLList() {
		return postImgURLList;
	}

	public double getPostLati() {
		return postLati;
	}

	public double getPostLongi() {
		return postLongi;
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	public int getPlaceID() {
		return placeID;
	}

	public int getPublicType() {
		return publicType;
	}

	public int getIsIndoor() {
		return isIndoor;
	}

	public String getUserID() {
		return userID;
	}

	public String getNick() {
		return nick;
	}

	public String getProfileImgURL() {
		return profileImgURL;
	}

	public int getAge() {
		return age;
	}

	public int getGender() {
		return gender;
	}

	public String getIntro() {
		return intro;
	}

	public int getRecommendCnt() {
		return recommendCnt;
	}

	public int getPostReplyCnt() {
		return postReplyCnt;
	}

	public String getAgo() {
		return ago;
	}

	public List<PostReply> getPostReplyList() {
		return postReplyList;
	}

	@Override
	public String toString() {
		return "ViewPostResponse [postType=" + postType
				+ ", content=" + content
				+ ", postImgURLList=" + postImgURLList
				+ ", postLati=" + postLati
				+ ", postLongi=" + postLongi
				+ ", courseList=" + courseList
				+ ", placeID=" + placeID
				+ ", publicType=" + publicType
				+ ", isIndoor=" + isIndoor
				+ ", userID=" + userID
				+ ", nick=" + nick
				+ ", recommendCnt=" + recommendCnt
				+ ", postReplyCnt=" + postReplyCnt
				+ ", postReplyList=" + postReplyList + "]";
	}
}
