/*
 * Response holder for two separate lists, the hot call entries and the user hot call entries, both
 * null until their setters run.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.HotCallList;
import kr.co.telviren.model.UserHotCallList;

public class ListHotCallResponse extends APIResponse{

	private List<HotCallList> hotCallList = null;
	private List<UserHotCallList> userHotCallList = null;
	
	public List<HotCallList> getHotCallList() {
		return hotCallList;
	}

	public void setHotCallList(List<HotCallList> hotCallList) {
		this.hotCallList = hotCallList;
	}

	public List<UserHotCallList> getUserHotCallList() {
		return userHotCallList;
	}

	public void setUserHotCallList(List<UserHotCallList> userHotCallList) {
		this.userHotCallList = userHotCallList;
	}

	
	/**
	 * Prints both lists through their own toString; a list that was never set appears as null.
	 */
	@Override
	public String toString() {
		return "ListHotCallResponse [hotCallList=" + hotCallList + ", userHotCallList=" + userHotCallList + "]";
	}
}
