/*
 * Static helpers for clipboard, browser, device info, file deletion and downloading and installing
 * an update APK. All of them use the activity stored by init, so init must run before any other
 * call; DSH.onCreate does this. UI work is posted to that activity's UI thread. downLoadApk
 * downloads on a background thread and reports failure through the handler.
 */
package com.vellezo.DSH.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DSHUtil {

	public static final String TAG = "SDK";
	private static TelephonyUtil telephonyUtil = null;
	private static Activity DSHActivity;
	/**
	 * Filled by init: the external storage root when mounted, otherwise the app's internal files
	 * directory.
	 */
	private static String sdCardPath = "";

	public static void copyTextToClipboard(final String copyText) {
		DSHActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager mClipboardManager = (ClipboardManager) DSHActivity
						.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText("simple text", copyText);
				mClipboardManager.setPrimaryClip(data);
			}
		});
	}

	/** 删除文件 */
	public static void deleteFile(String path) {
		// Deletes depth-first, removing children recursively before the directory itself, because
		// a non-empty directory cannot be deleted; a path that is neither file nor directory is
		// left alone, and failed deletes are ignored.
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (File childFile : childFiles) {
				deleteFile(childFile.getPath());
			}
			file.delete();
		}
	}

	public static void downLoadApk(final String url) {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(DSHActivity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		// After a 3-second pause the installer is launched and the activity finished. Any
		// exception dismisses the dialog and sends message 502, which the handler turns into a
		// toast.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
					DSHActivity.finish();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 502;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	public static void exitGame(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static Activity getDSHActivity() {
		return DSHActivity;
	}

	/**
	 * Always calls the Lua function nLuaFunId with a JSON string holding imei and mac; if reading
	 * fails, only keys put before the failure remain, so the result can be an empty object.
	 */
	public static void getDevInfo(int nLuaFunId) {
		
		Log.d(TAG, "getDevInfo");
		
		if (telephonyUtil == null) {
			telephonyUtil = new TelephonyUtil(DSHActivity);
		}
		JSONObject resultJsonObject = new JSONObject();
		try {
			resultJsonObject.put("imei", telephonyUtil.getImei());
			resultJsonObject.put("mac", telephonyUtil.getMacAddress());
			Log.d(TAG, "getDevInfo-jsonObject" + resultJsonObject.toString());
		} catch (Exception e) {
			Log.e(TAG, "获取设备信息失败", e);
		}
		Log.d(TAG, "getDevInfo-finish");
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nLuaFunId,
				resultJsonObject.toString());
	}

	/**
	 * Writes to update.apk in the files directory, replacing any earlier copy, and counts progress
	 * in KB. For example, a 3,145,728-byte body sets the maximum to 3072. An unknown content
	 * length of -1 gives a maximum of 0. Throws IOException when external storage is not mounted.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength() / 1024);
			InputStream is = conn.getInputStream();
			// 存在应用私有目录，其他应用无法替换；安装程序只需读取
			File file = new File(
					DSHActivity.getFilesDir(),
					"update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// The finally below closes both streams and the connection even when a read or write
			// fails, and the exception still propagates to downLoadApk.
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total / 1024);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			// Readable by all, so the package installer, which runs as another app, can open the
			// file.
			file.setReadable(true, false);
			return file;
		} else {
			throw new IOException("SD card not mounted");
		}
	}

	public static String getSDCardPath() {
		return sdCardPath;
	}

	/**
	 * A UUID string has 36 characters including four dashes, so 32 hex digits remain; nLen is
	 * clamped to that, e.g. 40 gives 32, 8 gives the first 8, and null gives 32.
	 */
	public static String getUuid(Integer nLen) {
		if (nLen == null) {
			nLen = 32;
		}

		if (nLen <= 0) {
			return "";
		} else if (nLen > 32) {
			nLen = 32;
		}

		String strUuid = UUID.randomUUID().toString();
		strUuid = strUuid.replace("-", "");
		strUuid = strUuid.substring(0, nLen);
		return strUuid;
	}

	public static void init(Activity activity) {
		DSHActivity = activity;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			// 没有外置SD卡的话 则采用内部文件地址
			sdCardPath = activity.getFilesDir().getAbsolutePath();
		}
	}

	protected static void installApk(final File file) {
		DSHActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				DSHActivity.startActivity(intent);
			}
		});

	}

	public static void openBrowser(final String url) {
		DSHActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("DSH", "打开浏览器：" + url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				DSHActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Built with the no-argument constructor during class initialisation, so it is bound to the
	 * looper of the thread that first touched DSHUtil. That is normally the main thread via
	 * DSH.onCreate, which lets the download thread show a toast through it.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 502:
				Toast.makeText(DSHActivity, "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
