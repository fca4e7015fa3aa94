/*
 * Reports a whole place rather than one of its replies, carrying credentials, placeID and the
 * report text to "place/1/reportPlace". Apart from the ID field and the target, it matches the
 * reply report class field for field.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 공간 신고 요청 객체
 */
public class ReportPlaceRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Identifies the reported place; null if never set.
	 */
	@Expose
	private String placeID;//공간ID
	/**
	 * Stored verbatim; this class accepts empty text.
	 */
	@Expose
	private String reportContent;//신고 내용

	@Override
	protected String getTargetObject() {
		return "place/1/reportPlace";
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
	public String getPlaceID() {
		return placeID;
	}
	public void setPlaceID(String placeID) {
		this.placeID = placeID;
	}
	public String getReportContent() {
		return reportContent;
	}
	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	@Override
	public String toString() {
		return "ReportPlaceRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", placeID=" + placeID
				+ ", reportContent=" + reportContent + "]";
	}
}
