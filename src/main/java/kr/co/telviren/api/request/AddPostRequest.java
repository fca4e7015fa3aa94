/*
 * Carries a new post with up to three images and a course list and turns it into a multipart form.
 * getParameterMap serializes the @Expose fields through the inherited toJSON, walks the resulting
 * JSON keys and adds one UTF-8 text part per key, expanding courseList into one part per element,
 * then appends each image that is set. A JSON parsing failure is logged and yields a map without
 * the "%entity" key, so the caller gets no body.
 */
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
 * 게시글 등록 객체
 */

public class AddPostRequest extends APIRequest{


	@Expose
	private String userID;//사용자ID
	@Expose
	private String accessToken;//액세스토큰
	/**
	 * The int and double fields are always present in the JSON, so an unset postType, publicType,
	 * placeID or isIndoor is sent as "0".
	 */
	@Expose
	private int postType;//게시글 유형
	@Expose
	private String content;//내용
	@Expose
	private int publicType;//공개범위
	@Expose
	private double postLati;//게시글위치위도
	@Expose
	private double postLongi;//게시글위치경도
	@Expose
	private File imgFile1;
	@Expose
	private File imgFile2;
	@Expose
	private File imgFile3;
	/**
	 * When null, Gson leaves the key out of the JSON, so no courseList part is sent at all.
	 */
	@Expose
	private List<String> courseList;
	@Expose
	private int placeID;//공간ID
	@Expose
	private int isIndoor;//실내 여부
	
	@Override
	protected String getTargetObject() {
		return "post/1/addPost";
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
	public int getPostType() {
		return postType;
	}
	public void setPostType(int postType) {
		this.postType = postType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getPublicType() {
		return publicType;
	}
	public void setPublicType(int publicType) {
		this.publicType = publicType;
	}
	public double getPostLati() {
		return postLati;
	}
	public void setPostLati(double postLati) {
		this.postLati = postLati;
	}
	public double getPostLongi() {
		return postLongi;
	}
	public void setPostLongi(double postLongi) {
		this.postLongi = postLongi;
	}
	
	public File getImgFile1() {
		return imgFile1;
	}
	public void setImgFile1(File file) {
		this.imgFile1 = file;
	}
	public File getImgFile2() {
		return imgFile2;
	}
	public void setImgFile2(File file) {
		this.imgFile2 = file;
	}
	public File getImgFile3() {
		return imgFile3;
	}
	public void setImgFile3(File file) {
		this.imgFile3 = file;
	}
	
	public List<String> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<String> courseList) {
		this.courseList = courseList;
	}

	public int getPlaceID() {
		return placeID;
	}
	public void setPlaceID(int placeID) {
		this.placeID = placeID;
	}
	
	public int getIsIndoor() {
		return isIndoor;
	}
	public void setIsIndoor(int isIndoor) {
		this.isIndoor = isIndoor;
	}
	
	@Override
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {

		Map<String, Object> params = new HashMap<String, Object>();
		MultipartEntity entity = new MultipartEntity();
		
		try {
			// Going through JSON keeps only @Expose fields; getString then turns every value into
			// text, so a postLati of 37.5 becomes the part value "37.5".
			JSONObject jo= new JSONObject(this.toJSON());
			Iterator<String> iter = jo.keys();
		    while( iter.hasNext() ) {
		        // Keys of a JSONObject are field names, so o always holds a String here.
		        Object o = iter.next();
		        String key = o.toString();
		        String value = jo.getString(key);
		        if(o instanceof JSONArray)
		        {
		        	value.replace("[", "");
		        	value.replace("]", "");
		        }
		        
		        
		        
		        Log.e("", "key="+key);
		        //courseList 예외 처리
		        if(key.equals("courseList"))
		        {
		        	L.p("getJSONArray = ", jo.getJSONArray(key).toString());
		        	// Each element becomes its own part under the same name, in list order, so a
		        	// list of two courses sends two "courseList" parts.
		        	for(int iCnt = 0; iCnt < jo.getJSONArray(key).length(); iCnt++)
		        	{
		        		L.p("jo.getJSONArray(key).get = ", (String) jo.getJSONArray(key).get(iCnt));		        		
		        		// Each element is cast to String, which matches the List<String> field the
		        		// JSON came from.
		        		value = (String) jo.getJSONArray(key).get(iCnt);		        	
					    entity.addPart(key,new StringBody(value,Charset.forName("UTF-8"))); 
		        	}
		        }else
		        {
					// Every other field becomes exactly one UTF-8 text part holding the string
					// from getString.
					entity.addPart(key,new StringBody(value,Charset.forName("UTF-8"))); 
		        }
		        
		     }
		    
		    // Images go last under fixed names; a null slot is skipped, so setting only imgFile2
		    // adds a single part named "imgFile2".
		    if(this.getImgFile1() != null) entity.addPart("imgFile1", new FileBody(this.getImgFile1()));
			if(this.getImgFile2() != null) entity.addPart("imgFile2", new FileBody(this.getImgFile2()));
			if(this.getImgFile3() != null) entity.addPart("imgFile3", new FileBody(this.getImgFile3()));
		} catch (JSONException e) {
			// Returning the still-empty map means no "%entity" entry, unlike a normal run.
			Log.e("", e.getLocalizedMessage(),e);
			return params;
		}

		params.put("%entity", entity);	

		return params;
	}

	@Override
	public String toString() {
		return "AddPostRequest [userID=" + userID + ", accessToken="
				+ accessToken + ", postType=" + postType + ", content="
				+ content + ", publicType=" + publicType + ", postLati="
				+ postLati + ", postLongi=" + postLongi + ", courseList="
				+ courseList + ", imgFile1=" + imgFile1 + ", imgFile2="
				+ imgFile2 + ", imgFile3=" + imgFile3 + ", placeID=" + placeID
				+ ", isIndoor=" + isIndoor + "]";
	}
}
