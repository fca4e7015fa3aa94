/*
 * Response holder returned on login, carrying an access token, several integer setting flags and
 * an age value, each stored and returned exactly as set with no checks.
 */
package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

public class LoginResponse extends APIResponse {
	private String accessToken;
	/**
	 * The flag fields are ints that default to 0 when unset; the setters store any int without
	 * range checks.
	 */
	private int isPush;
	private int isGPS;
	private int isOKName;
	private int isChat;
	/**
	 * Also defaults to 0 if the setter is never called.
	 */
	private int age;
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public int getIsPush() {
		return isPush;
	}
	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}
	public int getIsGPS() {
		return isGPS;
	}
	public void setIsGPS(int isGPS) {
		this.isGPS = isGPS;
	}
	public int getIsOKName() {
		return isOKName;
	}
	public void setIsOKName(int isOKName) {
		this.isOKName = isOKName;
	}
	public int getIsChat() {
		return isChat;
	}
	public void setIsChat(int isChat) {
		this.isChat = isChat;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	
	@Override
	public String toString() {
		return "LoginResponse [accessToken=" + accessToken + ", isPush=" + isPush + ", isGPS=" + isGPS + ", isOKName="
				+ isOKName + ", isChat=" + isChat + ", age=" + age + "]";
	}
		

}
