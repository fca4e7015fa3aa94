/*
 * Response holder for one place's details: reply and image lists, name, counts, coordinates,
 * contact and opening information, flags and identifiers. Every value is stored exactly as set and
 * returned unchanged by its getter; no method computes or checks anything.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.PlaceContents;
import kr.co.telviren.model.PlaceReply;

public class ViewPlaceByWRMResponse extends APIResponse {
	/**
	 * The two lists default to null; a response whose lists were never set prints and returns null
	 * for them.
	 */
	List<PlaceReply> placeReplyList = null;
	List<PlaceContents> imgURLList = null;
	/**
	 * Like the other fields, declared without private, so classes in this package can bypass the
	 * setters.
	 */
	String placeName;
	/**
	 * Counts are set by the caller and not derived from placeReplyList or imgURLList, so they can
	 * differ from the list sizes.
	 */
	int placeReplyCnt;
	int recommendCnt;
	/**
	 * Coordinates are kept as strings, so no numeric parsing or range checking happens here.
	 */
	String placeLati;
	String placeLongi;
	String tel;
	String address;
	String homepage;
	String time;
	String holiday;
	/**
	 * Integer fields such as isParking and seatNum default to 0 when unset.
	 */
	int isParking;
	int seatNum;
	String product;
	/**
	 * The field name starts with a capital letter, while its accessors are getConent and
	 * setConent.
	 */
	String Conent;
	String categoryID;
	String userID;
	String placeID;
	
	public List<PlaceReply> getPlaceReplyList() {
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
	public int getRecommendCnt() {
		return recommendCnt;
	}
	public void setRecommendCnt(int recommendCnt) {
		this.recommendCnt = recommendCnt;
	}
	public String getPlaceLati() {
		return placeLati;
	}
	public void setPlaceLati(String placeLati) {
		this.placeLati = placeLati;
	}
	public String getPlaceLongi() {
		return placeLongi;
	}
	public void setPlaceLongi(String placeLongi) {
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
	public String getConent() {
		return Conent;
	}
	/**
	 * The parameter is lowercase while the field is capitalized, so the assignment needs no this.
	 */
	public void setConent(String conent) {
		Conent = conent;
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
	public String getPlaceID() {
		return placeID;
	}
	public void setPlaceID(String placeID) {
		this.placeID = placeID;
	}
	
	
	
	
	/**
	 * Builds a single-line summary by concatenation; the nested lists print through their
	 * elements' own toString.
	 */
	@Override
	public String toString() {
		return "ViewPlaceByWRMResponse [placeReplyList=" + placeReplyList + ", imgURLList=" + imgURLList
				+ ", placeName=" + placeName + ", placeReplyCnt=" + placeReplyCnt + ", recommendCnt=" + recommendCnt
				+ ", placeLati=" + placeLati + ", placeLongi=" + placeLongi + ", tel=" + tel + ", address=" + address
				+ ", homepage=" + homepage + ", time=" + time + ", holiday=" + holiday + ", isParking=" + isParking
				+ ", seatNum=" + seatNum + ", product=" + product + ", Conent=" + Conent + ", categoryID=" + categoryID
				+ ", userID=" + userID + "]";
	}
	
	
}
