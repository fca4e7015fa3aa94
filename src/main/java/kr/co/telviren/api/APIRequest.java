package kr.co.telviren.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.util.GeneralEnumSerializer;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 모든 API Request 객체의 부모 클래스.
 */
public abstract class APIRequest {
	private String hostAddress = APIConfiguration.DEFAULT_HOST;
	private String hostPath = APIConfiguration.DEFAULT_API_PATH;
	private int hostPort = APIConfiguration.DEFAULT_PORT;
	private String targetObject = null;
		
	/**
	 * 해당 객체의 TargetObject(API 경로) 이름을 돌려준다.
	 * 
	 * @return Target Object 명
	 */
	
	protected abstract String getTargetObject();
	
	/**
	 * 해당 객체의 Target URI을 돌려준다. 
	 * 호스트 주소 + API 경로 + Target Object 형태이다.
	 * 
	 * @return Base REST API Request URI
	 * @throws NoTargetSpecifiedException 세부 타겟이 지정되지 않은 경우
	 */
	public String getBaseURI() throws NoTargetSpecifiedException {
		targetObject = getTargetObject();
		
		if(targetObject == null)
			throw new NoTargetSpecifiedException();
		
		return hostAddress + hostPath + targetObject;
	}
	/**
	 * 해당 객체의 AjaxURL을 돌려준다. 
	 * 호스트 주소 + ":" + 포트 + API 경로 + Target Object 형태이다.
	 * 
	 * @return Base REST API Request URI
	 * @throws NoTargetSpecifiedException 세부 타겟이 지정되지 않은 경우
	 */
	public String getAjaxURL() throws NoTargetSpecifiedException {
		targetObject = getTargetObject();
		
		if(targetObject == null)
			throw new NoTargetSpecifiedException();
		
		return hostAddress +":"+hostPort+ hostPath + targetObject;
	}
	
	/**
	 * 현재 설정된 API 포트번호를 돌려준다.
	 * 
	 * @return 서비스 포트번호
	 */
	public int getServicePort() {
		return hostPort;
	}

	@Override
	public String toString() {
		return "APIRequest [hostAddress=" + hostAddress + ", hostPort=" + hostPort + ", targetObject=" + targetObject + "]";
	}

	public String toJSON() {
		GsonBuilder gb = new GsonBuilder()
		.registerTypeHierarchyAdapter(Enum.class, new GeneralEnumSerializer())
		.excludeFieldsWithoutExposeAnnotation();
			
		Gson gson = gb.create();
		return gson.toJson(this);
	}
	
	/**
	 * Request 객체의 @Expose 필드들을 JSON Entity로 변환하여 Map으로 돌려준다.
	 * 
	 * @return RequestMapping Parameters
	 * @throws UnsupportedEncodingException Entity 생성 중 발생하는 에러(현재 UTF-8이 지원되지 않는 경우).
	 */
	public Map<String, Object> getParameterMap() throws UnsupportedEncodingException {		
		String json = this.toJSON();
		StringEntity se = new StringEntity(json,"UTF-8");
		
		se.setContentType("application/json");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("%entity", se);	
		
		return params;
	}

	/**
	 * @Expose 필드들은 글 조각(UTF-8)으로, 파일은 파일 조각으로 담은 MultipartEntity 를 Map 으로 돌려준다.
	 * 파일이 하나면 조각 이름은 name, 여럿이면 name1, name2, ... 이고 null 파일은 빠진다.
	 *
	 * @return RequestMapping Parameters
	 */
	protected Map<String, Object> getMultipartParameterMap(String name, File... files) {
		Map<String, Object> params = new HashMap<String, Object>();
		MultipartEntity entity = new MultipartEntity();

		try {
			JSONObject jo = new JSONObject(this.toJSON());
			Iterator<String> iter = jo.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				entity.addPart(key, new StringBody(jo.getString(key), Charset.forName("UTF-8")));
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null)
					entity.addPart(files.length == 1 ? name : name + (i + 1), new FileBody(files[i]));
			}
		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage(), e);
			return params;
		} catch (UnsupportedEncodingException e) {
			Log.e("", e.getLocalizedMessage(), e);
			return params;
		}

		params.put("%entity", entity);

		return params;
	}
}
