/*
 * Response holder for favorite places: a place list plus a separately supplied count, both
 * returned as stored, with the caller's list reference kept rather than a copy.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Place;

public class ListFavoritePlaceResponse extends APIResponse{
	private List<Place> placeList;
	/**
	 * Stays 0 unless setPlaceListCnt is called, even when placeList holds entries.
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
		return "ListFavoritePlaceResponse [placeList=" + placeList + ", placeListCnt=" + placeListCnt + "]";
	}
	

}
