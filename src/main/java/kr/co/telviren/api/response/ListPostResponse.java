package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

/** 게시글 목록 응답 */
public class ListPostResponse extends APIResponse {
	private List<Post> postList;
	private int postListCnt;

	public List<Post> getPostList() {
		return postList;
	}

	public void setPostList(List<Post> postList) {
		this.postList = postList;
	}

	public int getPostListCnt() {
		return postListCnt;
	}

	@Override
	public String toString() {
		return "ListPostResponse [postList=" + postList
				+ ", postListCnt=" + postListCnt + "]";
	}
}
