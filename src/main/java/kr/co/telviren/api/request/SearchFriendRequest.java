/*
 * Searches for friends by a word and a numeric search type, sending both with the user ID and
 * access token to "user/1/searchFriend". The search type is a bare int whose codes are not defined
 * in this class.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 친구 검색 요청 객체
 */
public class SearchFriendRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * Passed through without trimming or case changes.
	 */
	@Expose
	private String searchWord;//검색어
	/**
	 * Defaults to 0 when setSearchType is not called.
	 */
	@Expose
	private int searchType;//검색 유형

	@Override
	protected String getTargetObject() {
		return "user/1/searchFriend";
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
	public String getSearchWord() {
		return searchWord;
	}
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
	public int getSearchType() {
		return searchType;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	@Override
	public String toString() {
		return "SearchFriendRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", searchWord=" + searchWord
				+ ", searchType=" + searchType + "]";
	}
}
