/*
 * Stand-in for the SDK plug-in framework's activity event callback.
 */
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onStop();
}
