/*
 * Stand-in for the umeng analytics SDK (MobclickAgent): records events in memory, sends nothing.
 * Session start and end (onResume/onPause) have no service to report to and do nothing.
 */
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MobclickAgent {

	private static final List<String> events = new ArrayList<String>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	/** The event ids recorded so far, oldest first. */
	public static List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
