/*
 * Stand-in for the SDK plug-in framework's pay plug-in interface.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {

	String getOrderId();

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	void payForProduct(Hashtable<String, String> info);

	void setDebugMode(boolean bDebug);
}
