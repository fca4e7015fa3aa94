/*
 * Response holder for friend search results, a single list exposed under the accessor names
 * getFriends and setFriends rather than friendList.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Friends;

public class SearchFriendResponse extends APIResponse{

private List<Friends> friendList;

public List<Friends> getFriends() {
	return friendList;
}

public void setFriends(List<Friends> friendList) {
	this.friendList = friendList;
}

@Override
public String toString() {
	return "SearchFriendResponse [friendList=" + friendList + "]";
}


}
