package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 사용자 현재 위치 갱신 객체
 */
public class UpdUserLocationRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도

	@Override
	protected String getTargetObject() {
		return "user/1/updUserLocation";
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setLati(double lati) {
		this.lati = lati;
	}
	public void setLongi(double longi) {
		this.longi = longi;
	}
}
