/*
 * Place list entry with getters and setters for name, content, images, distance, phone and
 * coordinates. Some counters and IDs have only one of a getter or a setter. PlaceOverlayItem uses
 * placeName as a pin's title and tel as its snippet.
 */
package kr.co.telviren.model;

/** 장소 목록 항목 */
public class Place {
	private String placeID;
	private String placeName;
	private String content;
	private String imgURL;
	/**
	 * A second image URL, apart from imgURL. It has a getter but no setter.
	 */
	private String placeImgURL;
	/**
	 * distance is text, not a number, so it must be parsed before any comparison or sorting.
	 */
	private String distance;
	private String tel;
	/**
	 * The coordinates are doubles and read 0.0 when not filled in.
	 */
	private double placeLati;
	private double placeLongi;
	/**
	 * placeReplyCnt can be set but has no getter, so it is seen only in toString.
	 */
	private int placeReplyCnt;
	private int recommendCnt;
	/**
	 * rank and categoryID have getters but no setters. They read 0 unless filled in.
	 */
	private int rank;
	private int categoryID;

	public String getPlaceID() {
		return placeID;
	}

	public void setPlaceID(String placeID) {
		this.placeID = placeID;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getPlaceImgURL() {
		return placeImgURL;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public void setPlaceReplyCnt(int placeReplyCnt) {
		this.placeReplyCnt = placeReplyCnt;
	}

	public int getRecommendCnt() {
		return recommendCnt;
	}

	public void setRecommendCnt(int recommendCnt) {
		this.recommendCnt = recommendCnt;
	}

	public int getRank() {
		return rank;
	}

	public int getCategoryID() {
		return categoryID;
	}

	/**
	 * Prints every field, including those with no getter. An unset string prints as "null".
	 */
	@Override
	public String toString() {
		return "Place [placeID=" + placeID
				+ ", placeName=" + placeName
				+ ", content=" + content
				+ ", imgURL=" + imgURL
				+ ", placeImgURL=" + placeImgURL
				+ ", distance=" + distance
				+ ", tel=" + tel
				+ ", placeLati=" + placeLati
				+ ", placeLongi=" + placeLongi
				+ ", placeReplyCnt=" + placeReplyCnt
				+ ", recommendCnt=" + recommendCnt
				+ ", rank=" + rank
				+ ", categoryID=" + categoryID + "]";
	}
}
