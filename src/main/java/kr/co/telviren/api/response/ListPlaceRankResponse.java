/*
 * Response holder for ranked places; the list order is whatever the caller supplied, since nothing
 * here sorts it.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Place;

public class ListPlaceRankResponse extends APIResponse{
	private List<Place> placeRank;
	/**
	 * Defaults to 0 and is set independently of placeRank.
	 */
	private int placeRankCnt = 0;
	
	public List<Place> getPlaceRank() {
		return placeRank;
	}
	public void setPlaceRank(List<Place> placeRank) {
		this.placeRank = placeRank;
	}
	public int getPlaceRankCnt() {
		return placeRankCnt;
	}
	public void setPlaceRankCnt(int placeRankCnt) {
		this.placeRankCnt = placeRankCnt;
	}
	
	
	@Override
	public String toString() {
		return "ListPlaceRankResponse [placeRank=" + placeRank + ", placeRankCnt=" + placeRankCnt + "]";
	}
}
