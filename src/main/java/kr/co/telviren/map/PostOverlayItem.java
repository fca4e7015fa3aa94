package kr.co.telviren.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

import kr.co.telviren.model.Post;

/** 지도 위 게시글 핀 */
public class PostOverlayItem extends OverlayItem {
	private boolean isClustered = false;
	private List<PostOverlayItem> clusteredItemList = null;
	private Post post;

	/** 클러스터 아이템용: 제목, 설명, 게시글이 없다. */
	public PostOverlayItem(GeoPoint point) {
		super(point, "", "");
	}

	/** 제목은 닉네임, 설명은 내용. 위치 지정 핀은 빈 Post 를 넘긴다. */
	public PostOverlayItem(GeoPoint point, Post post) {
		super(point, post.getNick(), post.getContent());
		this.post = post;
	}

	public Post getPost() {
		return post;
	}

	public boolean isClustered() {
		return isClustered;
	}

	public void setClustered(boolean isClustered) {
		this.isClustered = isClustered;
	}

	public List<PostOverlayItem> getClusteredItemList() {
		return clusteredItemList;
	}

	public void setClusteredItemList(List<PostOverlayItem> clusteredItemList) {
		this.clusteredItemList = clusteredItemList;
	}
}
