/*
 * Response holder that returns a list of indoor locations; the list stays null until setIndoorList
 * is called, and toString shows only that list.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Indoor;

public class ListAppIndoorResponse extends APIResponse{

	private List<Indoor> indoorList = null;		// 실내위치목록
	
	
	public List<Indoor> getIndoorList() {
		return indoorList;
	}

	public void setIndoorList(List<Indoor> indoorList) {
		this.indoorList = indoorList;
	}


	@Override
	public String toString() {
		return "ListAppIndoorResponse [indoorList=" + indoorList + "]";
	}
	
}
