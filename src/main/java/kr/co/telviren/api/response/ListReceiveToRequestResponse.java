package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Friends;

/** 받은 친구 요청 목록 응답 */
public class ListReceiveToRequestResponse extends APIResponse {
	private List<Friends> friendList;

	public List<Friends> getFriends() {
		return friendList;
	}

	@Override
	public String toString() {
		return "ListReceiveToRequestResponse [friendList=" + friendList + "]";
	}
}
