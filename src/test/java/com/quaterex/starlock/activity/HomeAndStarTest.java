package com.quaterex.starlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaterex.starlock.Backend;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.service.UpdateService;
import com.quaterex.starlock.user.fragment.GongnengFragment;
import com.quaterex.starlock.user.fragment.GuanyuFragment;
import com.quaterex.starlock.user.fragment.OuxiangFragment;
import com.quaterex.starlock.utils.ConfigUtil;
import com.quaterex.starlock.utils.ToastUtils;
import com.quaterex.starlock.view.DragLayout;
import com.quaterex.starlock.view.SliderLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Home with its menu, notices and forum pages, the upgrade, and the star page's entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndStarTest {
	static final String APK = "application/vnd.android.package-archive";
	private Application app;
	private long downTime;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		UILApplication.cfg = ConfigUtil.ins(app);
		UpdateService.boo = false;
		setStatic(ToastUtils.class, "mExitTime", 0L);
	}

	/** Static state of the app that would otherwise outlive the test's application. */
	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, giving background threads time. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle(10);
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition never held");
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(50);
	}

	/** Opens the activity the app started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent started) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, started).setup().get();
		idle(100);
		return activity;
	}

	static String started(Application app) {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The latest toast's text, letting the app show the next one (it keeps 2 s between toasts). */
	static String toast() throws Exception {
		String text = ShadowToast.getTextOfLatestToast();
		setStatic(ToastUtils.class, "mExitTime", 0L);
		return text;
	}

	/** Starts the service the app asked for, resolved through the manifest. */
	private void runService(Intent intent) throws Exception {
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
	}

	private void drag(View view, float x0, float x1) {
		float y = 300;
		downTime = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = x0 + (x1 - x0) * Math.min(i, 10) / 10;
			MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			idle(20);
		}
		idle(400);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(400);
	}

	@Test
	public void homeRingsTheBellOpensTheMenuAndInstallsTheNewerVersion() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof OuxiangFragment);
		assertEquals("偶像管理", ((TextView) home.findViewById(R.id.home_title_tv)).getText().toString());
		final ImageButton bell = (ImageButton) home.findViewById(R.id.home_menu_icon_laba);
		waitFor(() -> bell.getDrawable() instanceof AnimationDrawable);
		assertTrue(((AnimationDrawable) bell.getDrawable()).isRunning());

		idle(900);
		assertEquals(DragLayout.Status.Open, ((DragLayout) home.findViewById(R.id.home_dl)).getStatus());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals("http://www.starlock.example/apk/starlock-2.apk", update.getStringExtra("url"));
		runService(update);
		assertTrue(UpdateService.boo);
		waitFor(() -> !UpdateService.boo);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		File apk = new File(Constant.FILECACHE + "starlock-2.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);

		bell.performClick();
		assertEquals(NoticeActivity.class.getName(), started(app));
	}

	@Test
	public void noUpgradeOfferForTheSameVersionAndAFailedDownloadOffersNothing() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> !Backend.received("/hkp/json/starupdate.json").isEmpty());
		Thread.sleep(300);
		idle(100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		File lost = new File(Constant.FILECACHE + "missing.apk");
		runService(new Intent(HomeActivity.US).putExtra("url", "http://www.starlock.example/apk/missing.apk"));
		waitFor(() -> !UpdateService.boo);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(lost.exists());
	}

	@Test
	public void theMenuSwapsThePagesAndFollowsButtonDragAndBack() throws Exception {
		UpdateService.boo = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DragLayout dl = (DragLayout) home.findViewById(R.id.home_dl);
		ImageButton menu = (ImageButton) home.findViewById(R.id.home_menu_icon_btn);
		TextView title = (TextView) home.findViewById(R.id.home_title_tv);
		idle(900);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertTrue(Backend.received("/hkp/json/starupdate.json").isEmpty());

		int[] items = { R.id.home_menu_gongneng_ll, R.id.home_menu_guanyu_ll, R.id.home_menu_ouxiang_ll };
		Class<?>[] pages = { GongnengFragment.class, GuanyuFragment.class, OuxiangFragment.class };
		String[] titles = { "功能设置", "关于", "偶像管理" };
		for (int i = 0; i < items.length; i++) {
			menu.performClick();
			idle(400);
			assertEquals(DragLayout.Status.Open, dl.getStatus());
			assertEquals(R.drawable.home_menu_back, res(menu.getDrawable()));
			click(home, items[i]);
			idle(400);
			assertEquals(pages[i], home.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getClass());
			assertEquals(titles[i], title.getText().toString());
			assertEquals(DragLayout.Status.Close, dl.getStatus());
			assertEquals(R.drawable.home_menu_icon, res(menu.getDrawable()));
		}

		drag(dl, 20, 260);
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		assertEquals(R.drawable.home_menu_back, res(menu.getDrawable()));
		drag(dl, 260, 20);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertEquals(R.drawable.home_menu_icon, res(menu.getDrawable()));

		menu.performClick();
		idle(400);
		back(home);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(), started(app));

		click(home, R.id.home_wvshequ);
		assertEquals(ForumWebActivity.class.getName(), started(app));
	}

	@Test
	public void thePagesOfNoticesAndForumAreLoadedAndNavigated() throws Exception {
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		WebView web = (WebView) notice.findViewById(R.id.notice_webview);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://api.lockapp.example/hkp/huodong.jsp", web.getUrl());
		// Robolectric's WebView keeps no history by itself: each page loaded is recorded, as a device does
		page.pushEntryToHistory(web.getUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://api.lockapp.example/hkp/top100.jsp");
		page.pushEntryToHistory(page.getLastLoadedUrl());
		click(notice, R.id.notice_back);
		assertEquals("http://api.lockapp.example/hkp/huodong.jsp", web.getUrl());
		click(notice, R.id.notice_next);
		assertEquals("http://api.lockapp.example/hkp/top100.jsp", web.getUrl());
		click(notice, R.id.notice_refresh);
		assertEquals(1, page.getReloadInvocations());

		page.getDownloadListener().onDownloadStart("http://www.starlock.example/apk/starlock-2.apk", "", "", APK, 10);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(HomeActivity.US, update.getAction());
		assertEquals("http://www.starlock.example/apk/starlock-2.apk", update.getStringExtra("url"));
		for (String type : new String[] { "image/png", null }) {
			page.getDownloadListener().onDownloadStart("http://www.starlock.example/img/w11.png", "", "", type, 10);
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://www.starlock.example/img/w11.png", view.getDataString());
		}
		assertNull(shadowOf(app).getNextStartedService());
		click(notice, R.id.notice_exit);
		assertTrue(notice.isFinishing());

		ForumWebActivity forumWeb = Robolectric.buildActivity(ForumWebActivity.class).setup().get();
		assertEquals("http://forum.example/bbs/index.jsp?json=" + UILApplication.json,
				((WebView) forumWeb.findViewById(R.id.forumwb_webview)).getUrl());

		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
		SliderLayout slider = (SliderLayout) forum.findViewById(R.id.forum_slider_layout);
		click(forum, R.id.forum_menu_ib);
		idle(400);
		assertTrue(slider.isOpen());
		click(forum, R.id.forum_menu_ib);
		idle(400);
		assertFalse(slider.isOpen());
		click(forum, R.id.forum_menu_ib);
		idle(400);
		back(forum);
		assertFalse(slider.isOpen());
		assertFalse(forum.isFinishing());
		back(forum);
		assertTrue(forum.isFinishing());
	}

	@Test
	public void theStarPageOpensItsScreensAndTogglesOwnDialogues() throws Exception {
		UpdateService.boo = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int[] entries = { R.id.ouxiang_bizhi_ll, R.id.ouxiang_jiesuo_ll, R.id.ouxiang_nick_ll, R.id.ouxiang_dowox_ll,
				R.id.ouxiang_dlg_set };
		Class<?>[] screens = { WallpaperActivity.class, PictureActivity.class, NickNameActivity.class,
				ClassifyActivity.class, DialogueActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			assertEquals(screens[i].getName(), started(app));
		}

		View toggle = home.findViewById(R.id.dialogtoggle_ib);
		assertEquals(R.drawable.set_toggle_close, res(toggle.getBackground()));
		toggle.performClick();
		assertEquals("1", UILApplication.cfg.getStringShareData("dialogtoggl"));
		assertEquals("已开启，你将看到自己设定的对话", toast());
		assertEquals(R.drawable.set_toggle_open, res(toggle.getBackground()));
		toggle.performClick();
		assertEquals("0", UILApplication.cfg.getStringShareData("dialogtoggl"));
		assertEquals("已关闭，不再显示自己设定的对话", toast());
		assertEquals(R.drawable.set_toggle_close, res(toggle.getBackground()));
	}
}
