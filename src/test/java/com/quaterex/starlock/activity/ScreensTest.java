/*
 * Builds every activity the manifest declares, each with the extras its callers pass, and collects
 * any that fail to open. Starting from fresh state with setup marked done, it loops over the
 * package's activities, gives the four screens that need extras their values, and reports all
 * failures together at the end.
 */
package com.quaterex.starlock.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.quaterex.starlock.AppState;
import com.quaterex.starlock.app.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Intent intentFor(String name) {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		// Screens are matched by the end of their class name; any screen not listed gets an intent
		// without extras.
		if (name.endsWith(".LoadImgActivity")) {
			intent.putExtra("ID", "1").putExtra("NAME", "Lin Xia").putExtra("SINANAME", "LinXia_official");
		} else if (name.endsWith(".XuanFuDialogActivity")) {
			intent.putExtra("XF", "4");
		} else if (name.endsWith(".InAppWebViewActivity")) {
			intent.putExtra("openUrl", "http://www.app-server.example/hkp/openminisite.jsp?id=112").putExtra("id", "112");
		} else if (name.endsWith(".ClassifyActivity")) {
			intent.putExtra("FLAG", true);
		}
		return intent;
	}

	@After
	public void tearDown() throws Exception {
		AppState.settle();
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		AppState.fresh();
		// Setup is marked done so screens that check it open normally.
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			try {
				// A class that is not an Activity throws here and is recorded like any other
				// failure.
				Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, intentFor(info.name)).setup().get();
				assertNotNull(activity.getWindow().getDecorView());
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(info.name + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
