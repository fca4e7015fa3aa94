package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 게시글 상세 조회 요청 객체
 */
public class ViewPostRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String postID;//게시글ID

	@Override
	protected String getTargetObject() {
		return "post/1/viewPost";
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
	public String getPostID() {
		return postID;
	}
	public void setPostID(String postID) {
		this.postID = postID;
	}

	@Override
	public String toString() {
		return "ViewPostRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", postID=" + postID + "]";
	}
}
