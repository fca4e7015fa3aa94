/*
 * Carries the user ID, access token and page number for listing friends' posts; getTargetObject
 * returns a path whose first segment is post.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 친구 게시글 목록 요청 객체
 */
public class ListMyFriendPostRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Primitive int defaulting to 0; the value is passed through as set, with no range check.
	 */
	@Expose
	private int pageNum;//페이지 번호

	@Override
	protected String getTargetObject() {
		return "post/1/listMyFriendPost";
	}

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public String toString() {
		return "ListMyFriendPostRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", pageNum=" + pageNum + "]";
	}
}
