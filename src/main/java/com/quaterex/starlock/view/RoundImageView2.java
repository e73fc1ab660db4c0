/*
 * Subclasses RoundImageView with only the inflation constructor, so it draws exactly the same way.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round key picture of the photo PIN pad; drawn like RoundImageView.
 */
public class RoundImageView2 extends RoundImageView {

	public RoundImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
