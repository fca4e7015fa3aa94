/*
 * Carries a reply to a post, with an optional image, and builds a multipart form rather than the
 * JSON body the base class would make. Callers fill it through setters, the inherited URI methods
 * append the fixed target to the host and "/wifl/", and the entity is handed back under the
 * "%entity" key shared with APIRequest.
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
 * 게시글 댓글 달기 객체
 */

public class AddPostReplyRequest extends APIRequest {

	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	@Expose
	private String postID;//게시글ID
	@Expose
	private String replyContent;//내용
	@Expose
	private File imgFile;
	
	@Override
	protected String getTargetObject() {
		// Joined by getBaseURI into host + "/wifl/post/1/addPostReply".
		return "post/1/addPostReply";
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
	public String getPostID() {
		return postID;
	}
	public void setPostID(String postID) {
		this.postID = postID;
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
		return "AddPostReplyRequest [userID=" + userID + ", accessToken="
		+ accessToken + ", postID=" + postID + ", replyContent="
		+ replyContent + ", imgFile=" + imgFile + "]";
	}
	
	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("userID",new StringBody(this.getUserID()));
		entity.addPart("accessToken",new StringBody(this.getAccessToken()));
		entity.addPart("postID", new StringBody(this.getPostID()));
		// Reply text is the only part with an explicit UTF-8 charset; the three ID parts rely on
		// StringBody's default.
		entity.addPart("replyContent", new StringBody(this.getReplyContent(), Charset.forName("UTF-8")));
		// A null image adds no part, so the form then holds only userID, accessToken, postID and
		// replyContent.
		if(this.getImgFile() != null) entity.addPart("imgFile", new FileBody(this.getImgFile()));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("%entity", entity);

		return params;
	}
}
