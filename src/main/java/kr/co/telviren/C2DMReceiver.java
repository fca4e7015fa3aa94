/*
 * Handles C2DM broadcasts: registration results update or retry the device token, and pushed
 * messages are stored, fetched in full from the server and announced with a notification.
 * onReceive acquires a shared static wake lock, dispatches on the intent action, and releases the
 * lock when the handler returns; the ajax requests the handlers start finish later on their own
 * callbacks. A push with a wrmUpdate entry instead asks the server for changed indoor-location
 * assets and hands them to AssetDownloadTask, which writes each file under Fing's WRM storage
 * base. Database access goes through getDB and releaseDB, called as a pair around each use.
 */
package kr.co.telviren;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ViewAppWRMRequest;
import kr.co.telviren.api.request.ViewReceiveMsgRequest;
import kr.co.telviren.api.response.ViewAppWRMResponse;
import kr.co.telviren.api.response.ViewReceiveMsgResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.layout.MainActivity;
import kr.co.telviren.model.Message;
import kr.co.telviren.model.WRMAsset;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;
import kr.co.telviren.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver {
	private static final String TAG = "C2DMReceiver";
	public static final String BROADCAST_ACTION_MESSAGE_RECEIVED = "kr.co.telviren.MESSAGE_RECEIVED";
	/**
	 * Set on every onReceive and read by saveMessage, requestMessageAsync and the ajax callbacks,
	 * which run after onReceive has returned.
	 */
	private Context context = null;
	private ORMHelper db = null;
	/**
	 * Static, so one lock is shared by all receiver instances; it is created lazily on the first
	 * broadcast.
	 */
	private static PowerManager.WakeLock mWakeLock;
	private static final String WAKELOCK_KEY = "C2DM_FING";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before dispatch because the helpers read this field rather than their parameter.
		this.context = context;
		runIntentInService(context, intent);

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
		// The isHeld check matters because a reference-counted WakeLock throws when released more
		// times than it was acquired.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Checks the error extra first, then unregistered, then registration_id, so an error broadcast
	 * never updates the token even if it carries an id.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		L.p(TAG, "registration :" + registration);
		if (intent.getStringExtra("error") != null) {
			L.p(TAG, "registration failed");
			String error = intent.getStringExtra("error");
			boolean retry = false;

			// Only SERVICE_NOT_AVAILABLE triggers a new registration attempt; every other listed
			// error is just logged.
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				L.p(TAG, "SERVICE_NOT_AVAILABLE");
				retry = true;
			} else if ("ACCOUNT_MISSING".equals(error)) {
				L.p(TAG, "ACCOUNT_MISSING");
			} else if ("AUTHENTICATION_FAILED".equals(error)) {
				L.p(TAG, "AUTHENTICATION_FAILED");
			} else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
				L.p(TAG, "TOO_MANY_REGISTRATIONS");
			} else if ("INVALID_SENDER".equals(error)) {
				L.p(TAG, "INVALID_SENDER");
			} else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
				L.p(TAG, "PHONE_REGISTRATION_ERROR");
			}

			if (retry) {
				Fing.registerC2DM(context);
			}
		} else if (intent.getStringExtra("unregistered") != null) {
			L.p(TAG, "unregistered");
		} else if (registration != null) {
			L.p(TAG, registration);
			Fing.updateDeviceToken(this.context, registration);
		}
	}

	private void handleMessage(Context context, Intent intent) {
		// The payload must be JSON with msgNum, title and message, even for a wrmUpdate push,
		// because getString throws JSONException on a missing key and the catch below then drops
		// the whole push.
		String msg = intent.getExtras().getString("msg");
		L.p(TAG, "C2DM RECEIVE:" + msg);

		try {
			JSONObject jo;
			jo = new JSONObject(msg);

			String msgNum = jo.getString("msgNum");
			String title = jo.getString("title");
			String message = jo.getString("message");

			// A "wrmUpdate" entry requests a refresh of the indoor location assets
			if (!jo.isNull("wrmUpdate")) {
				// Passes a fixed lastNoticeDate, and the return means a wrmUpdate push stores no
				// message and posts no notification.
				checkWRMAsset(context, "20120101");
				return;
			}

			Intent myIntent = new Intent(context, MainActivity.class);
			myIntent.putExtra("msgNum", msgNum);
			myIntent.putExtra("tabIndex", 1);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The request code comes from msgNum because PendingIntent matching ignores extras;
			// with a shared code, intents for different messages could be merged into one.
			PendingIntent contentIntent = PendingIntent.getActivity(context, msgNum.hashCode(), myIntent, PendingIntent.FLAG_IMMUTABLE);

			int icon = R.drawable.app_launcher;
			long when = System.currentTimeMillis();

			// When no user is logged in, the message is neither stored nor shown, and
			// Fing.unregistrerC2DM is called.
			if (Fing.IS_LOGIN) {
				MyPreferenceData mpd = new MyPreferenceData(context);
				Message m = new Message();
				m.setUserID(mpd.getUserId());
				// The recipient field stays "?" until a successful fetch in requestMessageAsync
				// overwrites it with the sender ID.
				m.setToUserID("?");
				m.setMsgNum(msgNum);
				m.setRegDate(Util.getCurrentDateFormatted());
				m.setIsReceived(Message.isReceivedValue.RECEIVED);
				m.setIsRead(Message.isReadValue.NOT_READ);
				m.setIsBlock(Message.isBlockValue.NOT_BLOCKED);
				// hasChecked stays false until the server details arrive; the ajax callback sets
				// it to true.
				m.setHasChecked(false);

				// The row is saved first so it already exists when the async callback later calls
				// dao.update on the same object.
				saveMessage(m);
				requestMessageAsync(m);

				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification n = new Notification.Builder(context).setSmallIcon(icon).setWhen(when)
						.setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();

				// The notification id is Util.getSystemTimestamp cast to int.
				nm.notify((int)Util.getSystemTimestamp(), n);
				Fing.broadcastBadgeUpdate(context);
			} else {
				Fing.unregistrerC2DM(context);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The helper is released in finally, so each save pairs one getDB with one releaseDB even when
	 * create throws SQLException.
	 */
	private void saveMessage(Message m) {
		try {
			Dao<Message, Integer> dao = getDB(context).getMessageDao();
			L.p(TAG, "Saving message: " + m);
			dao.create(m);
		} catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			releaseDB();
		}
	}

	private void requestMessageAsync(final Message m) {
		MyPreferenceData mpd = new MyPreferenceData(context);
		AQuery aq = new AQuery(context);
		ViewReceiveMsgRequest req = new ViewReceiveMsgRequest();
		req.setUserID(mpd.getUserId());
		req.setAccessToken(mpd.getAccessToken());
		req.setMsgNum(m.getMsgNum());

		try {

			aq.transformer(new GsonTransformer()).ajax(req.getAjaxURL(),
					req.getParameterMap(), ViewReceiveMsgResponse.class,
					new CommonAjaxCallback<ViewReceiveMsgResponse>(context) {
						@Override
						public void callback(String url, ViewReceiveMsgResponse res, AjaxStatus status) {
							// A result code of 0 means success; any other result, or a null
							// response, falls back to CommonAjaxCallback's own handling.
							if (res != null && res.getResultCode() == 0) {
								L.p(TAG, "msgNum #" + m.getMsgNum() + ": " + res);
								m.setToUserID(res.getSendUserID());
								m.setText(res.getMessage());
								m.setUpdDate(res.getRegDate());
								m.setImageURL(res.getImgURL());
								m.setToUserProfileUrl(res.getProfileImgURL());
								m.setHasChecked(true);

								try {
									// The helper is acquired again here because saveMessage
									// already released it.
									Dao<Message, Integer> dao = C2DMReceiver.this.getDB(C2DMReceiver.this.context).getMessageDao();
									dao.update(m);
								} catch (SQLException e) {
									Log.e(TAG, e.getLocalizedMessage(), e);
								} finally {
									C2DMReceiver.this.releaseDB();
								}
								// Broadcasts are sent after the update, so listeners that re-read
								// the database see the filled-in message.
								Fing.broadcastMessageReceived(C2DMReceiver.this.context);
								Fing.broadcastBadgeUpdate(C2DMReceiver.this.context);
							} else {
								super.callback(url, res, status);
							}
						}
					});
		} catch (NoTargetSpecifiedException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The helper is fetched on demand and released by releaseDB after use.
	 */
	private ORMHelper getDB(Context context) {
		// Only the first call after a release acquires a helper; releaseDB nulls the field, so the
		// next getDB acquires again. OpenHelperManager counts uses, so each getHelper needs
		// exactly one releaseHelper.
		if (db == null) {
			db = OpenHelperManager.getHelper(context, ORMHelper.class);
		}
		return db;
	}

	private void releaseDB() {
		if (db != null) {
			OpenHelperManager.releaseHelper();
			db = null;
		}
	}

	/**
	 * The lock is reference-counted and acquired with no timeout, so each call needs one matching
	 * release; onReceive does this once per broadcast.
	 */
	static void runIntentInService(Context context, Intent intent) {
		if (mWakeLock == null) {
			PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		}

		mWakeLock.acquire();
	}

	private void checkWRMAsset(final Context c, String lastNoticeDate) {
		AQuery aq = new AQuery(c);
		ViewAppWRMRequest request = new ViewAppWRMRequest();
		request.setLastNoticeDate(lastNoticeDate);

		try {

			Map<String, ?> m = request.getParameterMap();
			String url = request.getAjaxURL();

			L.p(TAG, "Request WRM asset: lastNoticeDate="+lastNoticeDate);
			
			aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(c, "실내 위치 데이터 요청 중")).ajax(url, m, ViewAppWRMResponse.class,
					new AjaxCallback<ViewAppWRMResponse>() {
						@Override
						public void callback(String url, ViewAppWRMResponse response, AjaxStatus status) {
							// Only HTTP 200 continues; any other status is logged and nothing is
							// downloaded.
							if (status.getCode() == 200) {
								List<WRMAsset> assetList = response.getAssetList();
								WRMAsset[] listParam = null;

								// A null or empty asset list logs and returns without starting a
								// download task.
								if (assetList != null && assetList.size() > 0) {
									listParam = new WRMAsset[assetList.size()];
								} else {
									L.p(TAG, "WRM 긴급 업데이트 : 갱신된 파일이 없음.");
									return;
								}

								for (WRMAsset asset : assetList) {
									L.p(TAG, "WRM Asset: " + asset);
									listParam[assetList.indexOf(asset)] = asset;
								}
								// No completion Runnable is passed, and c is the receiver's
								// context, so no progress dialog is shown.
								new AssetDownloadTask(c, null).execute(listParam);
							} else {
								L.p(TAG, "code=" + status.getCode() + ", message=" + status.getMessage() + ", Error=" + status.getError());
							}
						}
					});
		} catch (NoTargetSpecifiedException ntse) {
			Log.e(TAG, "Exception!", ntse);
		} catch (UnsupportedEncodingException uee) {
			Log.e(TAG, "Exception!", uee);
		}
	}

	/**
	 * Downloads the assets one after another on a background thread, reporting overall progress
	 * from 0 to 100. It records the current date as the WRM last notice date only when every file
	 * arrives.
	 */
	private class AssetDownloadTask extends AsyncTask<WRMAsset, Integer, Long> {
		Runnable callback = null;
		Context context = null;
		MyPreferenceData mpd = null;

		ProgressDialog mDownloadProgressDialog;

		public AssetDownloadTask(Context c, Runnable r) {
			mDownloadProgressDialog = null;
			this.context = c;
			this.callback = r;
			this.mpd = new MyPreferenceData(c);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mDownloadProgressDialog = new ProgressDialog(context);
			mDownloadProgressDialog.setMessage(context.getString(R.string.dialog_download_progress_title));
			mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDownloadProgressDialog.setCancelable(true);
			// A receiver's context has no window to show a dialog in, so the dialog is shown only
			// for an activity. The finish toast still tells the user the download is done.
			if (context instanceof Activity) mDownloadProgressDialog.show();
		}

		/**
		 * Before each file, progress is set to the share of files already done; for example, with
		 * 4 assets it reports 0, 25, 50 and 75.
		 */
		protected Long doInBackground(WRMAsset... assets) {
			int count = assets.length;
			int success_count = 0;
			long totalSize = 0;
			for (int i = 0; i < count; i++) {
				publishProgress((int)(((float)i / (float)count) * 100));
				long size = downloadFileSync(assets[i], i, count);

				if (size > 0) success_count++;
				totalSize += size;
			}
			// A file counts as a success only if it returned more than 0 bytes, so an empty file
			// or any failure leaves the stored notice date unchanged.
			if (success_count == count) {
				mpd.setWRM_LastNoticeDate(Util.getCurrentDate());
				mpd.commit();
			}
			return totalSize;
		}

		protected void onProgressUpdate(Integer... progress) {
			setProgressPercent(progress[0]);
		}

		/**
		 * result is the sum of bytes written over all files; failed files add 0.
		 */
		protected void onPostExecute(Long result) {
			publishProgress(100);
			showResultDialog("Downloaded " + result + " bytes");
			mDownloadProgressDialog.dismiss();
		}

		/**
		 * Writes the asset to base + prefix + separator + name and returns the number of bytes
		 * copied, or 0 if the path is refused, the directory can't be made, or any exception
		 * occurs.
		 */
		private long downloadFileSync(WRMAsset asset, int index, int totalcount) {
			String base = Fing.getExternalStorageWRMBase();
			String directory = base + asset.getAssetPrefix() + File.separator;
			InputStream input = null;
			OutputStream output = null;
			URL url;
			long total = 0;

			File dir = new File(directory);
			File target = new File(directory + asset.getAssetName());
			// The check runs before any directory is created. A null base becomes "", which
			// resolves to the current working directory.
			if (!isInsideBase(new File(base == null ? "" : base), target)) {
				L.p(TAG, "Asset path outside of WRM directory!");
				return 0;
			}
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					L.p(TAG, "Fail to create directory!");
					return 0;
				}
			}
			try {
				url = new URL(asset.getAssetURL());
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// getContentLength returns -1 when the length is unknown, and the per-file
				// percentage then stays 0.
				int lenghtOfFile = conexion.getContentLength();
				L.p(TAG, "Lenght of file: " + lenghtOfFile);
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(target);
				byte[] data = new byte[1024];
				int count = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					int currentProgress = lenghtOfFile > 0 ? (int)(total * 100 / lenghtOfFile) : 0;
					float unit = (float)1 / (float)totalcount;
					// This maps the file's own percentage into its slice of the whole; for
					// example, with index 1 of 4 at 50%, it gives 25 + (int)(50 × 0.25) = 25 + 12
					// = 37.
					publishProgress((int)(((float)index / (float)totalcount) * 100 + (int)(currentProgress * unit)));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e(TAG, "Asset download failed", e);
				total = 0;
			} finally {
				// The streams may already be closed in the try block; closing them again here
				// covers the exception path, and IOExceptions from close are ignored.
				closeQuietly(output);
				closeQuietly(input);
			}
			// Any exception ends this file and returns 0, so the asset counts as failed.
			return total;
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Compares canonical paths, so "." and ".." segments are resolved first. With base
		 * /sdcard/wrm, the prefix is "/sdcard/wrm/", so /sdcard/wrm/a/x passes but /sdcard/wrmx/a
		 * fails. A failure to resolve either path counts as outside.
		 */
		private boolean isInsideBase(File base, File target) {
			try {
				String basePath = base.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				return targetPath.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Runs on the UI thread through onProgressUpdate; the dialog exists from onPreExecute even
		 * when it isn't shown.
		 */
		private void setProgressPercent(int percent) {
			mDownloadProgressDialog.setProgress(percent);
		}

		/**
		 * Shows the toast_download_complete string resource as a short toast.
		 */
		private void showResultDialog(String message) {
			Toast.makeText(context, R.string.toast_download_complete, Toast.LENGTH_SHORT).show();
		}
	}
}
