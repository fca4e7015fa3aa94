package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 
 * 앱 통계 조회 정보를 가지고 있다.
 *
 */
public class ViewAppStatsRequest extends APIRequest {

	@Expose
	private String lastNoticeDate; //  공지사항 최종 읽은 내역 날짜 
	
	/**
	 * Both enums default to unspecified instead of null, so an unset request still holds a valid
	 * constant.
	 */
	@Expose
	private PlatformType platformType = PlatformType.unspecified; // 플랫폼 유형 - android, iOS
	
	@Expose
	private MarketKind marketKind = MarketKind.unspecified; // 마켓 종류 - GoogleMarket, TStore, OllehMarket, OZStore
	

	@Override
	protected String getTargetObject() {
		return "app/1/viewAppStats";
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


	/**
	 * @return the platformType
	 */
	public PlatformType getPlatformType() {
		return platformType;
	}


	/**
	 * @param platformType the platformType to set
	 */
	public void setPlatformType(PlatformType platformType) {
		this.platformType = platformType;
	}


	/**
	 * @return the marketKind
	 */
	public MarketKind getMarketKind() {
		return marketKind;
	}


	/**
	 * @param marketKind the marketKind to set
	 */
	public void setMarketKind(MarketKind marketKind) {
		this.marketKind = marketKind;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ViewAppStatsRequest [lastNoticeDate=" + lastNoticeDate
				+ ", platformType=" + platformType + ", marketKind="
				+ marketKind + "]";
	}


	/**
	 * 마켓 종류
	 *
	 */
	public enum MarketKind {
		/**
		 * unspecified is the value the marketKind field starts with. Keep it when adding stores,
		 * because the field initializer refers to it by name.
		 */
		unspecified, GoogleMarket, TStore, OllehMarket, OZStore
	}
	
	/**
	 * 플랫폼 유형
	 *
	 */
	public enum PlatformType {
		/**
		 * unspecified is likewise the starting value of platformType.
		 */
		unspecified, android, iOS
	}
	
}
