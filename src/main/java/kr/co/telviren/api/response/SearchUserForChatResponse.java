package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Users;

/** 대화 상대 검색 응답 */
public class SearchUserForChatResponse extends APIResponse {
	private List<Users> userList;

	public List<Users> getUserList() {
		return userList;
	}

	@Override
	public String toString() {
		return "SearchUserForChatResponse [userList=" + userList + "]";
	}
}
