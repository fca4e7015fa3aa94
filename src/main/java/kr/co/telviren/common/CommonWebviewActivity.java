/*
 * Shows a web page whose title bar text and URL come from the TITLE and URL intent extras. The
 * title-bar back button calls onBackPressed, which moves to SettingActivity through the
 * application's group navigation. onKeyDown handles the Back key by stepping back through the
 * WebView history. When the title equals the setting-guide string, a usage button that opens a
 * GuideDialog is shown. Pages whose URL contains guide_list or FAQ_list clear the history once
 * loaded, so they act as the start of back navigation.
 */
package kr.co.telviren.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.custom.GuideDialog;
import kr.co.telviren.layout.SettingActivity;
import kr.co.telviren.util.L;

/**
 * 웹뷰만으로 구성되는 클래스
 * 
 */
public class CommonWebviewActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "CommonWebviewActivity";
	public static final String INTENT_PARAM_TITLE = "TITLE";
	public static final String INTENT_PARAM_URL = "URL";

	private Fing myApp = null;
	private AQuery aq = null;
	private WebView webview = null;

	private View titleView;
	private ImageButton ibUsage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);
		// The application must be a Fing, since it provides the group navigation used on back.
		myApp = (Fing) getApplication();
		aq = new AQuery(this);
		webview = (WebView) findViewById(R.id.webview);

		Intent intent = getIntent();
		String title = intent.getStringExtra(INTENT_PARAM_TITLE);
		titleView = (View) findViewById(R.id.ic_title_bar);
		View vLeft = titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(this);
		// Only the left button is used, so the right title-bar button is hidden.
		titleView.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(title);

		String url = intent.getStringExtra(INTENT_PARAM_URL);
		
		// The match is on the displayed title text, so the usage button appears only when the
		// caller passes exactly the guide title string.
		if(title.equals(getString(R.string.title_setting_guide))) {
			findViewById(R.id.ib_usage).setVisibility(View.VISIBLE);
			findViewById(R.id.ib_usage).setOnClickListener(this);
		}
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(true);
		webview.loadUrl(url);
		webview.setWebViewClient(webViewClient);
	}

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.contains("guide_list")) {
			} else if (url.contains("FAQ_list")) {
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// guide and FAQ list pages start a fresh back history
			if (url.contains("guide_list")) {
				// With the history cleared on a list page, Back there has no earlier page to
				// reach, so onKeyDown finishes the activity instead.
				webview.clearHistory();
			} else if (url.contains("FAQ_list")) {
				webview.clearHistory();
			} else {
				super.onPageFinished(view, url);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		case R.id.ib_usage:
			// The dialog uses the parent activity as its context.
			GuideDialog usageDialog = new GuideDialog(getParent(), 0, false);
			usageDialog.show();
			break;
			
		}
	}

	/**
	 * Fetches url as text while showing a progress dialog and displays the body in the WebView; a
	 * null body is handed to CommonAjaxCallback's default handling.
	 */
	private void requestContent(String url) {
		aq.progress(new CommonProgressDialog(getParent())).ajax(url, String.class, new CommonAjaxCallback<String>(this){
			@Override
			public void callback(String url, String response, AjaxStatus status) {
				if (response != null) {
					L.p(TAG, "response=" + response);
					final String data = response;
					// loadData is posted to the UI thread because WebView methods must be called
					// there.
					runOnUiThread(new Runnable() {
						public void run() {
							webview.loadData(data, "text/html", "UTF-8");
						}
					});
				} else {
					super.callback(url, response, status);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Leaves this screen for SettingActivity through the application's group navigation,
		// passing 5, whatever page history the WebView holds.
		myApp.simpleMoveActivityForGroup(5, SettingActivity.class, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two steps back are tried first, then one; e.g. with history A, B, C while showing C,
			// Back jumps straight to A. When neither is possible the WebView is destroyed and the
			// activity finishes.
			if (webview.canGoBackOrForward(-2)) {
				webview.goBackOrForward(-2);
			} else if (webview.canGoBackOrForward(-1)) {
				webview.goBackOrForward(-1);
			} else {
				webview.destroy();
				finish();
			}
			// Back is reported as handled in every branch, so the default key handling does not
			// also run.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
