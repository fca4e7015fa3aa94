/*
 * Response holder for a general place listing, carrying the list and a count supplied separately.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Place;

public class ListPlaceResponse extends APIResponse{
	private List<Place> placeList;
	/**
	 * Starts at 0 and is not derived from placeList, so a caller that sets only the list sends a
	 * count of 0.
	 */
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
		return "ListPlaceResponse [placeList=" + placeList + ", placeListCnt=" + placeListCnt + "]";
	}
	
	
}
