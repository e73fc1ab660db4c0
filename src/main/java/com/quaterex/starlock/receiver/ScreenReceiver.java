/*
 * Reacts to screen and system broadcasts. Screen off starts the loaders and removes the small
 * window. Screen on shows the small window unless a call is in progress. Boot and connectivity
 * changes start the lock screen service. The static myWindowManager holds the current window and
 * is shared across receiver instances. It is set to null after removal so that the next screen-on
 * creates a fresh one.
 */
package com.quaterex.starlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quaterex.starlock.utils.DialogHint;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.utils.MyWindowManager;
import com.quaterex.starlock.utils.TelephonyStatusManager;

public class ScreenReceiver extends BroadcastReceiver {

	private Context mContext;

	public static MyWindowManager myWindowManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String intentString = intent.getAction();
		if (intentString.equals(Intent.ACTION_SCREEN_OFF)) {
			LoadBackground.start(mContext);
			LoadPicture.start(mContext);
			DialogHint.start(mContext);
			if (myWindowManager != null) {
				MyWindowManager.id = 0;
				myWindowManager.removeSmallWindow(mContext);
				myWindowManager = null;
			}

		}
		if (intentString.equals(Intent.ACTION_SCREEN_ON)) {
			boolean isInUse = TelephonyStatusManager.phoneIsInUse(mContext);
			if (isInUse) {
				if (myWindowManager != null) {
					MyWindowManager.id = 0;
					myWindowManager.removeSmallWindow(mContext);
					myWindowManager = null;
				}
			} else {
				myWindowManager = new MyWindowManager();
				myWindowManager.createSmallWindow(mContext);
			}
		} 
		// Each action matches only one of these separate checks, so one broadcast takes one
		// branch.
		if (intentString.equals(Intent.ACTION_BOOT_COMPLETED)
				|| intentString.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Intent mIntent = new Intent("com.quaterex.starlock.service.LockScreenService");
			context.startService(mIntent);
		}
	}

}
