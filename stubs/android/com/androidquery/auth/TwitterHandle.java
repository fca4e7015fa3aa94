/**
 * Stand-in for android-query's TwitterHandle (not served; the Maven jar has only AccountHandle and
 * GoogleHandle): Twitter sign-in is not rebuilt, so this handle is never signed in and every request
 * made with it ends in the caller's failure branch (null result, AUTH_ERROR status).
 */
package com.androidquery.auth;

import android.app.Activity;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class TwitterHandle extends AccountHandle {
	private final Activity activity;

	public TwitterHandle(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
	}

	@Override
	public boolean authenticated() {
		return false;
	}

	@Override
	protected void auth() {
		// 로그인할 수 없으므로 기다리는 요청 모두 실패로 끝낸다.
		failure(activity, AjaxStatus.AUTH_ERROR, "cancel");
	}

	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}
}
