/*
 * Checks that GsonTransformer reads a raw JSON reply into a ListPostResponse, including the nested
 * Post list and each post's course list. It calls the callback's transform step directly on bytes,
 * so no network or AQuery request is involved.
 */
package kr.co.telviren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.telviren.api.response.ListPostResponse;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.GsonTransformer;

/** GsonTransformer 가 서버 응답을 응답 객체로 읽는지 확인 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonTransformerTest {

	/** AQuery 가 응답을 받은 뒤 거치는 변환 단계를 그대로 부른다 */
	private static class ReplyCallback<T> extends AjaxCallback<T> {
		/**
		 * The subclass only makes transform callable from the test; with the type and transformer
		 * set on the callback, transform is the step that turns the bytes into T.
		 */
		T read(String url, byte[] data) {
			return transform(url, data, new AjaxStatus());
		}
	}

	@Test
	public void readsListPostReplyWithNestedModels() throws Exception {
		// The reply mixes a string id, integer flags, an empty image URL, doubles and a nested
		// course array, so each kind of field is exercised.
		String json = "{\"resultCode\":0,\"resultMsg\":\"OK\",\"postListCnt\":1,"
				+ "\"postList\":[{\"postID\":\"12\",\"postType\":5,\"content\":\"강남역 산책\","
				+ "\"postReplyCnt\":2,\"nick\":\"tester\",\"postImgURL\":\"\",\"isBest\":1,"
				+ "\"postLati\":37.497916,\"postLongi\":127.027686,"
				+ "\"courseList\":[{\"courseID\":1,\"courseLati\":37.4979,\"courseLongi\":127.0276}]}]}";

		ReplyCallback<ListPostResponse> cb = new ReplyCallback<ListPostResponse>();
		// The type must be set, because the transformer reads the target class from the callback.
		cb.type(ListPostResponse.class).transformer(new GsonTransformer());
		// Encoded as UTF-8 because the post content is Korean text.
		ListPostResponse res = cb.read("http://localhost/wifl/post/1/listPost", json.getBytes("UTF-8"));

		assertNotNull(res);
		assertEquals(0, res.getResultCode());
		assertEquals("OK", res.getResultMsg());
		assertEquals(1, res.getPostListCnt());
		assertEquals(1, res.getPostList().size());

		Post post = res.getPostList().get(0);
		assertEquals("12", post.getPostID());
		assertEquals(5, post.getPostType());
		assertEquals("강남역 산책", post.getContent());
		assertEquals(2, post.getPostReplyCnt());
		// An empty JSON string stays "" rather than becoming null.
		assertEquals("", post.getPostImgURL());
		assertEquals(1, post.getIsBest());
		// Doubles are compared with a 1e-9 tolerance.
		assertEquals(37.497916, post.getPostLati(), 1e-9);
		assertEquals(1, post.getCourseList().size());
		assertEquals(127.0276, post.getCourseList().get(0).getCourseLongi(), 1e-9);
	}
}
