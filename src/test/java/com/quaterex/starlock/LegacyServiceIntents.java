/*
 * A Robolectric shadow of ContextImpl that skips the service-intent check when the app targets an
 * SDK below 21 and keeps it otherwise.
 */
package com.quaterex.starlock;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As on a device, an app that targets an SDK below 21 may start a service by an implicit intent
 * (the app starts its services by action); Robolectric refuses them all.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target SDK is read from the running Application's info, so the manifest's
		// targetSdkVersion decides the outcome.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
