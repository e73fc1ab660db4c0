/*
 * Converts density-independent pixels to pixels using the given resources' display metrics,
 * truncating the fraction.
 */
package com.quaterex.starlock.view;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}

}
