/*
 * Stand-in for the channel SDK's sign-in answer.
 */
package com.benshouji.fulibaoandroidsdk;

public interface ILoginResult {

	void onLoginResult(String uid, String token, int resultCode, String resultDesc);
}
