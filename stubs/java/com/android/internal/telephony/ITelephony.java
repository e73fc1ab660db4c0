/*
 * Compile-time stand-in for Android's hidden telephony service interface
 * (com.android.internal.telephony.ITelephony), which the SDK's android.jar does not expose.
 * Only isIdle(), which TelephonyStatusManager calls. At run time the platform's own class is used.
 */
package com.android.internal.telephony;

public interface ITelephony {

	boolean isIdle();
}
