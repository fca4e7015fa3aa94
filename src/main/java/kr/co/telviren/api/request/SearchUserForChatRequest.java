/*
 * Adds a text search to the chat partner listing. Besides credentials, gender, lookup type and
 * coordinates, it carries searchType and searchWord, all sent to "msg/1/searchUserForChat". Its
 * first six fields match the chat partner list request, so the same values can be copied across
 * before the search terms are added. All numeric fields are primitives that default to 0, and each
 * setter stores its argument unchecked.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 채팅 상대 검색 요청 객체
 */
public class SearchUserForChatRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private int gender;//성별
	@Expose
	private int type;//조회 유형
	@Expose
	private double lati;//위도
	@Expose
	private double longi;//경도
	/**
	 * Only 1 and 2 are described; other ints are stored as is, and an unset field holds 0.
	 */
	@Expose
	private int searchType;//검색 유형(1:아이디, 2:닉네임)
	/**
	 * Null if setSearchWord is never called.
	 */
	@Expose
	private String searchWord;//검색어

	@Override
	protected String getTargetObject() {
		return "msg/1/searchUserForChat";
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
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public double getLati() {
		return lati;
	}
	public void setLati(double lati) {
		this.lati = lati;
	}
	public double getLongi() {
		return longi;
	}
	public void setLongi(double longi) {
		this.longi = longi;
	}
	public int getSearchType() {
		return searchType;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	public String getSearchWord() {
		return searchWord;
	}
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	@Override
	public String toString() {
		return "SearchUserForChatRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", gender=" + gender
				+ ", type=" + type
				+ ", lati=" + lati
				+ ", longi=" + longi
				+ ", searchType=" + searchType
				+ ", searchWord=" + searchWord + "]";
	}
}
