package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.UserGroupMember;

/** 그룹 멤버 목록 응답 */
public class ListUserGroupMemberResponse extends APIResponse {
	private List<UserGroupMember> userGroupMemberList;

	public List<UserGroupMember> getUserGroupMemberList() {
		return userGroupMemberList;
	}

	@Override
	public String toString() {
		return "ListUserGroupMemberResponse [userGroupMemberList=" + userGroupMemberList + "]";
	}
}
