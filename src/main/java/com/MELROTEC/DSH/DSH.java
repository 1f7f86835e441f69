/*
 * Hosts the Cocos2d-x Lua game: the static block loads the native cocos2dlua library before any
 * instance exists, onCreate sets up DSHUtil and the plugin system, and onCreateView supplies the
 * custom GL view. Every lifecycle callback forwards to PluginWrapper first and then to the
 * superclass.
 */
package com.MELROTEC.DSH;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.vellezo.DSH.util.DSHUtil;
import com.vellezo.DSH.view.LuaGLSurfaceView;
import com.elravik.framework.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class DSH extends Cocos2dxActivity {
	static {
		System.loadLibrary("cocos2dlua");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DSHUtil.init(this);

		// 初始化SDK插件系统
		PluginWrapper.init(this);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		LuaGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onDestroy() {
		PluginWrapper.onDestroy();
		super.onDestroy();
		// Ends the whole process after teardown, so static state such as DSHUtil's activity or the
		// SDK singleton does not carry into a later launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		PluginWrapper.onPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		PluginWrapper.onRestart();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		PluginWrapper.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		PluginWrapper.onStop();
		super.onStop();
	}

}
