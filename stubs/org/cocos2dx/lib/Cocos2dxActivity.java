/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt: no renderer, no Lua VM).
 * It makes the game view and shows it, focused so that keys reach it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxGLSurfaceView view = onCreateView();
		// Cocos2d-x also attaches a renderer and text-input field here.
		setContentView(view);
		view.requestFocus();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
