/*
 * Runs one scripted session with no assertions. It builds the game activity, creates the user and
 * pay plug-ins, signs in, then buys one product. The main looper is drained after each step, so
 * work posted by one step runs before the next step starts.
 */
package com.MELROTEC.DSH;

import com.elravik.framework.IAPOnlineBsjsdk;
import com.elravik.framework.UserBsjsdk;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game on Robolectric (the Android host here) and loads its plug-ins as the plug-in
 * framework does; the log, with each result code, goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class DSHLaunch {

	@Test
	public void launch() {
		// Set before the activity is built so that its start-up log lines are printed too; lines
		// logged earlier would not be streamed.
		ShadowLog.stream = System.out;
		DSH activity = Robolectric.buildActivity(DSH.class).setup().get();
		System.out.println("DSH resumed: " + activity.getWindow().getDecorView().findFocus());

		UserBsjsdk user = new UserBsjsdk(activity);
		IAPOnlineBsjsdk iap = new IAPOnlineBsjsdk(activity);
		// Runs whatever the plug-in constructors posted to the main looper, so that login starts
		// on fully set-up plug-ins.
		ShadowLooper.idleMainLooper();
		user.login();
		ShadowLooper.idleMainLooper();

		// IAPWrapper.getOrderInfo rejects the order if any of price, count, name or server id is
		// missing, so all of them must be present here.
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Price", "6");
		product.put("Product_Count", "1");
		product.put("Product_Name", "60 gold");
		product.put("Server_Id", "1");
		product.put("Role_Grade", "10");
		product.put("Role_Name", "hero");
		iap.payForProduct(product);
		ShadowLooper.idleMainLooper();
	}
}
