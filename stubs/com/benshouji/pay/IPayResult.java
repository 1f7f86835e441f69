/*
 * Stand-in for the channel SDK's pay answer.
 */
package com.benshouji.pay;

public interface IPayResult {

	void onPayResult(String orderId, String sdkOrderSeq, int resultCode, String msg);
}
