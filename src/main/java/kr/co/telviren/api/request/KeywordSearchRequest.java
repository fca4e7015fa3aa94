/*
 * Carries the user ID, access token, a search word and a page number for searching posts by
 * keyword; getTargetObject returns a path whose first segment is post.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 키워드 게시글 검색 요청 객체
 */
public class KeywordSearchRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * The setter stores the word as given and does no trimming, so surrounding spaces stay part of
	 * it.
	 */
	@Expose
	private String searchWord;//검색어
	/**
	 * A primitive int, so a request whose page was never set serializes pageNum as 0; this class
	 * makes no range check.
	 */
	@Expose
	private int pageNum;//페이지 번호

	@Override
	protected String getTargetObject() {
		return "post/1/keywordSearch";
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
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public String toString() {
		return "KeywordSearchRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", searchWord=" + searchWord
				+ ", pageNum=" + pageNum + "]";
	}
}
