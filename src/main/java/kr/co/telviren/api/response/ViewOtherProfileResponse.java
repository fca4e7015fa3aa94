package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Post;

/** 다른 사용자 프로필 조회 응답 */
public class ViewOtherProfileResponse extends APIResponse {
	private int isFriend;
	private String nick;
	private String intro;
	private int gender;
	private int age;
	private String profileImgURL1;
	private String profileImgURL2;
	private String profileImgURL3;
	private List<Post> postList;

	public int getIsFriend() {
		return isFriend;
	}

	public String getNick() {
		return nick;
	}

	public String getIntro() {
		return intro;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public String getProfileImgURL1() {
		return profileImgURL1;
	}

	public String getProfileImgURL2() {
		return profileImgURL2;
	}

	public String getProfileImgURL3() {
		return profileImgURL3;
	}

	public List<Post> getPostList() {
		return postList;
	}

	@Override
	public String toString() {
		return "ViewOtherProfileResponse [isFriend=" + isFriend
				+ ", nick=" + nick
				+ ", intro=" + intro
				+ ", gender=" + gender
				+ ", age=" + age
				+ ", profileImgURL1=" + profileImgURL1
				+ ", profileImgURL2=" + profileImgURL2
				+ ", profileImgURL3=" + profileImgURL3
				+ ", postList=" + postList + "]";
	}
}
