/*
 * Replacement for the SDK plug-in framework's UserWrapper. getAccessToken stands in for the game's
 * login server checking the channel SDK's token; onActionResult hands a result to the game, here
 * to the log.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWrapper {

	private static final String LOG_TAG = "UserWrapper";

	public static void getAccessToken(Context context, Hashtable<String, String> info,
			SdkHttpListener listener) {
		if (!PluginHelper.networkReachable(context)) {
			listener.onError();
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			String token = info.get("access_token");
			if (token != null && token.length() > 0) {
				answer.put("status", "ok");
				answer.put("ext", new JSONObject(info).toString());
			} else {
				answer.put("status", "fail");
				answer.put("error_no", "1");
				answer.put("error", "access_token is empty");
			}
		} catch (JSONException e) {
			listener.onError();
			return;
		}
		listener.onResponse(answer.toString());
	}

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		Log.d(LOG_TAG, "onActionResult(" + code + ", " + msg + ")");
	}
}
