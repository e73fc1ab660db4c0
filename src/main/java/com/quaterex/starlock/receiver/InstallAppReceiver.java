/*
 * Starts the lock screen service on the first broadcast this receiver gets; the static flag makes
 * every later broadcast in the same process do nothing.
 */
package com.quaterex.starlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallAppReceiver extends BroadcastReceiver {

	static boolean launched = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		 if(!launched) {
		  Intent mIntent = new Intent("com.quaterex.starlock.service.LockScreenService");
		  context.startService(mIntent);
		  launched = true;
		 }
	
	}

}
