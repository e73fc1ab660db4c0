/*
 * Stand-in for the Baidu location SDK's location client. There is no device to locate: start()
 * reports one location, latitude and longitude 0, to each registered listener, on the calling
 * thread; there is no scan for stop() to end.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(0, 0));
		}
	}

	public void stop() {
	}
}
