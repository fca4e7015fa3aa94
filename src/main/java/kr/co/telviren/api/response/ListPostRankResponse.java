/*
 * Response holder for ranked posts, holding the list in the order given plus a separately set
 * count.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

public class ListPostRankResponse extends APIResponse{
	private List<Post> postRank;
	/**
	 * Defaults to 0; setPostRank leaves it unchanged.
	 */
	private int postRankCnt = 0;
	
	public List<Post> getPostRank() {
		return postRank;
	}
	public void setPostRank(List<Post> postRank) {
		this.postRank = postRank;
	}
	public int getPostRankCnt() {
		return postRankCnt;
	}
	public void setPostRankCnt(int postRankCnt) {
		this.postRankCnt = postRankCnt;
	}
	
	
	@Override
	public String toString() {
		return "ListPostRankResponse [postRank=" + postRank + ", postRankCnt=" + postRankCnt + "]";
	}
	
}
