/*
 * Builds request objects, takes the HttpEntity that each puts under the "%entity" key of its
 * parameter map, and checks the exact bytes it would send. One test checks a JSON body for the map
 * post list. The other checks a multipart form body for a message with an image file attached.
 */
package kr.co.telviren.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

/** 요청 객체가 서버로 보내는 본문 확인 */
public class RequestBodyTest {

	/** JSON 본문: @Expose 필드만, null 은 빠지고, enum 은 순서값 숫자로 */
	@Test
	public void jsonBodyOfListPostForMap() throws Exception {
		// The expected JSON also fixes field order and shows POST_TYPE.QNA sent as 2 and
		// ISINDOOR_TYPE.Indoor as 1.
		ListPostForMapRequest req = new ListPostForMapRequest();
		req.setUserID("user1");
		req.setLati(37.5);
		req.setLongi(127.25);
		req.setRadius(5000);
		req.setPostType(ListPostForMapRequest.POST_TYPE.QNA);
		req.setIsIndoor(ListPostForMapRequest.ISINDOOR_TYPE.Indoor);

		Map<String, Object> params = req.getParameterMap();
		HttpEntity entity = (HttpEntity) params.get("%entity");

		// Only the port and path are checked, so the host can be anything.
		assertTrue(req.getAjaxURL().endsWith(":8888/wifl/post/1/listPostForMap"));
		assertEquals("application/json", entity.getContentType().getValue());
		assertEquals("{\"userID\":\"user1\",\"lati\":37.5,\"longi\":127.25,\"radius\":5000,\"postType\":2,\"isIndoor\":1}",
				EntityUtils.toString(entity, "UTF-8"));
	}

	/** 이미지 요청: 텍스트 파트(UTF-8)와 파일 파트를 multipart 로 보낸다 */
	@Test
	public void multipartBodyOfSendMsg() throws Exception {
		// A temp file holding seven ASCII bytes, so the binary part can be matched as text.
		File img = File.createTempFile("msg", ".png");
		img.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(img);
		fos.write("PNGDATA".getBytes("UTF-8"));
		fos.close();

		SendMsgRequest req = new SendMsgRequest();
		req.setUserID("user1");
		req.setAccessToken("tok");
		req.setToUserID("user2");
		req.setMessage("안녕하세요");
		req.setImgFile(img);

		HttpEntity entity = (HttpEntity) req.getParameterMap().get("%entity");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writeTo writes out the whole multipart body; it is decoded as UTF-8 so the Korean text
		// part compares as a string.
		entity.writeTo(out);
		String body = out.toString("UTF-8");

		// The boundary changes from run to run, so only the prefix of the content type is checked,
		// and the parts are found with contains.
		assertTrue(entity.getContentType().getValue().startsWith("multipart/form-data; boundary="));
		assertTrue(body.contains(textPart("toUserID", "user2")));
		assertTrue(body.contains(textPart("message", "안녕하세요")));
		assertTrue(body.contains("Content-Disposition: form-data; name=\"imgFile\"; filename=\"" + img.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\nPNGDATA\r\n"));
	}

	/**
	 * Expected header block of one text part: CRLF line ends, a blank line, the value, then CRLF.
	 * The boundary lines are left out so it matches inside any body.
	 */
	private static String textPart(String name, String value) {
		return "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n" + value + "\r\n";
	}
}
