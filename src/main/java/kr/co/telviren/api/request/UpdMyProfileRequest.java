package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import kr.co.telviren.api.APIRequest;

/**
 * 내 프로필 수정 요청 객체
 */
public class UpdMyProfileRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String nick;//닉네임
	@Expose
	private String intro;//자기소개
	@Expose
	private int gender;//성별(1:여자, 2:남자)
	@Expose
	private int age;//나이(출생년도)
	@Expose
	private File imgFile1;//첨부 이미지 파일
	@Expose
	private File imgFile2;//첨부 이미지 파일
	@Expose
	private File imgFile3;//첨부 이미지 파일

	@Override
	protected String getTargetObject() {
		return "user/1/updMyProfile";
	}

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public File getImgFile1() {
		return imgFile1;
	}
	public void setImgFile1(File imgFile1) {
		this.imgFile1 = imgFile1;
	}
	public File getImgFile2() {
		return imgFile2;
	}
	public void setImgFile2(File imgFile2) {
		this.imgFile2 = imgFile2;
	}
	public File getImgFile3() {
		return imgFile3;
	}
	public void setImgFile3(File imgFile3) {
		this.imgFile3 = imgFile3;
	}

	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {
		return getMultipartParameterMap("imgFile", imgFile1, imgFile2, imgFile3);
	}

	@Override
	public String toString() {
		return "UpdMyProfileRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", nick=" + nick
				+ ", intro=" + intro
				+ ", gender=" + gender
				+ ", age=" + age
				+ ", imgFile1=" + imgFile1
				+ ", imgFile2=" + imgFile2
				+ ", imgFile3=" + imgFile3 + "]";
	}
}
