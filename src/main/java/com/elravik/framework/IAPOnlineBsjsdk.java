/*
 * Runs one payment through the Fulibao SDK in three steps. First it checks setup, network and
 * login state, then asks the game's server for an order id, then opens the SDK's pay screen with
 * that id. The constructor starts SDK setup on the main thread through the BsjsdkWrapper
 * singleton, whose login state it shares with UserBsjsdk. Every outcome, including setup, is
 * reported through payResult to IAPWrapper with this object as the adapter. mOrderId is written
 * when the server answers and read when the pay params are built, so getPayOrderId must succeed
 * before payInSDK runs.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.benshouji.fulibaoandroidsdk.FulibaoSdk;
import com.benshouji.pay.IPayResult;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineBsjsdk implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineBsjsdk";
	private Context mContext = null;
    /**
     * Set to this in the constructor and handed to BsjsdkWrapper and IAPWrapper, so callbacks are
     * reported against this plugin.
     */
    private InterfaceIAP mAdapter = null;
    /**
     * Stays empty until a server response with status ok arrives; each later order overwrites it.
     */
    private String mOrderId = "";

    public IAPOnlineBsjsdk(Context context) {
        mContext = context;
        mAdapter = this;
        // Setup starts at once, but its outcome arrives later as pay code 5 on success or 6 on
        // failure, not as a return value.
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }
    @Override
	public String getOrderId() {
    	return mOrderId;
    }
    @Override
	public String getPluginId() {
        LogD("getPluginId() invoked!"); 
        return BsjsdkWrapper.getInstance().getPluginId();
    }

    @Override
	public String getPluginVersion() {
    	LogD("getPluginVersion() invoked!");
        return BsjsdkWrapper.getInstance().getPluginVersion();
    }

    @Override
	public String getSDKVersion() {
    	LogD("getSDKVersion() invoked!");
        return BsjsdkWrapper.getInstance().getSDKVersion();
    }

    @Override
	public void payForProduct(final Hashtable<String, String> curCPInfo) {
    	LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");   	
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// The checks run in order: not inited gives code 1 and no network gives code 3. A
            	// logged-out user is sent to login first, and the order request runs only if that
            	// login succeeds.
            	if (!BsjsdkWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                } else if(!PluginHelper.networkReachable(mContext)) {
                	payResult(3, "Network not available!");
                } else {
                	if (BsjsdkWrapper.getInstance().isLogined()) {
                		getPayOrderId(curCPInfo);
                	}else {
                    	BsjsdkWrapper.getInstance().userLogin(new ILoginCallback() {
    					    @Override
    					    public void onFailed(int code, String msg) {
    						    payResult(1, "login fail,msg:" + msg);
    					    }
    
    					    @Override
    					    public void onSuccessed(int code, String msg) {
    						    getPayOrderId(curCPInfo);
    					    }
    				    });
                	}
                }
            }
        });
    }

    @Override
	public void setDebugMode(boolean bDebug) {
    	LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
    	LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	ILoginCallback listener = new ILoginCallback(){
				    @Override
				    public void onFailed(int code, String msg) {
					    payResult(6, msg);
				    }

				    @Override
				    public void onSuccessed(int code, String msg) {
					    payResult(5, msg);
				    }
				};
                // A false return from initSDK reports code 6 immediately; a true return leaves the
                // result to the listener above.
                if (!BsjsdkWrapper.getInstance().initSDK(mContext, cpInfo, mAdapter, listener)) {
                	payResult(6, "initSDK false");         	
                }
            }
        });
    }

	private void getPayOrderId(final Hashtable<String, String> curCPInfo) {
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(curCPInfo,BsjsdkWrapper.getInstance().getUserID());
		// A null orderInfo is reported as code 4, and no request goes to the server.
		if (orderInfo == null) {
			payResult(4, "something is null");
		}else {
			orderInfo.put("plugin_id", getPluginId());
			LogD("orderInfo:" + orderInfo.toString());		
			IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
				
				@Override
				public void onResponse(String response) {
					LogD("getPayOrderId onResponse:" + response);
					try {
						// Expects a body such as {"status":"ok","data":{"order_id":...}}. A
						// missing key throws JSONException and ends as code 1, and any other
						// status also ends as code 1.
						JSONObject jsonObject=new JSONObject(response);
						String status = jsonObject.getString("status");
						if(status != null && status.equals("ok")){
							JSONObject dataJsonObj=  jsonObject.getJSONObject("data");
							// Stored before payInSDK is called, so getOrderId returns this id when
							// the pay params are built.
							mOrderId = dataJsonObj.getString("order_id");
							payInSDK(curCPInfo);
						}else {
							payResult(1, "status error");
						}
					} catch (JSONException e) {
						LogE("getPayOrderId response error", e);
						payResult(1, "getPayOrderId onResponse error");
					}
				}
				
				@Override
				public void onError() {
					payResult(1, "getPayOrderId onError");
				}
			});
		}
	}
	
	private void payInSDK(final Hashtable<String, String> curCPInfo) {
		// This try covers handing the Runnable to the main thread; parse errors inside run are
		// handled by their own try below.
		try {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					LogD("Context is not activity.");
					// FulibaoSdk.pay takes an Activity, so a null or non-Activity context ends as
					// code 1.
					if (null == mContext || !(mContext instanceof Activity)) {
						payResult(1, "payInSDK Error, Context is not activity.");
					} else {
						// Product_Price and Product_Count must be numeric strings, else pay code 1.
						Float price;
						Integer count;
						try {
							price = Float.parseFloat(curCPInfo.get("Product_Price"));
							count = Integer.parseInt(curCPInfo.get("Product_Count"));
						} catch (Exception e) {
							LogE("payInSDK error", e);
							payResult(1, "payInSDK error");
							return;
						}
						// A count of 0 is treated as 1, so price "6.0" with count "0" charges 6.0.
						if (count == 0) {
							count = 1;
						}						
						Map<String,String> params = new HashMap<>();
						params.put("orderId", getOrderId());
						// Totals under 0.01 are raised to 0.01. For example, price 0.004 with
						// count 2 gives 0.008, which is sent as "0.01"; a negative count also ends
						// at 0.01.
						String amount = String.valueOf((price * count) < 0.01f?0.01f:(price * count));
						params.put("amount", amount);
						String gameServerId = curCPInfo.get("Server_Id");
						params.put("gameServerId", gameServerId);
						// The display name is built from the server id alone, by wrapping the id
						// in the 第…区 pattern.
						params.put("gameServerName", "第"+gameServerId+"区");
						params.put("productName", curCPInfo.get("Product_Name"));
						params.put("userGrade", curCPInfo.get("Role_Grade"));
						params.put("userRole", curCPInfo.get("Role_Name"));
						
						LogD("pay params:" + params.toString());
						FulibaoSdk.pay((Activity) mContext, params, new IPayResult() {
							
							@Override
							public void onPayResult(String orderId, String sdkOrderSeq, int resultCode, String msg) {
								LogD("支付订单号：" + orderId + " sdk流水号：" + sdkOrderSeq);
                                // SDK result 0 becomes pay code 0 and is confirmed back to the SDK
                                // through paySuccess. Result 1 becomes code 2, and any other
                                // result becomes code 1.
                                if (resultCode == 0) {
                                    payResult(0, msg);                                                             
                                    FulibaoSdk.paySuccess((Activity) mContext);
                                } else if (resultCode == 1) {
                                	payResult(2, msg);
                                } else {
                                    payResult(1, msg);
                                }
								
							}
						});
					}
				}
			});
		} catch (Exception e) {
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
    }

    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        // A failure while logging is passed to LogE, so a debug message cannot abort a payment
        // step.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
        	LogE("LogD error", e);
        }
    }

    public void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
    
}
