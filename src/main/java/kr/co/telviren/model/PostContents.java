/*
 * Carries one post image URL, exposed only through a getter and toString.
 */
package kr.co.telviren.model;

/** 게시글 이미지 */
public class PostContents {
	private String imgURL;

	public String getImgURL() {
		return imgURL;
	}

	@Override
	public String toString() {
		return "PostContents [imgURL=" + imgURL + "]";
	}
}
