/*
 * Response holder for favorite positions whose single list field is marked for Gson serialization.
 */
package kr.co.telviren.api.response;

import com.google.gson.annotations.Expose;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.FavoritePosition;

public class ListPositionResponse extends APIResponse{
	

	private @Expose List<FavoritePosition> positionList;

	public List<FavoritePosition> getPositionList() {
		return positionList;
	}

	public void setPositionList(List<FavoritePosition> positionList) {
		this.positionList = positionList;
	}
	
	@Override
	public String toString() {
		return "ListPositionResponse [positionList=" + positionList + "]";
	}
}
