/*
 * Carries a reply to a place, with an optional image, and overrides getParameterMap so the body is
 * a multipart form instead of the inherited JSON entity. Setters fill the fields, the inherited
 * URI methods join the host, the "/wifl/" path and the fixed target, and the parts are returned
 * under the same "%entity" key the base class uses.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kr.co.telviren.api.APIRequest;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 공간 댓글 달기 객체
 */

public class AddPlaceReplyRequest extends APIRequest {


	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String placeID;//공간ID
	@Expose
	private String replyContent;//내용
	@Expose
	private File imgFile;
	
	@Override
	protected String getTargetObject() {
		// Appended after the host and "/wifl/", so getBaseURI yields host +
		// "/wifl/place/1/addPlaceReply".
		return "place/1/addPlaceReply";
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
	public String getPlaceID() {
		return placeID;
	}
	public void setPlaceID(String placeID) {
		this.placeID = placeID;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public File getImgFile() {
		return imgFile;
	}
	public void setImgFile(File file) {
		this.imgFile = file;
	}

	@Override
	public String toString() {
		return "AddPlaceReplyRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", placeID=" + placeID + ", replyContent="
				+ replyContent + ", imgFile=" + imgFile + "]";
	}

	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("userID",new StringBody(this.getUserID()));
		entity.addPart("accessToken",new StringBody(this.getAccessToken()));
		entity.addPart("placeID", new StringBody(this.getPlaceID()));
		// Only the reply text is given UTF-8 explicitly; the ID, token and place parts use
		// StringBody's default charset.
		entity.addPart("replyContent", new StringBody(this.getReplyContent(), Charset.forName("UTF-8")));
		// The image part is added only when a file is set, so a text-only reply sends four parts.
		if(this.getImgFile() != null) entity.addPart("imgFile", new FileBody(this.getImgFile()));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("%entity", entity);	

		return params;
	}

}
