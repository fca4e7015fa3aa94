package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.UserGroup;

/** 사용자 그룹 목록 응답 */
public class ListUserGroupResponse extends APIResponse {
	private List<UserGroup> userGroupList;

	public List<UserGroup> getUserGroupList() {
		return userGroupList;
	}

	@Override
	public String toString() {
		return "ListUserGroupResponse [userGroupList=" + userGroupList + "]";
	}
}
