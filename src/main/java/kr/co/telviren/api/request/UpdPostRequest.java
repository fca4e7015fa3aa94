package kr.co.telviren.api.request;

import android.util.Log;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.telviren.api.APIRequest;
import kr.co.telviren.util.L;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits an existing post, selected by postID. The edit can include text, location, up to three
 * images and a course list.
 */
public class UpdPostRequest extends APIRequest {

	@Expose
	private String userID; // 유저 ID
	
	@Expose
	private String accessToken; // 접근 토큰 값
	
	@Expose
	private int postType; // 게시물타입
	
	@Expose
	private String content; // 게시물 내용
	
	@Expose
	private int publicType; // 공개여부
	
	@Expose
	private double postLati; // 게시글 작성 위도
	
	@Expose
	private double postLongi; // 게시글 작성 경도

	@Expose
	private File imgFile1; // 첨부 이미지 파일
	
	@Expose
	private File imgFile2; // 첨부 이미지 파일
	
	@Expose
	private File imgFile3; // 첨부 이미지 파일

	/**
	 * Each entry becomes its own multipart part under the key "courseList". Elements must be
	 * strings, because they are cast to String when the parts are built.
	 */
	@Expose
	private List<String> courseList; // 코스 idx 리스트

	@Expose
	private int placeID;
	
	@Expose
	private int isIndoor; // 실내 여부

	@Expose
	private int postID; // 게시글 ID
	
	
	@Override
	protected String getTargetObject() {
		return "post/1/updPost";
	}

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return the postType
	 */
	public int getPostType() {
		return postType;
	}

	/**
	 * @param postType the postType to set
	 */
	public void setPostType(int postType) {
		this.postType = postType;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the publicType
	 */
	public int getPublicType() {
		return publicType;
	}

	/**
	 * @param publicType the publicType to set
	 */
	public void setPublicType(int publicType) {
		this.publicType = publicType;
	}

	/**
	 * @return the postLati
	 */
	public double getPostLati() {
		return postLati;
	}

	/**
	 * @param postLati the postLati to set
	 */
	public void setPostLati(double postLati) {
		this.postLati = postLati;
	}

	/**
	 * @return the postLongi
	 */
	public double getPostLongi() {
		return postLongi;
	}

	/**
	 * @param postLongi the postLongi to set
	 */
	public void setPostLongi(double postLongi) {
		this.postLongi = postLongi;
	}

	/**
	 * @return the imgFile1
	 */
	public File getImgFile1() {
		return imgFile1;
	}

	/**
	 * @param imgFile1 the imgFile1 to set
	 */
	public void setImgFile1(File imgFile1) {
		this.imgFile1 = imgFile1;
	}

	/**
	 * @return the imgFile2
	 */
	public File getImgFile2() {
		return imgFile2;
	}

	/**
	 * @param imgFile2 the imgFile2 to set
	 */
	public void setImgFile2(File imgFile2) {
		this.imgFile2 = imgFile2;
	}

	/**
	 * @return the imgFile3
	 */
	public File getImgFile3() {
		return imgFile3;
	}

	/**
	 * @param imgFile3 the imgFile3 to set
	 */
	public void setImgFile3(File imgFile3) {
		this.imgFile3 = imgFile3;
	}

	/**
	 * @return the courseList
	 */
	public List<String> getCourseList() {
		return courseList;
	}

	/**
	 * @param courseList the courseList to set
	 */
	public void setCourseList(List<String> courseList) {
		this.courseList = courseList;
	}
	
	/**
	 * @return the placeID
	 */
	public int getPlaceID() {
		return placeID;
	}

	/**
	 * @param placeID the placeID to set
	 */
	public void setPlaceID(int placeID) {
		this.placeID = placeID;
	}

	/**
	 * @return the isIndoor
	 */
	public int getIsIndoor() {
		return isIndoor;
	}

	/**
	 * @param isIndoor the isIndoor to set
	 */
	public void setIsIndoor(int isIndoor) {
		this.isIndoor = isIndoor;
	}
	
	/**
	 * @return the postID
	 */
	public int getPostID() {
		return postID;
	}

	/**
	 * @param postID the postID to set
	 */
	public void setPostID(int postID) {
		this.postID = postID;
	}

	/**
	 * Builds the multipart body from the object's JSON form. Every top-level JSON key becomes a
	 * UTF-8 text part, courseList is expanded per element, and the image files are added last as
	 * file parts. On a JSONException the error is logged and an empty map without "%entity" is
	 * returned.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {

		Map<String, Object> params = new HashMap<String, Object>();

		MultipartEntity entity = new MultipartEntity();
		try {
			// The field list comes from toJSON, so a field absent from that JSON is never sent as
			// a text part.
			JSONObject jo = new JSONObject(this.toJSON()); 
			Iterator<String> iter = jo.keys(); 

			while(iter.hasNext()){
				Object o = iter.next(); 
				String key = o.toString();
				String value = jo.getString(key); 
				if (o instanceof JSONArray) {
					value.replace("[", "");
					value.replace("]", "");
				}
				// The access token is masked so that it does not reach the log.
				Log.e("", "key=" + key + ", value=" + (key.equals("accessToken") ? "***" : value));
				if(key.equals("courseList")) {
					L.p("getJSONArray = ", jo.getJSONArray(key).toString());
					// One part per element with the same key, e.g. ["3","7"] gives courseList=3
					// and courseList=7.
					for(int iCnt=0;iCnt<jo.getJSONArray(key).length();iCnt++) {
						L.p("jo.getJSONArray(key).get = ", (String) jo.getJSONArray(key).get(iCnt));
						value = (String) jo.getJSONArray(key).get(iCnt);
						entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
					}
				} else {
					entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
				}
			}
			
			// Each image is optional. A null file adds no part, so imgFile2 can be sent without
			// imgFile1.
			if (this.getImgFile1() != null) {
				entity.addPart("imgFile1", new FileBody(this.getImgFile1()));
			}
			if (this.getImgFile2() != null) {
				entity.addPart("imgFile2", new FileBody(this.getImgFile2()));
			}
			if (this.getImgFile3() != null) {
				entity.addPart("imgFile3", new FileBody(this.getImgFile3()));
			}

			// Only reached when the JSON step succeeded. Callers can detect a failure by the
			// missing key.
			params.put("%entity", entity);
		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage(), e);
		}


		return params;
	}

	@Override
	public String toString() {
		return "AddPostRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", postType=" + postType + ", content="
				+ content + ", publicType=" + publicType + ", postLati="
				+ postLati + ", postLongi=" + postLongi + ", courseList="
				+ courseList + ", imgFile1=" + imgFile1 + ", imgFile2="
				+ imgFile2 + ", imgFile3=" + imgFile3 + ", placeID="
				+ placeID + ", isIndoor=" + isIndoor + ", postID=" + postID + "]";
	}
		
	
	
}
