/*
 * Replacement for the SDK plug-in framework's PluginHelper: debug mode, the developer parameters
 * given to plug-ins (none here), network state and logging.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Hashtable;

public class PluginHelper {

	public static boolean getDebugModeStatus() {
		return false;
	}

	public static Hashtable<String, String> getParamsInfo() {
		return new Hashtable<String, String>();
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
