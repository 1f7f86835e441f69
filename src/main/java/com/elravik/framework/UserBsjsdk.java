/*
 * Connects the game's account actions to the Fulibao SDK: setup, login, logout, account switch,
 * toolbar, exit and role reporting. Login state and the user id are held in the shared
 * BsjsdkWrapper singleton, which this class both reads and updates. Most SDK calls are posted to
 * the main thread. Each result is sent through actionResult to UserWrapper as a numeric code, with
 * this object as the adapter.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.benshouji.fulibaoandroidsdk.BsjSdkExitListener;
import com.benshouji.fulibaoandroidsdk.FulibaoSdk;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * UserBsjsdk 用于处理帐号登陆，注销功能
 *
 */
public class UserBsjsdk implements InterfaceUser {

    /**logcat 输入信息标签，用于过滤信息*/
    private static final String LOG_TAG = "UserBsjsdk";
    /**上下文对象*/
    private Context mContext = null;

    /**插件接口对象*/
    private InterfaceUser mAdapter = null;

    /**
     * Holds the user id read just before accountSwitch starts a new login.
     */
    String mOldUid;

    public UserBsjsdk(Context context) {
        LogD("UserBsjsdk(Context context) invoked!");
        // 将上下文对象保存到mContext变量中
        mContext = context;
        mAdapter = this;
        // Setup starts here, and its outcome is reported later as code 0 or 1.
        configDeveloperInfo(PluginHelper.getParamsInfo());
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
    public String getUserID() {
    	LogD("getUserID() invoked!");
        return BsjsdkWrapper.getInstance().getUserID();
    }

    @Override
    public boolean isLogined() {
    	LogD("isLogined() invoked!");
        return BsjsdkWrapper.getInstance().isLogined();
    }

    /**@brief 判断是否实现了functionName对应的接口
     * @param functionName 接口名称
     * @return true 是支持; false 是不支持
     * */
    @Override
    public boolean isSupportFunction(String functionName) {
    	LogD("isSupportFunction(" + functionName + ") invoked!");
        
        boolean ret = false;
        // getMethods also lists inherited public methods such as toString, and only names are
        // compared. So any overload, or any method from Object, counts as supported.
        Method[] methods = UserBsjsdk.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void login() {
    	LogD("login() invoked!");
    	// Unlike setup, login passes the SDK's own code and message through unchanged.
    	BsjsdkWrapper.getInstance().userLogin(new ILoginCallback() {
    		@Override
    		public void onFailed(int code,String msg) {
    			actionResult(code, msg);
    		}
    		
    		@Override
    		public void onSuccessed(int code, String msg) {
    			actionResult(code, msg);
    		}
    	});
   
    }

    @Override
    public void setDebugMode(boolean bDebug) {
    	LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    // 初始化SDK并配置开发者信息
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
    	LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	ILoginCallback listener = new ILoginCallback(){
    				@Override
    				public void onFailed(int code, String msg) {
    					// Setup outcomes are mapped to fixed codes, 1 on failure and 0 on success,
    					// whatever code the SDK reported.
    					actionResult(1, msg);				
    				}

    				@Override
    				public void onSuccessed(int code, String msg) {
    					actionResult(0, msg);
    				}
            	};
                // A false return reports code 1 at once; otherwise the listener reports later.
                if (!BsjsdkWrapper.getInstance().initSDK(mContext, cpInfo, mAdapter, listener)) {
                	actionResult(1, "initSDK false");
                	
                }
            }
        });
    }

    /**用户登陆，注销结果回调
     @param code 回调结果
     @param msg 返回的结果描述
     */
    public void actionResult(int code, String msg) {
        LogD("actionResult( " + code + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, code, msg);
    }

    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
        	LogE("LogD error", e);
        }
    }

    public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	FulibaoSdk.logoff(mContext);
        		// The shared login flag is cleared right after logoff, so a later payForProduct in
        		// IAPOnlineBsjsdk goes through login again.
        		BsjsdkWrapper.getInstance().setLogined(false);
				actionResult(7,"logout success");
            }
        });
    }

    /**
     *  切换账号
     * */
    public void accountSwitch() {
    	LogD("accountSwitch() invoked!");
    	// Saved before userLogin, because a successful login changes what getUserID returns.
    	mOldUid = BsjsdkWrapper.getInstance().getUserID();
    	BsjsdkWrapper.getInstance().userLogin(new ILoginCallback() {
			
			@Override
			public void onSuccessed(int code, String msg) {
				String uid = BsjsdkWrapper.getInstance().getUserID();
				// A success with a null user id sends no result at all.
				if (uid != null)
					actionResult(15, msg);
			}
			
			@Override
			public void onFailed(int code, String msg) {
	            // On failure, the login flag is set back to true before code 16 is reported, so
	            // the wrapper still counts the user as logged in.
	            BsjsdkWrapper.getInstance().setLogined(true);
				actionResult(16, msg);
			}
		});     
    }
    
    /*** 显示工具栏* */
    public void showToolBar(int place) {
    	LogD("showToolBar(" + place + ") invoked!");    	
   	 	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	BsjsdkWrapper.getInstance().showToolBar();
            }
   	 	});
    }

    public void hideToolBar() {
    	LogD("hideToolBar() invoked!");  
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	BsjsdkWrapper.getInstance().hideToolBar();
            }
        });    
    }

    public void exit() {
        LogD("exit() invoked!");  
        PluginWrapper.runOnMainThread(new Runnable()
        {
            @Override
            public void run() {
        	    // 退出游戏，弹出SDK的退出界面
            	FulibaoSdk.exitSDK((Activity) mContext,new BsjSdkExitListener() {
					
					@Override
					public void onExit(boolean trueExitOrFalseContinue) {
				        if (trueExitOrFalseContinue) {
                            actionResult(12, "exit");
                        } else {
                            LogD("玩家点再玩一会");
                        }
						
					}
				});
                
            }
        });
    }

    /**
     * 提交拓展数据，用于游戏统计之类的用途
     * @param jsonExData 用户数据
     */
    public void submitLoginGameRole(final JSONObject jsonExData) {
    	// jsonExData must be non-null, because it is used here, outside the try below.
    	LogD("submitLoginGameRole(" + jsonExData.toString() + ")invoked");      
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	try {
            		LogD(jsonExData.toString());	
            		// getString accepts a numeric or a string dataType. Only the value 1 triggers
            		// the report, and a non-numeric value throws into the catch below.
            		if (!jsonExData.isNull("dataType") && Integer.parseInt(jsonExData.getString("dataType"))==1) {
        			    LogD("enterGame");	
        			    
        				// 进入游戏时上报角色信息
        			    FulibaoSdk.updatePlayerInfo(Integer.parseInt(jsonExData.optString("roleLevel", "0")),jsonExData.optString("roleName"), jsonExData.optString("occupation", ""), jsonExData.optString("partyName"));  	
        			}
            		
            	}catch (Exception e) {
    				LogE("submitExtendData", e);
    			}  

            }
        });         
    }

    public void closeLoginWindow() {
    	LogD("closeLoginWindow() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	FulibaoSdk.closeLoginWindow();
            }
        });
    }
    
    public void closeLoginWindow(boolean ifClearMobile) {
    	LogD("closeLoginWindow() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Despite the method name, this overload only passes the flag to the SDK's
            	// auto-login clearing call and does not close the window.
            	FulibaoSdk.clearAutoLoign(mContext,ifClearMobile);
            }
        });
    }
   
    
}
