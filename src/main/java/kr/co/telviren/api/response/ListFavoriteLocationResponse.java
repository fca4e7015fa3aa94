/*
 * Response holder for favorite locations, carrying the list together with a count that is set on
 * its own; the setter keeps the caller's list reference.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Locations;

public class ListFavoriteLocationResponse extends APIResponse{
	private List<Locations> locationList;
	/**
	 * Initialized to 0 and not tied to locationList's size; nothing here keeps the two in step.
	 */
	private int locationListCnt = 0;
	
	public List<Locations> getLocationList() {
		return locationList;
	}
	public void setLocationList(List<Locations> locationList) {
		this.locationList = locationList;
	}
	public int getLocationListCnt() {
		return locationListCnt;
	}
	public void setLocationListCnt(int locationListCnt) {
		this.locationListCnt = locationListCnt;
	}
	
	
	@Override
	public String toString() {
		return "ListFavoriteLocationResponse [locationList=" + locationList + ", locationListCnt=" + locationListCnt
				+ "]";
	}
	

}
