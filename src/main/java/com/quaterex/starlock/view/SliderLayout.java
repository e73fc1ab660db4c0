/*
 * Adapts DragLayout so that the slide distance is the left menu's measured width, and turns
 * DragLayout's open and close callbacks into calls on a state listener. Setting the listener does
 * two things: it stores the listener for touch interception and installs the DragListener. A later
 * call therefore replaces both.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A DragLayout whose content slides right by the left menu's width (so the menu should have a fixed
 * layout_width), telling its listener when the menu has finished opening or closing and asking it
 * before taking a touch.
 */
public class SliderLayout extends DragLayout {

	public interface OnLeftSliderLayoutStateListener {
		/**
		 * Called when the menu has finished opening (true) or closing (false).
		 */
		public void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		/**
		 * Asked before the layout takes a touch for sliding. Returning true keeps the touch for
		 * the content, so the layout does not slide with it.
		 */
		public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	private OnLeftSliderLayoutStateListener mListener;

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLeftSliderLayoutListener(final OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
		setDragListener(new DragListener() {
			public void onOpen() {
				listener.OnLeftSliderLayoutStateChanged(true);
			}

			public void onClose() {
				listener.OnLeftSliderLayoutStateChanged(false);
			}

			// Drag progress is not passed on to the listener.
			public void onDrag(float percent) {
			}
		});
	}

	public boolean isOpen() {
		return getStatus() == Status.Open;
	}

	@Override
	protected int getRange(int width) {
		// The width argument is ignored, so the range is valid only after getVg_left's view has
		// been measured.
		return getVg_left().getMeasuredWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture with the children; only when the listener declines
		// does DragLayout decide whether to intercept.
		if (mListener != null && mListener.OnLeftSliderLayoutInterceptTouch(ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
