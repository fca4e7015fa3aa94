/*
 * Response holder for user rankings, pairing the ranked list with a count that is set on its own.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.UserRank;

public class ListUserRankResponse extends APIResponse{

/**
 * Has package access, so classes in this package can read or replace it without the setter.
 */
List<UserRank> userRank;

private int userRankCnt = 0;


public List<UserRank> getUserRank() {
	return userRank;
}
public void setUserRank(List<UserRank> userRank) {
	this.userRank = userRank;
}
public int getUserRankCnt() {
	return userRankCnt;
}
public void setUserRankCnt(int userRankCnt) {
	this.userRankCnt = userRankCnt;
}


@Override
public String toString() {
	return "ListUserRankResponse [userRank=" + userRank + ", userRankCnt=" + userRankCnt + "]";
}

}
