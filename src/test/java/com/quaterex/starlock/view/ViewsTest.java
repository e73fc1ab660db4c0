/*
 * Robolectric tests of the app's custom views. Most tests inflate one of the app's layouts into a
 * fixed 480 x 800 frame inside a visible plain Activity. Each view is driven through its public
 * calls or through synthetic drags from AppState.drag. The tests then idle long enough for
 * scrolling and settling to finish, and check the view's state and the order of its listener
 * callbacks. StarLockView is built in code and measured and laid out by hand, so its touch
 * coordinates are exact.
 */
package com.quaterex.starlock.view;

import static com.quaterex.starlock.AppState.drag;
import static com.quaterex.starlock.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SimpleExpandableListAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.quaterex.starlock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own views, in the app's layouts, driven as its screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
	}

	/**
	 * The fixed 480 x 800 size makes every coordinate the tests use predictable. The view is
	 * inflated against the frame, for its layout params, without being attached, then added with
	 * explicit params. idle(20) lets the layout pass run.
	 */
	private View show(int layout) {
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame, new ViewGroup.LayoutParams(480, 800));
		View view = activity.getLayoutInflater().inflate(layout, frame, false);
		frame.addView(view, new FrameLayout.LayoutParams(480, 800));
		idle(20);
		return view;
	}

	@Test
	public void dragLayoutOpensAndClosesReportingTheFraction() {
		DragLayout dl = (DragLayout) show(R.layout.activity_home).findViewById(R.id.home_dl);
		final List<String> events = new ArrayList<String>();
		final float[] last = { -1 };
		dl.setDragListener(new DragLayout.DragListener() {
			public void onOpen() { events.add("open"); }
			public void onClose() { events.add("close"); }
			public void onDrag(float percent) { last[0] = percent; }
		});
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		// open and close animate, so each call is followed by idle(1000) before the status or the
		// reported fraction is checked.
		dl.open();
		idle(1000);
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		assertEquals(1f, last[0], 0f);
		// When open, the main panel has been moved right.
		assertTrue(dl.getVg_main().getLeft() > 0);
		dl.close();
		idle(1000);
		assertEquals(0f, last[0], 0f);
		// A 390 px drag to the right from x = 10 opens the layout by touch, which gives the third
		// callback, "open".
		drag(dl, 10, 300, 400, 300);
		idle(1000);
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		assertEquals("[open, close, open]", events.toString());
	}

	@Test
	public void jazzyPagerTransformsThePagesInViewWhileScrolling() {
		final JazzyViewPager pager = (JazzyViewPager) show(R.layout.activity_main).findViewById(R.id.viewpager);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
			// Each page is registered with setObjectForPosition as it is created; the scale check
			// below reads the first such page.
			public Object instantiateItem(ViewGroup c, int p) {
				View v = new View(activity);
				c.addView(v);
				pager.setObjectForPosition(v, p);
				return v;
			}
		});
		idle(20);
		View first = pager.getChildAt(0);
		pager.beginFakeDrag();
		// Dragging left by half the pager's width puts the pager midway between pages 0 and 1.
		// ZoomIn should then have scaled page 0 away from 1.
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertNotEquals(1f, ViewHelper.getScaleX(first), 0.01f);
		pager.endFakeDrag();
	}

	@Test
	public void drawerAndSliderOpenCloseAndTellTheirListeners() {
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) show(R.layout.xuanfu_layout)
				.findViewById(R.id.mdsd_drawer);
		final List<String> events = new ArrayList<String>();
		drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() { events.add("opened"); }
		});
		drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() { events.add("closed"); }
		});
		// The drawer's open and close take effect at once, with no idle, and their listeners run
		// before the slider's.
		drawer.open();
		assertTrue(drawer.isOpened());
		drawer.close();
		assertFalse(drawer.isOpened());

		SliderLayout slider = (SliderLayout) show(R.layout.activity_forum).findViewById(R.id.forum_slider_layout);
		slider.setOnLeftSliderLayoutListener(new SliderLayout.OnLeftSliderLayoutStateListener() {
			public void OnLeftSliderLayoutStateChanged(boolean open) { events.add("slider " + open); }
			public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) { return false; }
		});
		// The slider animates, so it needs idle before its state is read. Its listener adds
		// "slider true" and "slider false" after the drawer's events.
		slider.open();
		idle(1000);
		assertTrue(slider.isOpen());
		slider.close();
		idle(1000);
		assertFalse(slider.isOpen());
		assertEquals("[opened, closed, slider true, slider false]", events.toString());
	}

	@Test
	public void aPullOnTheListRefreshesUntilFinished() {
		View talk = show(R.layout.activity_talk);
		RefreshableView refreshable = (RefreshableView) talk.findViewById(R.id.talk_refreshableview);
		ExpandableListView list = (ExpandableListView) talk.findViewById(R.id.talk_lv);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		// Twenty groups of one-line rows give the list real content to pull on. The child lists
		// are empty, so no group expands.
		for (int i = 0; i < 20; i++) {
			groups.add(Collections.singletonMap("t", "row " + i));
		}
		list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_list_item_1,
				new String[] { "t" }, new int[] { android.R.id.text1 }, new ArrayList<List<Map<String, String>>>(),
				android.R.layout.simple_list_item_1, new String[0], new int[0]));
		final int[] refreshed = { 0 };
		refreshable.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() { refreshed[0]++; }
		});
		idle(20);
		// The first child of RefreshableView is taken as the pull header.
		View header = refreshable.getChildAt(0);
		// A 400 px pull down from y = 100 triggers one refresh. The header stays in view until
		// finishRefreshing is called.
		drag(refreshable, 100, 100, 100, 500);
		assertEquals(1, refreshed[0]);
		assertTrue(header.getBottom() > 0);
		refreshable.finishRefreshing();
		idle(20);
		assertTrue(header.getBottom() <= 0);
		// A 20 px pull is too short to refresh again, so the count stays at 1.
		drag(refreshable, 100, 100, 100, 120);
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void starLockViewTellsWhichTargetTheCircleWasDraggedOnto() {
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		StarLockView lock = new StarLockView(activity);
		frame.addView(lock, new FrameLayout.LayoutParams(480, 800));
		final List<Integer> got = new ArrayList<Integer>();
		// The handler keeps only messages whose what is below 6, which are the target results.
		lock.setMainHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what < 6) {
					got.add(msg.what);
				}
			}
		});
		// The frame is measured and laid out by hand, at exactly 480 x 800, so the circle is where
		// the drags below expect it.
		frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 480, 800);
		// The 72 px circle is centred at (240, 700); the targets lie 108 px from it. Messages 6
		// and 7 (drag ended, began) are left out.
		drag(lock, 240, 700, 348, 700);
		drag(lock, 240, 700, 132, 700);
		drag(lock, 240, 700, 240, 592);
		// a tap on the circle after a drag fires no target
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(down, down, action, 240, 700, 0);
			lock.dispatchTouchEvent(e);
			e.recycle();
		}
		// idle(2000) lets every message posted to the main looper arrive before the list is
		// checked.
		idle(2000);
		assertEquals("[1, 2, 3]", got.toString());
	}
}
