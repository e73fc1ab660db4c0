package com.quaterex.starlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Layout with a left menu (first child) under the content (second child). Opening slides the
 * content right by the menu's width, so the menu should have a fixed layout_width. open() and
 * close() slide over DURATION ms; the content can also be dragged, and while open a tap on the
 * content closes the menu.
 */
public class SliderLayout extends FrameLayout {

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

	private static final int DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private View mMenu;
	private View mContent;
	private OnLeftSliderLayoutStateListener mListener;
	private boolean mIsOpen = false;

	/** Current offset of the content from its place. */
	private int mContentLeft;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenu = getChildAt(0);
		mContent = getChildAt(1);
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	public void open() {
		smoothSlideTo(getMenuWidth());
	}

	public void close() {
		smoothSlideTo(0);
	}

	private int getMenuWidth() {
		return mMenu.getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mIsOpen && mScroller.isFinished() && !mDragging) {
			mContentLeft = getMenuWidth();
		} else if (mContentLeft > getMenuWidth()) {
			mContentLeft = getMenuWidth();
		}
		// The content keeps its slide offset across layout passes.
		mContent.offsetLeftAndRight(mContentLeft);
	}

	private void moveContentTo(int left) {
		int menuWidth = getMenuWidth();
		if (left < 0) {
			left = 0;
		} else if (left > menuWidth) {
			left = menuWidth;
		}
		mContent.offsetLeftAndRight(left - mContentLeft);
		mContentLeft = left;
		invalidate();
	}

	/** Records the new state once the content has come to rest, telling the listener if it changed. */
	private void onSettled() {
		boolean open = mContentLeft > 0 && mContentLeft == getMenuWidth();
		if (open != mIsOpen) {
			mIsOpen = open;
			if (mListener != null) {
				mListener.OnLeftSliderLayoutStateChanged(open);
			}
		}
	}

	private void smoothSlideTo(int target) {
		removeCallbacks(mSlideRunnable);
		mScroller.forceFinished(true);
		if (target == mContentLeft) {
			onSettled();
			return;
		}
		mScroller.startScroll(mContentLeft, 0, target - mContentLeft, 0, DURATION);
		post(mSlideRunnable);
	}

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				moveContentTo(mScroller.getCurrX());
				if (mScroller.isFinished()) {
					onSettled();
				} else {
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
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void trackMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * Unless the listener keeps the touch, takes a mostly horizontal drag (to the right when
	 * closed, either way when open) and, while open, any press on the content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mListener != null && mListener.OnLeftSliderLayoutInterceptTouch(ev)) {
			return false;
		}
		trackMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mIsOpen && mDownX >= mContentLeft;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (dx > 0 || mContentLeft > 0)) {
				startDrag(ev.getX());
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
				moveContentTo(mContentLeft + dx);
				mLastX += dx;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float xVelocity = mVelocityTracker.getXVelocity();
				if (xVelocity > mMinFlingVelocity
						|| (xVelocity > -mMinFlingVelocity && mContentLeft > getMenuWidth() / 2)) {
					open();
				} else {
					close();
				}
			} else if (mIsOpen && event.getX() >= mContentLeft) {
				close();
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mContentLeft > getMenuWidth() / 2) {
					open();
				} else {
					close();
				}
			}
			mDragging = false;
			break;
		}
		return true;
	}
}
