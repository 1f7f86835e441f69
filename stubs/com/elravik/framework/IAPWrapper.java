/*
 * Replacement for the SDK plug-in framework's IAPWrapper. getPayOrderId stands in for the game's
 * order server; onPayResult hands a result to the game, here to the log.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPWrapper {

	private static final String LOG_TAG = "IAPWrapper";
	private static final String[] ORDER_FIELDS = { "Product_Price", "Product_Count",
			"Product_Name", "Server_Id" };

	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo,
			String userId) {
		if (userId == null) {
			return null;
		}
		for (String field : ORDER_FIELDS) {
			if (productInfo.get(field) == null) {
				return null;
			}
		}
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
		orderInfo.put("uid", userId);
		return orderInfo;
	}

	public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo,
			SdkHttpListener listener) {
		if (!PluginHelper.networkReachable(context)) {
			listener.onError();
			return;
		}
		String answer;
		try {
			JSONObject data = new JSONObject();
			data.put("order_id", UUID.randomUUID().toString().replace("-", ""));
			answer = new JSONObject().put("status", "ok").put("data", data).toString();
		} catch (JSONException e) {
			listener.onError();
			return;
		}
		listener.onResponse(answer);
	}

	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		Log.d(LOG_TAG, "onPayResult(" + code + ", " + msg + ")");
	}
}
