/*
 * AddPlaceRequest holds everything about a new place: text details, numeric fields, a location in
 * double degrees, and up to three image files. It is the only request shown here that overrides
 * getParameterMap, handing the three files to getMultipartParameterMap under the name "imgFile"
 * instead of using the inherited parameter map. Unset int fields go out as 0, and unset Strings
 * and Files stay null.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import kr.co.telviren.api.APIRequest;

/**
 * 공간 등록 요청 객체
 */
public class AddPlaceRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String placeName;//공간 이름
	@Expose
	private String address;//주소
	/**
	 * The category is an int code. An unset field is sent as 0.
	 */
	@Expose
	private int categoryID;//카테고리ID
	@Expose
	private String content;//내용
	@Expose
	private String tel;//전화번호
	@Expose
	private String homepage;//홈페이지
	@Expose
	private String time;//영업시간
	@Expose
	private String holiday;//휴일
	/**
	 * An unset seat count reads as 0, which cannot be told apart from a real zero.
	 */
	@Expose
	private int seatNum;//좌석 수
	@Expose
	private String product;//대표 상품
	/**
	 * Parking is an int flag rather than a boolean, so the receiving side gets a number.
	 */
	@Expose
	private int isParking;//주차 가능 여부
	@Expose
	private String wrmID;//WRM ID
	@Expose
	private File imgFile1;//첨부 이미지 파일
	@Expose
	private File imgFile2;//첨부 이미지 파일
	@Expose
	private File imgFile3;//첨부 이미지 파일
	/**
	 * The latitude is a double in degrees, not an E6 integer as in AddFavoriteLocationRequest.
	 */
	@Expose
	private double placeLati;//공간위치위도
	/**
	 * The longitude is likewise in plain degrees, so 127.027686 stays as it is.
	 */
	@Expose
	private double placeLongi;//공간위치경도

	@Override
	protected String getTargetObject() {
		// This is the target path supplied through getTargetObject.
		return "place/1/addPlace";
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
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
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
	public int getIsParking() {
		return isParking;
	}
	public void setIsParking(int isParking) {
		this.isParking = isParking;
	}
	public String getWrmID() {
		return wrmID;
	}
	public void setWrmID(String wrmID) {
		this.wrmID = wrmID;
	}
	public File getImgFile1() {
		return imgFile1;
	}
	public void setImgFile1(File imgFile1) {
		this.imgFile1 = imgFile1;
	}
	public File getImgFile2() {
		return imgFile2;
	}
	public void setImgFile2(File imgFile2) {
		this.imgFile2 = imgFile2;
	}
	public File getImgFile3() {
		return imgFile3;
	}
	public void setImgFile3(File imgFile3) {
		this.imgFile3 = imgFile3;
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

	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {
		// The three files are passed in the order 1, 2, 3 with the shared name "imgFile". Adding a
		// fourth image needs a new field and a change to this call.
		return getMultipartParameterMap("imgFile", imgFile1, imgFile2, imgFile3);
	}

	@Override
	public String toString() {
		// File fields print through File.toString, which gives the path. An unset image prints as
		// null.
		return "AddPlaceRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", placeName=" + placeName
				+ ", address=" + address
				+ ", categoryID=" + categoryID
				+ ", content=" + content
				+ ", tel=" + tel
				+ ", homepage=" + homepage
				+ ", time=" + time
				+ ", holiday=" + holiday
				+ ", seatNum=" + seatNum
				+ ", product=" + product
				+ ", isParking=" + isParking
				+ ", wrmID=" + wrmID
				+ ", imgFile1=" + imgFile1
				+ ", imgFile2=" + imgFile2
				+ ", imgFile3=" + imgFile3
				+ ", placeLati=" + placeLati
				+ ", placeLongi=" + placeLongi + "]";
	}
}
