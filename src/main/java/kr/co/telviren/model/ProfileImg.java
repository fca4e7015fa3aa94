/*
 * Holds one profile image record: an int content ID, its URL, and an int isMain marker that
 * defaults to 0 and accepts any value.
 */
package kr.co.telviren.model;

public class ProfileImg {
	private int userContentsID;
	private String imgURL;
	private int isMain;
	
	public int getUserContentsID() {
		return userContentsID;
	}
	public void setUserContentsID(int userContentsID) {
		this.userContentsID = userContentsID;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	public int getIsMain() {
		return isMain;
	}
	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}
	@Override
	public String toString() {
		// The text is labeled ProfileImgList rather than with the class name, which matters when
		// searching logs for these records.
		return "ProfileImgList [userContentsID=" + userContentsID
				+ ", imgURL=" + imgURL + ", isMain=" + isMain + "]";
	}
	
}
