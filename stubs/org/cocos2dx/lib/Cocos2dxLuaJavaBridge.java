/*
 * Stand-in for the Cocos2d-x engine's Java-to-Lua bridge. There is no Lua VM here: the value meant
 * for the game's Lua function is written to the log with the function's id.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		// Only logs; Cocos2d-x calls the Lua function with that id.
		Log.d("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
	}
}
