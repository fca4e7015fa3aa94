/*
 * Splash screen that runs startup as a chain of asynchronous requests, where each callback starts
 * the next step. It checks for external storage, fetches the indoor list (only logged), and
 * requests the WRM asset list using the last saved notice date. It then downloads any listed
 * assets in a background task and tries an automatic login with stored credentials. Shared state
 * lives in the MyPreferenceData instance mpd and the static Fing.IS_LOGIN flag. Every path that
 * reaches startApp opens MainActivity after a 3-second delay and finishes this activity; the
 * storage error path finishes without opening it.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.ListAppIndoorRequest;
import kr.co.telviren.api.request.LoginRequest;
import kr.co.telviren.api.request.ViewAppWRMRequest;
import kr.co.telviren.api.response.ListAppIndoorResponse;
import kr.co.telviren.api.response.LoginResponse;
import kr.co.telviren.api.response.ViewAppWRMResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Indoor;
import kr.co.telviren.model.WRMAsset;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class LoadActivity extends Activity {

	private static final String TAG = "LoadActivity";

	/**
	 * Preferences, AQuery and application object are all created in onCreate before init runs, so
	 * every later step can use them.
	 */
	private MyPreferenceData mpd = null;
	private AQuery aq = null;
	private Fing myApp = null;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 1;
	/**
	 * Created in onCreateDialog, updated by AssetDownloadTask progress and dismissed in its
	 * onPostExecute.
	 */
	private ProgressDialog mDownloadProgressDialog = null;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		
		mpd = new MyPreferenceData(this);
		aq = new AQuery(this);
		myApp = (Fing) getApplication();

		init();
	}

	private void init() {
		// Version
		String versionString = Fing.mVersionName;
		TextView tvVersion = (TextView) findViewById(R.id.version_textview);
		tvVersion.setText(versionString);

		// The stored zoom level is reset to 17 on every launch and committed at once.
		mpd.setZoomLevel(17);
		mpd.commit();
		
		
		// Without external media the asset files have nowhere to go, so the error dialog is shown
		// and its button closes the activity instead of continuing.
		if (!Util.isExternalMediaExist()) {
			showSDCardErrorDialog();
		} else {
			checkIndoorInfo();
		}
	}
	
	private void checkIndoorInfo() {
		ListAppIndoorRequest request = new ListAppIndoorRequest();
		try {
			aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(this, "실내 정보 목록 조회 중")).ajax(request.getAjaxURL(), request.getParameterMap(), ListAppIndoorResponse.class, new AjaxCallback<ListAppIndoorResponse>() {
				@Override
				public void callback(String url, ListAppIndoorResponse response, AjaxStatus status) {
					// The indoor list is only logged; the asset check runs after success and after
					// failure alike, so this request never blocks startup.
					if (status.getCode() == 200) {
						List<Indoor> list = response.getIndoorList();
						if (list != null && list.size() > 0) {
							for (Indoor i : list) {
								L.p(TAG, "Indoor=" + i);
							}
						}
						checkWRMAsset(mpd.getWRM_LastNoticeDate());
					} else {
						super.callback(url, response, status);
						L.p(TAG, "code=" + status.getCode() + ", message=" + status.getMessage() + ", Error=" + status.getError());
						checkWRMAsset(mpd.getWRM_LastNoticeDate());
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private void checkWRMAsset(String lastNoticeDate) {
		ViewAppWRMRequest request = new ViewAppWRMRequest();
		// The stored date is advanced only when every asset of a batch downloads, so after a
		// partial failure the next launch sends the same date again.
		request.setLastNoticeDate(lastNoticeDate);

		try {
			Map<String, ?> m = request.getParameterMap();
			String url = request.getAjaxURL();

			L.p(TAG, "Request WRM asset: lastNoticeDate=" + lastNoticeDate);

			aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(this, "실내 위치 데이터 요청 중")).ajax(url, m, ViewAppWRMResponse.class, new AjaxCallback<ViewAppWRMResponse>() {
				@Override
				public void callback(String url, ViewAppWRMResponse response, AjaxStatus status) {

					if (status.getCode() == 200) {

						List<WRMAsset> assetList = response.getAssetList();

						if (assetList != null && assetList.size() > 0) {

							// AsyncTask.execute takes varargs, so the list is copied into an array
							// of the same length.
							WRMAsset[] listParam = new WRMAsset[assetList.size()];
							for(WRMAsset asset : assetList) {
								L.p(TAG, "WRM Asset: " + asset);
								listParam[assetList.indexOf(asset)] = asset;
							}

							// The download task posts this runnable 3 seconds after it finishes,
							// so auto-login always follows the download.
							new AssetDownloadTask(new Runnable() {
								public void run() {
									checkAutoLogin();
								}
							}).execute(listParam);
						} else {
							checkAutoLogin();
						}
					} else {
						L.p(TAG, "code=" + status.getCode() + ", message=" + status.getMessage() + ", Error=" + status.getError());
						// On a non-200 status auto-login is skipped; confirming the dialog goes
						// straight to startApp, logged out state unchanged.
						showNetworkErrorDialog();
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
	 * Called through showDialog(DIALOG_DOWNLOAD_PROGRESS); any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mDownloadProgressDialog = new ProgressDialog(this);
			mDownloadProgressDialog.setMessage(getString(R.string.dialog_download_progress_title));
			mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDownloadProgressDialog.setCancelable(true);
			mDownloadProgressDialog.show();
			dialog = mDownloadProgressDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Takes the assets as parameters, reports overall percent as progress and returns the total
	 * number of bytes written.
	 */
	private class AssetDownloadTask extends AsyncTask<WRMAsset, Integer, Long> {

		/**
		 * Runnable to run after the downloads; posted through mHandler in onPostExecute.
		 */
		Runnable callback = null;

		public AssetDownloadTask(Runnable onDone) {
			callback = onDone;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the progress dialog exists before
			// the first progress update arrives.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected Long doInBackground(WRMAsset... assets) {

			int count = assets.length;
			int success_count = 0;
			long totalSize = 0;

			for (int i = 0; i < count; i++) {
				// Percent at the start of each asset, e.g. with 3 assets, i = 1 gives 1/3*100 =
				// 33.
				publishProgress((int) ((float) i / count * 100));
				long size = downloadFileSync(assets[i], i, count);
				// downloadFileSync returns 0 on any failure, so an empty file is counted as failed
				// as well.
				if (size > 0) {
					success_count++;
				}
				totalSize += size;
			}

			// Only reached with at least one asset, because the caller skips the task for an empty
			// list.
			if (success_count == count) {
				mpd.setWRM_LastNoticeDate(Util.getCurrentDate());
				mpd.commit();
			} else {
				L.p(TAG, "AssetDownloadTask: success_count=" + success_count + ", count=" + count);
			}

			return totalSize;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			setProgressPercent(progress[0]);
		}

		@Override
		protected void onPostExecute(Long result) {
			publishProgress(100);
			showResultDialog("Downloaded " + result + " bytes");
			mDownloadProgressDialog.dismiss();
			// The next step runs 3 seconds later, and startApp adds its own 3-second delay after
			// that.
			mHandler.postDelayed(this.callback, 3 * 1000);
		}

		/**
		 * Writes one asset under the WRM base directory in a subfolder named by its prefix and
		 * returns the bytes written, or 0 on any error.
		 */
		private long downloadFileSync(WRMAsset asset, int index, int totalcount) {
			String directory = Fing.getExternalStorageWRMBase() + asset.getAssetPrefix() + File.separator;
			File dir = new File(directory);

			// mkdirs also creates missing parents; failure to create them returns 0 so the asset
			// counts as failed.
			if (!dir.exists() && !dir.mkdirs()) {
				L.p(TAG, "Fail to create directory!");
				return 0;
			}

			long total = 0;
			InputStream input = null;
			OutputStream output = null;

			try {

				File target = new File(dir, asset.getAssetName());
				String basePath = dir.getCanonicalPath() + File.separator;
				// Comparing canonical paths rejects asset names that resolve outside the prefix
				// directory, e.g. a name starting with "../".
				if (!target.getCanonicalPath().startsWith(basePath)) {
					L.p(TAG, "Invalid asset name: " + asset.getAssetName());
					return 0;
				}

				// The first connection is opened only to read the content length; openStream then
				// opens a second connection for the data.
				URL url = new URL(asset.getAssetURL());
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				L.p(TAG, "Asset: " + asset.getAssetName() + ", Lenght of file: " + lenghtOfFile);

				// downlod the file
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(target);

				byte data[] = new byte[1024];

				for (int count = 0; (count = input.read(data)) != -1;) {
					total += count;
					// publishing the progress....
					int currentProgress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
					float unit = 1.0f / totalcount;
					// Overall percent is this asset's start plus its share, e.g. 2 assets, index
					// 1, 50% done: unit 0.5, so 50 + 25 = 75.
					publishProgress((int) ((float) index / totalcount * 100 + (int) (currentProgress * unit)));
					output.write(data, 0, count);
				}

				// Closing here surfaces write errors inside the try; the repeated close in finally
				// has its errors swallowed.
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
				// Any failure reports 0 bytes even when part of the file was written, so the task
				// treats the asset as failed.
				total = 0;
			} finally {
				try {
					if (output != null) output.close();
				} catch (Exception ignored) {
				}
				try {
					if (input != null) input.close();
				} catch (Exception ignored) {
				}
			}

			return total;
		}

		private void setProgressPercent(int percent) {
			mDownloadProgressDialog.setProgress(percent);
		}

		private void showResultDialog(String message) {
			Toast.makeText(LoadActivity.this, R.string.toast_download_complete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs in only when auto-login is enabled and both stored id and password are non-null; every
	 * other case clears stored auth and starts the app logged out.
	 */
	private void checkAutoLogin() {

		if (mpd.getIsAutoLogin()) {
			String userID = mpd.getUserId();
			String userPWD = mpd.getUserPw();
			if (userID != null && userPWD != null) {
				sendLoginRequest(userID, userPWD);
			} else {
				clearAuthInfo();
				startApp();
			}
		} else {
			clearAuthInfo();
			startApp();
		}
	}

	private void sendLoginRequest(String userID, String userPWD) {

		LoginRequest request = new LoginRequest();
		request.setUserID(userID);
		request.setUserPWD(userPWD);
		request.setOsVersion(Util.getOsVersion());
		request.setPlatformType(1);
		request.setPnsToken(mpd.getPnsToken());

		try {
			Map<String, ?> m = request.getParameterMap();
			String url = request.getAjaxURL();

			aq.transformer(new GsonTransformer()).progress(new CommonProgressDialog(this, "로그인 요청중")).ajax(url, m, LoginResponse.class, new CommonAjaxCallback<LoginResponse>(this) {
				@Override
				public void callback(String url, LoginResponse response, AjaxStatus status) {
					// A null response or any non-zero result code clears stored auth, so from here
					// processLoginResponse is reached only with result code 0.
					if (response != null && response.getResultCode() == 0) {
						processLoginResponse(response);
					} else {
						L.p(TAG, "code=" + status.getCode() + ", message=" + status.getMessage() + ", Error=" + status.getError());
						clearAuthInfo();
						startApp();
					}
				}
			});
		} catch (NoTargetSpecifiedException ntse) {
			Log.e(TAG, "Exception!", ntse);
		} catch (UnsupportedEncodingException uee) {
			Log.e(TAG, "Exception!", uee);
		}
	}

	public void showSDCardErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_error_no_external_media_exist_title);
		dialog.setMessage(R.string.dialog_error_no_external_media_exist_message);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closes the splash screen without starting MainActivity.
				finish();
			}
		});
		dialog.show();
	}

	public void showNetworkErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_error_network);
		dialog.setMessage(R.string.dialog_error_network_wrm);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startApp();
			}
		});
		dialog.show();
	}

	/**
	 * Result code 12 shows a toast and returns false without starting the app; -1, -2, -3 and
	 * unknown codes clear stored auth and start the app; 0 stores the session and starts it.
	 */
	public boolean processLoginResponse(LoginResponse response) {

		boolean ret = true;

		L.p(TAG, "reponse=" + response);

		if (response == null) {
			myApp.simpleToast(R.string.dialog_net_error);
			ret = false;
		} else {
			switch (response.getResultCode()) {
			case 12:
				myApp.simpleToast(R.string.dialog_login_fail_3);
				ret = false;
				break;
			case -3:
				myApp.simpleToast(R.string.dialog_login_fail_3);
				clearAuthInfo();
				startApp();
				break;
			case -2:
				myApp.simpleToast(R.string.dialog_login_fail_2);
				clearAuthInfo();
				startApp();
				break;
			case -1:
				myApp.simpleToast(R.string.dialog_login_fail_1);
				clearAuthInfo();
				startApp();
				break;
			case 0:
				myApp.simpleToast(R.string.dialog_login_success);

				Fing.IS_LOGIN = true;

				mpd.setAccessToken(response.getAccessToken());
				// The response flags count as true only when they equal 2; any other value stores
				// false.
				mpd.setIsPush(response.getIsPush() == 2);
				mpd.setIsGps(response.getIsGPS() == 2);
				mpd.setIsOkName(response.getIsOKName() == 2 ? true : false);
				mpd.setIsChat(response.getIsChat() == 2);
				mpd.setAge(response.getAge());
				mpd.commit();

				String savedPnsToken = mpd.getSavedPnsToken();

				// A saved push token is sent again after each successful login.
				if (savedPnsToken != null) {
					Fing.updateDeviceToken(this, savedPnsToken);
				}

				startApp();
				break;
			default:
				myApp.simpleToast(R.string.dialog_task_error);
				clearAuthInfo();
				startApp();
				break;
			}
		}

		return ret;
	}

	private void startApp() {
		// The handler is created on the calling thread, which is the UI thread for every caller
		// here.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LoadActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the splash screen from the back stack, so Back in MainActivity
				// does not return here.
				finish();
			}
		}, 3000);
	}
	
	/**
	 * Clears credentials, token and flags but leaves the auto-login setting, age and push token as
	 * they are.
	 */
	private void clearAuthInfo() {
		Fing.IS_LOGIN = false;
		mpd.setUserId(null);
		mpd.setUserPw(null);
		mpd.setAccessToken(null);
		mpd.setIsPush(false);
		mpd.setIsGps(false);
		mpd.setIsChat(false);
		mpd.setIsOkName(false);
		mpd.commit();
	}
}
