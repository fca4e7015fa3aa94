package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * Carries only the date of the last read notice, the same field as ViewAppStatsRequest but without
 * platform or market details.
 */
public class ViewAppWRMRequest extends APIRequest {

	@Expose
	private String lastNoticeDate; //  공지사항 최종 읽은 내역 날짜 
	
	@Override
	protected String getTargetObject() {
		return "app/1/viewAppWRM";
	}
	
	/**
	 * @return the lastNoticeDate
	 */
	public String getLastNoticeDate() {
		return lastNoticeDate;
	}

	/**
	 * @param lastNoticeDate the lastNoticeDate to set
	 */
	public void setLastNoticeDate(String lastNoticeDate) {
		this.lastNoticeDate = lastNoticeDate;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ViewAppStatsRequest [lastNoticeDate=" + lastNoticeDate + "]";
	}	
}
