/*
 * Exercises the home menu's settings and about pages and the screens they open, checking what each
 * stores in UILApplication.cfg, what it toasts and which activity it starts. Each test starts from
 * fresh() with the device property file removed, and tearDown removes it again. click clears the
 * toast throttle before every tap so consecutive toasts can be read, and next takes started
 * intents off a queue in order, so each assertion consumes one. network fakes the connectivity a
 * screen sees, and press finds a dialog by its message among all shown. The feedback and
 * lock-screen checks run against Backend and the loaders.
 */
package com.quaterex.starlock.activity;

import static com.quaterex.starlock.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterex.starlock.Backend;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.ConfigUtil;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.view.JazzyViewPager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings and about pages, from the home menu through the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Tests find the danmaku confirmation dialog by this exact text.
	 */
	private static final String MOBILE_ASK = "检测到您正在使用移动网络，开启后将会消耗部分数据流量，确定开启么？";
	private Application app;
	private ConfigUtil cfg;

	@Before
	public void setUp() throws Exception {
		app = fresh();
		// Taken after fresh, so it is the config the screens use in this test.
		cfg = UILApplication.cfg;
		// The property file is removed before and after every test, so no test inherits a device
		// version.
		miui(null);
	}

	@After
	public void tearDown() throws Exception {
		settle();
		miui(null);
	}

	/** Sets the MIUI property that getprop (stubs/bin/getprop) reports, or none. */
	private static void miui(String version) throws Exception {
		// STUB_DEVICE_PROPS must be set; new File(null) throws NullPointerException.
		File props = new File(System.getenv("STUB_DEVICE_PROPS"));
		// Deleted first, so passing null leaves no property at all.
		props.delete();
		if (version != null) {
			Files.writeString(props.toPath(), "ro.miui.ui.version.name=" + version + "\n");
		}
	}

	/** A tap; ToastUtils drops a toast within 2 s of the last, so each tap starts that anew. */
	private static void click(View v) throws Exception {
		allowToast();
		// performClick returns true only when a click listener ran, so a tap on a view without one
		// fails here.
		assertTrue(v.performClick());
		idle(50);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Intent next() {
		// Each call removes the intent it returns; with none left it returns null, which the
		// photo-lock test relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		// Short names look like ".activity.FeedbackActivity", which this turns into
		// "FeedbackActivity".
		return intent.getComponent().getShortClassName().replace(".activity.", "");
	}

	/** Opens the screen with the intent the app started it with. */
	private static <T extends Activity> T open(Class<T> screen, Intent started) {
		// Checks the intent names this screen before building it from that intent.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static <T extends View> T find(Activity a, int id) {
		// The generic return lets call sites assign without a cast; a wrong type fails at the
		// assignment.
		return a.findViewById(id);
	}

	private int id(String name) {
		// Used for ids built from strings, such as "initset_btn" plus a number.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static int background(View v) {
		return res(v.getBackground());
	}

	private static int image(View v) {
		return res(((ImageView) v).getDrawable());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void back(Activity a) {
		// Both key down and key up are sent, as a real back press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A quick swipe to the right over the blank lower part of the screen. */
	private static void swipeRight(Activity a) {
		long t = SystemClock.uptimeMillis();
		// Five events 10 ms apart at y 420: down at x 60, moves at 110, 160 and 210, up at 260, so
		// 200 px right in 40 ms.
		for (int i = 0; i < 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 60 + i * 50, 420, 0));
		}
		idle(50);
	}

	private HomeActivity home(int menuEntry) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home.findViewById(menuEntry));
		return home;
	}

	/** Taps a button of the showing dialog with this message (the home screen may show its upgrade dialog too). */
	private static void press(String message, int button) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Dialogs are searched newest first and only showing AlertDialogs with this exact message
		// qualify; no match fails the test.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				((AlertDialog) d).getButton(button).performClick();
				idle(50);
				return;
			}
		}
		throw new AssertionError("no dialog says " + message);
	}

	/** 0 no network, 1 wifi, 2 mobile data only. */
	private void network(int state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Wifi is available and connected only for state 1; mobile data is always connected, and
		// the active network is null, wifi or mobile by state.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, state == 1, state == 1);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(state == 0 ? null : state == 1 ? wifi : mobile);
	}

	private void toggled(View toggle, String key, String stored, String said, int icon) throws Exception {
		// One tap must store the value, toast and change the icon together.
		click(toggle);
		assertEquals(stored, cfg.getStringShareData(key));
		assertEquals(said, toast());
		assertEquals(icon, background(toggle));
	}

	@Test
	public void settingsPageTogglesAndOpensItsScreens() throws Exception {
		HomeActivity home = home(R.id.home_menu_gongneng_ll);
		// Without the device property the extra hint stays hidden.
		assertEquals(View.GONE, find(home, R.id.gongneng_xm_hint).getVisibility());
		View full = find(home, R.id.set_fullScreen), bubble = find(home, R.id.bubbleset_toggle_ib);
		assertEquals(R.drawable.set_toggle_open, background(full));
		assertEquals(R.drawable.set_toggle_open, background(bubble));
		// Each toggle stores "0" when switched off and "1" when on, toasting each change and
		// swapping the icon.
		toggled(full, "fullScreenToggle", "0", "已关闭，锁屏不再全屏显示了", R.drawable.set_toggle_close);
		toggled(full, "fullScreenToggle", "1", "已开启，您隐藏了顶部状态栏", R.drawable.set_toggle_open);
		toggled(bubble, "bubbletoggle", "0", "已关闭，小气泡已经被您隐藏起来了", R.drawable.set_toggle_close);
		toggled(bubble, "bubbletoggle", "1", "已开启，小气泡已经出现在您的锁屏上", R.drawable.set_toggle_open);
		int[] entries = { R.id.gongneng_init_ll, R.id.gongneng_qiehuan_ll, R.id.gongneng_shizhong_ll, R.id.gn_qipao_btn,
				R.id.gongneng_pstyle_ll };
		String[] screens = { "InitSettingActivity", "XiaoguoActivity", "FintSetActivity", "BubbleStyleActivity",
				"PhotoLockStyleSettingActivity" };
		// Each entry starts the screen at the same index in screens.
		for (int i = 0; i < entries.length; i++) {
			click(find(home, entries[i]));
			assertEquals(screens[i], screen(next()));
		}
	}

	@Test
	public void danmakuTurnsOnAsTheNetworkAllowsAndOffAlways() throws Exception {
		View danmo = find(home(R.id.home_menu_gongneng_ll), R.id.set_danmo);
		assertEquals(R.drawable.set_toggle_close, background(danmo));
		network(0);
		click(danmo);
		// With no network the dialog only informs: confirming leaves danmo unset.
		press("当前没有网络，无法开启弹幕", AlertDialog.BUTTON_POSITIVE);
		assertEquals("", cfg.getStringShareData("danmo"));
		network(2);
		click(danmo);
		// On mobile data, declining the question leaves danmo unset and the icon closed;
		// confirming stores "1".
		press(MOBILE_ASK, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", cfg.getStringShareData("danmo"));
		assertEquals(R.drawable.set_toggle_close, background(danmo));
		click(danmo);
		press(MOBILE_ASK, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", cfg.getStringShareData("danmo"));
		assertEquals(R.drawable.set_toggle_open, background(danmo));
		network(0);
		click(danmo);
		// Turning off needs no network and no dialog and stores "0".
		assertEquals("0", cfg.getStringShareData("danmo"));
		assertEquals(R.drawable.set_toggle_close, background(danmo));
		network(1);
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(danmo);
		assertEquals("1", cfg.getStringShareData("danmo"));
		// On wifi danmaku turns on with no new dialog, so the count of shown dialogs is unchanged.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void setupGuideButtonsOpenTheirScreens() throws Exception {
		InitSettingActivity init = Robolectric.buildActivity(InitSettingActivity.class).setup().get();
		click(find(init, R.id.initset_btn1));
		// Button 1 starts two screens in order: the floating hint screen, then the system lock
		// settings behind it.
		XuanFuDialogActivity xf = open(XuanFuDialogActivity.class, next());
		assertEquals("com.android.settings.ChooseLockGeneric", next().getComponent().getClassName());
		click(find(xf, R.id.xuanfu_4_ok));
		assertTrue(xf.isFinishing());
		click(find(init, R.id.initset_btn2));
		assertEquals("CourseWVActivity", screen(next()));
		click(find(init, R.id.initset_btn3));
		assertEquals("LauncherActivity", screen(next()));
		cfg.storeShareDataWithCommit("mb", "true");
		click(find(init, R.id.initset_btn4));
		// Button 4 clears the stored "mb" value before opening the lock screen.
		assertEquals("", cfg.getStringShareData("mb"));
		assertEquals("LockScreenActivity", screen(next()));
		// A right swipe over the blank area finishes the guide.
		swipeRight(init);
		assertTrue(init.isFinishing());
	}

	@Test
	public void onMiuiTheHintShowsAndButtonsFiveToSevenReplaceTheOthers() throws Exception {
		miui("V12");
		assertEquals(View.VISIBLE, find(home(R.id.home_menu_gongneng_ll), R.id.gongneng_xm_hint).getVisibility());
		InitSettingActivity init = Robolectric.buildActivity(InitSettingActivity.class).setup().get();
		for (int i = 1; i <= 4; i++) {
			// With the property set, buttons 1 to 4 are hidden and 5 to 7 take their place.
			assertEquals(View.GONE, find(init, id("initset_btn" + i)).getVisibility());
		}
		String[] actions = { "android.settings.APPLICATION_DETAILS_SETTINGS", "android.settings.APPLICATION_DETAILS_SETTINGS",
				"android.settings.APPLICATION_DEVELOPMENT_SETTINGS" };
		for (int i = 1; i <= 3; i++) {
			// Button 5, 6 or 7 starts the floating hint screen together with a settings intent;
			// the first two name this package and the third carries no data.
			click(find(init, id("initset_btn" + (i + 4))));
			XuanFuDialogActivity xf = open(XuanFuDialogActivity.class, next());
			Intent settings = next();
			assertEquals(actions[i - 1], settings.getAction());
			assertEquals(i < 3 ? "package:com.quaterex.starlock" : null, settings.getDataString());
			// Hint screens are numbered 1 to 3 for buttons 5 to 7, and each one's OK finishes it.
			click(find(xf, id("xuanfu_" + i + "_ok")));
			assertTrue(xf.isFinishing());
		}
	}

	@Test
	public void helpPagesShowFromTheAssetsAndCloseBackToTheMenu() throws Exception {
		CourseWVActivity course = Robolectric.buildActivity(CourseWVActivity.class).setup().get();
		View menu = find(course, R.id.coursewv_view_ll);
		WebView page = find(course, R.id.coursewv_wv);
		for (String name : new String[] { "360", "guanjia" }) {
			// The guanjia page's entry id is spelled coursewv_rl_guanjian.
			click(find(course, id(name.equals("360") ? "coursewv_rl_360" : "coursewv_rl_guanjian")));
			assertEquals("file:///android_asset/" + name + ".html", shadowOf(page).getLastLoadedUrl());
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(View.VISIBLE, page.getVisibility());
			// Each asset page links to the close address, which the page's client handles by
			// returning to the menu.
			try (InputStream in = app.getAssets().open(name + ".html")) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains("href=\"file:///android_asset/close\""));
			}
			if (name.equals("360")) {
				shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/close");
			} else {
				// Back also closes an open page, and only with the menu showing does it finish the
				// screen.
				back(course);
			}
			assertEquals(View.VISIBLE, menu.getVisibility());
			assertEquals(View.GONE, page.getVisibility());
		}
		assertFalse(course.isFinishing());
		back(course);
		assertTrue(course.isFinishing());
		course = Robolectric.buildActivity(CourseWVActivity.class).setup().get();
		// A right swipe finishes a new help screen too.
		swipeRight(course);
		assertTrue(course.isFinishing());
	}

	/** One chosen wallpaper in place, then the lock screen as the app opens it once set up. */
	private LockScreenActivity lockScreen() throws Exception {
		cfg.storeShareDataWithCommit("intro", "4");
		File img = new File(Constant.WALLPAPERPATH + "w1.png");
		img.getParentFile().mkdirs();
		// An empty image file is enough here, since only the clock, the transition and the bubble
		// are checked.
		img.createNewFile();
		new WppDao(app).insert("w1.png", "1", null, "Lin Xia", "1", "LinXia_official");
		// Only the wallpaper loader runs, so no hint is fetched and the lock shows a plain bubble.
		LoadBackground.start(app);
		awaitLoaders();
		return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
	}

	@Test
	public void pageTransitionIsStoredAndUsedByTheLockScreen() throws Exception {
		XiaoguoActivity xiaoguo = Robolectric.buildActivity(XiaoguoActivity.class).setup().get();
		AbsListView list = find(xiaoguo, R.id.xiaoguo_lv);
		shadowOf(list).performItemClick(4);
		idle(50);
		// The stored transition is the row position plus one: clicking row 4 stores 5.
		assertEquals(5, cfg.getIntShareData("xiaoguo", 0));
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.fint_item_iv).getVisibility());
		// The lock's pager reads the stored transition, 5 being ZoomIn.
		assertEquals(JazzyViewPager.TransitionEffect.ZoomIn, ReflectionHelpers.getField(find(lockScreen(), R.id.viewpager), "mEffect"));
	}

	private static String font(View v) {
		return shadowOf(((TextView) v).getTypeface()).getFontDescription().getFamilyName();
	}

	@Test
	public void clockFontAndColourAreStoredWithOkAndUsedByTheLockScreen() throws Exception {
		FintSetActivity fint = Robolectric.buildActivity(FintSetActivity.class).setup().get();
		AbsListView list = find(fint, R.id.fintset_lv);
		// Row 2 and colour button 5 preview at once on the time and week texts, but store nothing
		// until OK.
		shadowOf(list).performItemClick(2);
		click(find(fint, R.id.fint_set_btn5));
		assertEquals("fonts/BYTE.TTF", font(find(fint, R.id.fintset_time)));
		assertEquals(0xFFFFAE32, ((TextView) find(fint, R.id.fintset_week)).getCurrentTextColor());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.fint_item_iv).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fint_item_iv).getVisibility());
		assertEquals(R.drawable.fintset_color_check, image(find(fint, R.id.fint_set_btn5)));
		back(fint);
		assertTrue(fint.isFinishing());
		// Leaving with back stores nothing, so both keys still give their defaults of -1.
		assertEquals(-1, cfg.getIntShareData("fintstylepos", -1));
		assertEquals(-1, cfg.getIntShareData("fintcolorpos", -1));

		fint = Robolectric.buildActivity(FintSetActivity.class).setup().get();
		shadowOf((AbsListView) find(fint, R.id.fintset_lv)).performItemClick(2);
		click(find(fint, R.id.fint_set_btn5));
		click(find(fint, R.id.fint_set_ok));
		assertEquals(2, cfg.getIntShareData("fintstylepos", -1));
		// OK stores style 2 and the colour, toasts and finishes; a reopened screen marks colour
		// button 5 again.
		assertEquals(0xFFFFAE32, cfg.getIntShareData("fintcolorpos", -1));
		assertEquals("设置成功", toast());
		assertTrue(fint.isFinishing());
		fint = Robolectric.buildActivity(FintSetActivity.class).setup().get();
		assertEquals(R.drawable.fintset_color_check, image(find(fint, R.id.fint_set_btn5)));

		LockScreenActivity lock = lockScreen();
		assertEquals("fonts/BYTE.TTF", font(find(lock, R.id.mytime)));
		assertEquals(0xFFFFAE32, ((TextView) find(lock, R.id.mytime)).getCurrentTextColor());
	}

	@Test
	public void bubbleStyleIsStoredAndUsedByTheHint() throws Exception {
		BubbleStyleActivity style = Robolectric.buildActivity(BubbleStyleActivity.class).setup().get();
		AbsListView grid = find(style, R.id.bubblestyle_gv);
		shadowOf(grid).performItemClick(3);
		idle(50);
		// Unlike the transition, the bubble style is stored as the item position itself.
		assertEquals(3, cfg.getIntShareData("bubble", 0));
		assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.bubblestyle_item_check).getVisibility());
		// no hint fetched in this process: the lock screen shows a plain one
		assertEquals(R.drawable.mmsg_bg_3, background(find(lockScreen(), R.id.lock_hint)));
	}

	private void type(Activity pad, String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			// Each digit key has the id passsettinglock_rl followed by that digit.
			click(find(pad, id("passsettinglock_rl" + c)));
		}
	}

	private int dots(Activity pad) {
		int n = 0;
		for (int i = 1; i <= 4; i++) {
			// Counts the four dots showing dashi_d_p.
			n += image(find(pad, id("passsettinglock_iv" + i))) == R.drawable.dashi_d_p ? 1 : 0;
		}
		return n;
	}

	@Test
	public void photoLockIsTurnedOnWithANewPinAndOffAgain() throws Exception {
		ActivityController<PhotoLockStyleSettingActivity> screen = Robolectric.buildActivity(PhotoLockStyleSettingActivity.class).setup();
		View toggle = find(screen.get(), R.id.plock_toggle_ib), reset = find(screen.get(), R.id.photolockstyleset_reset);
		assertEquals(R.drawable.set_toggle_close, background(toggle));
		assertEquals(View.GONE, reset.getVisibility());
		click(toggle);
		// With no PIN yet, the toggle stores nothing and opens the PIN pad instead.
		assertEquals("", cfg.getStringShareData("plock"));
		// The settings screen is paused while the pad is open and resumed afterwards, as when
		// returning from it.
		screen.pause();
		PassSettingLockActivity pad = open(PassSettingLockActivity.class, next());
		type(pad, "1234");
		assertEquals("再次输入密码", text(find(pad, R.id.passsettinglock_hint)));
		// "123" then delete leaves "12", and "34" completes the repeat "1234".
		type(pad, "123");
		click(find(pad, R.id.passsettinglock_cancel));
		assertEquals(2, dots(pad));
		type(pad, "34");
		assertEquals(4, dots(pad));
		// Confirming a matching repeat stores the PIN, switches the photo lock on and closes the
		// pad.
		click(find(pad, R.id.passsettinglock_bottom_btn1));
		assertEquals("1234", cfg.getStringShareData("pass"));
		assertEquals("1", cfg.getStringShareData("plock"));
		assertTrue(pad.isFinishing());

		screen.resume();
		assertEquals(R.drawable.set_toggle_open, background(toggle));
		assertEquals(View.VISIBLE, reset.getVisibility());
		// With a PIN stored, the toggle flips between "0" and "1" without opening the pad again.
		click(toggle);
		assertEquals("0", cfg.getStringShareData("plock"));
		assertEquals(R.drawable.set_toggle_close, background(toggle));
		click(toggle);
		assertEquals("1", cfg.getStringShareData("plock"));
		assertNull(next());
		click(reset);
		assertEquals("PassSettingLockActivity", screen(next()));
	}

	@Test
	public void aDifferentRepeatIsRefusedAndTheNumbersCanBeHidden() throws Exception {
		// The stored clock colour also colours the pad's digit labels.
		cfg.storeIntShareData("fintcolorpos", 0xFFFFAE32);
		cfg.commit();
		PassSettingLockActivity pad = Robolectric.buildActivity(PassSettingLockActivity.class).setup().get();
		// "1234" then "123" plus 5 below makes a repeat of "1235" that does not match.
		type(pad, "1234123");
		// Tapped directly so the check runs on this tap, without click's idle.
		assertTrue(find(pad, R.id.passsettinglock_rl5).performClick());
		assertNotNull(find(pad, R.id.passsettinglock_ll_p).getAnimation());
		assertEquals("请重试", text(find(pad, R.id.passsettinglock_hint)));
		// A mismatch shakes the dot row, asks to retry and clears the dots.
		assertEquals(0, dots(pad));

		TextView seven = find(pad, R.id.passsettinglock_tv7);
		assertEquals(0xFFFFAE32, seven.getCurrentTextColor());
		click(find(pad, R.id.passsettinglock_shownumber_toggle));
		// The number toggle stores "0" and hides the digit labels; tapped again, it stores "1" and
		// shows them.
		assertEquals("0", cfg.getStringShareData("shownumbertoggle"));
		assertEquals(View.GONE, seven.getVisibility());
		click(find(pad, R.id.passsettinglock_shownumber_toggle));
		assertEquals("1", cfg.getStringShareData("shownumbertoggle"));
		assertEquals(View.VISIBLE, seven.getVisibility());
	}

	@Test
	public void eachKeyTakesACroppedPictureFromTheGallery() throws Exception {
		PhotoLockStyleSettingActivity plock = Robolectric.buildActivity(PhotoLockStyleSettingActivity.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Each pair is a key and the crop request code it uses; the pick request code is the key
		// itself.
		for (int[] key : new int[][] { { 3, 33 }, { 0, 100 } }) {
			assertEquals(View.VISIBLE, find(plock, id("photolockstyleset_iv" + key[0])).getVisibility());
			click(find(plock, id("photolockstyleset_rl" + key[0])));
			IntentForResult pick = shadowOf(plock).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(key[0], pick.requestCode);
			Uri chosen = Uri.parse("content://media/external/images/media/" + key[0]);
			shadowOf(plock).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
			IntentForResult crop = shadowOf(plock).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(chosen, crop.intent.getData());
			assertEquals(key[1], crop.requestCode);
			// The cropped bitmap is saved under Constant.PICTUREPATH named by the crop request
			// code, the key's placeholder is hidden and the key shows that very bitmap.
			shadowOf(plock).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			assertTrue(new File(Constant.PICTUREPATH + key[1]).exists());
			assertEquals(View.GONE, find(plock, id("photolockstyleset_iv" + key[0])).getVisibility());
			assertEquals(photo, ((BitmapDrawable) ((ImageView) find(plock, id("photolockstyleset_rv" + key[0]))).getDrawable()).getBitmap());
		}
		click(find(plock, R.id.photolockstyleset_rl5));
		// A cancelled pick starts no crop.
		shadowOf(plock).receiveResult(shadowOf(plock).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(plock).getNextStartedActivityForResult());

		PassSettingLockActivity pad = Robolectric.buildActivity(PassSettingLockActivity.class).setup().get();
		// The PIN pad shows the pictures saved for keys 3 and 0.
		assertTrue(((ImageView) find(pad, R.id.passsettinglock_rv3)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) find(pad, R.id.passsettinglock_rv0)).getDrawable() instanceof BitmapDrawable);
	}

	/** The history list once its background load has come back. */
	private static AbsListView history(FeedbackActivity feedback) throws Exception {
		AbsListView list = find(feedback, R.id.feedback_lv);
		// The history loads in the background; waiting for the adapter, then idling, lets the rows
		// lay out before the progress bar is checked.
		waitFor(() -> list.getAdapter() != null);
		idle(50);
		assertEquals(View.GONE, find(feedback, R.id.feedback_pb).getVisibility());
		return list;
	}

	@Test
	public void feedbackIsSentAndShowsInTheHistory() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// A new history holds only the welcome row.
		assertEquals(1, history(feedback).getAdapter().getCount());
		click(find(feedback, R.id.feedback_commit));
		// An empty submission only toasts and sends nothing.
		assertEquals("您还没输入反馈内容呢~", toast());
		((EditText) find(feedback, R.id.feedback_info)).setText("More wallpapers please");
		click(find(feedback, R.id.feedback_commit));
		waitFor(feedback::isFinishing);
		assertEquals(" 提交成功!", toast());
		// The one post carries the app's uuid and the typed text as context.
		List<String> sent = Backend.received("/yhfk_log.jsp");
		assertEquals(1, sent.size());
		assertEquals(UILApplication.uuid, new JSONObject(sent.get(0)).getString("uuid"));
		assertEquals("More wallpapers please", new JSONObject(sent.get(0)).getString("context"));

		AbsListView list = history(Robolectric.buildActivity(FeedbackActivity.class).setup().get());
		assertEquals(2, list.getAdapter().getCount());
		View welcome = list.getChildAt(0), mine = list.getChildAt(1);
		// The welcome row hides the user part; the user's message row shows the served reply under
		// it.
		assertEquals(View.GONE, welcome.findViewById(R.id.feedback_item_user_rl).getVisibility());
		assertTrue(text(welcome.findViewById(R.id.feedback_item_ser_tv)).startsWith("感谢加入"));
		assertEquals("More wallpapers please", text(mine.findViewById(R.id.feedback_item_user_tv)));
		assertEquals("Thank you, we have received your message.", text(mine.findViewById(R.id.feedback_item_ser_tv)));
	}

	@Test
	public void aboutPageOpensFeedbackAboutUsAndTeam() throws Exception {
		HomeActivity home = home(R.id.home_menu_guanyu_ll);
		int[] entries = { R.id.guanyu_tucao_ll, R.id.guanyuwomen_ll, R.id.tuandui_ll };
		String[] screens = { "FeedbackActivity", "AboutUsActivity", "InfoActivity" };
		for (int i = 0; i < entries.length; i++) {
			click(find(home, entries[i]));
			assertEquals(screens[i], screen(next()));
		}
	}

	@Test
	public void theUsageGuideGoesOnToTheLockScreenOrToChooseAStar() throws Exception {
		cfg.storeShareDataWithCommit("mb", "true");
		click(find(home(R.id.home_menu_guanyu_ll), R.id.guanyu_shiyong_ll));
		// Setup is still marked unfinished by "mb"; the intro button clears it and opens the lock
		// with CLEAR_TOP.
		IntroActivity intro = open(IntroActivity.class, next());
		click(find(intro, R.id.intr_button));
		Intent lock = next();
		assertEquals("LockScreenActivity", screen(lock));
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("", cfg.getStringShareData("mb"));
		assertTrue(intro.isFinishing());

		// With IntroActivity.data set, the button leads to choosing a star instead.
		IntroActivity.data = "1";
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		click(find(intro, R.id.intr_button));
		// The static is reset before asserting, so a failing assertion cannot leave it set for
		// later tests.
		IntroActivity.data = null;
		assertEquals("ChooseIdolActivity", screen(next()));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void feedbackThatCannotBeSentIsSaidToFailAndKept() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		history(feedback);
		// The backend is stopped only after the history has loaded, so just the send fails.
		Backend.stop();
		EditText info = find(feedback, R.id.feedback_info);
		info.setText("More wallpapers please");
		click(find(feedback, R.id.feedback_commit));
		// The failure toast comes back from the background send, so the test waits for it.
		waitFor(() -> toast() != null);
		assertEquals("提交失败，请检查网络后重试~", toast());
		assertFalse(feedback.isFinishing());
		// A failed send keeps the screen open and the typed text in place.
		assertEquals("More wallpapers please", info.getText().toString());
	}

	@Test
	public void danmakuOnMobileDataAsksWithWifiOnButNotConnectedOrWithoutWifi() throws Exception {
		View danmo = find(home(R.id.home_menu_gongneng_ll), R.id.set_danmo);
		network(2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Wifi that is available but disconnected, and no wifi info at all, both count as being
		// off wifi.
		NetworkInfo[] wifi = { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false), null };
		for (NetworkInfo info : wifi) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
			click(danmo);
			// Each case asks the mobile-data question; declining leaves danmo unset.
			press(MOBILE_ASK, AlertDialog.BUTTON_NEGATIVE);
			assertEquals("", cfg.getStringShareData("danmo"));
		}
	}

	@Test
	public void theUsageGuideWorksAfterTheSystemRecreatesIt() throws Exception {
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
		// After recreation the intro button still opens the lock screen.
		intro.recreate();
		click(find(intro.get(), R.id.intr_button));
		assertEquals("LockScreenActivity", screen(next()));
	}
}
