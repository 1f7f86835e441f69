/*
 * Stand-in for the channel SDK's float button listener.
 */
package com.benshouji.fulibaoandroidsdk;

public interface BsjFloatWindowCallbackListener {

	void onOpen();

	void onClose();
}
