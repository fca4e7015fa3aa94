/*
 * Holds one entry of a call list: a string ID, a display name, the number kept as text, and a
 * private flag that stays false until setPrivate changes it.
 */
package kr.co.telviren.model;

public class HotCallList {
	private String hotCallID;
	private String hotCallName;
	private String hotCallNum;
	private boolean isPrivate = false;
	public String getHotCallID() {
		return hotCallID;
	}
	public void setHotCallID(String hotCallID) {
		this.hotCallID = hotCallID;
	}
	public String getHotCallName() {
		return hotCallName;
	}
	public void setHotCallName(String hotCallName) {
		this.hotCallName = hotCallName;
	}
	public String getHotCallNum() {
		return hotCallNum;
	}
	public void setHotCallNum(String hotCallNum) {
		this.hotCallNum = hotCallNum;
	}
	public boolean isPrivate() {
		return isPrivate;
	}
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	/**
	 * The private flag is left out of this text, so two entries that differ only in that flag
	 * print the same.
	 */
	@Override
	public String toString() {
		return "HotCallList [hotCallID=" + hotCallID + ", hotCallName="
				+ hotCallName + ", hotCallNum=" + hotCallNum + "]";
	}
	
}
