/*
 * Forwards messages to Log.i at info level only while the constant toggle is true.
 */
package com.quaterex.starlock.utils;

import android.util.Log;

/**
 * Log展示类，其中有一个开关。
 * 
 */
public class LogUtils {

	private static final boolean isLogToggle = true;

	public static void getLog(String tag, String msg) {
		if (isLogToggle) {
			Log.i(tag, msg);
		}
	}
}
