/*
 * Reports one reply under a post by sending credentials, the reply ID and the report text to
 * "post/1/reportPostReply". No post ID is included, so postReplyID is the only field that points
 * at the reported item.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 게시글 댓글 신고 요청 객체
 */
public class ReportPostReplyRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Held as a String; the setter accepts any value, including null.
	 */
	@Expose
	private String postReplyID;//게시글 댓글ID
	/**
	 * Passed through unchanged; no length or content check is made here.
	 */
	@Expose
	private String reportContent;//신고 내용

	@Override
	protected String getTargetObject() {
		return "post/1/reportPostReply";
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
	public String getPostReplyID() {
		return postReplyID;
	}
	public void setPostReplyID(String postReplyID) {
		this.postReplyID = postReplyID;
	}
	public String getReportContent() {
		return reportContent;
	}
	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	@Override
	public String toString() {
		return "ReportPostReplyRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", postReplyID=" + postReplyID
				+ ", reportContent=" + reportContent + "]";
	}
}
