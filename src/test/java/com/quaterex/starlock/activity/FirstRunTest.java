/*
 * Drives the first-run screens end to end against the server reached through Backend. Each test
 * starts from fresh() with the card's cache directory removed, stores the intro step the scenario
 * begins at, and opens a screen through Robolectric. It then waits for the app's threads and
 * checks the activities and services started, the bodies the server received, the stored settings,
 * the database rows and the files. tearDown's settle() stops background work before the next test.
 * A test that calls Backend.stop leaves the server down until the next fresh() starts it again.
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
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quaterex.starlock.Backend;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.PictureP;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.service.DownIconService;
import com.quaterex.starlock.service.DownWallpaperService;
import com.quaterex.starlock.service.LockScreenService;
import com.quaterex.starlock.utils.FileUtils;
import com.quaterex.starlock.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The first run, from the launcher through choosing a star, its wallpapers and the nickname. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * Prefix of the server's image URLs; MD5Util.enlode of a full URL gives the file name, and the
	 * imgname or pPath value, that the tests look up.
	 */
	private static final String IMG = "http://www.starlock.example/img/";
	/**
	 * The Application that fresh() returned for this test, used for shadows, DAOs and the launch
	 * intent.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fresh();
		// as on a fresh install: nothing on the card
		delete(new File(Constant.FILECACHE).getParentFile());
	}

	@After
	public void tearDown() throws Exception {
		// Waits for background threads and their posted messages so that nothing outlives the
		// test.
		settle();
	}

	private static void delete(File file) {
		// Children are deleted before their directory, because File.delete removes only empty
		// directories; listFiles returns null for a plain file or a missing path, which ends the
		// recursion.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** The activity the app's threads start next. */
	private String nextActivity() throws Exception {
		// peek leaves the intent in the queue, so started() can then take it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return started();
	}

	private Service runStartedService(String action) throws Exception {
		// Service intents are taken in the order the app queued them, so callers must run them in
		// that order.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(action, intent.getAction());
		return runService(intent);
	}

	private LoginActivity launch() {
		// Uses the manifest's launcher intent, so LoginActivity sees the same intent a launcher
		// would send.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	private void assertHomeWithLockService() throws Exception {
		// The shared end state of the first run: both a nickname submission and a star request
		// leave intro at "4", open HomeActivity and then start LockScreenService.
		assertEquals("4", UILApplication.cfg.getStringShareData("intro"));
		assertEquals(HomeActivity.class.getName(), nextActivity());
		assertTrue(runStartedService("com.quaterex.starlock.service.LockScreenService") instanceof LockScreenService);
	}

	@Test
	public void firstStartRegistersTheDeviceAndOpensChooseIdol() throws Exception {
		// Deleting UU.dat makes the launch register the device; the test then finds the same uuid
		// in the registration body and in the file.
		File uu = new File(Constant.FILECACHE + "UU.dat");
		uu.delete();
		launch();
		assertEquals(ChooseIdolActivity.class.getName(), nextActivity());
		// Backend.received returns the bodies posted to a path, in order; here the first one is
		// parsed as JSON.
		assertEquals(UILApplication.uuid, new JSONObject(Backend.received("/hkp/newuserreg.jsp").get(0)).getString("uuid"));
		assertEquals(UILApplication.uuid, FileUtils.readUUIDFile(uu));
		assertEquals("2", UILApplication.cfg.getStringShareData("intro"));
		assertTrue(UILApplication.cfg.getBooleanShareData("islaunchlock", false));
		// The shortcut broadcast is the first broadcast of the run; a later start with
		// islaunchlock already true sends none, as the next test checks.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("偶像私语", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void laterStartsGoByIntroAndAnUnreachableBackendShowsTheError() throws Exception {
		// With islaunchlock true, the stored intro step alone picks the screen: "3" opens
		// NickNameActivity and "4" opens home.
		UILApplication.cfg.storeBooleanShareData("islaunchlock", true);
		UILApplication.cfg.commit();
		UILApplication.cfg.storeShareDataWithCommit("intro", "3");
		launch();
		assertEquals(NickNameActivity.class.getName(), nextActivity());
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		launch();
		assertHomeWithLockService();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		File uu = new File(Constant.FILECACHE + "UU.dat");
		uu.delete();
		// With UU.dat gone and the server stopped, the registration fails and the error dialog
		// appears. Confirming it finishes LoginActivity without writing UU.dat or starting any
		// screen.
		Backend.stop();
		LoginActivity login = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("网络错误"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(uu.exists());
		assertTrue(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void choosingAStarListsBothTabsAndOpensItsWallpapers() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "2");
		// Intro "2" is the step that registration leaves behind in the first test.
		ChooseIdolActivity choose = Robolectric.buildActivity(ChooseIdolActivity.class).setup().get();
		final ListView tuijian = choose.findViewById(R.id.chooseidol_ftj_lv);
		// The recommended list fills from the server on a background thread; the server's data
		// gives three rows, with Chen Mo third.
		waitFor(() -> tuijian.getChildCount() == 3);
		final View chen = tuijian.getChildAt(2);
		assertEquals("Chen Mo", text(chen, R.id.chooseidol_item_tj_tv));
		assertEquals("Singer and songwriter.", text(chen, R.id.chooseidol_item_tj_ctn));
		final ImageView icon = chen.findViewById(R.id.chooseidol_item_tj_iv);
		// The icon counts as loaded once its drawable no longer comes from the default_image
		// resource.
		waitFor(() -> res(icon.getDrawable()) != R.drawable.default_image);
		// Position 2 and id 2 select the third row; the intent it starts carries ID "3" and a
		// SINANAME equal to the shown name.
		tuijian.performItemClick(chen, 2, 2);
		Intent load = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadImgActivity.class.getName(), load.getComponent().getClassName());
		assertEquals("3", load.getStringExtra("ID"));
		assertEquals("Chen Mo", load.getStringExtra("SINANAME"));

		ViewPager pager = choose.findViewById(R.id.chooseidol_viewpager);
		// Tapping the all tab moves the pager to page 1 and recolours chooseidol_all_view.
		choose.findViewById(R.id.chooseidol_all).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xffE57549, ((ColorDrawable) choose.findViewById(R.id.chooseidol_all_view).getBackground()).getColor());
		final ExpandableListView all = choose.findViewById(R.id.chooseidol_fall_elv);
		// The expandable adapter is set only after the grouped data arrives, so its presence is
		// the wait condition.
		waitFor(() -> all.getExpandableListAdapter() != null);
		assertEquals(2, all.getExpandableListAdapter().getGroupCount());
		assertEquals(3, all.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, all.getExpandableListAdapter().getChildrenCount(1));
		// Group 1 is expanded first so that its children join the flat list; getFlatListPosition
		// then maps the packed child (1, 1) to its flat index.
		all.expandGroup(1);
		idle(100);
		View su = all.getChildAt(all.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)));
		assertEquals("Su Wen", text(su, R.id.chooseidol_item_tj_tv));
		all.performItemClick(su, all.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
		load = shadowOf(app).getNextStartedActivity();
		assertEquals("4", load.getStringExtra("ID"));
		assertEquals("Su Wen", load.getStringExtra("NAME"));
		assertEquals("SuWen", load.getStringExtra("SINANAME"));

		// A rightward drag of 280 px pages back to the first tab; the 1 s idle lets the pager
		// settle before the tab colours are checked.
		drag(pager, 20, 100, 300, 100);
		idle(1000);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0xffE57549, ((ColorDrawable) choose.findViewById(R.id.chooseidol_tuijian_view).getBackground()).getColor());
		assertEquals(0xffEDEDF3, ((ColorDrawable) choose.findViewById(R.id.chooseidol_all_view).getBackground()).getColor());
		choose.findViewById(R.id.chooseidol_more).performClick();
		assertEquals(ElseActivity.class.getName(), nextActivity());
		// The back key finishes the choosing screen.
		back(choose);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void askingForAStarNotListedPostsItAndSkipsToHome() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "2");
		ChooseIdolActivity choose = Robolectric.buildActivity(ChooseIdolActivity.class).setup().get();
		// ElseActivity is built on top of ChooseIdolActivity so the test can check that one sent
		// request finishes both screens.
		final ElseActivity ask = Robolectric.buildActivity(ElseActivity.class).setup().get();
		// Submitting with the star field empty only shows a toast; nothing is posted.
		ask.findViewById(R.id.else_feedback_ib).performClick();
		idle(100);
		assertEquals("请输入您喜欢的偶像~", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.received("/yhfk_log.jsp").isEmpty());

		// Without resetting the throttle, the thank-you toast would come within 2 s of the first
		// toast and be dropped.
		allowToast();
		((EditText) ask.findViewById(R.id.else_feedback_et_oux)).setText("Lin Xia");
		((EditText) ask.findViewById(R.id.else_feedback_et_phone)).setText("13800000000");
		ask.findViewById(R.id.else_feedback_ib).performClick();
		waitFor(() -> ask.isFinishing());
		JSONObject sent = new JSONObject(Backend.received("/yhfk_log.jsp").get(0));
		// The star's name and the phone number are joined with @ into the context field.
		assertEquals("Lin Xia@13800000000", sent.getString("context"));
		assertEquals(UILApplication.uuid, sent.getString("uuid"));
		assertEquals("谢谢您的反馈~", ShadowToast.getTextOfLatestToast());
		// A sent request stores skp as "mmm", unlike a downloaded wallpaper, which stores "skp".
		assertEquals("mmm", UILApplication.cfg.getStringShareData("skp"));
		assertHomeWithLockService();
		assertTrue(choose.isFinishing());
	}

	private LoadImgActivity openWallpapers(String flag) {
		// FLAG sets the result given on back: "flag" gives result code 2 and "lock" gives
		// RESULT_OK; null is the first-run case.
		Intent intent = new Intent(app, LoadImgActivity.class).putExtra("ID", "1").putExtra("NAME", "Lin Xia")
				.putExtra("SINANAME", "LinXia_official").putExtra("FLAG", flag);
		return Robolectric.buildActivity(LoadImgActivity.class, intent).setup().get();
	}

	private static Wallpaper row(String imgName) {
		// Reads all rows through WppDao.query(false) and treats a null list as empty, so the
		// helper returns null both when nothing is stored and when the name is absent.
		ArrayList<Wallpaper> rows = new WppDao(RuntimeEnvironment.getApplication()).query(false);
		for (Wallpaper w : rows == null ? new ArrayList<Wallpaper>() : rows) {
			if (w.getImgname().equals(imgName)) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void downloadingAWallpaperMakesItsStarTheCurrentOne() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		// had is already on the card and in the database before the screen opens; got is
		// downloaded during the test.
		String had = MD5Util.enlode(IMG + "w11.png"), got = MD5Util.enlode(IMG + "w12.png");
		new File(Constant.WALLPAPERPATH).mkdirs();
		new File(Constant.WALLPAPERPATH + had).createNewFile();
		new WppDao(app).insert(had, "1", "11", "Lin Xia", "1", "LinXia_official");
		LoadImgActivity load = openWallpapers(null);
		assertEquals("点击下载Lin Xia的壁纸", text(load, R.id.loadimg_title));
		final GridView grid = load.findViewById(R.id.loadimg_grid);
		// The server lists three wallpapers for star 1; the one already stored shows no download
		// button.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.loaditem_down_btn).getVisibility());
		final ProgressBar mask = grid.getChildAt(1).findViewById(R.id.loaditem_pb);
		// An item not yet downloaded has its progress bar at 100; a finished download sets it to
		// 0.
		assertEquals(100, mask.getProgress());
		grid.getChildAt(1).findViewById(R.id.loaditem_down_btn).performClick();
		// The database row appears only once the download has finished, so it serves as the wait
		// condition.
		waitFor(() -> row(got) != null);
		assertEquals(0, mask.getProgress());
		assertTrue(new File(Constant.WALLPAPERPATH + got).length() > 0);
		Wallpaper w = row(got);
		// The new wallpaper is stored as checked, and its star's name, id and SINANAME become the
		// current ones in the settings.
		assertEquals("1", w.getChecked());
		assertEquals("Lin Xia", w.getMxname());
		assertEquals("1", w.getMxid());
		assertEquals("LinXia_official", w.getMxsinaname());
		assertEquals("Lin Xia", UILApplication.cfg.getStringShareData("xname"));
		assertEquals("1", UILApplication.cfg.getStringShareData("xid"));
		assertEquals("LinXia_official", UILApplication.cfg.getStringShareData("sinaname"));
		assertEquals("skp", UILApplication.cfg.getStringShareData("skp"));

		// The download also queued DownIconService; running it stores the star's icon file and a
		// picture row with sSele "1".
		runStartedService("com.quaterex.starlock.service.DownIconService");
		final String icon = MD5Util.enlode(IMG + "icon1.png");
		final PictureDao pictures = new PictureDao(app);
		waitFor(() -> pictures.queryName("Lin Xia") != null);
		PictureP picture = pictures.queryName("Lin Xia").get(0);
		assertEquals(icon, picture.getpPath());
		assertEquals("1", picture.getsSele());
		assertTrue(new File(Constant.PICTUREPATH + icon).length() > 0);
	}

	@Test
	public void skippingTheFirstRunDownloadsTwoInTheBackgroundAndAsksTheNickname() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "2");
		LoadImgActivity load = openWallpapers(null);
		final GridView grid = load.findViewById(R.id.loadimg_grid);
		waitFor(() -> grid.getChildCount() == 3);
		// Skipping sets intro to "3", opens NickNameActivity and queues the icon service and then
		// the wallpaper service, which are run here in that order.
		load.findViewById(R.id.skip_btn).performClick();
		assertEquals("3", UILApplication.cfg.getStringShareData("intro"));
		assertEquals(NickNameActivity.class.getName(), nextActivity());
		runStartedService("com.quaterex.starlock.service.DownIconService");
		runStartedService("com.quaterex.starlock.service.DownWallpaperService");
		final String[] names = { MD5Util.enlode(IMG + "w11.png"), MD5Util.enlode(IMG + "w12.png") };
		// Only the first two of the three wallpapers get rows in the background; w13 never does.
		waitFor(() -> row(names[0]) != null && row(names[1]) != null && new PictureDao(app).queryName("Lin Xia") != null);
		assertEquals("Lin Xia", row(names[1]).getMxname());
		assertNull(row(MD5Util.enlode(IMG + "w13.png")));
	}

	@Test
	public void wallpapersAnswerTheirCallerAndReportAFailedDownload() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		// Back from this screen sets the result code that FLAG chooses.
		LoadImgActivity load = openWallpapers("flag");
		back(load);
		assertEquals(2, shadowOf(load).getResultCode());
		load = openWallpapers("lock");
		back(load);
		assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());

		load = openWallpapers(null);
		final GridView grid = load.findViewById(R.id.loadimg_grid);
		waitFor(() -> grid.getChildCount() == 3);
		// The server is stopped after the grid has loaded, so only the download fails; the error
		// toast is awaited and no row is written.
		Backend.stop();
		grid.getChildAt(2).findViewById(R.id.loaditem_down_btn).performClick();
		waitFor(() -> "下载错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row(MD5Util.enlode(IMG + "w13.png")));
	}

	@Test
	public void theNicknameIsStoredAndSentThenTheFirstRunEndsAtHome() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "3");
		// On open, the stored nickname fills the text field and sex "0" makes the women button
		// show women_p.
		UILApplication.cfg.storeShareDataWithCommit("nickname", "Mia");
		UILApplication.cfg.storeShareDataWithCommit("sex", "0");
		final NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		EditText name = nick.findViewById(R.id.nickname_et);
		assertEquals("Mia", name.getText().toString());
		assertEquals(R.drawable.women_p, res(nick.findViewById(R.id.nickname_women_ib).getBackground()));
		// Each sex button stores its value at once: "1" for the man button and "0" for the women
		// button.
		nick.findViewById(R.id.nickname_man_ib).performClick();
		assertEquals("1", UILApplication.cfg.getStringShareData("sex"));
		name.setText("Tao");
		nick.findViewById(R.id.nickname_btn).performClick();
		// Submitting posts uuid, name and sex to userinfo.jsp and stores the nickname; starting
		// from intro "3", it ends at home.
		waitFor(() -> nick.isFinishing());
		JSONObject sent = new JSONObject(Backend.received("/hkp/userinfo.jsp").get(0));
		assertEquals(UILApplication.uuid, sent.getString("uuid"));
		assertEquals("Tao", sent.getString("name"));
		assertEquals("1", sent.getString("sex"));
		assertEquals("Tao", UILApplication.cfg.getStringShareData("nickname"));
		assertHomeWithLockService();

		// A second submission, now with intro at "4", posts again but starts no further screen.
		final NickNameActivity again = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		again.findViewById(R.id.nickname_women_ib).performClick();
		assertEquals("0", UILApplication.cfg.getStringShareData("sex"));
		again.findViewById(R.id.nickname_btn).performClick();
		waitFor(() -> again.isFinishing());
		// get(1) is the body of the second submission.
		assertEquals("0", new JSONObject(Backend.received("/hkp/userinfo.jsp").get(1)).getString("sex"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aStarAskedForWithoutTheBackendIsSaidToFailAndTheScreenStays() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "2");
		final ElseActivity ask = Robolectric.buildActivity(ElseActivity.class).setup().get();
		// The screen is built before the server stops, so only the submission fails: the failure
		// toast appears, the screen stays open and intro is unchanged.
		Backend.stop();
		((EditText) ask.findViewById(R.id.else_feedback_et_oux)).setText("Lin Xia");
		ask.findViewById(R.id.else_feedback_ib).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交失败，请检查网络后重试~", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		assertEquals("2", UILApplication.cfg.getStringShareData("intro"));
	}

	@Test
	public void downloadServicesRestartedWithoutTheirIntentStop() throws Exception {
		// Both services are created without a start intent.
		Service[] services = { Robolectric.buildService(DownWallpaperService.class).create().get(),
				Robolectric.buildService(DownIconService.class).create().get() };
		for (Service service : services) {
			// as the system restarts a sticky service after its process was killed
			service.onStartCommand(null, 0, 1);
			// Each service is expected to stop itself after a start with a null intent.
			idle(100);
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}
}
