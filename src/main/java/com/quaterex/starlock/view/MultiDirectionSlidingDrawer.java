/*
 * The drawer's resting state is held in mExpanded, and while a drag or slide runs, the handle's
 * live top is held in mHandleTop; onLayout reads one or the other according to mMoving. A press on
 * the handle starts moving in onInterceptTouchEvent, onTouchEvent follows the finger with
 * moveHandle, and the release calls animateTo, whose runnable steps a Scroller through moveHandle
 * each frame. When the slide ends it calls stopMoving and then openDrawer or closeDrawer, which
 * set the state, notify the listener and request a layout that snaps both children to their
 * resting place.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Drawer that slides up from its bottom edge. The first child is the handle, the second the
 * content. Closed, the handle sits at the bottom and the content is below it, out of sight;
 * open, the content fills the bottom and the handle sits on top of it. The handle can be
 * dragged or tapped, which slides the drawer and tells the scroll listener; open() and close()
 * move it at once. Touches off the handle that no child takes pass to the views behind.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		public void onScrollStarted();

		public void onScrollEnded();
	}

	private static final int DURATION = 250;
	private static final int FRAME_DELAY = 16;

	private View mHandle;
	private View mContent;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;
	private OnDrawerScrollListener mOnDrawerScrollListener;

	private boolean mExpanded = false;
	/** True while the handle is dragged or the drawer slides; mHandleTop then holds its place. */
	private boolean mMoving = false;
	private boolean mTracking = false;
	private boolean mDragged = false;
	private int mHandleTop;
	/** Where the running slide ends: open (true) or closed. */
	private boolean mSlideToOpen;
	private int mTouchDelta;
	private float mDownY;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
		mOnDrawerScrollListener = onDrawerScrollListener;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	/** Opens the drawer at once. */
	public void open() {
		stopMoving();
		openDrawer();
	}

	/** Closes the drawer at once. */
	public void close() {
		stopMoving();
		closeDrawer();
	}

	private void openDrawer() {
		// Layout is requested even when the state does not change, so after a drag that ends where
		// it began the children still snap back to their resting place. The listener fires only on
		// a real change.
		requestLayout();
		invalidate();
		if (mExpanded) {
			return;
		}
		mExpanded = true;
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	private void closeDrawer() {
		requestLayout();
		invalidate();
		if (!mExpanded) {
			return;
		}
		mExpanded = false;
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	/**
	 * The content may take the height left over by the handle.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Example: an AT_MOST height of 800 with a 60 px handle lets the content be at most 740
		// px. max(0) keeps the size from going negative when the handle is taller than the space.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int handleHeight = mHandle.getMeasuredHeight();

		int contentHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - handleHeight),
						MeasureSpec.AT_MOST);
		measureChild(mContent, widthMeasureSpec, contentHeightSpec);

		int width = Math.max(mHandle.getMeasuredWidth(), mContent.getMeasuredWidth());
		int height = handleHeight + mContent.getMeasuredHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * When closed, the handle's bottom is the view's bottom; when open, the handle sits the
	 * content's height higher. With height 800, a 60 px handle and 300 px of content these tops
	 * are 740 and 440.
	 */
	private int getClosedTop() {
		return getHeight() - mHandle.getMeasuredHeight();
	}

	private int getOpenedTop() {
		return getClosedTop() - mContent.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int handleTop;
		if (mMoving) {
			handleTop = mHandleTop;
		} else {
			handleTop = mExpanded ? getOpenedTop() : getClosedTop();
		}
		int width = r - l;
		int handleWidth = mHandle.getMeasuredWidth();
		// The handle is centred: a view 1080 wide with a 200 px handle starts it at 440. The
		// content starts at the left edge.
		int handleLeft = (width - handleWidth) / 2;
		mHandle.layout(handleLeft, handleTop, handleLeft + handleWidth,
				handleTop + mHandle.getMeasuredHeight());
		int contentTop = handleTop + mHandle.getMeasuredHeight();
		mContent.layout(0, contentTop, mContent.getMeasuredWidth(),
				contentTop + mContent.getMeasuredHeight());
	}

	/** Puts the handle's top at top, within the open and closed places, the content following. */
	private void moveHandle(int top) {
		// A request above the open top or below the closed top stops at that end: with an open top
		// of 440, a request for 400 gives 440.
		if (top < getOpenedTop()) {
			top = getOpenedTop();
		} else if (top > getClosedTop()) {
			top = getClosedTop();
		}
		// offsetTopAndBottom is relative, so both children move by the same difference and stay
		// stacked: going from 600 to 560 moves both up 40.
		int delta = top - mHandle.getTop();
		mHandle.offsetTopAndBottom(delta);
		mContent.offsetTopAndBottom(delta);
		mHandleTop = top;
		invalidate();
	}

	private void startMoving() {
		mMoving = true;
		// Takes the current top so that a layout during the move keeps the handle where it is
		// instead of snapping it back.
		mHandleTop = mHandle.getTop();
		if (mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onScrollStarted();
		}
	}

	/** Ends a drag or slide, if one is going on, telling the scroll listener. */
	private void stopMoving() {
		removeCallbacks(mSlideRunnable);
		mScroller.forceFinished(true);
		// Clearing mTracking stops onInterceptTouchEvent taking the rest of a gesture the drawer
		// no longer follows.
		mTracking = false;
		if (mMoving) {
			mMoving = false;
			if (mOnDrawerScrollListener != null) {
				mOnDrawerScrollListener.onScrollEnded();
			}
		}
	}

	/**
	 * The slide runs from mHandleTop, which startMoving or moveHandle has set, to the open or
	 * closed top.
	 */
	private void animateTo(boolean open) {
		mSlideToOpen = open;
		int target = open ? getOpenedTop() : getClosedTop();
		removeCallbacks(mSlideRunnable);
		mScroller.forceFinished(true);
		mScroller.startScroll(0, mHandleTop, 0, target - mHandleTop, DURATION);
		post(mSlideRunnable);
	}

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				moveHandle(mScroller.getCurrY());
				if (!mScroller.isFinished()) {
					postDelayed(this, FRAME_DELAY);
					return;
				}
			}
			// stopMoving runs first so that mMoving is false and the layout that openDrawer or
			// closeDrawer requests uses the resting place. Listeners hear onScrollEnded before
			// onDrawerOpened or onDrawerClosed.
			stopMoving();
			if (mSlideToOpen) {
				openDrawer();
			} else {
				closeDrawer();
			}
		}
	};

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
	 * Takes a press on the handle; everything else goes to the children or through.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the handle has been pressed, the rest of that gesture is taken here; otherwise
		// every event goes to the children.
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return mTracking;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// The handle's current bounds are used, so a handle part-way through a slide can still be
		// caught.
		if (x < mHandle.getLeft() || x >= mHandle.getRight() || y < mHandle.getTop()
				|| y >= mHandle.getBottom()) {
			return false;
		}
		// Catching the handle mid-slide continues the same move, so onScrollStarted is not sent
		// twice; the slide is stopped and the finger takes over from where the handle is.
		if (!mMoving) {
			startMoving();
		}
		removeCallbacks(mSlideRunnable);
		mScroller.forceFinished(true);
		mTracking = true;
		mDragged = false;
		mDownY = ev.getY();
		// This is the finger's distance below the handle's top, kept while dragging so the handle
		// does not jump: a press at 760 on a handle at 740 keeps the handle 20 px above the
		// finger.
		mTouchDelta = y - mHandle.getTop();
		trackMovement(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTracking) {
			return super.onTouchEvent(event);
		}
		trackMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Moves within the touch slop are not a drag, so a small wobble still counts as a tap.
			if (!mDragged && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragged = true;
			}
			if (mDragged) {
				moveHandle((int) event.getY() - mTouchDelta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (!mDragged) {
				// A tap on the handle toggles the drawer.
				animateTo(!mExpanded);
			} else {
				mVelocityTracker.computeCurrentVelocity(1000);
				// Negative velocity is upward, in pixels per second. A fast fling up opens and a
				// fast fling down closes; otherwise the handle goes to the nearer end. With an
				// open top of 440 and a closed top of 740 the middle is 590, so a slow release at
				// 550 opens.
				float yVelocity = mVelocityTracker.getYVelocity();
				int middle = (getOpenedTop() + getClosedTop()) / 2;
				animateTo(yVelocity < -mMinFlingVelocity
						|| (yVelocity < mMinFlingVelocity && mHandleTop < middle));
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
