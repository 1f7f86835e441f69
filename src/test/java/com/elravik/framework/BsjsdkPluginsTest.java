/*
 * Drives the user plug-in UserBsjsdk and the pay plug-in IAPOnlineBsjsdk against the stub channel
 * SDK and stub framework. Result codes the plug-ins pass to UserWrapper or IAPWrapper are read
 * back from the log, and the channel SDK calls are read from the FulibaoSdk log. Each test resets
 * the BsjsdkWrapper singleton and builds a new activity. The user() and iap() helpers then drain
 * the main looper and clear the log, so only the calls under test remain. The stub's next sign-in,
 * exit and pay answers revert after one use, so a test sets each one just before the call it
 * should steer.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.MELROTEC.DSH.DSH;
import com.benshouji.fulibaoandroidsdk.FulibaoSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BsjsdkPluginsTest {

	private DSH activity;

	@Before
	public void start() throws Exception {
		newWrapper();
		activity = Robolectric.buildActivity(DSH.class).setup().get();
	}

	/** BsjsdkWrapper is a process-wide singleton: each test starts as a new game would. */
	private static void newWrapper() throws Exception {
		// The name must match BsjsdkWrapper's own field; if that field is renamed,
		// getDeclaredField throws NoSuchFieldException and every test fails in setup.
		Field instance = BsjsdkWrapper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The target is null because the field is static.
		instance.set(null, null);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static List<String> logs(String tag) {
		// Idling first makes results posted to the main thread reach the log before it is read;
		// codes() reads through here, so it idles too.
		idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The result codes that reached the game through UserWrapper or IAPWrapper. */
	private static List<Integer> codes(String tag) {
		List<Integer> codes = new ArrayList<Integer>();
		for (String msg : logs(tag)) {
			// Takes the text between the first '(' and the first ','. For example,
			// onActionResult(2, {...}) gives 2 and onPayResult(1, unpaid) gives 1. Every message
			// under the tag needs that shape, or substring throws.
			codes.add(Integer.valueOf(msg.substring(msg.indexOf('(') + 1, msg.indexOf(','))));
		}
		return codes;
	}

	private UserBsjsdk user() {
		UserBsjsdk user = new UserBsjsdk(activity);
		idle();
		// Clearing after the idle drops the constructor's init output, so assertions see only the
		// calls the test makes itself.
		ShadowLog.clear();
		return user;
	}

	private IAPOnlineBsjsdk iap() {
		IAPOnlineBsjsdk iap = new IAPOnlineBsjsdk(activity);
		idle();
		ShadowLog.clear();
		return iap;
	}

	private void networkOff() {
		// With no active network info, PluginHelper.networkReachable returns false, which makes
		// the stub order server and the token check fail.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/**
	 * The pay tests expect price times count as the amount: 6 and 2 are charged 12.0.
	 */
	private static Hashtable<String, String> product(String price, String count) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Price", price);
		product.put("Product_Count", count);
		product.put("Product_Name", "gold");
		product.put("Server_Id", "3");
		product.put("Role_Grade", "12");
		product.put("Role_Name", "Ann");
		return product;
	}

	// The user plug-in

	@Test
	public void userInitSetsUpTheSdkOrFailsWithoutAnActivity() throws Exception {
		new UserBsjsdk(activity);
		// Init with an activity is expected to report 0 and to set up the SDK and its float
		// button.
		assertEquals(Arrays.asList(0), codes("UserWrapper"));
		assertTrue(logs("FulibaoSdk").containsAll(Arrays.asList("init", "createFloatButton")));

		newWrapper();
		// An Application is a Context but not an Activity, and init is expected to fail there with
		// 1. The log was not cleared, so that 1 is appended after the 0.
		new UserBsjsdk(activity.getApplication());
		assertEquals(Arrays.asList(0, 1), codes("UserWrapper"));
	}

	@Test
	public void loginChecksTheTokenWithTheServer() throws Exception {
		UserBsjsdk user = user();
		// The stub signs in at once with code 0 and a fresh token; the token check that follows is
		// expected to report success as 2.
		user.login();
		idle();

		assertEquals(Arrays.asList(2), codes("UserWrapper"));
		// The message's second argument is JSON; the regex keeps only that argument so its channel
		// can be read.
		String ext = logs("UserWrapper").get(0).replaceFirst("^onActionResult\\(2, (.*)\\)$", "$1");
		assertEquals("BSJSdk", new JSONObject(ext).getString("channel"));
		assertTrue(user.isLogined());
		assertTrue(user.getUserID().length() > 0);
		assertTrue(logs("FulibaoSdk").contains("showFloatButton(50, 55)"));
	}

	@Test
	public void loginFailsOnSignInOrCheckAndSaysNothingOnMinusOne() {
		UserBsjsdk user = user();
		// Three sign-ins. Stub code 1 gives 5, stub code -1 gives no report at all, and a failed
		// token check gives 5 again, hence two codes.
		FulibaoSdk.setNextLoginCode(1);
		user.login();
		idle();
		FulibaoSdk.setNextLoginCode(-1);
		user.login();
		idle();
		// The stub code has reverted to 0, so sign-in itself succeeds here; the failure comes from
		// the token check, whose error text is the second message.
		networkOff();
		user.login();
		idle();

		assertEquals(Arrays.asList(5, 5), codes("UserWrapper"));
		assertTrue(logs("UserWrapper").get(1).contains("getAccessToken onError"));
		assertFalse(user.isLogined());
	}

	@Test
	public void logoutLogsOffTheSdk() {
		UserBsjsdk user = user();
		user.login();
		idle();
		user.logout();

		// Sign-in reports 2, then logout reports 7.
		assertEquals(Arrays.asList(2, 7), codes("UserWrapper"));
		assertTrue(logs("FulibaoSdk").contains("logoff"));
		assertFalse(user.isLogined());
	}

	@Test
	public void accountSwitchSignsInAgainOrKeepsTheUser() {
		UserBsjsdk user = user();
		user.login();
		idle();
		String first = user.getUserID();
		// With the default code the stub signs in as a new user, for example user1 and then user2,
		// so the id changes.
		user.accountSwitch();
		idle();
		assertNotEquals(first, user.getUserID());

		FulibaoSdk.setNextLoginCode(1);
		user.accountSwitch();
		idle();
		// A successful switch reports 15 and the refused one 16. The refused switch keeps the
		// earlier sign-in, so isLogined stays true.
		assertEquals(Arrays.asList(2, 15, 16), codes("UserWrapper"));
		assertTrue(user.isLogined());
	}

	@Test
	public void toolBarShowsAndHidesTheFloatButton() {
		UserBsjsdk user = user();
		user.showToolBar(4);
		user.hideToolBar();
		// Whatever argument is passed, the button is expected at 50, 55, the same place as after
		// sign-in.
		assertEquals(Arrays.asList("showFloatButton(50, 55)", "hideFloatButton"), logs("FulibaoSdk"));
	}

	@Test
	public void exitReportsOnlyWhenThePlayerLeaves() {
		UserBsjsdk user = user();
		// The stub answers false for one exit only, then reverts to true. Staying in the game
		// gives no code, while leaving gives 12.
		FulibaoSdk.setNextExitAnswer(false);
		user.exit();
		assertEquals(Collections.emptyList(), codes("UserWrapper"));
		user.exit();
		assertEquals(Arrays.asList(12), codes("UserWrapper"));
	}

	@Test
	public void submitLoginGameRoleSendsTheRoleOnEnteringTheGame() throws Exception {
		UserBsjsdk user = user();
		user.submitLoginGameRole(new JSONObject("{dataType:'2',roleLevel:'9',roleName:'Ann'}"));
		user.submitLoginGameRole(new JSONObject(
				"{dataType:'1',roleLevel:'30',roleName:'Ann',occupation:'mage',partyName:'Owls'}"));
		// Only the dataType 1 call is expected to reach the SDK, with its level string 30 passed
		// on as an int; the dataType 2 call logs nothing.
		assertEquals(Arrays.asList("updatePlayerInfo(30, Ann, mage, Owls)"), logs("FulibaoSdk"));
	}

	@Test
	public void closeLoginWindowClosesOrClearsAutoLogin() {
		UserBsjsdk user = user();
		user.closeLoginWindow();
		user.closeLoginWindow(true);
		assertEquals(Arrays.asList("closeLoginWindow", "clearAutoLoign(true)"), logs("FulibaoSdk"));
	}

	@Test
	public void userPluginDescribesItself() {
		UserBsjsdk user = user();
		assertTrue(user.isSupportFunction("accountSwitch"));
		assertFalse(user.isSupportFunction("payForProduct"));
		assertEquals("201", user.getPluginId());
		assertEquals("2.0.8_2.2.1", user.getPluginVersion());
		assertEquals("2.2.1", user.getSDKVersion());
	}

	// The pay plug-in

	@Test
	public void iapInitReportsFiveOrSix() throws Exception {
		// With an activity, pay init is expected to report 5. After the reset, the application
		// context gives 6, which is appended because the log is kept.
		new IAPOnlineBsjsdk(activity);
		assertEquals(Arrays.asList(5), codes("IAPWrapper"));

		newWrapper();
		new IAPOnlineBsjsdk(activity.getApplication());
		assertEquals(Arrays.asList(5, 6), codes("IAPWrapper"));
	}

	@Test
	public void payForProductLogsInThenPaysTheServersOrder() {
		IAPOnlineBsjsdk iap = iap();
		// There is no signed-in user yet, so the plug-in is expected to open the stub sign-in
		// window first, where code 0 succeeds.
		iap.payForProduct(product("6", "2"));
		idle();

		assertTrue(logs("FulibaoSdk").contains("showLoginWindow: 0"));
		// Index 2 is the pay call, after the sign-in window line and one other line that the test
		// does not inspect.
		String pay = logs("FulibaoSdk").get(2);
		for (String param : new String[] { "orderId=" + iap.getOrderId(), "amount=12.0",
				"gameServerId=3", "gameServerName=第3区", "productName=gold", "userGrade=12",
				"userRole=Ann" }) {
			assertTrue(pay, pay.contains(param));
		}
		// The stub order server makes the id from a UUID with its dashes removed: 36 characters
		// minus 4 gives 32.
		assertEquals(32, iap.getOrderId().length());
		// The stub SDK answers unpaid, code 1, by default, and the plug-in is expected to report
		// that as 2.
		assertEquals(Arrays.asList(2), codes("IAPWrapper"));
	}

	@Test
	public void paySdkCodesMapToPayResults() {
		IAPOnlineBsjsdk iap = iap();
		FulibaoSdk.setNextPayCode(0);
		iap.payForProduct(product("6", "1"));
		idle();
		String firstOrder = iap.getOrderId();
		FulibaoSdk.setNextPayCode(-2);
		iap.payForProduct(product("6", "1"));
		idle();

		// SDK code 0 maps to 0 and is also expected to call paySuccess, while -2 maps to 1. Each
		// payment fetches a new order id, so the two ids differ.
		assertEquals(Arrays.asList(0, 1), codes("IAPWrapper"));
		assertTrue(logs("FulibaoSdk").contains("paySuccess"));
		assertNotEquals(firstOrder, iap.getOrderId());
	}

	@Test
	public void payAmountChargesCountZeroAsOneAndNeverBelowOneCent() {
		IAPOnlineBsjsdk iap = iap();
		// Count 0 is charged as one unit, so 6 × 1 gives 6.0. Price 0.001 is raised to the 0.01
		// floor. The second payment needs no sign-in, so its pay call follows at index 3.
		iap.payForProduct(product("6", "0"));
		idle();
		iap.payForProduct(product("0.001", "1"));

		List<String> sdk = logs("FulibaoSdk");
		assertTrue(sdk.get(2).contains("amount=6.0"));
		assertTrue(sdk.get(3).contains("amount=0.01"));
	}

	@Test
	public void payForProductStopsOnEachMissingStep() throws Exception {
		IAPOnlineBsjsdk iap = iap();
		Hashtable<String, String> noServer = product("6", "1");
		noServer.remove("Server_Id");
		// Expected codes in order: a failed sign-in gives 1, a missing Server_Id gives 4 because
		// getOrderInfo returns null, a price that is not a number gives 1, and an unreachable
		// order server gives 3. The stub sign-in code reverts after the first payment.
		FulibaoSdk.setNextLoginCode(1);
		iap.payForProduct(product("6", "1"));
		idle();
		iap.payForProduct(noServer);
		idle();
		iap.payForProduct(product("six", "1"));
		idle();
		networkOff();
		iap.payForProduct(product("6", "1"));
		// There is no idle before this read, but codes() idles on its own.
		assertEquals(Arrays.asList(1, 4, 1, 3), codes("IAPWrapper"));

		newWrapper();
		// Init on the application context reports 6, and a payment on that plug-in is then
		// expected to fail with 1.
		IAPOnlineBsjsdk notInited = new IAPOnlineBsjsdk(activity.getApplication());
		notInited.payForProduct(product("6", "1"));
		assertEquals(Arrays.asList(1, 4, 1, 3, 6, 1), codes("IAPWrapper"));
	}
}
