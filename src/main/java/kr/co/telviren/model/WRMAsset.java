/*
 * Describes one asset by name, prefix, URL and registration date, all kept as strings and stored
 * as set with no validation or parsing.
 */
package kr.co.telviren.model;

public class WRMAsset {
	private String assetName;
	private String assetPrefix;
	/**
	 * The URL is not checked for form, so an empty or null value reaches callers unchanged.
	 */
	private String assetURL;
	private String regDate;
	
	public String getAssetName() {
		return assetName;
	}
	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}
	public String getAssetPrefix() {
		return assetPrefix;
	}
	public void setAssetPrefix(String assetPrefix) {
		this.assetPrefix = assetPrefix;
	}
	public String getAssetURL() {
		return assetURL;
	}
	public void setAssetURL(String assetURL) {
		this.assetURL = assetURL;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	@Override
	public String toString() {
		return "WRMAsset [assetName=" + assetName + ", assetPrefix="
				+ assetPrefix + ", assetURL=" + assetURL + ", regDate="
				+ regDate + "]";
	}
	
}
