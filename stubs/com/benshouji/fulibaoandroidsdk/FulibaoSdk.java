/*
 * Stand-in for the channel SDK (a sign-in and billing service, not rebuilt). Each call writes what
 * it was asked to the log. Sign-in answers at once: signed in, with a user id and a new token.
 * Pay answers unpaid. Only a test's own call sets the next sign-in code, exit answer or pay code.
 */
package com.benshouji.fulibaoandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.benshouji.pay.IPayResult;

import java.util.Map;
import java.util.UUID;

public class FulibaoSdk {

	private static final String TAG = "FulibaoSdk";
	private static final int UNPAID = 1;

	private static int sNextLoginCode = 0;
	private static boolean sNextExit = true;
	private static int sNextPayCode = UNPAID;
	private static int sUserCount = 0;

	public static void setNextLoginCode(int code) {
		sNextLoginCode = code;
	}

	public static void setNextExitAnswer(boolean exit) {
		sNextExit = exit;
	}

	public static void setNextPayCode(int code) {
		sNextPayCode = code;
	}

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void createFloatButton(Activity activity, BsjFloatWindowCallbackListener listener) {
		Log.d(TAG, "createFloatButton");
	}

	public static void showFloatButton(int x, int y) {
		Log.d(TAG, "showFloatButton(" + x + ", " + y + ")");
	}

	public static void hideFloatButton() {
		Log.d(TAG, "hideFloatButton");
	}

	public static void destroyFloatButton() {
		Log.d(TAG, "destroyFloatButton");
	}

	public static void showLoginWindow(Activity activity, ILoginResult result) {
		int code = sNextLoginCode;
		sNextLoginCode = 0;
		Log.d(TAG, "showLoginWindow: " + code);
		if (code == 0) {
			sUserCount++;
			result.onLoginResult("user" + sUserCount, UUID.randomUUID().toString(), 0, "login success");
		} else {
			result.onLoginResult(null, null, code, "login fail");
		}
	}

	public static void closeLoginWindow() {
		Log.d(TAG, "closeLoginWindow");
	}

	public static void clearAutoLoign(Context context, boolean ifClearMobile) {
		Log.d(TAG, "clearAutoLoign(" + ifClearMobile + ")");
	}

	public static void logoff(Context context) {
		Log.d(TAG, "logoff");
	}

	public static void updatePlayerInfo(int level, String roleName, String occupation, String partyName) {
		Log.d(TAG, "updatePlayerInfo(" + level + ", " + roleName + ", " + occupation + ", " + partyName + ")");
	}

	public static void exitSDK(Activity activity, BsjSdkExitListener listener) {
		boolean exit = sNextExit;
		sNextExit = true;
		Log.d(TAG, "exitSDK: " + exit);
		listener.onExit(exit);
	}

	public static void pay(Activity activity, Map<String, String> params, IPayResult result) {
		int code = sNextPayCode;
		sNextPayCode = UNPAID;
		Log.d(TAG, "pay(" + params + "): " + code);
		result.onPayResult(params.get("orderId"), UUID.randomUUID().toString(), code,
				code == 0 ? "paid" : "unpaid");
	}

	public static void paySuccess(Activity activity) {
		Log.d(TAG, "paySuccess");
	}
}
