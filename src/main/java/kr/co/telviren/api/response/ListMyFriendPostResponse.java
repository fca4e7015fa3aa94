/*
 * Response holder for posts from the user's friends, carrying a post list and a count that callers
 * fill in separately.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

public class ListMyFriendPostResponse extends APIResponse{
	private List<Post> postList;
	/**
	 * Begins at 0 and is not computed from postList, so setting the list alone leaves it at 0.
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
		return "ListMyFriendPostResponse [postList=" + postList + ", postListCnt=" + postListCnt + "]";
	}
}
