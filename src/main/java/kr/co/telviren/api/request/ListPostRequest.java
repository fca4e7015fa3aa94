/*
 * Collects the parameters for a paged post listing at "post/1/listPost": credentials, a center
 * point, a search radius, a sort code, a post type code and a page number. Each setter stores its
 * argument as is. The codes are raw ints, so the meanings given in the field comments are not
 * enforced here.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 게시글 목록 요청 객체
 */
public class ListPostRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도
	/**
	 * Defaults to 0 when setType is never called; only 1 and 2 are described in the field comment.
	 */
	@Expose
	private int type;//정렬 유형(1:거리순, 2:최신순)
	@Expose
	private int radius;//검색 반경(m)
	/**
	 * This class has no enum overload, so the caller passes the number itself; the default 0 is
	 * the all-posts value named in the field comment.
	 */
	@Expose
	private int postType;//게시글 유형(0:전체)
	@Expose
	private int pageNum;//페이지 번호

	@Override
	protected String getTargetObject() {
		return "post/1/listPost";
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public String toString() {
		return "ListPostRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", lati=" + lati
				+ ", longi=" + longi
				+ ", type=" + type
				+ ", radius=" + radius
				+ ", postType=" + postType
				+ ", pageNum=" + pageNum + "]";
	}
}
