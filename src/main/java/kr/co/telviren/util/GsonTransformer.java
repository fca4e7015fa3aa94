package kr.co.telviren.util;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

/** 서버 응답(JSON)을 응답 객체로 바꾸는 AQuery Transformer */
public class GsonTransformer implements Transformer {
	private static final String TAG = GsonTransformer.class.getSimpleName();

	@Override
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		if (data == null) {
			return null;
		}
		try {
			String json = new String(data, encoding != null ? encoding : "UTF-8");
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			// 해석 실패 시 null (호출부의 null 처리로 간다)
			Log.e(TAG, "transform failed: " + url, e);
			return null;
		}
	}
}
