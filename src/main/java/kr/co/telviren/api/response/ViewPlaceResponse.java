/*
 * Holds the details of one place sent back by the API, together with the result code and message
 * that come from APIResponse. The details are contact and location fields, descriptive text and
 * two lists, one of replies and one of image entries. Each field has a plain getter and setter
 * pair that checks nothing, so every value, null included, is stored exactly as given.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.PlaceContents;
import kr.co.telviren.model.PlaceReply;

public class ViewPlaceResponse extends APIResponse {

	private String placeName;
	/**
	 * The reply count is held as an int, while recommendCnt below is held as text, so the two are
	 * read and compared in different ways.
	 */
	private int placeReplyCnt;
	private String recommendCnt;
	/**
	 * Latitude and longitude are kept as separate doubles; neither setter checks the range.
	 */
	private double placeLati;
	private double placeLongi;
	private String tel;
	private String address;
	private String homepage;
	private String time;
	private String holiday;
	/**
	 * This is an int rather than a boolean, so callers have to compare it against whatever values
	 * the server sends.
	 */
	private int isParking;
	private int seatNum;
	private String product;
	private String content;
	private String categoryID;
	private String userID;
	
	/**
	 * The reply list and the image list are stored by reference, so changes the caller makes to a
	 * list after setting it show up here.
	 */
	private List<PlaceReply> placeReplyList;
	private List<PlaceContents> imgURLList;

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public int getPlaceReplyCnt() {
		return placeReplyCnt;
	}

	public void setPlaceReplyCnt(int placeReplyCnt) {
		this.placeReplyCnt = placeReplyCnt;
	}

	public String getRecommendCnt() {
		return recommendCnt;
	}

	public void setRecommendCnt(String recommendCnt) {
		this.recommendCnt = recommendCnt;
	}

	public double getPlaceLati() {
		return placeLati;
	}

	public void setPlaceLati(double placeLati) {
		this.placeLati = placeLati;
	}

	public double getPlaceLongi() {
		return placeLongi;
	}

	public void setPlaceLongi(double placeLongi) {
		this.placeLongi = placeLongi;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHoliday() {
		return holiday;
	}

	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}

	public int getIsParking() {
		return isParking;
	}

	public void setIsParking(int isParking) {
		this.isParking = isParking;
	}

	public int getSeatNum() {
		return seatNum;
	}

	public void setSeatNum(int seatNum) {
		this.seatNum = seatNum;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public List<PlaceReply> getPlaceReplyList() {
		// The stored list is returned as is; it is null until setPlaceReplyList has been called.
		return placeReplyList;
	}

	public void setPlaceReplyList(List<PlaceReply> placeReplyList) {
		this.placeReplyList = placeReplyList;
	}

	public List<PlaceContents> getImgURLList() {
		return imgURLList;
	}

	public void setImgURLList(List<PlaceContents> imgURLList) {
		this.imgURLList = imgURLList;
	}

	@Override
	public String toString() {
		// Joins all eighteen fields declared in this class and prints the two lists through their
		// own toString, but leaves out the inherited result code and message.
		return "ViewPlaceResponse [placeName=" + placeName
				+ ", placeReplyCnt=" + placeReplyCnt + ", recommendCnt="
				+ recommendCnt + ", placeLati=" + placeLati + ", placeLongi="
				+ placeLongi + ", tel=" + tel + ", address=" + address
				+ ", homepage=" + homepage + ", time=" + time + ", holiday="
				+ holiday + ", isParking=" + isParking + ", seatNum=" + seatNum
				+ ", product=" + product + ", content=" + content
				+ ", categoryID=" + categoryID + ", userID=" + userID
				+ ", placeReplyList=" + placeReplyList + ", imgURLList="
				+ imgURLList + "]";
	}

}
