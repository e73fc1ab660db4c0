/*
 * Robolectric tests that drive the lock window the way the device would: a boot broadcast starts
 * the service, the started-service intent is run, and screen-off and screen-on broadcasts make the
 * window appear. Windows are found through the shadow WindowManager, and the tests interact with
 * them by dragging, tapping real coordinates and performClick. They then check whether the window
 * was removed, which activity was started with which extra, and whether the clock thread ends.
 * Shared fixtures and helpers such as reset, idle, drag, pageColours and the colour constants come
 * from AppState and LockScreenTest.
 */
package com.quaterex.starlock.utils;

import static com.quaterex.starlock.AppState.*;
import static com.quaterex.starlock.activity.LockScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.*;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.*;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.view.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The screen-on lock window: LockScreenService, its ScreenReceiver and MyWindowManager.
 * TelephonyStatusManager.phoneIsInUse cannot see a call here (getITelephony is null under
 * Robolectric), so the in-call branch is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LockWindowTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after every test, including a failed one.
		settle();
	}

	private void broadcast(String action) throws Exception {
		// The broadcast is followed by idle and awaitLoaders, so assertions run only after the
		// receivers' work has been processed.
		app.sendBroadcast(new Intent(action));
		idle(50);
		awaitLoaders();
	}

	private List<View> windows() {
		List<View> found = new ArrayList<View>();
		// Views added through the WindowManager are listed by the shadow; only those containing
		// mdsd_drawer count as lock windows.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.mdsd_drawer) != null) {
				found.add(v);
			}
		}
		return found;
	}

	/** The lock window after boot started the service (run as the host runs it) and the screen went off and on. */
	private View lockWindow(int screenOffs) throws Exception {
		// The boot broadcast only queues a service start; runService takes that intent from the
		// shadow and runs it. Tests use one or two screen-offs and expect different hint texts for
		// each.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(50);
		runService(shadowOf(app).getNextStartedService());
		for (int i = 0; i < screenOffs; i++) {
			broadcast(Intent.ACTION_SCREEN_OFF);
		}
		broadcast(Intent.ACTION_SCREEN_ON);
		idle(100);
		// Exactly one window is expected; a second one would mean an earlier window was not
		// removed.
		assertEquals(1, windows().size());
		return windows().get(0);
	}

	private void unlockDrag(View window) {
		View lock = window.findViewById(R.id.lockview_layout);
		// With a 480 x 800 lock view, the drag starts at (240, 700) and goes straight up to (240,
		// 0).
		float x = lock.getWidth() / 2f, y = lock.getHeight() * 7 / 8f;
		drag(window, x, y, x, 0, window.findViewById(R.id.lock_hint));
	}

	/** A finger's tap on the view, given to the window where the view is laid out. */
	private void tap(View window, int... ids) {
		// getLocationInWindow turns the key's position into window coordinates. The touch at its
		// centre goes through window.dispatchTouchEvent, so the window's own hit-testing and touch
		// handling pick the view. Both events share one down time, and idle(1) after each key lets
		// posted work run before the next key.
		for (int id : ids) {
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
	}

	private static int dot(View window, int id) {
		// The resource id of the PIN dot's drawable, which tells a filled dot from an empty one.
		return res(((ImageView) window.findViewById(id)).getDrawable());
	}

	@Test
	public void screenOnShowsTheLockWindowAndDraggingTheCircleUpRemovesIt() throws Exception {
		View window = lockWindow(1);
		assertEquals(Set.of(RED, GREEN), pageColours(window.findViewById(R.id.viewpager)));
		assertEquals("Good morning, Mia!", ((TextView) window.findViewById(R.id.lock_hint)).getText().toString());
		// The clock text changes only as real time passes, so the test sleeps a little over a
		// second and then idles before checking that it ticked.
		Thread.sleep(1100);
		idle(10);
		assertTrue(ticked(((TextView) window.findViewById(R.id.mytime)).getText()));
		// With no PIN set, the PIN drawer stays hidden.
		assertEquals(View.GONE, window.findViewById(R.id.mdsd_drawer).getVisibility());
		unlockDrag(window);
		assertEquals(0, windows().size());
	}

	@Test
	public void withAPinTheRightFourDigitsRemoveTheWindowAndOpenTheTappedHint() throws Exception {
		// Both values must be stored before the window is built.
		UILApplication.cfg.storeShareDataWithCommit("plock", "1");
		UILApplication.cfg.storeShareDataWithCommit("pass", "2580");
		View window = lockWindow(2);
		TextView hint = (TextView) window.findViewById(R.id.lock_hint);
		assertEquals("Lin Xia's new page is up.", hint.getText().toString());
		unlockDrag(window);
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) window.findViewById(R.id.mdsd_drawer);
		assertTrue(drawer.isOpened());
		idle(100);
		// 2, 5, 8, 1 is a wrong code. The window stays, xf_ll_p gets one animation and the first
		// dot is empty again.
		tap(window, R.id.xf_rl2, R.id.xf_rl5, R.id.xf_rl8, R.id.xf_rl1);
		assertEquals(1, windows().size());
		assertEquals(1, shadowOf((View) window.findViewById(R.id.xf_ll_p)).getAnimations().size());
		assertEquals(R.drawable.dashi_d_n, dot(window, R.id.xf_iv1));
		tap(window, R.id.mdsd_drawer_above);
		assertFalse(drawer.isOpened());

		hint.performClick();
		idle(50);
		assertTrue(drawer.isOpened());
		// xf_exit removes the 9, leaving 2, 5, 8. Three dots are filled and the fourth is empty.
		// The final 0 completes 2580, which removes the window and opens the hint tapped earlier.
		tap(window, R.id.xf_rl2, R.id.xf_rl5, R.id.xf_rl9, R.id.xf_exit, R.id.xf_rl8);
		assertEquals(R.drawable.dashi_d_p, dot(window, R.id.xf_iv3));
		assertEquals(R.drawable.dashi_d_n, dot(window, R.id.xf_iv4));
		tap(window, R.id.xf_rl0);
		assertEquals(0, windows().size());
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(InAppWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("112", web.getStringExtra("id"));
	}

	@Test
	public void screenOffReloadsAndRemovesAShownWindowAndBootNetworkAndInstallStartTheService() throws Exception {
		View window = lockWindow(2);
		// A hint tapped and then cut short by screen-off must not open anything.
		window.findViewById(R.id.lock_hint).performClick();
		// Checking w3 and adding a checked picture before screen-off lets the next screen-on show
		// a third, blue page and the blue picture.
		new WppDao(app).upDataCtn("w3", "1");
		png(Constant.PICTUREPATH + "p1", BLUE);
		new PictureDao(app).insert("p1", "1", "Lin Xia");
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(0, windows().size());
		assertNull(shadowOf(app).getNextStartedActivity());
		broadcast(Intent.ACTION_SCREEN_ON);
		window = windows().get(0);
		assertEquals("More wallpapers of Lin Xia.", ((TextView) window.findViewById(R.id.lock_hint)).getText().toString());
		((ViewPager) window.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle(100);
		assertEquals(Set.of(RED, GREEN, BLUE), pageColours(window.findViewById(R.id.viewpager)));
		assertEquals(BLUE, colour(((StarLockView2) window.findViewById(R.id.lockview_layout)).getPictureIv().getDrawable()));
		window.findViewById(R.id.lock_hint).performClick();
		unlockDrag(window);
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadImgActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("1", more.getStringExtra("ID"));

		// Even with every wallpaper unchecked and skp set, the next window still shows three
		// pages.
		new WppDao(app).upAllDataCtnFalse();
		UILApplication.cfg.storeShareDataWithCommit("skp", "mmm");
		broadcast(Intent.ACTION_SCREEN_OFF);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertEquals(1, windows().size());
		assertEquals(3, ((ViewPager) windows().get(0).findViewById(R.id.viewpager)).getAdapter().getCount());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Robolectric registers the manifest's PACKAGE_ADDED filter without its package: scheme,
		// so these carry no data
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
		idle(50);
		// lockWindow already took the boot start from the queue, so exactly two starts follow from
		// these three broadcasts.
		for (int i = 0; i < 2; i++) {
			assertEquals("com.quaterex.starlock.service.LockScreenService", shadowOf(app).getNextStartedService().getAction());
		}
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theWindowsClockEndsWhenTheWindowIsRemoved() throws Exception {
		// Threads that existed before are subtracted, so only the clock started for this window is
		// checked. The 3 s join gives it time to end after the window is removed.
		Set<Thread> before = threads(MyWindowManager.class, "TimeThread");
		unlockDrag(lockWindow(1));
		Set<Thread> clock = threads(MyWindowManager.class, "TimeThread");
		clock.removeAll(before);
		assertEquals(1, clock.size());
		clock.iterator().next().join(3000);
		assertFalse(clock.iterator().next().isAlive());
	}
}
