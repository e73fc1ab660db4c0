/*
 * The content child's horizontal offset lives in mainLeft and is kept within 0..range. Every
 * change goes through moveMainTo, which moves the child, works out the Open/Drag/Close status and
 * tells the listener. Finger drags call moveMainTo directly. open(), close() and a release after a
 * drag start a Scroller instead, and a runnable that posts itself again feeds each frame's value
 * to moveMainTo. onInterceptTouchEvent decides which gestures to take and onTouchEvent then drives
 * them; starting a drag cancels any running slide.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Layout with a left menu (first child) under the main content (second child). Dragging the
 * content to the right, or open(), slides it right by 60% of the width and shows the menu; close()
 * or dragging it back hides the menu. open() and close() slide over DURATION ms. While open, a tap
 * on the content closes the menu. Both children must be ViewGroups.
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		public void onOpen();

		public void onClose();

		/**
		 * @param percent 0 closed … 1 open
		 */
		public void onDrag(float percent);
	}

	private static final int DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private ViewGroup vg_left;
	private ViewGroup vg_main;
	private DragListener dragListener;
	private Status status = Status.Close;

	/** How far the content slides when open. */
	private int range;
	/** Current offset of the content from its place. */
	private int mainLeft;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		vg_left = (ViewGroup) getChildAt(0);
		vg_main = (ViewGroup) getChildAt(1);
	}

	public ViewGroup getVg_left() {
		return vg_left;
	}

	public ViewGroup getVg_main() {
		return vg_main;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	public void open() {
		smoothSlideTo(range);
	}

	public void close() {
		smoothSlideTo(0);
	}

	/** How far the content slides for this width: 60% of it. */
	protected int getRange(int width) {
		return (int) (width * 0.6f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Range follows the width: a layout 1000 px wide gives 600. An open menu stays fully open
		// at the new range, while a partial offset is only clamped.
		range = getRange(w);
		if (status == Status.Open) {
			mainLeft = range;
		} else if (mainLeft > range) {
			mainLeft = range;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The content keeps its slide offset across layout passes.
		vg_main.offsetLeftAndRight(mainLeft);
	}

	private void moveMainTo(int left) {
		if (left < 0) {
			left = 0;
		} else if (left > range) {
			left = range;
		}
		// offsetLeftAndRight is relative, so only the difference is applied: going from 100 to 250
		// moves the child by 150.
		vg_main.offsetLeftAndRight(left - mainLeft);
		mainLeft = left;
		invalidate();
		dispatchDragEvent();
	}

	private void dispatchDragEvent() {
		// Status is updated even when there is no listener, so getStatus stays correct. With range
		// 600 and mainLeft 300 the listener gets onDrag(0.5); onOpen and onClose fire only when
		// the status changes.
		Status lastStatus = status;
		if (mainLeft == 0) {
			status = Status.Close;
		} else if (mainLeft == range) {
			status = Status.Open;
		} else {
			status = Status.Drag;
		}
		if (dragListener == null) {
			return;
		}
		dragListener.onDrag((float) mainLeft / range);
		if (lastStatus != status) {
			if (status == Status.Close) {
				dragListener.onClose();
			} else if (status == Status.Open) {
				dragListener.onOpen();
			}
		}
	}

	private void smoothSlideTo(int target) {
		// Before the first size change range is 0, so open() and close() do nothing until the
		// layout has a width.
		if (range == 0) {
			return;
		}
		// Any running slide is stopped first, so only one runnable moves the content and the new
		// slide starts from where the content is now.
		removeCallbacks(mSlideRunnable);
		mScroller.forceFinished(true);
		mScroller.startScroll(mainLeft, 0, target - mainLeft, 0, DURATION);
		post(mSlideRunnable);
	}

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			// Each frame moves the content to the scroller's current x and posts the runnable
			// again until the DURATION ms have run out.
			if (mScroller.computeScrollOffset()) {
				moveMainTo(mScroller.getCurrX());
				if (!mScroller.isFinished()) {
					postDelayed(this, FRAME_DELAY);
				}
			}
		}
	};

	private void startDrag(float x) {
		removeCallbacks(mSlideRunnable);
		mScroller.forceFinished(true);
		mDragging = true;
		mLastX = x;
		// Stops the parent from taking the rest of this gesture, for example a scrolling parent
		// that would otherwise grab the horizontal move.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void trackMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with fresh samples, so the release velocity is not mixed
			// with the previous gesture.
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * Takes a mostly horizontal drag (to the right when closed, either way otherwise), and, while
	 * open, any press on the content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (range == 0) {
			return false;
		}
		trackMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Taking the press here keeps it from the content's children, so a tap on the visible
			// content while open reaches onTouchEvent and closes the menu.
			return status == Status.Open && mDownX >= mainLeft;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Example: while closed, a 40 px move to the left is left to the children, since the
			// content cannot go further left.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (dx > 0 || status != Status.Close)) {
				startDrag(ev.getX());
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (range == 0) {
			return false;
		}
		trackMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				int dx = (int) (x - mLastX);
				moveMainTo(mainLeft + dx);
				// Adding the truncated dx, rather than setting mLastX to x, keeps the fractions
				// the int cast drops, so slow moves of under a pixel per event still add up.
				mLastX += dx;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity is in pixels per second. A fast fling right opens and a fast fling left
				// closes; otherwise the nearer end wins, so with range 600 a release at 350 opens
				// and one at 250 closes.
				mVelocityTracker.computeCurrentVelocity(1000);
				float xVelocity = mVelocityTracker.getXVelocity();
				if (xVelocity > mMinFlingVelocity
						|| (xVelocity > -mMinFlingVelocity && mainLeft > range / 2)) {
					open();
				} else {
					close();
				}
			} else if (status == Status.Open && event.getX() >= mainLeft) {
				// A press that never became a drag counts as a tap on the content.
				close();
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Only the halfway rule decides here; there is no fling check.
				if (mainLeft > range / 2) {
					open();
				} else {
					close();
				}
			}
			mDragging = false;
			break;
		}
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}
}
