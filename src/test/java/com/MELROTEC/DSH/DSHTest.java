/*
 * Checks the game activity's own behaviour under Robolectric. It covers the window flag and focus
 * set on launch, the quit dialog raised by the back key, and the forwarding of activity results
 * and lifecycle events to callbacks registered with PluginWrapper. Each test builds a fresh
 * activity with setup(), which runs create, start and resume in turn.
 */
package com.MELROTEC.DSH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elravik.framework.IActivityCallback;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.UserBsjsdk;
import com.vellezo.DSH.util.DSHUtil;
import com.vellezo.DSH.view.LuaGLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DSHTest {

	@Test
	public void launchShowsTheGameViewWithTheScreenKeptOn() {
		DSH activity = Robolectric.buildActivity(DSH.class).setup().get();

		int flags = activity.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(activity.getWindow().getDecorView().findFocus() instanceof LuaGLSurfaceView);
		// assertSame rather than assertEquals, because the reference DSHUtil keeps must be this
		// very instance.
		assertSame(activity, DSHUtil.getDSHActivity());
	}

	@Test
	public void backKeyAsksToQuitAndYesEndsTheProcess() {
		DSH activity = Robolectric.buildActivity(DSH.class).setup().get();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("quit", shadowOf(dialog).getTitle());
		assertEquals("Do you quit the game?", shadowOf(dialog).getMessage());
		assertEquals("NO", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// NO comes first so that the process is still alive and the same activity can raise the
		// dialog a second time.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Button clicks may post their work, so idling runs it before the kill check.
		ShadowLooper.idleMainLooper();
		// ShadowProcess records a kill instead of ending the JVM, which lets the test keep going
		// after YES.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void activityEventsReachThePluginCallbacks() {
		ActivityController<DSH> controller = Robolectric.buildActivity(DSH.class).setup();
		DSH activity = controller.get();
		// Built only for its side effects; the last assertion expects its destroyFloatButton call
		// in the FulibaoSdk log once the activity is destroyed.
		new UserBsjsdk(activity);
		ShadowLooper.idleMainLooper();
		final List<String> events = new ArrayList<String>();
		// Records each forwarded event as text so the whole order can be compared in a single
		// assertion.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				events.add("result " + requestCode + " " + resultCode);
			}

			@Override
			public void onDestroy() {
				events.add("destroy");
			}

			@Override
			public void onNewIntent(Intent intent) {
				events.add("newIntent " + intent.getAction());
			}

			@Override
			public void onPause() {
				events.add("pause");
			}

			@Override
			public void onRestart() {
				events.add("restart");
			}

			@Override
			public void onResume() {
				events.add("resume");
			}

			@Override
			public void onStop() {
				events.add("stop");
			}
		});

		Intent request = new Intent("pick");
		activity.startActivityForResult(request, 7);
		// Activity.RESULT_OK is -1, so the expected first entry reads result 7 -1.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// newIntent falls between stop and restart, as when a stopped activity is brought back.
		// start leaves no entry because IActivityCallback has no onStart.
		controller.pause().stop().newIntent(new Intent("again")).restart().start().resume();
		// The second pause and stop, followed by destroy, give the last three expected entries.
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("result 7 -1", "pause", "stop", "newIntent again", "restart",
				"resume", "pause", "stop", "destroy"), events);
		// The FulibaoSdk stub logs destroyFloatButton when it is called, so this shows destroy
		// reached the user plug-in.
		assertTrue(ShadowLog.getLogsForTag("FulibaoSdk").toString().contains("destroyFloatButton"));
	}
}
