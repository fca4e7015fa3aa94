package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Users;

/** 대화 상대 목록 응답 */
public class ListUserForChatResponse extends APIResponse {
	private List<Users> userList;

	public List<Users> getUserList() {
		return userList;
	}

	@Override
	public String toString() {
		return "ListUserForChatResponse [userList=" + userList + "]";
	}
}
