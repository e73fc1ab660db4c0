/*
 * A ViewGroup that draws a slide-to-act lock control: a centre circle at 7/8 of the height, with
 * left, right and top targets placed one and a half circle sizes away. A press inside the circle
 * starts tracking. Each move drags the slider, clamped to a circle of radius 1.5 circle widths and
 * never below the circle's centre, and lights the target it sits in. Release sends the hit
 * target's message to mainHandler. setMainHandler must be called, and onLayout must have run,
 * before touches arrive, because both supply state the touch code uses unchecked.
 */
package com.quaterex.starlock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.LockScreenActivity;

public class StarLockView extends ViewGroup {

	private Context mContext;

	private Handler mainHandler = null;

	private LinearLayout maskingLl;

	private RoundImageView mRoundImageView;

	private MoveImageView mAlphaView;

	private int mAlphaViewTop;

	private int mAlphaViewBottom;

	private int mAlphaViewHeight;

	private int mAlphaViewWidth;

	private ImageView mCenterView;

	private int mCenterViewTop;

	private int mCenterViewBottom;

	private int mCenterViewHeight;

	private int mCenterViewWidth;

	private ImageView mRightView;

	private ImageView mLeftView;

	private ImageView mLeftLightView;

	private ImageView mRightLightView;

	private ImageView iconPos90View;

	private ImageView iconPos90LightView;

	private Rect mCenterViewRect;

	private Rect rightRect;

	private Rect leftRect;

	private Rect icon90Rect;

	/**
	 * Grows each highlight view and each hit rect by 15 px on every side, so a target is easier to
	 * reach than its icon.
	 */
	private static final int lightPadding = 15;

	private int mWidth;

	private int mHight;

	private int mScreenHalfWidth;

	private int mCenterViewCenter;

	/**
	 * Last clamped slider position, written on each MOVE; the release test uses it.
	 */
	private float mx;

	private float my;

	private ScaleAnimation myAnimation_Scale;

	private int mLightViewHalfWidth;

	private int mLightViewHalfHeight;

	private boolean mTracking = false;

	public StarLockView(Context context) {
		super(context);
		mContext = context;
		initinfo();
	}

	public StarLockView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initinfo();
	}

	public StarLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initinfo();
	}

	private void initinfo() {
		initViews(mContext);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are recomputed only when the bounds change.
		if (changed) {
			// The sizes are measured before any position below, since each position uses them.
			mWidth = r - l;
			mHight = b - t;

			mScreenHalfWidth = mWidth >> 1;

			getViewMeasure();

			// Centres the circle vertically at 7/8 of the height: for a height of 800 and a circle
			// height of 100, 800*7/8 = 700, so top is 650, bottom 750 and centre 700.
			mCenterViewTop = mHight * 7 / 8 - (mCenterViewHeight >> 1);
			mCenterViewBottom = mHight * 7 / 8 + (mCenterViewHeight >> 1);
			mCenterViewCenter = (mCenterViewTop + mCenterViewBottom) / 2;

			mAlphaViewTop = mHight * 7 / 8 - (mAlphaViewHeight >> 1);
			mAlphaViewBottom = mHight * 7 / 8 + (mAlphaViewHeight >> 1);

			// The mask covers the whole view.
			maskingLl.layout(0, 0, mWidth, mHight);

			setChildViewLayout();

			setActivatedViewLayout();

			getChildViewRect();
			// Same bounds as the centre circle's layout, so touch-down is tested against the drawn
			// circle.
			mCenterViewRect = new Rect(mWidth / 2 - mCenterViewWidth / 2,
					mCenterViewTop, mWidth / 2 + mCenterViewWidth / 2,
					mCenterViewBottom);
		}

	}

	private void getViewMeasure() {
		// UNSPECIFIED lets each child report its drawable's natural size.
		mAlphaView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mAlphaViewWidth = mAlphaView.getMeasuredWidth();
		mAlphaViewHeight = mAlphaView.getMeasuredHeight();

		mCenterView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mCenterViewWidth = mCenterView.getMeasuredWidth();
		mCenterViewHeight = mCenterView.getMeasuredHeight();

		mRightLightView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The right highlight's half size is reused to place and size all three targets, icons and
		// highlights alike.
		mLightViewHalfWidth = mRightLightView.getMeasuredWidth() >> 1;
		mLightViewHalfHeight = mRightLightView.getMeasuredHeight() >> 1;
	}

	private void setActivatedViewLayout() {
		// Right target centre x is halfWidth + 1.5 circle widths: with halfWidth 240, width 100
		// and a light half width of 30, the centre is 390, so left is 390-30-15 = 345 and right
		// 435. The left target mirrors it.
		mRightLightView.layout(mScreenHalfWidth + mCenterViewWidth * 3 / 2
				- mLightViewHalfWidth - lightPadding, mCenterViewTop
				+ mCenterViewHeight / 2 - mLightViewHalfHeight - lightPadding,
				mScreenHalfWidth + mCenterViewWidth * 3 / 2
						+ mLightViewHalfWidth + lightPadding, mCenterViewTop
						+ mCenterViewHeight / 2 + mLightViewHalfHeight
						+ lightPadding);
		mLeftLightView.layout(mScreenHalfWidth - mCenterViewWidth * 3 / 2
				- mLightViewHalfWidth - lightPadding, mCenterViewTop
				+ mCenterViewHeight / 2 - mLightViewHalfHeight - lightPadding,
				mScreenHalfWidth - mCenterViewWidth * 3 / 2
						+ mLightViewHalfWidth + lightPadding, mCenterViewTop
						+ mCenterViewHeight / 2 + mLightViewHalfHeight
						+ lightPadding);
		// The top and bottom work out to be centred on circleTop - circleHeight, which is 1.5
		// circle heights above the circle's centre, matching the side targets' distance.
		iconPos90LightView.layout(mScreenHalfWidth - mLightViewHalfWidth
				- lightPadding, mCenterViewTop - mCenterViewHeight
				- mLightViewHalfHeight - lightPadding, mScreenHalfWidth
				+ mLightViewHalfWidth + lightPadding, mCenterViewBottom - (mCenterViewHeight * 2)
				+ mLightViewHalfHeight + lightPadding);
	}

	private void setChildViewLayout() {
		mAlphaView.layout(mScreenHalfWidth - mAlphaViewWidth / 2,
				mAlphaViewTop, mScreenHalfWidth + mAlphaViewWidth / 2,
				mAlphaViewBottom);
		mCenterView.layout(mScreenHalfWidth - mCenterViewWidth / 2,
				mCenterViewTop, mScreenHalfWidth + mCenterViewWidth / 2,
				mCenterViewBottom);
		mRoundImageView.layout(mScreenHalfWidth - mCenterViewWidth / 2,
				mCenterViewTop, mScreenHalfWidth + mCenterViewWidth / 2,
				mCenterViewBottom);
		mRightView.layout(mScreenHalfWidth + mCenterViewWidth * 3 / 2
				- mLightViewHalfWidth, mCenterViewTop + mCenterViewHeight / 2
				- mLightViewHalfHeight, mScreenHalfWidth + mCenterViewWidth
				* 3 / 2 + mLightViewHalfWidth, mCenterViewTop
				+ mCenterViewHeight / 2 + mLightViewHalfHeight);
		mLeftView.layout(mScreenHalfWidth - mCenterViewWidth * 3 / 2
				- mLightViewHalfWidth, mCenterViewTop + mCenterViewHeight / 2
				- mLightViewHalfHeight, mScreenHalfWidth - mCenterViewWidth
				* 3 / 2 + mLightViewHalfWidth, mCenterViewTop
				+ mCenterViewHeight / 2 + mLightViewHalfHeight);
		iconPos90View.layout(mScreenHalfWidth - mLightViewHalfWidth,
				mCenterViewTop - mCenterViewHeight - mLightViewHalfHeight,
				mScreenHalfWidth + mLightViewHalfWidth, mCenterViewBottom - (mCenterViewHeight * 2)
						+ mLightViewHalfHeight);
	}

	private void getChildViewRect() {
		// The hit rects equal the padded highlight bounds, so lighting a target and triggering it
		// use the same area.
		rightRect = new Rect(mScreenHalfWidth + mCenterViewWidth * 3 / 2
				- mLightViewHalfWidth - lightPadding, mCenterViewTop
				+ mCenterViewHeight / 2 - mLightViewHalfHeight - lightPadding,
				mScreenHalfWidth + mCenterViewWidth * 3 / 2
						+ mLightViewHalfWidth + lightPadding, mCenterViewTop
						+ mCenterViewHeight / 2 + mLightViewHalfHeight
						+ lightPadding);
		leftRect = new Rect(mScreenHalfWidth - mCenterViewWidth * 3 / 2
				- mLightViewHalfWidth - lightPadding, mCenterViewTop
				+ mCenterViewHeight / 2 - mLightViewHalfHeight - lightPadding,
				mScreenHalfWidth - mCenterViewWidth * 3 / 2
						+ mLightViewHalfWidth + lightPadding, mCenterViewTop
						+ mCenterViewHeight / 2 + mLightViewHalfHeight
						+ lightPadding);
		icon90Rect = new Rect(mScreenHalfWidth - mLightViewHalfWidth
				- lightPadding, mCenterViewTop - mCenterViewHeight
				- mLightViewHalfHeight - lightPadding, mScreenHalfWidth
				+ mLightViewHalfWidth + lightPadding, mCenterViewBottom - (mCenterViewHeight * 2)
				+ mLightViewHalfHeight + lightPadding);
	}

	private void initViews(Context context) {
		// Children draw in the order they are added: the round image sits lowest, then the mask,
		// icons, highlights and slider, with the centre circle last and on top.
		mRoundImageView = new RoundImageView(context);
		mRoundImageView.setScaleType(ImageView.ScaleType.CENTER);
		mRoundImageView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mRoundImageView);
		mRoundImageView.setVisibility(View.VISIBLE);

		maskingLl = new LinearLayout(context);
		maskingLl.setBackgroundColor(Color.parseColor("#AA000000"));
		maskingLl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(maskingLl);
		// Everything except the round image starts hidden and appears only while a drag is
		// tracked.
		maskingLl.setVisibility(View.GONE);

		mLeftView = new ImageView(context);
		mLeftView.setBackgroundResource(R.drawable.pk_icon);
		setViewsLayout(mLeftView);
		mLeftView.setVisibility(View.INVISIBLE);

		mRightView = new ImageView(context);
		mRightView.setBackgroundResource(R.drawable.unlock_c);
		setViewsLayout(mRightView);
		mRightView.setVisibility(View.INVISIBLE);

		iconPos90View = new ImageView(context);
		iconPos90View.setBackgroundResource(R.drawable.config);
		setViewsLayout(iconPos90View);
		iconPos90View.setVisibility(View.INVISIBLE);

		mLeftLightView = new ImageView(context);
		mLeftLightView.setBackgroundResource(R.drawable.pk_icon_c);
		setViewsLayout(mLeftLightView);
		mLeftLightView.setVisibility(View.INVISIBLE);

		mRightLightView = new ImageView(context);
		mRightLightView.setBackgroundResource(R.drawable.unlock_c);
		setViewsLayout(mRightLightView);
		mRightLightView.setVisibility(View.INVISIBLE);

		iconPos90LightView = new ImageView(context);
		iconPos90LightView.setBackgroundResource(R.drawable.config_c);
		setViewsLayout(iconPos90LightView);
		iconPos90LightView.setVisibility(View.INVISIBLE);

		mAlphaView = new MoveImageView(context);
		mAlphaView.setBackgroundResource(R.drawable.getup_slider_ico_pressed);
		setViewsLayout(mAlphaView);
		mAlphaView.setVisibility(View.INVISIBLE);

		mCenterView = new ImageView(context);
		mCenterView.setBackgroundResource(R.drawable.main_circle);
		setViewsLayout(mCenterView);
		mCenterView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Wraps the content and adds the view as a child, so each call also fixes that child's draw
	 * order.
	 */
	private void setViewsLayout(ImageView IV) {
		IV.setScaleType(ImageView.ScaleType.CENTER);
		IV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(IV);
	}

	/**
	 * Takes over the gesture only for a press inside the centre circle. HINT_INVISIBLE tells
	 * the handler a drag began; other presses go to the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mCenterViewRect.contains((int) x, (int) y)) {
				mTracking = true;
				mx = x;
				my = y;
				// Needs mainHandler to be set; it is used without a null check.
				mainHandler.obtainMessage(LockScreenActivity.HINT_INVISIBLE).sendToTarget();
				handled = true;
			}
			break;
		}
		return handled;
	}

	/**
	 * While tracking, every event is consumed. Release fires the target under the last MOVE
	 * position (mx, my), not the release point; cancel only resets.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (mTracking) {
			final int action = event.getAction();
			float nx = event.getX();
			float ny = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// This DOWN is the same press the intercept accepted; returning true there routes
				// it here, where the mask, slider and target icons are shown.
				setShowViewVisible();
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTracking = false;
				if (action == MotionEvent.ACTION_UP) {
					doTriggerEvent(mx, my);
				} else {
					resetMoveView();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// y grows downward, so this stops the slider from going below the circle's centre.
				if (ny > mCenterViewCenter) {
					ny = mCenterViewCenter;
				}
				handleMoveView(nx, ny);
				break;
			default:
				break;
			}
		}
		// Keeps consuming events while tracking; after UP or CANCEL the result falls back to the
		// superclass.
		if (mTracking || super.onTouchEvent(event)) {
			result = true;
		}
		return result;
	}

	/**
	 * Squared distance; the caller takes the square root.
	 */
	private float dist2(float dx, float dy) {
		return dx * dx + dy * dy;
	}

	@SuppressLint("NewApi")
	private void handleMoveView(float x, float y) {
		int mHalfCenterViewWidth = mCenterViewWidth >> 1;
		// The drag radius is 1.5 circle widths, for example 150 for a width of 100, which reaches
		// the target centres.
		int Radius = mCenterViewWidth + mHalfCenterViewWidth;
		// Distance from the circle's centre, whose y is taken as top plus half the width, so the
		// circle is treated as square.
		double k = Math.sqrt(dist2(x - mScreenHalfWidth, y
				- (mCenterView.getTop() + mCenterViewWidth / 2)));
		// Beyond the radius, the offset is scaled by radius/k back onto the circle: with centre
		// (240,700), a touch at (240,400) gives k = 300, and y becomes 0.5 * -300 + 700 = 550, the
		// top target's centre.
		if (k > Radius) {
			x = (float) (Radius / k * (x - mScreenHalfWidth)
					+ mScreenHalfWidth);
			y = (float) (Radius / k * (y - (mCenterView.getTop()
					+ mHalfCenterViewWidth)) + mCenterView.getTop() + mHalfCenterViewWidth);
		}
		mx = x;
		my = y;
		// Passes the top-left corner so that the slider is centred on the clamped point.
		mAlphaView.setLocation((int) (mx - mAlphaView.getWidth() / 2),
				(int) (my - mAlphaView.getHeight() / 2));
		ShowLightView(x, y);
	}

	/**
	 * LOCK_RIGHT, LOCK_LEFT and LOCK_ICON1 mean the right, left and top targets. They are checked
	 * in that order and at most one is sent. The view resets whether or not a target was hit.
	 */
	private void doTriggerEvent(final float x, final float y) {
		if (rightRect.contains((int) x, (int) y)) {
			mainHandler.obtainMessage(LockScreenActivity.LOCK_RIGHT).sendToTarget();
		} else if (leftRect.contains((int) x, (int) y)) {
			mainHandler.obtainMessage(LockScreenActivity.LOCK_LEFT).sendToTarget();
		} else if (icon90Rect.contains((int) x, (int) y)) {
			mainHandler.obtainMessage(LockScreenActivity.LOCK_ICON1).sendToTarget();
		}
		resetMoveView();
	}

	/**
	 * Tests the targets in the same order as the release test. Inside a target, the slider and
	 * that target's plain icon hide and its highlight shows. Outside all targets, every highlight
	 * hides, the slider and icons show, and the animation flag is cleared.
	 */
	private void ShowLightView(final float x, final float y) {
		if (rightRect.contains((int) x, (int) y)) {
			setLightVisible(mRightLightView);
			mRightView.setVisibility(View.INVISIBLE);
			onAnimationStart(mRightLightView);
		} else if (leftRect.contains((int) x, (int) y)) {
			setLightVisible(mLeftLightView);
			mLeftView.setVisibility(View.INVISIBLE);
			onAnimationStart(mLeftLightView);
		} else if (icon90Rect.contains((int) x, (int) y)) {
			setLightVisible(iconPos90LightView);
			iconPos90View.setVisibility(View.INVISIBLE);
			onAnimationStart(iconPos90LightView);
		} else {
			setLightInvisible();
			getOnAnimationEnd();
		}
	}

	private void setLightVisible(ImageView view) {
		view.setVisibility(View.VISIBLE);
		mAlphaView.setVisibility(View.INVISIBLE);
	}

	private void setLightInvisible() {
		View[] mActivatedViews = { mRightLightView, mLeftLightView,
				iconPos90LightView };
		for (View view : mActivatedViews) {
			view.setVisibility(View.INVISIBLE);
		}
		mAlphaView.setVisibility(View.VISIBLE);
		mLeftView.setVisibility(View.VISIBLE);
		mRightView.setVisibility(View.VISIBLE);
		iconPos90View.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on a tracked DOWN; the highlights stay hidden until the slider enters a target.
	 */
	private void setShowViewVisible() {
		View[] mTargetViews = { maskingLl, mAlphaView, mLeftView, mRightView,
				iconPos90View };
		for (View view : mTargetViews) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the resting state: slider back at its start spot, all icons and highlights hidden,
	 * mask gone. HINT_VISIBLE tells the handler the drag ended.
	 */
	@SuppressLint("NewApi")
	private void resetMoveView() {
		mAlphaView.setVisibility(View.INVISIBLE);
		mainHandler.obtainMessage(LockScreenActivity.HINT_VISIBLE).sendToTarget();

		mLeftView.setVisibility(View.INVISIBLE);
		mRightView.setVisibility(View.INVISIBLE);
		View[] mTargetViews = { iconPos90View };
		for (View view : mTargetViews) {
			view.setVisibility(View.INVISIBLE);
		}
		View[] mActivatedViews = { mRightLightView, mLeftLightView,
				iconPos90LightView };
		for (View view : mActivatedViews) {
			view.setVisibility(View.INVISIBLE);
		}
		// Puts the slider back at its layout position, centred on the circle.
		mAlphaView.setLocation(mScreenHalfWidth - mAlphaViewWidth / 2,
				mAlphaViewTop);
		maskingLl.setVisibility(View.GONE);
	}

	/**
	 * Must be called before any touch; every message send uses this handler without a check.
	 */
	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	/**
	 * Returns the round image view laid out under the centre circle, with the same bounds.
	 */
	public ImageView getPictureIv() {
		return mRoundImageView;
	}

	private boolean animating = false;

	/**
	 * The animating flag limits the scale-in to one attach per entry into a target, not one on
	 * every MOVE inside it. It scales from 70% to full size about the view's centre over 60 ms.
	 */
	private void onAnimationStart(final ImageView iv) {
		if (!animating) {
			animating = true;
			if (myAnimation_Scale == null) {
				myAnimation_Scale = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				myAnimation_Scale.setDuration(60);
			}
			iv.setAnimation(myAnimation_Scale);
		}
	}

	/**
	 * Clearing animating lets the next target entered animate again. The animation object is
	 * recreated at that point.
	 */
	private void getOnAnimationEnd() {
		animating = false;
		if (myAnimation_Scale != null) {
			myAnimation_Scale = null;
		}
		// Detaches the animation from all three highlight views, whichever one had it.
		iconPos90LightView.setAnimation(null);
		mLeftLightView.setAnimation(null);
		mRightLightView.setAnimation(null);
	}
}
