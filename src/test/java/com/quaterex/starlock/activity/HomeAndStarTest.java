/*
 * Robolectric tests drive the home screen, its slide-out menu, the notice and forum web pages, the
 * upgrade download and the star page's entries, each on a fresh application from fresh() that
 * settle() winds down afterwards. Outcomes are read from the shadow application's queues of
 * started services and activities, the latest alert dialog, and Backend's record of received
 * request bodies. Each getNextStarted call takes the next queued intent, so the assertions must
 * follow the order in which the code starts things. The update check is kept out of some tests by
 * setting UpdateService.downloading to true before HomeActivity is built.
 */
package com.quaterex.starlock.activity;

import static com.quaterex.starlock.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaterex.starlock.AppState;
import com.quaterex.starlock.Backend;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.service.UpdateService;
import com.quaterex.starlock.user.fragment.GongnengFragment;
import com.quaterex.starlock.user.fragment.GuanyuFragment;
import com.quaterex.starlock.user.fragment.OuxiangFragment;
import com.quaterex.starlock.view.DragLayout;
import com.quaterex.starlock.view.SliderLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Home with its menu, notices and forum pages, the upgrade, and the star page's entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndStarTest {
	/**
	 * MIME type that routes a download to the updater; it is also the type the finished download's
	 * install intent must carry.
	 */
	static final String APK = "application/vnd.android.package-archive";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fresh();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	/**
	 * Waits 400 ms after the back press, so a closing drawer or slider has finished before its
	 * status is read.
	 */
	private static void back(Activity activity) {
		AppState.back(activity);
		idle(400);
	}

	@Test
	public void homeRingsTheBellOpensTheMenuAndInstallsTheNewerVersion() throws Exception {
		// The built activity starts with the star management page and its title.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof OuxiangFragment);
		assertEquals("偶像管理", ((TextView) home.findViewById(R.id.home_title_tv)).getText().toString());
		final ImageButton bell = (ImageButton) home.findViewById(R.id.home_menu_icon_laba);
		// The bell's drawable only becomes an animation some time after setup, so the test polls
		// rather than asserting at once.
		waitFor(() -> bell.getDrawable() instanceof AnimationDrawable);
		assertTrue(((AnimationDrawable) bell.getDrawable()).isRunning());

		// With no download running, the drawer opens and the upgrade dialog appears with no user
		// action within about 900 ms.
		idle(900);
		assertEquals(DragLayout.Status.Open, ((DragLayout) home.findViewById(R.id.home_dl)).getStatus());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog queues a start of the update service that carries the offered URL.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals("http://www.starlock.example/apk/starlock-2.apk", update.getStringExtra("url"));
		runService(update);
		// The flag is true as soon as the service runs and turns false only when the download
		// ends, so the test polls it.
		assertTrue(UpdateService.downloading);
		waitFor(() -> !UpdateService.downloading);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		// The saved file is named after the URL's last segment inside Constant.FILECACHE, and the
		// install intent must point at that same path with content in it.
		File apk = new File(Constant.FILECACHE + "starlock-2.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);

		bell.performClick();
		assertEquals(NoticeActivity.class.getName(), started());
	}

	@Test
	public void noUpgradeOfferForTheSameVersionAndAFailedDownloadOffersNothing() throws Exception {
		// The installed version code is set to 2, the same version the backend offers, so no
		// dialog may appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> !Backend.received("/hkp/json/starupdate.json").isEmpty());
		// The sleep and idle give the update reply time to be handled, so the null check cannot
		// pass just because the reply is still pending.
		Thread.sleep(300);
		idle(100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The backend does not serve this file, so the failed download must start no install and
		// leave no partial file behind.
		File lost = new File(Constant.FILECACHE + "missing.apk");
		runService(new Intent(HomeActivity.US).putExtra("url", "http://www.starlock.example/apk/missing.apk"));
		waitFor(() -> !UpdateService.downloading);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(lost.exists());
	}

	@Test
	public void theMenuSwapsThePagesAndFollowsButtonDragAndBack() throws Exception {
		// Marking a download as running before setup keeps the home screen from checking for
		// updates, which the assertion below confirms.
		UpdateService.downloading = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DragLayout dl = (DragLayout) home.findViewById(R.id.home_dl);
		ImageButton menu = (ImageButton) home.findViewById(R.id.home_menu_icon_btn);
		TextView title = (TextView) home.findViewById(R.id.home_title_tv);
		idle(900);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertTrue(Backend.received("/hkp/json/starupdate.json").isEmpty());

		// Parallel arrays: menu item i must show page i under title i; the last item returns to
		// the starting page.
		int[] items = { R.id.home_menu_gongneng_ll, R.id.home_menu_guanyu_ll, R.id.home_menu_ouxiang_ll };
		Class<?>[] pages = { GongnengFragment.class, GuanyuFragment.class, OuxiangFragment.class };
		String[] titles = { "功能设置", "关于", "偶像管理" };
		for (int i = 0; i < items.length; i++) {
			menu.performClick();
			idle(400);
			assertEquals(DragLayout.Status.Open, dl.getStatus());
			// While the drawer is open the menu button shows the back arrow, and once closed it
			// shows the menu icon again.
			assertEquals(R.drawable.home_menu_back, res(menu.getDrawable()));
			click(home, items[i]);
			idle(400);
			assertEquals(pages[i], home.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getClass());
			assertEquals(titles[i], title.getText().toString());
			assertEquals(DragLayout.Status.Close, dl.getStatus());
			assertEquals(R.drawable.home_menu_icon, res(menu.getDrawable()));
		}

		// A horizontal drag from x 20 to 260 opens the drawer, and the reverse drag closes it.
		drag(dl, 20, 300, 260, 300);
		idle(400);
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		assertEquals(R.drawable.home_menu_back, res(menu.getDrawable()));
		drag(dl, 260, 300, 20, 300);
		idle(400);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertEquals(R.drawable.home_menu_icon, res(menu.getDrawable()));

		// With the drawer open, the first back only closes it; the second back finishes the
		// activity, and HomeActivity is the next recorded start.
		menu.performClick();
		idle(400);
		back(home);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(), started());

		// The forum entry on the home screen opens the forum web page.
		click(home, R.id.home_wvshequ);
		assertEquals(ForumWebActivity.class.getName(), started());
	}

	@Test
	public void thePagesOfNoticesAndForumAreLoadedAndNavigated() throws Exception {
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		WebView web = (WebView) notice.findViewById(R.id.notice_webview);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://api.lockapp.example/hkp/huodong.jsp", web.getUrl());
		// Robolectric's WebView keeps no history by itself: each page loaded is recorded, as a device does
		page.pushEntryToHistory(web.getUrl());
		// The client is called directly, as if the page followed a link, and the URL it loads is
		// added as the second history entry.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://api.lockapp.example/hkp/top100.jsp");
		page.pushEntryToHistory(page.getLastLoadedUrl());
		// Back and next step through the two recorded entries; refresh counts exactly one reload.
		click(notice, R.id.notice_back);
		assertEquals("http://api.lockapp.example/hkp/huodong.jsp", web.getUrl());
		click(notice, R.id.notice_next);
		assertEquals("http://api.lockapp.example/hkp/top100.jsp", web.getUrl());
		click(notice, R.id.notice_refresh);
		assertEquals(1, page.getReloadInvocations());

		// An APK-typed download goes to the updater with the HomeActivity.US action instead of
		// opening a viewer.
		page.getDownloadListener().onDownloadStart("http://www.starlock.example/apk/starlock-2.apk", "", "", APK, 10);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(HomeActivity.US, update.getAction());
		assertEquals("http://www.starlock.example/apk/starlock-2.apk", update.getStringExtra("url"));
		// A typed image and an untyped one both open a view of the URL, and afterwards no service
		// is queued, so images never reach the updater.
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
		// The forum address carries UILApplication.json as its query value.
		assertEquals("http://forum.example/bbs/index.jsp?json=" + UILApplication.json,
				((WebView) forumWeb.findViewById(R.id.forumwb_webview)).getUrl());

		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
		SliderLayout slider = (SliderLayout) forum.findViewById(R.id.forum_slider_layout);
		// The menu button toggles the slider; with it open, the first back only closes it and the
		// second finishes the screen.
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
		// Set before setup so the upgrade dialog cannot get in the way of the entry clicks.
		UpdateService.downloading = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Parallel arrays: entry i must start screen i.
		int[] entries = { R.id.ouxiang_bizhi_ll, R.id.ouxiang_jiesuo_ll, R.id.ouxiang_nick_ll, R.id.ouxiang_dowox_ll,
				R.id.ouxiang_dlg_set };
		Class<?>[] screens = { WallpaperActivity.class, PictureActivity.class, NickNameActivity.class,
				ClassifyActivity.class, DialogueActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			assertEquals(screens[i].getName(), started());
		}

		View toggle = home.findViewById(R.id.dialogtoggle_ib);
		// The toggle starts closed, and each click flips the stored "dialogtoggl" value between
		// "1" and "0", shows the matching toast and swaps the background.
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

	@Test
	public void aForumDownloadOfAnotherTypeOpensTheBrowserAndAnUntypedImageOffersTheWallpaper() throws Exception {
		ForumWebActivity forum = Robolectric.buildActivity(ForumWebActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) forum.findViewById(R.id.forumwb_webview));
		page.getDownloadListener().onDownloadStart("http://forum.example/bbs/rules.pdf", "", "", "application/pdf", 10);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://forum.example/bbs/rules.pdf", view.getDataString());
		page.getDownloadListener().onDownloadStart("http://www.starlock.example/img/w11.png", "", "", null, 10);
		assertEquals("壁纸下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
