/*
 * Carries the user ID, access token and numeric reply ID for deleting one comment; getTargetObject
 * returns a path whose first segment is post.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 게시글 댓글 삭제 요청 객체
 */
public class DelPostReplyRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Primitive int, so Gson writes a JSON number, and an unset ID serializes as 0.
	 */
	@Expose
	private int postReplyID;//댓글ID

	@Override
	protected String getTargetObject() {
		return "post/1/delPostReply";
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
	public int getPostReplyID() {
		return postReplyID;
	}
	public void setPostReplyID(int postReplyID) {
		this.postReplyID = postReplyID;
	}

	@Override
	public String toString() {
		return "DelPostReplyRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", postReplyID=" + postReplyID + "]";
	}
}
