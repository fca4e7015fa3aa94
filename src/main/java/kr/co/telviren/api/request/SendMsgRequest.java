/*
 * Sends a message, with an image file, from the user named by the credentials to toUserID at
 * "msg/1/sendMsg". Text fields are set through the setters. getParameterMap is overridden to
 * return the map built by the base class's multipart helper, with the image under the key
 * "imgFile".
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import kr.co.telviren.api.APIRequest;

/**
 * 메시지 보내기 요청 객체
 */
public class SendMsgRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String toUserID;//받는 사용자ID
	@Expose
	private String message;//메시지
	/**
	 * A local File rather than text; it reaches the parameter map through the getParameterMap
	 * override below.
	 */
	@Expose
	private File imgFile;//첨부 이미지 파일

	@Override
	protected String getTargetObject() {
		return "msg/1/sendMsg";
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
	public String getToUserID() {
		return toUserID;
	}
	public void setToUserID(String toUserID) {
		this.toUserID = toUserID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public File getImgFile() {
		return imgFile;
	}
	public void setImgFile(File imgFile) {
		this.imgFile = imgFile;
	}

	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {
		// Passes the field name as a literal key together with the File. Any
		// UnsupportedEncodingException from getMultipartParameterMap propagates to the caller.
		return getMultipartParameterMap("imgFile", imgFile);
	}

	@Override
	public String toString() {
		return "SendMsgRequest [userID=" + userID
				+ ", accessToken=" + accessToken
				+ ", toUserID=" + toUserID
				+ ", message=" + message
				+ ", imgFile=" + imgFile + "]";
	}
}
