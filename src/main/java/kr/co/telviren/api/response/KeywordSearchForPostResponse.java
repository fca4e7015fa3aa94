/*
 * Response holder for posts matched by a keyword search, pairing the post list with a count; both
 * are stored exactly as the setters receive them.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

public class KeywordSearchForPostResponse extends APIResponse{
	private List<Post> postList;
	/**
	 * Starts at 0 and is never derived from postList, so the caller must set both.
	 */
	private int postListCnt = 0;
	
	public List<Post> getPostList() {
		return postList;
	}
	public void setPostList(List<Post> postList) {
		this.postList = postList;
	}
	public int getPostListCnt() {
		return postListCnt;
	}
	public void setPostListCnt(int postListCnt) {
		this.postListCnt = postListCnt;
	}
	
	
	@Override
	public String toString() {
		return "KeywordSearchForPostResponse [postListCnt=" + postListCnt + ", postList=" + postList + "]";
	}
}
