/*
 * Builds the map search request. The caller sets credentials, a latitude and longitude, a radius,
 * and the post and indoor filters, and getTargetObject names "post/1/listPostForMap". The post
 * type is kept as a plain int so that it can be set either directly or from the POST_TYPE enum,
 * whose ordinal becomes the stored number.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 지도용 게시글 목록 요청 객체
 */
public class ListPostForMapRequest extends APIRequest {

	/**
	 * 게시글 유형. 순서값(0~5)이 postType 값이다.
	 */
	public enum POST_TYPE {
		/**
		 * Declaration order fixes the numbers: All 0, General 1, QNA 2, Date 3, Treasure 4, Course
		 * 5. Inserting or reordering constants changes the value stored by the enum setter.
		 */
		All, General, QNA, Date, Treasure, Course
	}

	/**
	 * 실내 여부. 순서값으로 전송된다(Indoor = 1).
	 */
	public enum ISINDOOR_TYPE {
		Outdoor, Indoor
	}

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도
	@Expose
	private int radius;//검색 반경(m)
	@Expose
	private int postType;//게시글 유형(POST_TYPE 순서값)
	@Expose
	private ISINDOOR_TYPE isIndoor;//실내 여부

	@Override
	protected String getTargetObject() {
		return "post/1/listPostForMap";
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
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getPostType() {
		return postType;
	}
	public void setPostType(int postType) {
		this.postType = postType;
	}
	/**
	 * Stores postType.ordinal(), so POST_TYPE.Treasure gives 4. A null argument throws
	 * NullPointerException at ordinal(). The int overload above accepts any number unchecked.
	 */
	public void setPostType(POST_TYPE postType) {
		this.postType = postType.ordinal();
	}
	public ISINDOOR_TYPE getIsIndoor() {
		return isIndoor;
	}
	public void setIsIndoor(ISINDOOR_TYPE isIndoor) {
		this.isIndoor = isIndoor;
	}

	@Override
	public String toString() {
		return "ListPostForMapRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", lati=" + lati
				+ ", longi=" + longi
				+ ", radius=" + radius
				+ ", postType=" + postType
				+ ", isIndoor=" + isIndoor + "]";
	}
}
