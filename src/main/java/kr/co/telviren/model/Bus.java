/*
 * Plain holder for bus stop and route fields, with getters and setters and a toString that prints
 * every field. Most values are strings. busRouteType, seconds and busRowType are ints, and
 * showType is a boolean. No field is checked or converted here.
 */
package kr.co.telviren.model;

/** 버스 정류장/노선 정보 */
public class Bus {
	private String arsId;
	private String stId;
	private String stNm;
	/**
	 * The coordinates are kept as strings, so they must be parsed before any arithmetic.
	 */
	private String tmX;
	private String tmY;
	private String busRouteNm;
	private int busRouteType;
	private String busRouteId;
	/**
	 * firstTm and lastTm are plain strings, and this class enforces no time format.
	 */
	private String firstTm;
	private String lastTm;
	private String staOrd;
	private String stBegin;
	private String stEnd;
	/**
	 * seconds defaults to 0 until it is set.
	 */
	private int seconds;
	/**
	 * showType defaults to false.
	 */
	private boolean showType;
	/**
	 * busRowType has a setter but no getter, so it can be read back only through toString.
	 */
	private int busRowType;

	public String getArsId() {
		return arsId;
	}

	public void setArsId(String arsId) {
		this.arsId = arsId;
	}

	public String getStId() {
		return stId;
	}

	public void setStId(String stId) {
		this.stId = stId;
	}

	public String getStNm() {
		return stNm;
	}

	public void setStNm(String stNm) {
		this.stNm = stNm;
	}

	public String getTmX() {
		return tmX;
	}

	public void setTmX(String tmX) {
		this.tmX = tmX;
	}

	public String getTmY() {
		return tmY;
	}

	public void setTmY(String tmY) {
		this.tmY = tmY;
	}

	public String getBusRouteNm() {
		return busRouteNm;
	}

	public void setBusRouteNm(String busRouteNm) {
		this.busRouteNm = busRouteNm;
	}

	public int getBusRouteType() {
		return busRouteType;
	}

	public void setBusRouteType(int busRouteType) {
		this.busRouteType = busRouteType;
	}

	public String getBusRouteId() {
		return busRouteId;
	}

	public void setBusRouteId(String busRouteId) {
		this.busRouteId = busRouteId;
	}

	public String getFirstTm() {
		return firstTm;
	}

	public void setFirstTm(String firstTm) {
		this.firstTm = firstTm;
	}

	public String getLastTm() {
		return lastTm;
	}

	public void setLastTm(String lastTm) {
		this.lastTm = lastTm;
	}

	public String getStaOrd() {
		return staOrd;
	}

	public void setStaOrd(String staOrd) {
		this.staOrd = staOrd;
	}

	public String getStBegin() {
		return stBegin;
	}

	public void setStBegin(String stBegin) {
		this.stBegin = stBegin;
	}

	public String getStEnd() {
		return stEnd;
	}

	public void setStEnd(String stEnd) {
		this.stEnd = stEnd;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public boolean isShowType() {
		return showType;
	}

	public void setShowType(boolean showType) {
		this.showType = showType;
	}

	public void setBusRowType(int busRowType) {
		this.busRowType = busRowType;
	}

	/**
	 * Prints every field, including busRowType, which has no getter. An unset string prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return "Bus [arsId=" + arsId
				+ ", stId=" + stId
				+ ", stNm=" + stNm
				+ ", tmX=" + tmX
				+ ", tmY=" + tmY
				+ ", busRouteNm=" + busRouteNm
				+ ", busRouteType=" + busRouteType
				+ ", busRouteId=" + busRouteId
				+ ", firstTm=" + firstTm
				+ ", lastTm=" + lastTm
				+ ", staOrd=" + staOrd
				+ ", stBegin=" + stBegin
				+ ", stEnd=" + stEnd
				+ ", seconds=" + seconds
				+ ", showType=" + showType
				+ ", busRowType=" + busRowType + "]";
	}
}
