package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 
 * 카테고리별 장소 검색 조회 요청 정보를 가지고 있다.
 *
 */
public class SearchPlaceByCategoryRequest extends APIRequest {

	@Expose
	private String categoryKind; // 카테고리유형

	@Expose
	private String categoryID; // 카테고리 ID

	@Expose
	private String placeName; // 장소이름
	
	/**
	 * Indoor flag held as an int. An unset flag stays 0.
	 */
	@Expose
	private int isIn; // 실내여부
	
	/**
	 * Latitude and longitude stay 0.0 when unset, which cannot be told apart from a real position
	 * at 0.0, so set both together.
	 */
	@Expose
	private double lati; // 위도정보
	
	@Expose
	private double longi; // 경도정보
	
	/**
	 * Starts at 0 when unset. This class does not check the range.
	 */
	@Expose
	private int pageNum; // 페이지 번호

	/**
	 * One endpoint covers both the category fields and the place name search.
	 */
	@Override
	protected String getTargetObject() {
		return "place/1/searchPlaceByCategory";
	}

	/**
	 * @return the categoryKind
	 */
	public String getCategoryKind() {
		return categoryKind;
	}

	/**
	 * @param categoryKind the categoryKind to set
	 */
	public void setCategoryKind(String categoryKind) {
		this.categoryKind = categoryKind;
	}

	/**
	 * @return the categoryID
	 */
	public String getCategoryID() {
		return categoryID;
	}

	/**
	 * @param categoryID the categoryID to set
	 */
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	/**
	 * @return the placeName
	 */
	public String getPlaceName() {
		return placeName;
	}

	/**
	 * @param placeName the placeName to set
	 */
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	/**
	 * @return the isIn
	 */
	public int getIsIn() {
		return isIn;
	}

	/**
	 * @param isIn the isIn to set
	 */
	public void setIsIn(int isIn) {
		this.isIn = isIn;
	}

	/**
	 * @return the lati
	 */
	public double getLati() {
		return lati;
	}

	/**
	 * @param lati the lati to set
	 */
	public void setLati(double lati) {
		this.lati = lati;
	}

	/**
	 * @return the longi
	 */
	public double getLongi() {
		return longi;
	}

	/**
	 * @param longi the longi to set
	 */
	public void setLongi(double longi) {
		this.longi = longi;
	}

	/**
	 * @return the pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @param pageNum the pageNum to set
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SearchPlaceByCategoryRequest [categoryKind=" + categoryKind
				+ ", categoryID=" + categoryID + ", placeName=" + placeName
				+ ", isIn=" + isIn + ", lati=" + lati + ", longi=" + longi
				+ ", pageNum=" + pageNum + "]";
	}
	
	
	
}
