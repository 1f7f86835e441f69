/*
 * Replacement for the SDK plug-in framework's PluginWrapper: keeps the game's activity, runs work
 * on its main thread and hands the activity's events on to the plug-ins' callbacks.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {

	private static Activity sActivity = null;
	private static Handler sMainHandler = null;
	private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

	public static void init(Activity activity) {
		sActivity = activity;
		sMainHandler = new Handler(Looper.getMainLooper());
	}

	public static void runOnMainThread(Runnable r) {
		sMainHandler.post(r);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sCallbacks.add(callback);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback callback : sCallbacks) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onDestroy() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onDestroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		for (IActivityCallback callback : sCallbacks) {
			callback.onNewIntent(intent);
		}
	}

	public static void onPause() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onPause();
		}
	}

	public static void onRestart() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onRestart();
		}
	}

	public static void onResume() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onResume();
		}
	}

	public static void onStop() {
		for (IActivityCallback callback : sCallbacks) {
			callback.onStop();
		}
	}
}
