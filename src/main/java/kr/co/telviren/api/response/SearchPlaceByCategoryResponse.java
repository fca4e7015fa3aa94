/*
 * Response holder for places found by category, with the place list and a separately supplied
 * count.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Place;

public class SearchPlaceByCategoryResponse extends APIResponse{
	/**
	 * Declared without private, so code in the same package can reach it directly.
	 */
	List<Place> placeList;
	private int placeListCnt = 0;
	
	public List<Place> getPlaceList() {
		return placeList;
	}
	public void setPlaceList(List<Place> placeList) {
		this.placeList = placeList;
	}
	public int getPlaceListCnt() {
		return placeListCnt;
	}
	public void setPlaceListCnt(int placeListCnt) {
		this.placeListCnt = placeListCnt;
	}

	
	@Override
	public String toString() {
		return "SearchPlaceByCategoryResponse [placeList=" + placeList + ", placeListCnt=" + placeListCnt + "]";
	}
	
	
}
