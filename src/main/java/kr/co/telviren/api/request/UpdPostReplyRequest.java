/*
 * Models an edit to a post reply, with user ID, access token, reply ID, new text and an optional
 * image, sent to post/1/updPostReply. getParameterMap replaces the usual field map with a
 * multipart body so the image file can travel with the text fields. It reads the fields when
 * called, so they should be set first, and it returns a map whose only entry is that body.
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

public class UpdPostReplyRequest extends APIRequest {

	@Expose
	private String userID;

	@Expose
	private String accessToken;

	@Expose
	private int postReplyID;
	
	@Expose
	private String replyContent;
	
	@Expose
	private File imgFile;

	@Override
	protected String getTargetObject() {
		return "post/1/updPostReply";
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

	public int getPostReplyID() {
		return postReplyID;
	}

	public void setPostReplyID(int postReplyID) {
		this.postReplyID = postReplyID;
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
		return "UpdPostReplyRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", postReplyID=" + postReplyID
				+ ", replyContent=" + replyContent + ", imgFile=" + imgFile
				+ "]";
	}

	/**
	 * Suppresses the deprecation warnings raised by the multipart classes used below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {

		MultipartEntity entity = new MultipartEntity();

		entity.addPart("userID", new StringBody(this.getUserID()));
		entity.addPart("accessToken", new StringBody(this.getAccessToken()));
		// The reply ID becomes decimal text through concatenation; for example, 7 is sent as "7",
		// and an unset ID as "0".
		entity.addPart("postReplyID", new StringBody(""+this.getPostReplyID()));
		// UTF-8 is set here because reply text may hold non-ASCII characters; the ID and token
		// parts keep StringBody's default charset.
		entity.addPart("replyContent", new StringBody(this.getReplyContent(), Charset.forName("UTF-8")));
		
		// A null file means no image part at all, not an empty one.
		if (this.getImgFile() != null)
		{
			entity.addPart("imgFile", new FileBody(this.getImgFile()));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The key %entity marks the value as a finished body rather than a single field value.
		params.put("%entity", entity);
		
		return params;
	}	
}
