package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 연락처 친구 추천 확인 응답 */
public class CheckPhoneForRecommendResponse extends APIResponse {
	private String userID;
	private int isFriend;

	public String getUserID() {
		return userID;
	}

	public int getIsFriend() {
		return isFriend;
	}

	@Override
	public String toString() {
		return "CheckPhoneForRecommendResponse [userID=" + userID
				+ ", isFriend=" + isFriend + "]";
	}
}
