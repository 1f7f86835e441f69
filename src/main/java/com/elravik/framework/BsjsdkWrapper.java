/*
 * Wraps FulibaoSdk behind one shared instance. initSDK stores the user or IAP adapter, starts the
 * SDK and its float button on the main thread, and registers a lifecycle callback. userLogin shows
 * the login window and, on success, stores the uid and token, then calls getAccessToken.
 * getAccessToken verifies that token through UserWrapper and reports to the same ILoginCallback.
 * getAccessToken therefore relies on userLogin having stored the token first.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.benshouji.fulibaoandroidsdk.BsjFloatWindowCallbackListener;
import com.benshouji.fulibaoandroidsdk.FulibaoSdk;
import com.benshouji.fulibaoandroidsdk.ILoginResult;

import java.util.Hashtable;

import org.json.JSONObject;

public class BsjsdkWrapper {
	
	private static final String LOG_TAG = "BsjsdkWrapper";
	private static final String PLUGIN_VERSION = "2.0.8" + "_" + "2.2.1"; 
	private static final String SDK_VERSION = "2.2.1"; 
	private static final String PLUGIN_ID = "201"; 
	private static final String CHANNEL = "BSJSdk"; 


	/**
	 * Created on the first getInstance call and shared by all callers, together with its login
	 * flags.
	 */
	private static BsjsdkWrapper mInstance = null;
	
	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter = null;
	
	private Activity mActivity = null;
	private boolean mDebug = false;
	
	private Context mContext = null;
	private boolean isLogined = false;
	private boolean isInited = false;
	/**
	 * Set only after the SDK reports login code 0; mBsjSdkToken is what getAccessToken sends as
	 * access_token.
	 */
	private String mBsjSdkUid;
	private String mBsjSdkToken;

	
	public static BsjsdkWrapper getInstance(){
		if( null == mInstance ){
			mInstance = new BsjsdkWrapper();
		}
		return mInstance;
	}
	
	/**--------------------------------Init相关-----------------------------**/
	/**
	 * 初始化sdk信息，并创建浮标
	 */
	public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener){
		// The adapter is recorded on every call, even when already initialised, so a later call
		// can register the other adapter type without starting the SDK again.
		if(adapter instanceof InterfaceUser ){
			mUserAdapter = (InterfaceUser)adapter;
		}
		else if(adapter instanceof InterfaceIAP ){
			mIAPAdapter = (InterfaceIAP)adapter;
		}
		if (isInited)
		{
			return isInited;
		}
		
		// Only an Activity context is accepted; isInited turns true here, before the SDK itself
		// has started on the main thread.
		if( null != context && context instanceof Activity){

			mActivity = (Activity)context;
			
			isInited = true;
		}
		else
		{
		    LogD("Context is not activity.");
			return false;
		}
		
		mContext = context;
		mDebug = PluginHelper.getDebugModeStatus();
		
		//添加生命周期回调函数
		setActivityCallback();
		//在主线程中启动SDK
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 初始化 SDK
				FulibaoSdk.init(mContext);
				// 显示浮标
				FulibaoSdk.createFloatButton((Activity)mContext,new BsjFloatWindowCallbackListener(){
					@Override
					public void onOpen() {
						LogD("Bsj float window onOpen");
					}
					
					@Override
					public void onClose() {
						LogD("Bsj float window onClose");
					}
				});
				
				// Success is reported with code 0 only after init and the float button are set up;
				// listener must be non-null here.
				listener.onSuccessed(0, "INIT_SUCCESS");
			}
		});
		return isInited;
	}

	
	/**
	 * 在主线程中显示登录窗口
	 */
	public void userLogin(final ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FulibaoSdk.showLoginWindow(mActivity, new ILoginResult(){
					@Override
					public void onLoginResult(String uid, String token, int resultCode, String resultDesc) {
						LogD("resultCode:" + resultCode + " resultDesc:" + resultDesc);
						// With a null listener the result is dropped entirely, including a
						// successful uid and token.
						if (null == listener ){
							return;
						}
						if( 0 == resultCode ){
							//登录成功之后显示工具条
							showToolBar();
							mBsjSdkUid = uid;
							mBsjSdkToken = token;
							getAccessToken(listener);
						}
						else
						{
							// Any non-zero code other than -1 clears the login flag and reports
							// failure code 5.
							if (-1 == resultCode ){
								// -1 时不回调
							} else {
								isLogined = false;
								listener.onFailed(5, "login fail");
							}
						}
					} 
				});
			}
		});
	}
	
	/**
	 * 获取Access Token
	 */
	public void getAccessToken(final ILoginCallback listener){
		// The listener gets code 2 with the response's ext field when status is ok, and code 5 in
		// every other case.
		Hashtable<String, String> codeInfo = new Hashtable<String, String>();
		codeInfo.put("plugin_id", getPluginId());
		codeInfo.put("channel",CHANNEL);
		codeInfo.put("access_token",mBsjSdkToken);
		
		LogD("getAccessTokenParams:" + codeInfo.toString());
		
		UserWrapper.getAccessToken(mContext , codeInfo,  new SdkHttpListener() {

			@Override
			public void onResponse(String data) {
				LogD("getAccessToken response:" + data);
				try {
					JSONObject jsonObj = new JSONObject(data);
					
					String status = jsonObj.optString("status");
					if(  null != status && status.equals("ok")){
						isLogined = true;
						String bsjToken = jsonObj.optString("ext");
						if( null == bsjToken ) {
							bsjToken = "";
						}
						listener.onSuccessed(2, bsjToken);
					}
					else {
						isLogined = false;
						String errorCodeStr = jsonObj.optString("error_no");
						String errorStr = jsonObj.optString("error");
						// Joins both fields with no separator between them, e.g. error_no 10 and
						// error bad give error_no=10error=bad.
						listener.onFailed(5, "error_no="+errorCodeStr+"error="+errorStr);
					}
				} catch (Exception e) {
					LogE("getAccessToken response error",e);
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}
			
			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}

	
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}

	public String getUserID() {
		return mBsjSdkUid;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public boolean isInited() {
		return isInited;
	}

	protected void setActivityCallback(){
		
		// Only onDestroy does work, removing the float button; the other callbacks are left empty.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override
			public void onStop() {
			}
			
			@Override
			public void onResume() {
			}
			
			@Override
			public void onRestart() {
			}
			
			@Override
			public void onPause() {
			}
			
			@Override
			public void onNewIntent(Intent intent) {
			}
			
			@Override
			public void onDestroy() {
				FulibaoSdk.destroyFloatButton();
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
		});
	}
	
	/**
	 * 显示工具条
	 */
	public void showToolBar(){
		//用法：显示浮标 param1为x坐标，param2为Y坐标
		FulibaoSdk.showFloatButton(50, 55);// 参数为坐标

	}
	
	/**
	 * 隐藏工具条
	 */
	public void hideToolBar(){
		FulibaoSdk.hideFloatButton();
	}

	
	/**
	 * Writes to the Android log and to PluginHelper, passing the exception along when one is
	 * given.
	 */
	protected void LogE(String msg, Exception e) {
		if( null == e ){
			Log.e("benshouji", msg);
			PluginHelper.LogE(LOG_TAG, msg);
		}
		else {
			Log.e("benshouji", msg, e);
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}
	
	protected void LogD(String msg) {
		Log.d("benshouji", msg);
		// A failure inside PluginHelper logging is caught and sent to LogE, so it does not reach
		// the caller.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error",e);
		}
	}
	
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

}
