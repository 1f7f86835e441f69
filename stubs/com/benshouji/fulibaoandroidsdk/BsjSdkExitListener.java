/*
 * Stand-in for the channel SDK's exit window answer.
 */
package com.benshouji.fulibaoandroidsdk;

public interface BsjSdkExitListener {

	void onExit(boolean trueExitOrFalseContinue);
}
