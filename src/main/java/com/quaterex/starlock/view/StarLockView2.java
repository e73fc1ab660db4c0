/*
 * Builds five image children in code and centres them horizontally, with a reference circle at 7/8
 * of the view's height and a target icon above it. onLayout must run before any touch, because it
 * measures the children and builds both hit rectangles, mCenterViewRect and icon90Rect. A press
 * inside the circle is intercepted, each move is clamped by handleMoveView, and ShowLightView
 * swaps in the highlighted target while the point is inside icon90Rect. On release, doTriggerEvent
 * tests the last clamped point, then resetMoveView restores the start state. setMainHandler must
 * be called before a drag, since every phase posts a message to that handler.
 */
package com.quaterex.starlock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.utils.MyWindowManager;

/**
 * Drag-to-unlock view: the round image can only be dragged straight up from the centre circle, and
 * releasing it inside the target box sends LOCK_ICON1 to the main handler.
 */
public class StarLockView2 extends ViewGroup {
	/**
	 * Pixels added on each side of the target icon, both to the highlighted icon's bounds and to
	 * the hit box icon90Rect.
	 */
	private static final int lightPadding=15;
	private ImageView iconPos90View,iconPos90LightView, mAlphaView,mCenterView ;
	private RoundImageView mRoundImageView;
	private Rect mCenterViewRect ,icon90Rect;
	private Context mContext;
	private Handler mainHandler = null;
	/**
	 * Geometry cached by onLayout and read by the touch handlers; mWidth/2 and mWidth>>1 agree for
	 * non-negative widths, so mCenterViewRect and the drag column share the same x.
	 */
	private int mCenterViewWidth, mCenterViewHeight, mCenterViewTop,
			mCenterViewBottom, mCenterViewCenter, mAlphaViewWidth,
			mAlphaViewHeight, mAlphaViewTop, mAlphaViewBottom,
			mLightViewHalfWidth, mLightViewHalfHeight, mWidth, mHight,
			mScreenHalfWidth;
	private boolean mTracking = false;
	/**
	 * Makes the scale animation attach only once per entry into the target box; getOnAnimationEnd
	 * clears it on exit.
	 */
	private boolean animating=false;
	/**
	 * Last clamped drag point; the release test reads these rather than the raw release
	 * coordinates.
	 */
	private float my, mx;
	private ScaleAnimation myAnimation_Scale;

	public StarLockView2(Context context) {
		super(context);
		mContext = context;
		initinfo();
	}

	public StarLockView2(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initinfo();
	}

	public StarLockView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initinfo();
	}

	private void initinfo() {
		initViews(mContext);
	}

	/**
	 * 获取控件的宽高，并据此布局子控件
	 * 
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// All positions are recomputed only when the bounds change.
		if (changed) {
			mWidth = r - l;
			mHight = b - t;
			mScreenHalfWidth = mWidth >> 1;
			getViewMeasure();
			/**
			 * 中心控件位于控件高度的7/8处
			 */
			mCenterViewTop = mHight * 7 / 8 - (mCenterViewHeight >> 1);
			mCenterViewBottom = mHight * 7 / 8 + (mCenterViewHeight >> 1);
			mCenterViewCenter = (mCenterViewTop + mCenterViewBottom) / 2;

			mAlphaViewTop = mHight * 7 / 8 - (mAlphaViewHeight >> 1);
			mAlphaViewBottom = mHight * 7 / 8 + (mAlphaViewHeight >> 1);
			setChildViewLayout();
			setActivatedViewLayout();
			getChildViewRect();
			mCenterViewRect = new Rect(mWidth / 2 - mCenterViewWidth / 2,
					mCenterViewTop, mWidth / 2 + mCenterViewWidth / 2,
					mCenterViewBottom);
		}
	}

	/**
	 * 获取子控件的宽高
	 */
	private void getViewMeasure() {
		// UNSPECIFIED specs let each child report its drawable's natural size; the highlighted
		// icon's size is also used for the plain target icon, which shares the same drawable.
		mAlphaView
				.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mAlphaViewWidth = mAlphaView.getMeasuredWidth();
		mAlphaViewHeight = mAlphaView.getMeasuredHeight();

		mCenterView
				.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mCenterViewWidth = mCenterView.getMeasuredWidth();
		mCenterViewHeight = mCenterView.getMeasuredHeight();

		iconPos90LightView
				.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mLightViewHalfWidth = iconPos90LightView.getMeasuredWidth() >> 1;
		mLightViewHalfHeight = iconPos90LightView.getMeasuredHeight() >> 1;
	}


	/**
	 * 设置高亮控件的Layout
	 */
	private void setActivatedViewLayout() {
		// The box is centred 1.5 centre-heights above the circle's centre; with hh the highlighted
		// icon's half height, top is 650-100-hh-15 and bottom 750-200+hh+15, so the centre is 550.
		iconPos90LightView.layout(mScreenHalfWidth - mLightViewHalfWidth-lightPadding, mCenterViewTop
				- mCenterViewHeight - mLightViewHalfHeight-lightPadding, mScreenHalfWidth
				+ mLightViewHalfWidth+lightPadding,
				mCenterViewBottom - mCenterViewHeight * 2
						+ mLightViewHalfHeight+lightPadding);
	}

	/**
	 * 设置控件的Layout 
	 */
	private void setChildViewLayout() {
		
		mAlphaView
				.layout(mScreenHalfWidth - mAlphaViewWidth / 2, mAlphaViewTop,
						mScreenHalfWidth + mAlphaViewWidth / 2, mAlphaViewBottom);
		mCenterView.layout(mScreenHalfWidth - mCenterViewWidth / 2,
				mCenterViewTop, mScreenHalfWidth + mCenterViewWidth / 2,
				mCenterViewBottom);
		// Same box as the highlighted icon, without the padding.
		iconPos90View.layout(mScreenHalfWidth - mLightViewHalfWidth,
				mCenterViewTop - mCenterViewHeight - mLightViewHalfHeight,
				mScreenHalfWidth + mLightViewHalfWidth, mCenterViewBottom
						- mCenterViewHeight * 2 + mLightViewHalfHeight);
		mRoundImageView.layout(mScreenHalfWidth - mCenterViewWidth / 2,
				mCenterViewTop, mScreenHalfWidth + mCenterViewWidth / 2,
				mCenterViewBottom);

	}

	/**
	 * 获取子控件的矩形范围
	 */
	private void getChildViewRect() {
		// Duplicates the highlighted icon's bounds, so the hit box matches exactly what lights up.
		icon90Rect = new Rect(mScreenHalfWidth - mLightViewHalfWidth-lightPadding, mCenterViewTop -
				mCenterViewHeight - mLightViewHalfHeight-lightPadding, mScreenHalfWidth
				+ mLightViewHalfWidth+lightPadding,
				mCenterViewBottom - mCenterViewHeight * 2
						+ mLightViewHalfHeight+lightPadding);
		
	}

	/**
	 * 设置子控件
	 * 
	 * @param context
	 *            创建子控件所用的Context
	 */
	private void initViews(Context context) {

		// Only the round image starts visible; the other four children are shown or hidden by the
		// drag code, and mCenterView only serves as a position reference.
		iconPos90View = new ImageView(context);
		iconPos90View.setBackgroundResource(R.drawable.unlock_c);
		setViewsLayout(iconPos90View);
		iconPos90View.setVisibility(View.INVISIBLE);

		iconPos90LightView = new ImageView(context);
		iconPos90LightView.setBackgroundResource(R.drawable.unlock_c);
		setViewsLayout(iconPos90LightView);
		iconPos90LightView.setVisibility(View.INVISIBLE);

		mAlphaView = new ImageView(context);
		mAlphaView.setBackgroundResource(R.drawable.getup_slider_ico_pressed);
		setViewsLayout(mAlphaView);
		mAlphaView.setVisibility(View.INVISIBLE);

		mRoundImageView = new RoundImageView(context);
		mRoundImageView.setScaleType(ImageView.ScaleType.CENTER);
		mRoundImageView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mRoundImageView);
		mRoundImageView.setVisibility(View.VISIBLE);

		mCenterView = new ImageView(context);
		mCenterView.setBackgroundResource(R.drawable.main_circle);
		setViewsLayout(mCenterView);
		mCenterView.setVisibility(View.INVISIBLE);

	}

	private void setViewsLayout(ImageView iv) {
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(iv);
	}

	/**
	 * 检查按下的点是否在中心控件范围内，如果是，表示监听开始
	 * 返回的值表示是否拦截该事件，如果返回false，表明我们不处理此事件，则往下传给相应的子View，
	 * 如果返回true，表明我们将处理此事件，则不往下传了，自己处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// x is pinned to the horizontal middle, so only the vertical position of a press decides
		// whether it falls in the circle.
		final float x = mScreenHalfWidth;
		final float y = ev.getY(); // View local coordinates

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (mCenterViewRect.contains((int) x, (int) y)) {
				// Start tracking
				mTracking = true;
				mx = x;
				my = y;
				// setMainHandler must have been called first. HINT_INVISIBLE marks the drag start.
				mainHandler.obtainMessage(MyWindowManager.HINT_INVISIBLE).sendToTarget();
				// Returning true routes this gesture's later events to onTouchEvent.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		}
		return false;
	}

	/**
	 * 处理拖动和松手事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTracking) {
			final int action = event.getAction();
			float x = mScreenHalfWidth;
			float y = event.getY(); // View local coordinates

			switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// Pointer positions below the circle's centre are raised to it, so the image can
				// move only upward.
				if (y > mCenterViewCenter) {
					y = mCenterViewCenter;
				}
				handleMoveView(x, y);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTracking = false;
				// Uses the last point stored by handleMoveView, not the coordinates of the
				// release. A cancelled gesture only resets.
				if (action == MotionEvent.ACTION_UP) {
					doTriggerEvent(mx, my);
				} else {
					resetMoveView();
				}
				break;
			}
		}
		// True while tracking, to keep receiving the gesture; after release it falls back to the
		// default handling.
		return mTracking || super.onTouchEvent(event);
	}

	private float dist2(float x, float y) {
		return x * x + y * y;
	}

	/**
	 * 触摸事件控制视图的移动
	 * 
	 * @param x1
	 *            触摸点的x坐标
	 * @param y1
	 *            触摸点的y坐标
	 */
	@SuppressLint("NewApi")
	private void handleMoveView(float x1, float y1) {
		int mHalfCenterViewWidth = mCenterViewWidth >> 1;
		// With equal width and height, 1.5 widths is exactly the distance from the circle's centre
		// to the target box's centre, so a full drag lands in the box.
		int Radius = mCenterViewWidth + mHalfCenterViewWidth;
		float x = x1;
		float y = y1;
		// Because x equals mScreenHalfWidth, the distance is just the vertical gap to the pivot at
		// the circle's top plus half its width.
		if (Math.sqrt(dist2(x
				- mScreenHalfWidth,
				y
						- (mCenterView.getTop() + mCenterViewWidth / 2))) > Radius) {
			x = mScreenHalfWidth;
			// Scales the offset down to the radius; with width 100, top 650 and y 400, the gap is
			// -300, and y becomes 150/300*(-300)+700 = 550.
			y = (float) (Radius
					/ Math.sqrt(dist2(
							x - mScreenHalfWidth,
							y
									- (mCenterView.getTop() + mHalfCenterViewWidth)))
					* (y - (mCenterView.getTop() + mHalfCenterViewWidth)) + (mCenterView
					.getTop() + mHalfCenterViewWidth));
		}
		mx = x;
		my = y;
		// Offsets the point by half the image's size before passing it on.
		mRoundImageView.setLocation((int) (mx - mRoundImageView.getWidth() / 2),
				(int) (my - mRoundImageView.getHeight() / 2));
		ShowLightView(x, y);
	}


	private void doTriggerEvent(float x,float y) {

		// The release counts only if the last clamped point lies inside the padded target box.
		if (icon90Rect.contains((int) x, (int) y)) {
			mainHandler.obtainMessage(MyWindowManager.LOCK_ICON1).sendToTarget();
		}
		resetMoveView();
	}

	/**
	 * 判断是否控制高亮视图的显示
	 * 
	 * @param x
	 *            触摸点的x坐标
	 * @param y
	 *            触摸点的y坐标
	 */
	private void ShowLightView(float x, float y) {
		// Inside the box, only the highlighted icon stays visible; outside, the plain target icon
		// and the round image show.
		if (icon90Rect.contains((int) x, (int) y)) {
			setLightVisible(iconPos90LightView);
			iconPos90View.setVisibility(View.INVISIBLE);
			mRoundImageView.setVisibility(View.INVISIBLE);
			onAnimationStart(iconPos90LightView);
		} else {
			setLightInvisible();
			getOnAnimationEnd();
		}
	}

	/**
	 * 设置高亮视图的可视属性
	 * 
	 * @param iv
	 *            要显示的高亮视图
	 */
	private void setLightVisible(ImageView iv) {
		iv.setVisibility(View.VISIBLE);
	}

	private void setLightInvisible() {
		iconPos90LightView.setVisibility(View.INVISIBLE);
		iconPos90View.setVisibility(View.VISIBLE);
		mRoundImageView.setVisibility(View.VISIBLE);
	}
	/**
	 * 自定义View回到初始状态
	 */
	private void resetMoveView() {
		// HINT_VISIBLE is sent on every reset.
		mainHandler.obtainMessage(MyWindowManager.HINT_VISIBLE).sendToTarget();
		
		// Both target icons are hidden, so the plain one shows only during a drag outside the box.
		iconPos90View.setVisibility(View.INVISIBLE);
		iconPos90LightView.setVisibility(View.INVISIBLE);
		mRoundImageView.setVisibility(View.VISIBLE);
		// 移动图标回到初始位置
		mRoundImageView.setLocation(mScreenHalfWidth - mCenterViewWidth / 2,
				mCenterViewTop);
	}
	/**
	 * 设置handle用于接受消息
	 * 
	 * @param h
	 *            接收消息的Handler
	 */
	public void setMainHandler(Handler h) {
		mainHandler = h;
	}

	/**
	 * 获取可拖动的图片视图
	 * 
	 * @return 可拖动的图片视图
	 */
	public ImageView getPictureIv() {
		return mRoundImageView;
	}

	private void onAnimationStart(ImageView iv) {
		if(!animating){
			animating=true;
			if (myAnimation_Scale == null) {
				// Grows from 70% to full size about its own centre over 60 ms, created lazily and
				// shared across entries.
				myAnimation_Scale = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				myAnimation_Scale.setDuration(60);
			}
			iv.setAnimation(myAnimation_Scale);
		}
	}

	private void getOnAnimationEnd() {
		animating=false;		
		if (myAnimation_Scale != null) {
			myAnimation_Scale = null;
		}
		// Clearing the animation lets the next entry attach a fresh one.
		iconPos90LightView.setAnimation(null);
	}
}
