package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.ProfileImg;

/** 내 프로필 조회 응답 */
public class ViewMyProfileResponse extends APIResponse {
	private String nick;
	private String intro;
	private int gender;
	private int age;
	private List<ProfileImg> profileImgList;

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

	public List<ProfileImg> getProfileImgList() {
		return profileImgList;
	}

	@Override
	public String toString() {
		return "ViewMyProfileResponse [nick=" + nick
				+ ", intro=" + intro
				+ ", gender=" + gender
				+ ", age=" + age
				+ ", profileImgList=" + profileImgList + "]";
	}
}
