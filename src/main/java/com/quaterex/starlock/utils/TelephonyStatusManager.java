/*
 * Reports the phone's call state in two ways. getCallState fetches the TelephonyManager from the
 * first context it is given, caches it in a static field and reuses it afterwards. phoneIsInUse
 * instead looks up the hidden getITelephony method by reflection on each call and asks the
 * returned interface whether the line is idle.
 */
package com.quaterex.starlock.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class TelephonyStatusManager {

	private static TelephonyManager tm;
	
	public static int getCallState(Context context) {  
		if(tm == null){
			setTelephonyManager(context);
		}
		return tm.getCallState();
    }

	private static void setTelephonyManager(Context context) {
		tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static boolean phoneIsInUse(Context context) {
        boolean phoneInUse = false;
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Class<? extends TelephonyManager> c = phoneMgr.getClass();

        Method getITelephonyMethod;
        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = null;

            iTelephony = (ITelephony) getITelephonyMethod.invoke(phoneMgr,
                    (Object[]) null);

            // True only when the interface was obtained and reports not idle. A null interface or
            // any exception during the reflective lookup yields false.
            if (iTelephony != null) {
                if (!iTelephony.isIdle()) {
                    phoneInUse = true;
                }
                return phoneInUse;
            }
        } catch (Exception e1) {
		   e1.printStackTrace();
	    }
        return phoneInUse;
    }

}
