/*
 * Downloads one image as a Bitmap on a background thread; only params[0] is used, so execute needs
 * at least one URL.
 */
package kr.co.telviren.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * URL의 이미지를 받아 Bitmap으로 돌려주는 작업.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... params) {
		return BitmapDownloaderTask.downloadBitmap(params[0]);
	}
}
