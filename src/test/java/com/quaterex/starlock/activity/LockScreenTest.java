/*
 * Drives LockScreenActivity and the screens it opens under Robolectric, each test starting from
 * the same seeded app state. setUp calls reset, which stores the star id, star name and nickname
 * in UILApplication.cfg and writes three one-colour wallpaper PNGs with their WppDao rows. It then
 * marks setup as done and runs load, so the three loaders have finished before any test builds a
 * lock screen. A test that changes the database or config calls load again before building the
 * next lock, because a lock shows what the loaders last produced. Pages are told apart by the
 * colour of one pixel, and tearDown calls settle after every test.
 */
package com.quaterex.starlock.activity;

import static com.quaterex.starlock.AppState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.nineoldandroids.view.ViewHelper;
import com.quaterex.starlock.Backend;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.*;
import com.quaterex.starlock.entity.Talk;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.*;
import com.quaterex.starlock.view.*;

import java.io.*;
import java.util.*;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The lock screen, its hint bubble, unlock view, danmaku and ad log, the hint's comment and web page. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * One solid colour per seeded wallpaper, so pageColours can tell which wallpaper a page holds
	 * by reading a single pixel.
	 */
	public static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = reset();
		// Stored after reset and before load, so the loaders and every lock built later see a
		// finished setup; the second test shows that with "3" the lock finishes at once.
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		load(app);
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	/** The app as in a new process with the star Lin Xia (wallpapers red and green checked, blue not) and the nickname Mia. */
	public static Application reset() throws Exception {
		Application app = fresh();
		// These go to UILApplication.cfg as fresh left it; the hint, comment and picture tests
		// expect this star id and nickname.
		UILApplication.cfg.storeShareDataWithCommit("xid", "1");
		UILApplication.cfg.storeShareDataWithCommit("xname", "Lin Xia");
		UILApplication.cfg.storeShareDataWithCommit("nickname", "Mia");
		// w1 and w2 are checked ("1"), with adids 11 and 12; w3 (adid 13) is not, so the pager
		// holds only red and green until a test checks w3.
		wallpaper("w1", "11", "1", RED);
		wallpaper("w2", "12", "1", GREEN);
		wallpaper("w3", "13", "0", BLUE);
		return app;
	}

	/** Starts the three loaders as the app does before a lock shows, and waits for them. */
	public static void load(Application app) throws Exception {
		// All three loaders are started first and awaited together, so a lock built after load
		// sees the wallpapers, the picture and the next served hint.
		LoadBackground.start(app);
		LoadPicture.start(app);
		DialogHint.start(app);
		awaitLoaders();
	}

	public static void png(String path, int colour) throws Exception {
		// FileOutputStream fails when the directory does not exist, so the parent folders are made
		// first.
		new File(path).getParentFile().mkdirs();
		// A 4x4 bitmap filled with one colour: any pixel, such as the (1,1) that colour reads,
		// gives that colour back, and PNG keeps it exactly.
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public static void wallpaper(String name, String adid, String checked, int colour) throws Exception {
		// The file name and the row name are the same, so the row points at this image under
		// Constant.WALLPAPERPATH.
		png(Constant.WALLPAPERPATH + name, colour);
		// Only the checked flag and the adid vary between seeded rows; the adid may be null, as
		// the impression test passes.
		new WppDao(RuntimeEnvironment.getApplication()).insert(name, checked, adid, "Lin Xia", "1", "LinXia_official");
	}

	public static int colour(Drawable d) {
		// Pixel (1,1) lies inside the 4x4 image; a drawable that is not a BitmapDrawable yields 0,
		// which equals none of the three opaque colours.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	/** The colours of the wallpaper pages the pager holds now. */
	public static Set<Integer> pageColours(View pager) {
		// A set, so a wallpaper the endless pager holds on two pages counts once; only the pages
		// currently attached as children are read, not the whole adapter.
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
			// Each page must hold an ImageView with id iv, or the cast or lookup fails.
			colours.add(colour(((ImageView) ((ViewGroup) pager).getChildAt(i).findViewById(R.id.iv)).getDrawable()));
		}
		return colours;
	}


	/** Shows the time of the last second's tick. */
	public static boolean ticked(CharSequence time) {
		long now = System.currentTimeMillis();
		// The time is matched against both now and 1.5 s ago, so a clock that last ticked up to a
		// second before this check still matches even if the formatted time changed in between.
		return List.of(DateUtils.getChangeTimeFormat(new Date(now)), DateUtils.getChangeTimeFormat(new Date(now - 1500))).contains(time.toString());
	}

	private LockScreenActivity lock() {
		// setup runs the whole start-up of the activity, and each call builds a new lock screen.
		return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
	}

	@Test
	public void lockShowsTheCheckedWallpapersEndlesslyWithTheClockInTheStoredFontAndGuidesOnce() throws Exception {
		// Transition 2 gives the two visible pages different Y rotations while dragging; font
		// position 2 and the colour are checked on the clock below.
		UILApplication.cfg.storeIntShareData("xiaoguo", 2);
		UILApplication.cfg.storeIntShareData("fintstylepos", 2);
		UILApplication.cfg.storeIntShareData("fintcolorpos", 0xFF123456);
		// The three stores are made durable by this single commit before the lock reads them.
		UILApplication.cfg.commit();
		LockScreenActivity lock = lock();
		assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		JazzyViewPager pager = (JazzyViewPager) lock.findViewById(R.id.viewpager);
		// Only the checked wallpapers, red and green, are paged; blue is unchecked.
		assertEquals(Set.of(RED, GREEN), pageColours(pager));
		pager.beginFakeDrag();
		// A leftward drag by a third of the width leaves two pages on screen mid-transition, so
		// their rotations must differ.
		pager.fakeDragBy(-pager.getWidth() / 3f);
		assertNotEquals(0f, ViewHelper.getRotationY(pager.getChildAt(0)) - ViewHelper.getRotationY(pager.getChildAt(1)), 0f);
		pager.endFakeDrag();
		// Jumping to item 1001 and still finding only red and green shows the adapter wraps the
		// two wallpapers far beyond their count.
		pager.setCurrentItem(1001);
		idle(100);
		assertEquals(Set.of(RED, GREEN), pageColours(pager));

		// Sleeping just over a second gives the clock thread time to tick at least once; ticked
		// allows for one tick of lag.
		Thread.sleep(1100);
		idle(10);
		assertTrue(ticked(text(lock, R.id.mytime)));
		TextView time = (TextView) lock.findViewById(R.id.mytime);
		assertEquals(0xFF123456, time.getCurrentTextColor());
		// Stored style position 2 selects this font file, and the colour is applied exactly as
		// stored.
		assertEquals("fonts/BYTE.TTF", shadowOf(time.getTypeface()).getFontDescription().getFamilyName());

		// The guide shows on the first lock: one tap reveals the second hint, which the next tap
		// hides; back does not finish the lock.
		assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_qp_ll).getVisibility());
		lock.findViewById(R.id.lock_qp_ib).performClick();
		assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_mb_ll).getVisibility());
		lock.findViewById(R.id.lock_mb_ib).performClick();
		assertEquals(View.GONE, lock.findViewById(R.id.lock_mb_ll).getVisibility());
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
		// A newly built lock no longer shows the guide, so it appears only once.
		assertEquals(View.GONE, lock().findViewById(R.id.lock_qp_ll).getVisibility());
	}

	@Test
	public void lockClosesUnlessSetUpPromptsWithoutWallpapersAndShowsTheBundledOnesAfterASkip() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("intro", "3");
		// With setup not finished, the lock finishes during create alone, before any further
		// lifecycle step.
		assertTrue(Robolectric.buildActivity(LockScreenActivity.class).create().get().isFinishing());
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		// Unchecking every wallpaper and reloading leaves the lock with none to show, so it shows
		// the prompt that leads to WallpaperActivity.
		new WppDao(app).upAllDataCtnFalse();
		load(app);
		View prompt = lock().findViewById(R.id.de_lock_hint_rl);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.performClick();
		assertEquals(WallpaperActivity.class.getName(), started());
		// Once this skip value is stored, the prompt stays hidden and the pager reports exactly
		// three pages instead of the wrapping count seen in the first test.
		UILApplication.cfg.storeShareDataWithCommit("skp", "mmm");
		LockScreenActivity lock = lock();
		assertEquals(View.GONE, lock.findViewById(R.id.de_lock_hint_rl).getVisibility());
		assertEquals(3, ((JazzyViewPager) lock.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void theHintBubbleShowsTheServedHintAndItsPopupsLeadOn() throws Exception {
		// Bubble style 5 is expected back as the hint's background, mmsg_bg_5.
		UILApplication.cfg.storeIntShareData("bubble", 5);
		UILApplication.cfg.commit();
		// hint 111, type 0: comment, share, hide
		ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class).setup();
		TextView hint = (TextView) c.get().findViewById(R.id.lock_hint);
		// The served text comes back with the stored nickname filled in.
		assertEquals("Good morning, Mia!", hint.getText().toString());
		assertEquals(R.drawable.mmsg_bg_5, res(hint.getBackground()));
		hint.performClick();
		// The same PopupWindow object is used again below after later taps, so the hint reuses one
		// popup rather than making a new one per tap.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popup_comment).performClick();
		assertFalse(popup.isShowing());
		assertEquals(InforSendActivity.class.getName(), started());
		// Coming back from the comment screen through pause and resume keeps the hint visible.
		c.pause().resume();
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		popup.getContentView().findViewById(R.id.popup_share).performClick();
		assertTrue(c.get().mController.getOpenedShare().get(0).getShareImage().getSource() instanceof Bitmap);
		hint.performClick();
		// Hide both dismisses the popup and hides the bubble itself.
		popup.getContentView().findViewById(R.id.popup_hide).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, hint.getVisibility());

		// hint 112, type 1: the second popup's view button opens the hint's page
		load(app);
		lock().findViewById(R.id.lock_hint).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup2_chakan).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(InAppWebViewActivity.class.getName(), web.getComponent().getClassName());
		// The page receives the hint's address and its id as extras.
		assertEquals("http://www.starlock.example/hkp/openminisite.jsp?id=112", web.getStringExtra("openUrl"));
		assertEquals("112", web.getStringExtra("id"));

		// hint 113, type 2: more wallpapers, shown when they come back
		load(app);
		LockScreenActivity lock = lock();
		lock.findViewById(R.id.lock_hint).performClick();
		// The more-wallpapers screen is started for a result, with FLAG "lock" and the stored star
		// id.
		ShadowActivity.IntentForResult more = shadowOf(lock).getNextStartedActivityForResult();
		assertEquals(LoadImgActivity.class.getName(), more.intent.getComponent().getClassName());
		assertEquals("lock", more.intent.getStringExtra("FLAG"));
		assertEquals("1", more.intent.getStringExtra("ID"));
		// w3 is checked and the loaders rerun while that screen is away, so only the result
		// decides when the pager picks it up.
		new WppDao(app).upDataCtn("w3", "1");
		load(app);
		JazzyViewPager pager = (JazzyViewPager) lock.findViewById(R.id.viewpager);
		Object before = pager.getAdapter();
		// A cancelled result leaves the very same adapter object; a RESULT_OK result, even with an
		// empty intent, brings in blue.
		shadowOf(lock).receiveResult(more.intent, Activity.RESULT_CANCELED, null);
		assertSame(before, pager.getAdapter());
		shadowOf(lock).receiveResult(more.intent, Activity.RESULT_OK, new Intent());
		// Moving to item 1 and idling lets the pager attach the pages around it before their
		// colours are read.
		pager.setCurrentItem(1);
		idle(100);
		assertEquals(Set.of(RED, GREEN, BLUE), pageColours(pager));

		// hint 114, a weather hint: shakes on its own background until tapped
		hint = (TextView) lock().findViewById(R.id.lock_hint);
		assertEquals("Rain today, take an umbrella, Mia.", hint.getText().toString());
		// A weather hint uses its own background, t_3, instead of the stored bubble style, and
		// runs an animation.
		assertEquals(R.drawable.t_3, res(hint.getBackground()));
		assertNotNull(hint.getAnimation());
		// A tap on the weather hint stops the animation and opens no popup.
		hint.performClick();
		assertNull(hint.getAnimation());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theHintAsksWithTheLocationOwnTextsOrADefaultReplaceItAndNoBubbleShowsWhenOff() throws Exception {
		// The first request, sent by setUp's load, carried an empty latitude because no location
		// was known yet.
		assertEquals("", new JSONObject(Backend.received("/hkp/json/mxtxt.json").get(0)).getString("latitude"));
		Robolectric.buildActivity(LoginActivity.class).setup();
		// the location comes back through the main looper; the next hint request carries it
		waitFor(() -> UILApplication.loc != null);
		// Any loader still running is awaited before load starts all three again.
		awaitLoaders();
		load(app);
		List<String> asked = Backend.received("/hkp/json/mxtxt.json");
		// Backend.received keeps every request in order, so the last one is the request made after
		// the location arrived.
		assertEquals("0.0", new JSONObject(asked.get(asked.size() - 1)).getString("latitude"));

		// With own texts switched on and one row stored, the hint shows that row instead of the
		// served text.
		UILApplication.cfg.storeShareDataWithCommit("dialogtoggl", "1");
		new DialogueDao(app).insert("Own words", "1@2@3@4@5@6@7", "1@2@3@4@5@6@7@8@9@10@11@12@13@14@15@16@17@18@19@20@21@22@23@24");
		load(app);
		assertEquals("Own words", text(lock(), R.id.lock_hint));
		new DialogueDao(app).deleteAll();
		load(app);
		// The nickname is swapped back to ":@" so the text can be compared with the templates in
		// default_hint_texts, which hold ":@" where the nickname goes.
		String text = text(lock(), R.id.lock_hint).replace("Mia", ":@");
		assertTrue(text, List.of(app.getResources().getStringArray(R.array.default_hint_texts)).contains(text));
		// Switching the bubble off hides the hint altogether on the next lock.
		UILApplication.cfg.storeShareDataWithCommit("bubbletoggle", "0");
		assertEquals(View.GONE, lock().findViewById(R.id.lock_hint).getVisibility());
	}

	@Test
	public void draggingTheCircleUnlocksOpensHomeOrAsksPkOrTalk() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The static instance is cleared before a new InitSettingActivity is built, so what it
		// holds comes from this test rather than an earlier one.
		InitSettingActivity.instance = null;
		InitSettingActivity settings = Robolectric.buildActivity(InitSettingActivity.class).setup().get();
		LockScreenActivity lock = lock();
		StarLockView view = (StarLockView) lock.findViewById(R.id.lockview_layout);
		// With no picture row, the circle shows main_circle.
		assertEquals(R.drawable.main_circle, res(view.getPictureIv().getDrawable()));
		// Every drag starts at the horizontal middle, seven eighths down the view; it then ends at
		// the right edge, the left edge or the top.
		float x = view.getWidth() / 2f, y = view.getHeight() * 7 / 8f;
		drag(view, x, y, view.getWidth(), y, lock.findViewById(R.id.lock_hint));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_hint).getVisibility());
		// Dragging right unlocks and finishes the lock together with the open home and settings
		// screens, while the hint stays visible.
		assertTrue(lock.isFinishing() && home.isFinishing() && settings.isFinishing());

		lock = lock();
		drag(lock.findViewById(R.id.lockview_layout), x, y, 0, y, null);
		assertEquals(HomeActivity.class.getName(), started());
		assertTrue(lock.isFinishing());
		String[] buttons = { "talk_pk_layout_pk_ib", "talk_pk_layout_talk_ib" };
		Class<?>[] opened = { HotListActivity.class, TalkActivity.class };
		for (int i = 0; i < 2; i++) {
			lock = lock();
			// Dragging up shows a dialog; its PK button opens HotListActivity and its talk button
			// TalkActivity, and either finishes the lock.
			drag(lock.findViewById(R.id.lockview_layout), x, y, x, 0, null);
			ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier(buttons[i], "id", app.getPackageName())).performClick();
			assertEquals(opened[i].getName(), started());
			assertTrue(lock.isFinishing());
		}

		png(Constant.PICTUREPATH + "p1", GREEN);
		// A picture row with its PNG in Constant.PICTUREPATH replaces main_circle on the next lock
		// after load.
		new PictureDao(app).insert("p1", "1", "Lin Xia");
		load(app);
		assertEquals(GREEN, colour(((StarLockView) lock().findViewById(R.id.lockview_layout)).getPictureIv().getDrawable()));
	}

	@Test
	public void danmakuPlaysTheBackendCommentsOnlyWhenSwitchedOn() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("danmo", "1");
		final DanmakuSurfaceView on = (DanmakuSurfaceView) lock().findViewById(R.id.sv_danmaku);
		// The view's context is the lock actually shown, whose fields are read and set below.
		LockScreenActivity shown = (LockScreenActivity) on.getContext();
		waitFor(on::isStarted);
		// the view's frames replay the comments once their last one's time and 8.5 s have passed
		idle(500);
		long started = ReflectionHelpers.getField(shown, "ctime"), replay = ReflectionHelpers.getField(shown, "maxTime");
		// maxTime is the last comment's time plus 8.5 s, so 18500 ms means the last comment sits
		// at 10000 ms.
		assertEquals(18500, replay);
		// Moving ctime back by maxTime makes at least 18500 ms seem to have passed; the next
		// frames then restart ctime at a value no earlier than started, which is the replay.
		ReflectionHelpers.setField(shown, "ctime", started - replay);
		idle(100);
		assertTrue((long) ReflectionHelpers.getField(shown, "ctime") >= started);
		UILApplication.cfg.storeShareDataWithCommit("danmo", "0");
		DanmakuSurfaceView off = (DanmakuSurfaceView) lock().findViewById(R.id.sv_danmaku);
		// Half a second and an idle give a lock with danmaku off every chance to start its view,
		// which must still not have started.
		Thread.sleep(500);
		idle(100);
		assertFalse(off.isStarted());
	}

	@Test
	public void turningToAWallpaperWithAnAdidLogsTheImpression() throws Exception {
		// A fourth, checked wallpaper with no adid, so the pager cycles through three wallpapers.
		wallpaper("w4", null, "1", BLUE);
		load(app);
		JazzyViewPager pager = (JazzyViewPager) lock().findViewById(R.id.viewpager);
		for (int page = 1; page <= 6; page++) {
			pager.setCurrentItem(page);
			idle(50);
		}
		// pages 1 to 6 are each of the three wallpapers twice; the one without an adid is not logged
		waitFor(() -> Backend.received("/lockscreenshowad_log.jsp").size() >= 4);
		// After four logs arrive, a further 300 ms lets any extra log arrive too, so exactly four
		// proves the adid-less page logged nothing.
		Thread.sleep(300);
		List<String> got = Backend.received("/lockscreenshowad_log.jsp");
		assertEquals(got.toString(), 4, got.size());
		List<String> adids = new ArrayList<String>();
		for (String s : got) {
			adids.add(new JSONObject(s).getString("adid"));
		}
		assertEquals(Set.of("11", "12"), new HashSet<String>(adids));
		// The second round of pages logs the same adids in the same order as the first.
		assertEquals(adids.subList(0, 2), adids.subList(2, 4));
		JSONObject first = new JSONObject(got.get(0));
		// Each log carries the app's uuid, channel id and version code 1.
		assertEquals(UILApplication.uuid + " " + UILApplication.channelid + " 1",
				first.getString("uuid") + " " + first.getString("channelid") + " " + first.getInt("versioncode"));
	}

	@Test
	public void aCommentOnTheHintGoesToTheBoardAndAnEmptyOneNowhere() throws Exception {
		InforSendActivity send = Robolectric.buildActivity(InforSendActivity.class).setup().get();
		// The comment screen addresses the stored star and signs with the stored nickname.
		assertEquals("TO: Lin Xia", text(send, R.id.toname));
		assertEquals("FROM: Mia", text(send, R.id.fromname));
		TextView text = (TextView) send.findViewById(R.id.edittext);
		// Whitespace only counts as empty: it raises a toast and posts nothing, as the single post
		// checked below confirms.
		text.setText("  ");
		send.findViewById(R.id.bottom_send).performClick();
		assertEquals("对您的偶像没有想说的么？", ShadowToast.getTextOfLatestToast());
		text.setText("Love the new album");
		send.findViewById(R.id.bottom_send).performClick();
		waitFor(send::isFinishing);
		List<String> posted = Backend.received("/hkp/pinglun.jsp");
		assertEquals(1, posted.size());
		// The comment is posted under the stored star id, mxid "1".
		assertEquals("1", new JSONObject(posted.get(0)).getString("mxid"));
		final ExpandableListView board = (ExpandableListView) Robolectric.buildActivity(TalkActivity.class).setup().get()
				.findViewById(R.id.talk_lv);
		// The board fills its adapter in the background, so the test waits for it before reading
		// the first group.
		waitFor(() -> board.getExpandableListAdapter() != null);
		assertEquals("Love the new album", ((Talk) board.getExpandableListAdapter().getGroup(0)).getContent());
	}

	@Test
	public void theHintPageLoadsTheMiniSiteSharesItsTitleAndItsButtonsWork() throws Exception {
		Intent intent = new Intent(app, InAppWebViewActivity.class)
				.putExtra("openUrl", "http://www.starlock.example/hkp/openminisite.jsp?id=112").putExtra("id", "112");
		final InAppWebViewActivity page = Robolectric.buildActivity(InAppWebViewActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.inapp_webview));
		// The loaded address is rebuilt on the app server with uuid, channel id and
		// UILApplication.json inserted before the hint's id.
		assertEquals("http://www.app-server.example/hkp/openminisite.jsp?uuid=" + UILApplication.uuid + "&channelid="
				+ UILApplication.channelid + "&msg=" + UILApplication.json + "&id=112", web.getLastLoadedUrl());
		// The title is loaded in the background, so share is tapped again until the first opened
		// share carries it.
		waitFor(() -> {
			page.findViewById(R.id.share).performClick();
			return "Lin Xia: Singer, three albums.".equals(page.mController.getOpenedShare().get(0).getTitle());
		});
		assertEquals("http://www.starlock.example/img/w11.png", page.mController.getOpenedShare().get(0).getShareImage().getSource());
		// Two history entries let back and forward both act; each button must cause exactly one
		// call.
		web.pushEntryToHistory("http://www.starlock.example/");
		web.pushEntryToHistory("http://www.starlock.example/hkp/top100.jsp");
		for (int id : new int[] { R.id.inapp_back, R.id.inapp_next, R.id.inapp_refresh }) {
			page.findViewById(id).performClick();
		}
		assertEquals("1 1 1", web.getGoBackInvocations() + " " + web.getGoForwardInvocations() + " " + web.getReloadInvocations());

		// A download of an APK starts a service; running it leads to an activity whose data is the
		// downloaded file.
		web.getDownloadListener().onDownloadStart("http://www.starlock.example/apk/starlock-2.apk", "", "",
				"application/vnd.android.package-archive", 10);
		runService(shadowOf(app).getNextStartedService());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("starlock-2.apk"));
		page.findViewById(R.id.inapp_exit).performClick();
		// Exit blanks the page before finishing.
		assertEquals("about:blank", web.getLastLoadedUrl());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aSecondLockLeavesTheFirstOnesWallpapers() throws Exception {
		JazzyViewPager pager = (JazzyViewPager) lock().findViewById(R.id.viewpager);
		// A second lock is built while the first is still shown; the first pager, moved on to item
		// 5, still wraps only its own two wallpapers.
		lock();
		pager.setCurrentItem(5);
		idle(100);
		assertEquals(Set.of(RED, GREEN), pageColours(pager));
	}

	@Test
	public void theClockThreadEndsWithTheUnlockedLockScreen() throws Exception {
		// TimeThread threads already alive are taken out, so exactly one new clock thread belongs
		// to this lock.
		Set<Thread> before = threads(LockScreenActivity.class, "TimeThread");
		ActivityController<LockScreenActivity> shown = Robolectric.buildActivity(LockScreenActivity.class).setup();
		Set<Thread> clock = threads(LockScreenActivity.class, "TimeThread");
		clock.removeAll(before);
		assertEquals(1, clock.size());
		View view = shown.get().findViewById(R.id.lockview_layout);
		drag(view, view.getWidth() / 2f, view.getHeight() * 7 / 8f, view.getWidth(), view.getHeight() * 7 / 8f);
		assertTrue(shown.get().isFinishing());
		// The thread must end within 3 s once the unlocked lock has been destroyed.
		shown.pause().stop().destroy();
		Thread thread = clock.iterator().next();
		thread.join(3000);
		assertFalse(thread.isAlive());
	}
}
