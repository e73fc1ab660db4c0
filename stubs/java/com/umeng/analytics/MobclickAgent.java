/*
 * Stand-in for the umeng analytics SDK (MobclickAgent): there is no analytics service to report
 * sessions (onResume/onPause) or events to, so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
