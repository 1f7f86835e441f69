/*
 * Exercises DSHUtil's static helpers against a running game activity. The helpers cover the
 * clipboard, recursive file delete, downloading and installing an APK, process exit, device info
 * handed to Lua, the choice of storage path, random ids and opening a browser. The helpers take no
 * activity argument, so each test first builds one. The download tests serve bytes from a local
 * HTTP server or aim at a closed port, then poll with short sleeps until the outcome appears.
 */
package com.vellezo.DSH.util;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.MELROTEC.DSH.DSH;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DSHUtilTest {

	private DSH start() {
		// setup() runs create, start and resume, so the activity is current before any helper is
		// called.
		return Robolectric.buildActivity(DSH.class).setup().get();
	}

	@Test
	public void copyTextToClipboard() {
		DSH activity = start();
		DSHUtil.copyTextToClipboard("gift code 42");
		// The copy may be posted to the main thread, so the looper is drained before the clipboard
		// is read.
		ShadowLooper.idleMainLooper();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gift code 42", clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void deleteFileRemovesFilesAndFolderTrees() throws IOException {
		DSH activity = start();
		File file = new File(activity.getFilesDir(), "a.txt");
		File tree = new File(activity.getFilesDir(), "tree/sub/deeper");
		File empty = new File(activity.getFilesDir(), "empty");
		// Covers a plain file, a nested tree with a file at its deepest level, and an empty
		// folder.
		assertTrue(file.createNewFile() && tree.mkdirs() && empty.mkdir());
		assertTrue(new File(tree, "b.txt").createNewFile());

		DSHUtil.deleteFile(file.getPath());
		// Deleting only the tree's top folder must remove everything beneath it.
		DSHUtil.deleteFile(new File(activity.getFilesDir(), "tree").getPath());
		DSHUtil.deleteFile(empty.getPath());

		assertFalse(file.exists());
		assertFalse(new File(activity.getFilesDir(), "tree").exists());
		assertFalse(empty.exists());
	}

	@Test
	public void downLoadApkSavesAndInstallsTheUpdate() throws Exception {
		// Mounted storage is set before the activity starts; the saved APK is still expected under
		// the activity's files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DSH activity = start();
		final byte[] apk = "apk bytes".getBytes("UTF-8");
		// Port 0 lets the system choose a free port. The handler answers every path with the same
		// bytes and a matching length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		server.start();
		try {
			DSHUtil.downLoadApk("http://127.0.0.1:" + server.getAddress().getPort() + "/DSH.apk");
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("正在下载更新", shadowOf(dialog).getMessage());
			// Waits up to 200 × 50 ms, that is 10 seconds, for the activity to start finishing,
			// which the test takes as the sign that the download is complete.
			for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
				Thread.sleep(50);
			}
			// Runs anything the download posted to the main thread before the install intent and
			// the dialog are checked.
			ShadowLooper.idleMainLooper();

			Intent install = shadowOf(activity).getNextStartedActivity();
			File saved = new File(activity.getFilesDir(), "update.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(saved), install.getData());
			assertEquals("apk bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
			// The installer reads the file as another app, so the saved APK must be readable by
			// others.
			assertTrue(Files.getPosixFilePermissions(saved.toPath()).contains(OTHERS_READ));
			assertFalse(dialog.isShowing());
			assertTrue(activity.isFinishing());
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void downLoadApkFailureShowsAToastAndClosesTheDialog() throws Exception {
		start();
		// Binding port 0 and then closing the socket gives a port with nothing listening, so the
		// download is expected to fail.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// The failure must look the same whether or not storage is mounted.
		for (String state : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_UNMOUNTED }) {
			ShadowEnvironment.setExternalStorageState(state);
			// Reset so that the poll waits for this round's toast instead of finding the previous
			// one.
			ShadowToast.reset();
			DSHUtil.downLoadApk("http://127.0.0.1:" + port + "/DSH.apk");
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			// Unlike the success test, this loop idles on every turn, because the toast is
			// expected to arrive through the main looper.
			for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(state, "下载新版本失败", ShadowToast.getTextOfLatestToast());
			assertFalse(state, dialog.isShowing());
		}
	}

	@Test
	public void exitGameEndsTheProcess() {
		start();
		DSHUtil.exitGame();
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void getDevInfoHandsImeiAndMacToLua() throws Exception {
		DSH activity = start();
		// The shadows supply the device id and a Wi-Fi connection with a fixed MAC, the two values
		// TelephonyUtil reads.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("867530900000001");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);

		// 9 is handed through as the Lua callback argument, and the bridge's log line must echo it
		// first.
		DSHUtil.getDevInfo(9);

		String call = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg;
		assertTrue(call.startsWith("callLuaFunctionWithString(9, "));
		// Cuts from the first '{' to the last '}' so that any text around the JSON is ignored.
		JSONObject info = new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
		assertEquals("867530900000001", info.getString("imei"));
		assertEquals("02:11:22:33:44:55", info.getString("mac"));
	}

	@Test
	public void getSDCardPathFallsBackToFilesWhenUnmounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		// With mounted storage the helper is expected to return the external storage folder.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), DSHUtil.getSDCardPath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With removed media, a new activity is built and the helper is expected to fall back to
		// its files folder.
		DSH activity = start();
		assertEquals(activity.getFilesDir().getAbsolutePath(), DSHUtil.getSDCardPath());
	}

	@Test
	public void getUuidKeepsItsLengthBetweenZeroAndThirtyTwo() {
		start();
		// Length is clamped. 8 gives 8 lowercase hex characters, null and 40 give 32, and 0 or a
		// negative number gives the empty string. Two 32-character calls must differ, showing that
		// each result is freshly random.
		assertTrue(DSHUtil.getUuid(8).matches("[0-9a-f]{8}"));
		assertEquals(32, DSHUtil.getUuid(null).length());
		assertEquals("", DSHUtil.getUuid(0));
		assertEquals("", DSHUtil.getUuid(-3));
		assertEquals(32, DSHUtil.getUuid(40).length());
		assertNotEquals(DSHUtil.getUuid(32), DSHUtil.getUuid(32));
	}

	@Test
	public void openBrowserStartsAViewIntent() {
		DSH activity = start();
		DSHUtil.openBrowser("https://example.com/news");
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The view intent must carry the given address unchanged as its data.
		assertEquals(Uri.parse("https://example.com/news"), intent.getData());
	}
}
