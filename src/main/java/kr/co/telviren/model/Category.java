/*
 * Place category with an ID, a name and an image URL.
 */
package kr.co.telviren.model;

/** 장소 카테고리 */
public class Category {
	private int categoryID;
	private String categoryName;
	private String imgURL;

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * imgURL can be set but has no getter, so it appears only in toString.
	 */
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	@Override
	public String toString() {
		return "Category [categoryID=" + categoryID
				+ ", categoryName=" + categoryName
				+ ", imgURL=" + imgURL + "]";
	}
}
