/*
 * Runs as a Robolectric test method. It starts the server, mounts the card, and then follows at
 * most MAX_SCREENS activities, beginning with the launch intent. Each screen is built and set up,
 * and the main looper is idled in 100 ms steps while real time passes for background threads. This
 * continues until the screen starts another activity or 8 s pass. The screen is then printed and
 * its decor view rendered to a PNG.
 */
package com.quaterex.starlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command, not a test (the build's test run leaves it out): starts the backend
 * stand-in and the app as a device would, the Application, then the launcher activity, and follows
 * the screens the app opens, printing each one's name and saving its picture under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Limits the walk to four screens even if the app keeps starting new ones.
	 */
	private static final int MAX_SCREENS = 4;

	@Test
	public void start() throws Exception {
		Backend.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int i = 0; i < MAX_SCREENS && next != null; i++) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			// Cleared so that the wait below looks only for an activity this screen starts; if it
			// is still null after 8 s, the loop ends.
			next = null;
			for (int waited = 0; waited < 8000 && next == null; waited += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(100);
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			System.out.println("screen " + (i + 1) + ": " + screen.getSimpleName());
			save(activity, (i + 1) + "-" + screen.getSimpleName());
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view of zero size still gets a 1x1 bitmap, since Bitmap.createBitmap rejects
		// zero dimensions.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The path is relative to the test run's working directory; mkdirs leaves an existing
		// directory as it is.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
