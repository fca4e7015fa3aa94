/*
 * Loads remote images into ImageViews and serves repeat URLs from a static URL-keyed cache, which
 * is emptied whole once it grows past IMAGE_CACHE_LIMIT_SIZE entries. On a miss, download puts a
 * transparent DownloadedDrawable on the view that weakly points to a new AsyncTask, and that task
 * fetches and decodes the image off the UI thread. A newer request uses that drawable to cancel a
 * stale task, and onPostExecute uses it to check that the view still wants this result.
 */
package kr.co.telviren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = BitmapDownloaderTask.class.getSimpleName();
	public static HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();
	public static final int IMAGE_CACHE_LIMIT_SIZE = 50;
	private int defaultImage;
	private String url;
	private boolean isRound;
	public String targetUrl;
	/**
	 * Weak so that a pending download does not keep a discarded view alive; get() may return null
	 * by the time the result arrives.
	 */
	final WeakReference<ImageView> imageViewReference;

	public BitmapDownloaderTask(String targetUrl, ImageView imageView, boolean isRound) {
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.targetUrl = targetUrl;
		this.isRound = isRound;
	}
	
	public BitmapDownloaderTask(String targetUrl, ImageView imageView, int defaultImage, boolean isRound) {
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.targetUrl = targetUrl;
		this.defaultImage = defaultImage;
		this.isRound = isRound;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return downloadBitmap(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();

			// A failed download falls back to defaultImage, which stays 0 when the three-argument
			// constructor was used. Setting it replaces the DownloadedDrawable, so the ownership
			// check below then finds no task and nothing more happens.
			if (bitmap == null && imageView != null) {
				imageView.setImageResource(defaultImage);
			}

			// Only the task whose DownloadedDrawable is still on the view may set the image. If
			// download has since run for another URL, the view points to the newer task and this
			// result is dropped. A null view also yields null here.
			BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

			if (this == bitmapDownloaderTask) {
				if (isRound) {
					imageView.setImageBitmap(ImageHelper
							.getRoundedCornerBitmap(bitmap));
				} else {
					imageView.setImageBitmap(bitmap);
				}

				// The unrounded bitmap is what gets cached, so each cache hit rounds it again.
				mImageCache.put(targetUrl, bitmap);
			}
		}
	}

	/**
	 * Blocking GET on the worker thread. It returns the decoded bitmap, or null on a non-200
	 * status, an empty entity, undecodable data or any exception, which is logged.
	 */
	static Bitmap downloadBitmap(String url) {
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity == null)
				return null;
			
			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
				final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				
				return bitmap;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				entity.consumeContent();
			}
		} catch (Exception e) {
			// Could provide a more explicit error message for IOException or IllegalStateException
			getRequest.abort();
			Log.w(TAG, "Error while retrieving bitmap from " + url, e);
		} finally {
			// AndroidHttpClient instances must be closed, and this runs on every return path,
			// including the early null returns.
			if (client != null) {
				client.close();
			}
		}
		return null;
	}

	/**
	 * Call on the UI thread, since it touches the view and starts an AsyncTask. A cache hit sets
	 * the image directly; a miss starts a download unless this view is already waiting for the
	 * same URL.
	 */
	public static void download(String targetUrl, ImageView imageView, boolean isRound) {
		Bitmap image = mImageCache.get(targetUrl);
		if(image != null){
			imageView.setImageBitmap(image);
			
			if (isRound) {
				imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(image));
			} else {
				imageView.setImageBitmap(image);
			}
		} else {
			 if (cancelPotentialDownload(targetUrl, imageView)) {
				 // Example: with 51 entries cached, the map is cleared before this download, so
				 // later requests for earlier URLs fetch again.
				 if(mImageCache.size() > IMAGE_CACHE_LIMIT_SIZE){
					 mImageCache.clear();
				 }
				 
				 BitmapDownloaderTask task = new BitmapDownloaderTask(targetUrl, imageView, isRound);
				 DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				 imageView.setImageDrawable(downloadedDrawable);
				 task.execute(targetUrl);
			 }
		}
	}
	
	public static void download(String targetUrl, ImageView imageView, int defaultImage, boolean isRound) {
		Bitmap image = mImageCache.get(targetUrl);
		if(image != null){
			imageView.setImageBitmap(image);
			
			if (isRound) {
				imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(image));
			} else {
				imageView.setImageBitmap(image);
			}
		} else {
			 if (cancelPotentialDownload(targetUrl, imageView)) {
				 if(mImageCache.size() > IMAGE_CACHE_LIMIT_SIZE){
					 mImageCache.clear();
				 }
				 
				 BitmapDownloaderTask task = new BitmapDownloaderTask(targetUrl, imageView, defaultImage, isRound);
				 DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				 imageView.setImageDrawable(downloadedDrawable);
				 task.execute(targetUrl);
			 }
		}
	}

	/**
	 * Returns false when the view already waits for this exact URL, so no duplicate task starts. A
	 * task for a different or null URL is cancelled with interruption and true is returned, as it
	 * is when no task is attached.
	 */
	private static boolean cancelPotentialDownload(String url,ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.targetUrl;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}
}
