/*
 * Packs the filters for listing chat partners at "msg/1/listUserForChat": credentials, a gender
 * code, a lookup type, and the caller's latitude and longitude. Gender and type are bare ints with
 * no range check, and unset primitives stay at 0 or 0.0.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 채팅 상대 목록 요청 객체
 */
public class ListUserForChatRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * A numeric code whose meaning is not defined in this class; the setter stores any int.
	 */
	@Expose
	private int gender;//성별
	@Expose
	private int type;//조회 유형
	/**
	 * Defaults to 0.0, as longi does, when its setter is not called.
	 */
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도

	@Override
	protected String getTargetObject() {
		return "msg/1/listUserForChat";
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
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public double getLati() {
		return lati;
	}
	public void setLati(double lati) {
		this.lati = lati;
	}
	public double getLongi() {
		return longi;
	}
	public void setLongi(double longi) {
		this.longi = longi;
	}

	@Override
	public String toString() {
		return "ListUserForChatRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", gender=" + gender
				+ ", type=" + type
				+ ", lati=" + lati
				+ ", longi=" + longi + "]";
	}
}
