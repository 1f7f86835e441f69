/*
 * Replaces the Cocos2d-x GL view so the back key asks for confirmation: Yes kills the process, NO
 * only closes the dialog.
 */
package com.vellezo.DSH.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * 处理返回按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("quit").setMessage("Do you quit the game?")
					.setPositiveButton("Yes", dialogOnclicListener)
					.setNegativeButton("NO", null).show();

		}

		// The key event still goes to the superclass even after the dialog is shown, and its
		// result is returned.
		return super.onKeyDown(keyCode, event);
	}

}
