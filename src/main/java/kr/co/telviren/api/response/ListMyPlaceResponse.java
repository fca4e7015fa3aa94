/*
 * Response holder for the user's places, holding the place list and a separately assigned count,
 * both stored as given.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Place;

public class ListMyPlaceResponse extends APIResponse{
	private List<Place> placeList;
	/**
	 * Defaults to 0; setting placeList does not update it.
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
		return "ListMyPlaceResponse [placeList=" + placeList + ", placeListCnt=" + placeListCnt + "]";
	}
	
	
}
