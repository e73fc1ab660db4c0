/*
 * Adds to ImageView a way to reposition it by calling layout directly.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view that can be moved by its top-left corner: the slider that follows the finger in
 * StarLockView.
 */
public class MoveImageView extends ImageView {

	public MoveImageView(Context context) {
		super(context);
	}

	/**
	 * Moves the view so its top-left corner is at (left, top), keeping its size.
	 */
	public void setLocation(int left, int top) {
		// For example, setLocation(10, 20) on a 50×50 view lays it out at (10, 20, 60, 70).
		layout(left, top, left + getWidth(), top + getHeight());
	}
}
