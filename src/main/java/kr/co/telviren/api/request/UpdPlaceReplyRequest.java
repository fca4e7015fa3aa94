/*
 * Describes an edit to a place reply: user ID, access token, reply ID, new text and an optional
 * image file, aimed at place/1/updPlaceReply. Because a File cannot go out as plain text,
 * getParameterMap packs every field into one multipart entity instead. The setters should run
 * before getParameterMap, since it reads the fields at call time.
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

public class UpdPlaceReplyRequest extends APIRequest {

	@Expose private String userID;

	@Expose private String accessToken;

	@Expose private int placeReplyID;
	
	@Expose private String replyContent;
	
	@Expose private File imgFile;
		
	@Override
	protected String getTargetObject() {
		return "place/1/updPlaceReply";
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
	
	public int getPlaceReplyID() {
		return placeReplyID;
	}

	public void setPlaceReplyID(int placeReplyID) {
		this.placeReplyID = placeReplyID;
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

	public void setImgFile(File imgFile) {
		this.imgFile = imgFile;
	}

	@Override
	public String toString() {
		return "UpdPlaceReplyRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", placeReplyID=" + placeReplyID
				+ ", replyContent=" + replyContent + ", imgFile=" + imgFile
				+ "]";
	}

	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {

		// A new entity is built on each call, so two calls give two separate bodies.
		MultipartEntity entity = new MultipartEntity();

		entity.addPart("userID", new StringBody(this.getUserID()));
		entity.addPart("accessToken", new StringBody(this.getAccessToken()));
		// Concatenation turns the int into decimal text, so 42 is sent as "42" and an unset ID as
		// "0".
		entity.addPart("placeReplyID", new StringBody(""+this.getPlaceReplyID()));
		// Only the reply text is given UTF-8 explicitly; the other parts use StringBody's default
		// charset.
		entity.addPart("replyContent", new StringBody(this.getReplyContent(), Charset.forName("UTF-8")));
		// With no image the body has four parts; the file part is added only when one is set.
		if (this.getImgFile() != null)
		{
			entity.addPart("imgFile", new FileBody(this.getImgFile()));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The whole body goes under the single key %entity rather than one map entry per field.
		params.put("%entity", entity);
		
		return params;
	}	
}
