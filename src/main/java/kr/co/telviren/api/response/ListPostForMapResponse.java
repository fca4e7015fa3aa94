package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

/** 지도용 게시글 목록 응답 */
public class ListPostForMapResponse extends APIResponse {
	private List<Post> postList;

	public List<Post> getPostList() {
		return postList;
	}

	public void setPostList(List<Post> postList) {
		this.postList = postList;
	}

	@Override
	public String toString() {
		return "ListPostForMapResponse [postList=" + postList + "]";
	}
}
