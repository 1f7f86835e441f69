/*
 * Stand-in for the SDK plug-in framework's HTTP answer listener (com.elravik.Util).
 */
package com.elravik.Util;

public interface SdkHttpListener {

	void onResponse(String response);

	void onError();
}
