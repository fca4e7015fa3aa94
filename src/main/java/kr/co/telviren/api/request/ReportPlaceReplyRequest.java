/*
 * Files a report against a single place reply. The caller supplies credentials, the reply's ID and
 * free-form report text, and getTargetObject names "place/1/reportPlaceReply". The four String
 * fields are independent and unchecked, so the order of the setter calls does not matter.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 공간 댓글 신고 요청 객체
 */
public class ReportPlaceReplyRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String placeReplyID;//공간 댓글ID
	/**
	 * Free text with no length limit or trimming applied in this class.
	 */
	@Expose
	private String reportContent;//신고 내용

	@Override
	protected String getTargetObject() {
		return "place/1/reportPlaceReply";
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
	public String getPlaceReplyID() {
		return placeReplyID;
	}
	public void setPlaceReplyID(String placeReplyID) {
		this.placeReplyID = placeReplyID;
	}
	public String getReportContent() {
		return reportContent;
	}
	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	@Override
	public String toString() {
		return "ReportPlaceReplyRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", placeReplyID=" + placeReplyID
				+ ", reportContent=" + reportContent + "]";
	}
}
