/*
 * Stand-in for the SDK plug-in framework's user plug-in interface.
 */
package com.elravik.framework;

public interface InterfaceUser {

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getUserID();

	boolean isLogined();

	boolean isSupportFunction(String functionName);

	void login();

	void setDebugMode(boolean bDebug);
}
