/*
 * Holds one image URL, readable only through its getter and shown by toString.
 */
package kr.co.telviren.model;

/** 장소 이미지 */
public class PlaceContents {
	private String imgURL;

	public String getImgURL() {
		return imgURL;
	}

	@Override
	public String toString() {
		return "PlaceContents [imgURL=" + imgURL + "]";
	}
}
