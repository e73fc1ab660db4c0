/*
 * Throttles toasts: a message shows only if more than 2000 ms have passed since the last toast
 * shown, and calls in between are dropped, not queued.
 */
package com.quaterex.starlock.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static long mExitTime = 0;
	public static void getToast(Context mContext, String msg) {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(mContext,
					msg, Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		}

	}
}
