/*
 * Ties ScreenReceiver to the service's life: it is registered in onCreate and unregistered in
 * onDestroy. The service is only started, never bound, and asks to be restarted, so the receiver
 * stays registered as long as the system keeps the service alive.
 */
package com.quaterex.starlock.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.quaterex.starlock.receiver.ScreenReceiver;

/**
 * Keeps ScreenReceiver registered for screen on and off while it runs: those two broadcasts reach
 * only receivers registered in code, not ones declared in the manifest.
 */
public class LockScreenService extends Service {

	private ScreenReceiver mScreenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mScreenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// null refuses binding; clients only start this service.
		return null;
	}

	/**
	 * Started again by every start request (login, nickname, skip, boot, connectivity, package
	 * added); the receiver is registered only once, in onCreate.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and the new
		// onCreate registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters the instance from onCreate; leaving it registered after the service is gone
		// would leak the receiver.
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}
}
