/*
 * Response holder for favorite posts, pairing a post list with a count; the setters keep the
 * caller's objects as they are.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

public class ListFavoritePostResponse extends APIResponse{
	private List<Post> postList;
	/**
	 * Defaults to 0 and is independent of postList's size, so it must be set explicitly.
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
		return "ListFavoritePostResponse [postList=" + postList + ", postListCnt=" + postListCnt + "]";
	}
}
