package com.quaterex.starlock.utils;

import static com.quaterex.starlock.activity.LockScreenTest.BLUE;
import static com.quaterex.starlock.activity.LockScreenTest.GREEN;
import static com.quaterex.starlock.activity.LockScreenTest.RED;
import static com.quaterex.starlock.activity.LockScreenTest.drag;
import static com.quaterex.starlock.activity.LockScreenTest.idle;
import static com.quaterex.starlock.activity.LockScreenTest.pageColours;
import static com.quaterex.starlock.activity.LockScreenTest.resId;
import static com.quaterex.starlock.activity.LockScreenTest.waitFor;
import static com.quaterex.starlock.activity.LockScreenTest.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.InAppWebViewActivity;
import com.quaterex.starlock.activity.LockScreenTest;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.view.StarLockView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The screen-on lock window: the lock service, its screen receiver and MyWindowManager. */
@RunWith(RobolectricTestRunner.class)
public class LockWindowTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LockScreenTest.reset(app);
		com.quaterex.starlock.receiver.ScreenReceiver.myWindowManager = null;
		java.lang.reflect.Field launched = com.quaterex.starlock.receiver.InstallAppReceiver.class.getDeclaredField("launched");
		launched.setAccessible(true);
		launched.set(null, false);
		wallpaper("w1", "11", "1", RED);
		wallpaper("w2", "12", "1", GREEN);
		wallpaper("w3", "13", "0", BLUE);
	}

	/** Runs the service the app asked for as the host does: resolved through the manifest. */
	private void runStartedService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
	}

	private void broadcast(String action) throws Exception {
		app.sendBroadcast(new Intent(action));
		idle(50);
		LockScreenTest.waitFor(() -> !busy(LoadBackground.class) && !busy(LoadPicture.class) && !busy(DialogHint.class));
	}

	private static boolean busy(Class<?> c) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField("mIniting");
		f.setAccessible(true);
		return f.getBoolean(null);
	}

	private List<View> windows() {
		List<View> found = new ArrayList<View>();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.mdsd_drawer) != null) {
				found.add(v);
			}
		}
		return found;
	}

	/** The lock window after the service started at boot and the screen went off and on. */
	private View lockWindow(int screenOffs) throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(50);
		runStartedService();
		for (int i = 0; i < screenOffs; i++) {
			broadcast(Intent.ACTION_SCREEN_OFF);
		}
		broadcast(Intent.ACTION_SCREEN_ON);
		idle(100);
		assertEquals(1, windows().size());
		return windows().get(0);
	}

	private void unlockDrag(View window) {
		StarLockView2 lock = (StarLockView2) window.findViewById(R.id.lockview_layout);
		float x = lock.getWidth() / 2f, y = lock.getHeight() * 7 / 8f;
		drag(window, x, y, x, 0, window.findViewById(R.id.lock_hint));
	}

	private void tap(View window, int id) {
		View key = window.findViewById(id);
		int[] at = new int[2];
		key.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(down, down, action, at[0] + key.getWidth() / 2f, at[1] + key.getHeight() / 2f, 0);
			window.dispatchTouchEvent(e);
			e.recycle();
		}
		idle(1);
	}

	@Test
	public void screenOnShowsTheLockWindowAndDraggingTheCircleUpRemovesIt() throws Exception {
		View window = lockWindow(1);
		assertEquals(Set.of(RED, GREEN), pageColours((ViewGroup) window.findViewById(R.id.viewpager)));
		TextView hint = (TextView) window.findViewById(R.id.lock_hint);
		assertEquals("Good morning, Mia!", hint.getText().toString());
		Thread.sleep(1100);
		idle(10);
		assertEquals(DateUtils.getChangeTimeFormat(new java.util.Date()),
				((TextView) window.findViewById(R.id.mytime)).getText().toString());
		assertEquals(View.GONE, window.findViewById(R.id.mdsd_drawer).getVisibility());
		unlockDrag(window);
		assertEquals(0, windows().size());
	}

	@Test
	public void withAPinTheRightFourDigitsRemoveTheWindowAndOpenTheTappedHint() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("plock", "1");
		UILApplication.cfg.storeShareDataWithCommit("pass", "2580");
		View window = lockWindow(2);
		TextView hint = (TextView) window.findViewById(R.id.lock_hint);
		assertEquals("Lin Xia's new page is up.", hint.getText().toString());
		unlockDrag(window);
		com.quaterex.starlock.view.MultiDirectionSlidingDrawer drawer =
				(com.quaterex.starlock.view.MultiDirectionSlidingDrawer) window.findViewById(R.id.mdsd_drawer);
		assertTrue(drawer.isOpened());
		idle(100);
		View pad = window.findViewById(R.id.xf_ll_p);
		for (int id : new int[] { R.id.xf_rl2, R.id.xf_rl5, R.id.xf_rl8, R.id.xf_rl1 }) {
			tap(window, id);
		}
		assertEquals(1, windows().size());
		assertEquals(1, shadowOf(pad).getAnimations().size());
		assertEquals(R.drawable.dashi_d_n, resId(((android.widget.ImageView) window.findViewById(R.id.xf_iv1)).getDrawable()));
		tap(window, R.id.mdsd_drawer_above);
		assertTrue(!drawer.isOpened());
		hint.performClick();
		idle(50);
		assertTrue(drawer.isOpened());
		for (int id : new int[] { R.id.xf_rl2, R.id.xf_rl5, R.id.xf_rl9, R.id.xf_exit, R.id.xf_rl8 }) {
			tap(window, id);
		}
		assertEquals(1, windows().size());
		assertEquals(R.drawable.dashi_d_p, resId(((android.widget.ImageView) window.findViewById(R.id.xf_iv3)).getDrawable()));
		tap(window, R.id.xf_rl0);
		assertEquals(0, windows().size());
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(InAppWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("112", web.getStringExtra("id"));
	}

	@Test
	public void screenOffRemovesAShownWindowAndBootNetworkAndInstallStartTheService() throws Exception {
		View window = lockWindow(2);
		window.findViewById(R.id.lock_hint).performClick();
		new com.quaterex.starlock.db.WppDao(app).upDataCtn("w3", "1");
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(0, windows().size());
		assertNull(shadowOf(app).getNextStartedActivity());
		broadcast(Intent.ACTION_SCREEN_ON);
		window = windows().get(0);
		assertEquals("More wallpapers of Lin Xia.", ((TextView) window.findViewById(R.id.lock_hint)).getText().toString());
		ViewPager pager = (ViewPager) window.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		idle(100);
		assertEquals(Set.of(RED, GREEN, BLUE), pageColours(pager));

		new com.quaterex.starlock.db.WppDao(app).upAllDataCtnFalse();
		UILApplication.cfg.storeShareDataWithCommit("skp", "mmm");
		broadcast(Intent.ACTION_SCREEN_OFF);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertEquals(3, ((ViewPager) windows().get(0).findViewById(R.id.viewpager)).getAdapter().getCount());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(50);
		assertEquals("com.quaterex.starlock.service.LockScreenService", shadowOf(app).getNextStartedService().getAction());
		for (int i = 0; i < 2; i++) {
			// Robolectric registers the manifest filter without its package: scheme, so no data
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
			idle(50);
		}
		assertEquals("com.quaterex.starlock.service.LockScreenService", shadowOf(app).getNextStartedService().getAction());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
