/*
 * Downloads an APK from a URL into the app's external files directory on a background thread while
 * a progress dialog shows the percentage. A finished download is handed to the system installer,
 * and the outcome (success, failure or cancel) is reported as CommonCallback.EXIT before
 * GammPayFactory.exit() closes the payment flow. The static keepDownloading flag is shared between
 * the dialog's cancel button on the UI thread and the worker, which checks it between reads.
 */
package com.quadania.websdk.payment.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApkUtil {
	protected static final String TAG = "ApkUtil";
	private Activity activity;
	private ProgressDialog pd;

	public ApkUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns this app's versionName, or a fixed "unknown version" text if the lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.activity.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "版本号未知";
	}

	public static boolean isInstall(Context context) {
		boolean install = false;
		// Scans all installed packages, including uninstalled ones still holding data, for the
		// exact name "giant.activity".
		List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packinfo : packinfos) {
			String packname = packinfo.packageName;
			if (packname.equals("giant.activity")) {
				install = true;
				break;
			}
		}
		return install;
	}

	@SuppressLint("SimpleDateFormat")
	public void install(final String path) {
		// Downloads only when external storage is mounted; otherwise the user only sees a toast
		// and nothing is reported.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The file name is "gaint_" plus a 14-digit timestamp plus ".apk", with the hour on a
			// 12-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
			String filename = "gaint_" + sdf.format(new Date()) + ".apk";

			String filepath = activity.getExternalFilesDir(null).getAbsolutePath() + "/" + filename;
			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载...");
			pd.setCancelable(false);
			// The flag is static, so it is reset here before each download in case an earlier one
			// was cancelled.
			keepDownloading = true;
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the flag stops the read loop after its current chunk and keeps the
					// worker from installing or reporting; the partial file is deleted here.
					keepDownloading = false;

					File file = new File(filepath);
					if (file.exists()) {
						file.delete();
					}
					PayCallbackInfo info = new PayCallbackInfo();
					info.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
					info.setExceptionMsg("取消下载插件");
					SDKLibPlatform.callback(CommonCallback.EXIT, info);
					dialog.dismiss();
					GammPayFactory.getInstance().exit();
				}
			});
			pd.show();
			DownLoadFileThreadTask task = new DownLoadFileThreadTask(path, filepath, pd);
			new Thread(task).start();
		} else {
			Toast.makeText(activity, "sd卡不可用", Toast.LENGTH_SHORT).show();
		}
	}

	private class DownLoadFileThreadTask implements Runnable {
		private String path;
		private String filepath;
		private ProgressDialog pd;

		public DownLoadFileThreadTask(String path, String filepath, ProgressDialog pd) {
			this.path = path;
			this.filepath = filepath;
			this.pd = pd;
		}

		@Override
		public void run() {
			try {
				// Blocks on the network. A null result from a non-200 response makes file.exists()
				// throw, so that case also ends in the catch and is reported as a failure.
				File file = getFile(path, filepath, pd);
				pd.dismiss();
				// A download that finished after a cancel is not installed.
				if (file.exists() && keepDownloading) {
					install(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				if (keepDownloading) {
					reportExit("下载插件失败");
				}
			}
		}
	};
	/**
	 * Shared cancel flag, volatile so that the worker thread sees a write made on the UI thread.
	 */
	public static volatile boolean keepDownloading = true;

	public static File getFile(String path, String filepath, ProgressDialog pd) throws Exception {
		// US symbols keep the decimal point a '.', so Double.valueOf can parse the formatted text
		// in any locale.
		DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		// Connect timeout is 5000 ms; any response other than 200 returns null without creating a
		// file.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			int total = conn.getContentLength();
			pd.setMax(100);
			File file = new File(filepath);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len = -1;
				int process = 0;
				float fraction = 0.0F;
				int newProgress = 0;
				// Stops at end of stream or once keepDownloading is cleared; in both cases the
				// bytes written so far are returned as the file.
				while (((len = is.read(buffer)) != -1) && (keepDownloading)) {
					fos.write(buffer, 0, len);
					process += len;
					fraction = (float) process / total;
					// The fraction is rounded to two decimals and scaled to percent, e.g. 512000
					// of 1024000 bytes gives 0.5, then "0.50", then 50.
					newProgress = (int) (Double.valueOf(df.format(fraction)).doubleValue() * 100.0D);
					pd.setProgress(newProgress);
				}
				fos.flush();
			} finally {
				fos.close();
				is.close();
				conn.disconnect();
			}
			return file;
		}
		conn.disconnect();
		return null;
	}

	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// An ACTION_VIEW intent with the APK MIME type on a file Uri asks the system installer to
		// open the download; success is reported right after the intent is started.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		this.activity.startActivity(intent);
		reportExit("下载插件成功");
	}

	// 在主线程上报下载结果并关闭支付页
	private void reportExit(final String message) {
		// Callers run on the download thread, so the result is posted to the main thread before
		// the callback fires and the flow exits.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PayCallbackInfo info = new PayCallbackInfo();
				info.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				info.setExceptionMsg(message);
				SDKLibPlatform.callback(CommonCallback.EXIT, info);
				GammPayFactory.getInstance().exit();
			}
		});
	}
}
