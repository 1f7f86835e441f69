/*
 * Reads two device identifiers for a caller holding an activity: the telephony device id and the
 * MAC address of the current Wi-Fi connection. Each call asks its system service again, so nothing
 * is cached.
 */
package com.vellezo.DSH.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

	private Activity mActivity;

	public TelephonyUtil(Activity activity) {
		mActivity = activity;
	}

	/** 手机的IMEI */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/** WIFI的MAC地址 */
	public String getMacAddress() {
		WifiManager wm = (WifiManager) mActivity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}
