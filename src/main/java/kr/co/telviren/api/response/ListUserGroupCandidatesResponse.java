/*
 * Response holder for a list of user group candidates, a single list that stays null until the
 * setter assigns it.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.UserGroupCandidates;

public class ListUserGroupCandidatesResponse extends APIResponse{

	private List<UserGroupCandidates> userGroupCandidatesList = null;
	
	public List<UserGroupCandidates> getUserGroupCandidatesList() {
		return userGroupCandidatesList;
	}

	public void setUserGroupCandidatesList(List<UserGroupCandidates> userGroupCandidatesList) {
		this.userGroupCandidatesList = userGroupCandidatesList;
	}

	
	/**
	 * Renders each candidate via its own toString, or null when the list was never set.
	 */
	@Override
	public String toString() {
		return "ListUserGroupCandidatesResponse [userGroupCandidatesList=" + userGroupCandidatesList + "]";
	}
}
