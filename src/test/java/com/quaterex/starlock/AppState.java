/*
 * Static helpers that the Robolectric tests call around each test and within it. fresh belongs in
 * @Before: it waits for loaders left from earlier tests, resets the server and storage, and zeroes
 * the app's statics by reflection. settle belongs in @After: it waits until no other thread runs
 * app, AsyncTask, master.flame or image-loader code. The remaining helpers drive screens through
 * Robolectric shadows and idle the paused main looper so that posted work runs. waitFor is the
 * polling loop that awaitLoaders and the tests build on.
 */
package com.quaterex.starlock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaterex.starlock.activity.ClassifyActivity;
import com.quaterex.starlock.activity.HotListActivity;
import com.quaterex.starlock.activity.LoadImgActivity;
import com.quaterex.starlock.activity.LockScreenActivity;
import com.quaterex.starlock.activity.PictureActivity;
import com.quaterex.starlock.activity.WallpaperActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.receiver.InstallAppReceiver;
import com.quaterex.starlock.receiver.ScreenReceiver;
import com.quaterex.starlock.service.DownIconService;
import com.quaterex.starlock.service.DownWallpaperService;
import com.quaterex.starlock.service.UpdateService;
import com.quaterex.starlock.utils.ConfigUtil;
import com.quaterex.starlock.utils.DialogHint;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.utils.ToastUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the test classes share: the app as in a new process, waiting for its threads, and driving its screens. */
public final class AppState {
	private AppState() {
	}

	/**
	 * The app as in a new process: backend data fresh, card mounted, this test's settings, and the statics in
	 * which the app keeps a DAO/context/throttle of an earlier test's Application (whose database is another
	 * file) cleared, once the loaders an earlier test started are done (they would set theirs again).
	 */
	public static Application fresh() throws Exception {
		// This must come first, because a loader still running from an earlier test would set its
		// static DAO again after the clearing below.
		awaitLoaders();
		Backend.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Unlike the fields cleared below, cfg is given a ConfigUtil bound to this test's
		// Application, since tests read and write it as soon as fresh returns.
		UILApplication.cfg = ConfigUtil.ins(app);
		UILApplication.loc = null;
		UpdateService.downloading = false;
		ScreenReceiver.myWindowManager = null;
		clear(ToastUtils.class, "mExitTime");
		clear(InstallAppReceiver.class, "launched");
		clear(LoadImgActivity.class, "mDao");
		clear(DownWallpaperService.class, "mDao", "mContext");
		clear(DownIconService.class, "dao");
		clear(WallpaperActivity.class, "dao", "mDao");
		clear(PictureActivity.class, "dao");
		clear(ClassifyActivity.class, "mWppDao", "mpPictureDao");
		clear(HotListActivity.class, "dao");
		clear(DialogHint.class, "dao", "txt");
		clear(LoadBackground.class, "mDao", "listWallT", "mInited");
		clear(LoadPicture.class, "mDao", "list", "mInited");
		clear(LockScreenActivity.class, "mContext", "app", "instance");
		return app;
	}

	/** Gives the static fields their type's default value (null, false, 0). */
	private static void clear(Class<?> cls, String... names) throws Exception {
		for (String name : names) {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			// A one-element array of the field's type holds that type's default value, so this one
			// line yields null, false or 0 as needed. A field name that does not exist throws
			// NoSuchFieldException and fails the setup.
			field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
		}
	}

	/**
	 * Ends the background work of a test's screens before the next test is set up, where a message it posts to the
	 * main looper would be handled with no application: the lock screens' clocks are stopped as their onDestroy
	 * does, the lock window is removed (its clock ends with it), and the app's threads, AsyncTasks and image loads
	 * are awaited, the messages they post handled (at most 10 s).
	 */
	public static void settle() throws Exception {
		// Threads are matched by runtime class, so the clocks of every LockScreenActivity instance
		// still alive are interrupted.
		for (Thread clock : threads(LockScreenActivity.class, "TimeThread")) {
			clock.interrupt();
		}
		if (ScreenReceiver.myWindowManager != null) {
			ScreenReceiver.myWindowManager.removeSmallWindow(RuntimeEnvironment.getApplication());
		}
		// Each pass samples the busy threads before idling the looper and returns only if they
		// were idle both before and after the messages ran, because handling a message can start
		// new work. 200 passes with a 50 ms sleep give the 10 s limit, and a timeout names the
		// last busy frame.
		for (int i = 0;; i++) {
			String busy = working();
			shadowOf(Looper.getMainLooper()).idle();
			if (busy == null && working() == null) {
				return;
			}
			assertTrue("still running: " + busy, i < 200);
			Thread.sleep(50);
		}
	}

	/** A frame of a thread other than this one that runs the app's code, an AsyncTask, an image load or the danmaku loader, or null. */
	private static String working() {
		// Thread.getAllStackTraces snapshots every live thread; a thread counts as working if any
		// frame of its stack matches, not only its top frame.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				// Because && binds tighter than ||, the .deque. exclusion narrows only the
				// universalimageloader prefix; app, AsyncTask and master.flame frames always
				// count.
				String cls = frame.getClassName();
				// an image loader's idle thread waits in the loader's own deque
				if (cls.startsWith("com.quaterex.starlock.") || cls.startsWith("android.os.AsyncTask") || cls.startsWith("master.flame.")
						|| cls.startsWith("com.nostra13.universalimageloader.") && !cls.contains(".deque.")) {
					return thread.getKey().getName() + " at " + frame;
				}
			}
		}
		return null;
	}

	/** The live threads of the given inner class of the app's class. */
	public static Set<Thread> threads(Class<?> outer, String inner) {
		Set<Thread> found = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// A nested class's binary name is Outer$Inner, so comparing names finds these threads
			// without any access to the inner class itself.
			if (thread.getClass().getName().equals(outer.getName() + "$" + inner)) {
				found.add(thread);
			}
		}
		return found;
	}

	public static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs the messages and delayed posts
		// that fall due; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper while the app's threads work, until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before any idling, so one that already holds returns at once.
		// Each miss sleeps 50 ms of real time for the background threads, then idles 50 ms of
		// looper time for the messages they post.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
			idle(50);
		}
	}

	/** Waits until the loaders of the wallpapers, unlock pictures and hint are done. */
	public static void awaitLoaders() throws Exception {
		waitFor(() -> !loading(LoadBackground.class) && !loading(LoadPicture.class) && !loading(DialogHint.class));
	}

	private static boolean loading(Class<?> loader) {
		// The flag is read by reflection, so each loader class must keep a static boolean named
		// mIniting.
		return ReflectionHelpers.<Boolean>getStaticField(loader, "mIniting");
	}

	/** ToastUtils drops a toast that comes within 2 s of the last one, in any test of the run: lets the next show. */
	public static void allowToast() {
		// mExitTime is static, so without this a toast in one test could suppress the first toast
		// of the next test.
		ReflectionHelpers.setStaticField(ToastUtils.class, "mExitTime", 0L);
	}

	/** The latest toast's text, letting the app show the next one. */
	public static String toast() {
		// Reading the text also resets the throttle, so a test can check several toasts one after
		// another.
		String text = ShadowToast.getTextOfLatestToast();
		allowToast();
		return text;
	}

	/** The class name of the activity the app started next, or null. */
	public static String started() {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity is reported only once. An intent without a component would throw here.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Opens the activity the app started, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent started) throws Exception {
		// The class comes from the intent's component name, so T is unchecked; a mismatch shows up
		// as a ClassCastException where the caller assigns the result.
		Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
		// setup drives create, start, postCreate, resume and visible; the 100 ms idle then lets
		// the work posted during those steps run.
		T activity = Robolectric.buildActivity(cls, started).setup().get();
		idle(100);
		return activity;
	}

	/** Runs the service the app started as the host does: resolved through the manifest. */
	public static Service runService(Intent intent) throws Exception {
		// Resolving through the package manager maps an action-only intent to the service declared
		// in the manifest; resolveService returns null when nothing matches, which fails here.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		// Only create and a single onStartCommand, with flags 0 and start id 1, are run; the
		// service is not destroyed here.
		return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(50);
	}

	public static void back(Activity activity) {
		// Sends only the key-down event, with no key-up and no looper idling afterwards.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		// Searches the whole window's decor view, so views outside the content layout are found as
		// well.
		return text(screen.getWindow().getDecorView(), id);
	}

	public static int res(Drawable drawable) {
		// Robolectric records which resource a drawable was created from, which lets tests compare
		// images by resource id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	public static void drag(View view, float x0, float y0, float x1, float y1) {
		drag(view, x0, y0, x1, y1, null);
	}

	/** A finger's drag in ten steps, each given 20 ms; the view given last, if any, must be hidden halfway. */
	public static void drag(View view, float x0, float y0, float x1, float y1, View hidden) {
		long down = SystemClock.uptimeMillis();
		// Twelve events: i = 0 is the down at (x0, y0), i = 1 to 10 each move a tenth of the way,
		// and i = 11 is the up at the end point, because Math.min caps the fraction at 10/10.
		// Example: from x 20 to 300, step 3 is at 20 + 280 * 3 / 10 = 104.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time, as one gesture requires, while their event times
			// advance with each 20 ms idle.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * Math.min(i, 10) / 10,
					y0 + (y1 - y0) * Math.min(i, 10) / 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			idle(20);
			// The visibility is checked after the event at i = 5 has been handled and idled; the
			// other steps always pass.
			assertTrue(hidden == null || i != 5 || hidden.getVisibility() == View.GONE);
		}
	}
}
