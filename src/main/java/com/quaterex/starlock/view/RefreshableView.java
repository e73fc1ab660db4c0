/*
 * The pull is tracked in currentStatus: DONE at rest, PULL_TO_REFRESH and RELEASE_TO_REFRESH while
 * the finger pulls, and REFRESHING until finishRefreshing. onInterceptTouchEvent starts a pull by
 * taking a downward move. onTouchEvent then sets the header's top margin from the finger and picks
 * the status, and updateHeaderView shows the matching text and progress bar. The header moves only
 * through its top margin, so the list below it moves down with it in this vertical layout.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh around a list, which must be a direct child. A header (progress bar and text,
 * built here) sits hidden above the list. Pulling down while the list is at its top draws the
 * header out at half the finger's distance; releasing once it is fully out shows it with the
 * progress bar and calls onRefresh(), releasing earlier hides it again. finishRefreshing() hides
 * it.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		public void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private PullToRefreshListener mListener;
	private LinearLayout header;
	private ProgressBar progressBar;
	private TextView description;
	private LayoutParams headerLayoutParams;
	/** Top margin that hides the header: minus its height. */
	private int hideHeaderHeight;
	private AbsListView listView;
	private int currentStatus = STATUS_DONE;
	private float yDown;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		int padding = Util.dpToPx(getResources(), 10);
		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		// INVISIBLE rather than GONE, so the header's height allows for it.
		progressBar.setVisibility(View.INVISIBLE);
		header.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		description = new TextView(context);
		description.setPadding(padding, 0, 0, 0);
		header.addView(description, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		updateHeaderView();

		// The header is measured now, with no limits, so its height is known before the first
		// layout: a 60 px header gives a top margin of -60, just out of sight.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		hideHeaderHeight = -header.getMeasuredHeight();
		headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headerLayoutParams.topMargin = hideHeaderHeight;
		// Index 0 puts the header above the children inflated later.
		addView(header, 0, headerLayoutParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first AbsListView child is used; if there is none, isListAtTop is always false and a
		// pull never starts.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				listView = (AbsListView) getChildAt(i);
				break;
			}
		}
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}

	/** Hides the header again; call when the refresh is done. */
	public void finishRefreshing() {
		currentStatus = STATUS_DONE;
		setHeaderTop(hideHeaderHeight);
		updateHeaderView();
	}

	private boolean isListAtTop() {
		if (listView == null) {
			return false;
		}
		View firstChild = listView.getChildAt(0);
		// An empty list counts as being at its top.
		if (firstChild == null) {
			return true;
		}
		// Otherwise the first item must be shown and not scrolled above the list's top padding.
		return listView.getFirstVisiblePosition() == 0
				&& firstChild.getTop() >= listView.getPaddingTop();
	}

	private void setHeaderTop(int top) {
		headerLayoutParams.topMargin = top;
		// Setting the params again makes the layout run again with the new margin.
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_REFRESHING) {
			description.setText("正在刷新…");
			progressBar.setVisibility(View.VISIBLE);
		} else {
			description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes a downward drag that starts with the list at its top.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing no pull starts, and onTouchEvent passes events to LinearLayout, so the
		// list scrolls normally.
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - yDown > touchSlop && isListAtTop()) {
				// Measuring from here makes the pull start at zero, leaving out the slop the
				// finger has already moved.
				yDown = ev.getY();
				currentStatus = STATUS_PULL_TO_REFRESH;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentStatus != STATUS_PULL_TO_REFRESH && currentStatus != STATUS_RELEASE_TO_REFRESH) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// The header follows at half the finger's distance. With a 60 px header, a pull of 80
			// gives a top of -20 (pull to refresh) and a pull of 130 gives 5 (release to refresh).
			int top = hideHeaderHeight + (int) (event.getY() - yDown) / 2;
			// Moving back above the start keeps the header fully hidden rather than going further
			// up.
			if (top < hideHeaderHeight) {
				top = hideHeaderHeight;
			}
			currentStatus = top >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderTop(top);
			updateHeaderView();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// A top of 0 shows the whole header while refreshing.
				setHeaderTop(0);
				updateHeaderView();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				finishRefreshing();
			}
			break;
		}
		return true;
	}
}
