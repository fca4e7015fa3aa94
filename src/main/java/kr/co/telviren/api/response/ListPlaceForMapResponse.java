package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Place;

/** 지도용 장소 목록 응답 */
public class ListPlaceForMapResponse extends APIResponse {
	private List<Place> placeList;

	public List<Place> getPlaceList() {
		return placeList;
	}

	public void setPlaceList(List<Place> placeList) {
		this.placeList = placeList;
	}

	@Override
	public String toString() {
		return "ListPlaceForMapResponse [placeList=" + placeList + "]";
	}
}
