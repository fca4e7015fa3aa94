/*
 * Shows a title-less dialog holding a WebView that loads an optional URL and/or uses an optional
 * local image file as its background. Each of the two inputs may be null and is then skipped; if
 * both are given, both are applied.
 */
package kr.co.telviren.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.telviren.R;

public class ImagePopupDialog extends Dialog {

	private Context context;

	private String strUrl;
	private String filePath;

	public ImagePopupDialog(Context context, String strURL, String filePath) {
		super(context);
		this.context = context;

		this.strUrl = strURL;
		this.filePath = filePath;

		initDialog();
	}

	private void initDialog() {
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_popup_dialog);

		WebView webview = (WebView) this
				.findViewById(R.id.wv_image_popup_dialog);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);

		if (strUrl != null) {
			webview.loadUrl(strUrl);
		}
		
		if(filePath != null){
			// createFromPath returns null when the file cannot be decoded, and passing null to
			// setBackgroundDrawable leaves the view with no background.
			Drawable imgDrawable = Drawable.createFromPath(filePath);
			webview.setBackgroundDrawable(imgDrawable);
		}

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
	}
}
