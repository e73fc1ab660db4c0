/*
 * Robolectric tests that drive the wallpaper, unlock-picture, star-chooser and hint-text screens
 * through clicks and answered activity results, then check both the marks drawn on screen and the
 * rows left in the wallpaper, picture and dialogue tables. Each test seeds image files under
 * Constant.WALLPAPERPATH or PICTUREPATH together with their table rows, and setUp presets the
 * shared config to the star "Lin Xia" with id 1. The screens load their lists off the main thread,
 * so every check first waits for the adapter or its count before it reads cells. The string
 * helpers flatten rows and marks so that one assertEquals compares a whole state.
 */
package com.quaterex.starlock.activity;

import static com.quaterex.starlock.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.DialogueDao;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.Dialogue;
import com.quaterex.starlock.entity.MX;
import com.quaterex.starlock.entity.PictureP;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.DateUtils;
import com.quaterex.starlock.utils.DialogHint;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Wallpapers, unlock pictures, switching stars and own hint texts. */
@RunWith(RobolectricTestRunner.class)
public class StarManagementTest {
	/**
	 * Assigned anew before each test, and both DAOs below are built on it.
	 */
	private Application app;
	private WppDao wallpapers;
	private PictureDao pictures;

	@Before
	public void setUp() throws Exception {
		app = fresh();
		wallpapers = new WppDao(app);
		pictures = new PictureDao(app);
		// The current star is held in three config keys: xname, xid and sinaname. Rows seeded with
		// name "Lin Xia", id "1" and "LinXia_official" count as that star's rows.
		UILApplication.cfg.storeShareDataWithCommit("xname", "Lin Xia");
		UILApplication.cfg.storeShareDataWithCommit("xid", "1");
		UILApplication.cfg.storeShareDataWithCommit("sinaname", "LinXia_official");
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	/**
	 * Creates the empty image file before inserting the row, so the file and the row exist
	 * together, which the deletion checks need. The third insert argument is always "-1".
	 */
	private void wallpaper(String img, String checked, String name, String id, String sinaname) throws Exception {
		new File(Constant.WALLPAPERPATH).mkdirs();
		new File(Constant.WALLPAPERPATH + img).createNewFile();
		wallpapers.insert(img, checked, "-1", name, id, sinaname);
	}

	private void picture(String img, String checked, String name) throws Exception {
		new File(Constant.PICTUREPATH).mkdirs();
		new File(Constant.PICTUREPATH + img).createNewFile();
		pictures.insert(img, checked, name);
	}

	/** img=checked of each row of the star, in the table's order. */
	private String wallpaperRows(String name) {
		List<String> rows = new ArrayList<String>();
		ArrayList<Wallpaper> list = wallpapers.queryMxname(name);
		// A null query result gives "[]" rather than an exception. For example, w11 checked and
		// w12 unchecked give "[w11=1, w12=0]".
		for (int i = 0; list != null && i < list.size(); i++) {
			rows.add(list.get(i).getImgname() + "=" + list.get(i).getChecked());
		}
		return rows.toString();
	}

	private String pictureRows(String name) {
		List<String> rows = new ArrayList<String>();
		ArrayList<PictureP> list = pictures.queryName(name);
		// Gives the same form from pPath and sSele, for example "[p1=1, p2=0]".
		for (int i = 0; list != null && i < list.size(); i++) {
			rows.add(list.get(i).getpPath() + "=" + list.get(i).getsSele());
		}
		return rows.toString();
	}

	/** The views of a grid's or list's cell, once it is laid out. */
	private static View cell(AbsListView grid, int position, int id) {
		// Cells exist only after layout, hence the idle. getChildAt counts visible children, so
		// position equals the adapter position only while item 0 is the first child, as it is in
		// these short lists.
		idle(100);
		return grid.getChildAt(position).findViewById(id);
	}

	/** Marks of the cells: c = checked, d = marked for deletion, - = none. */
	private static String marks(AbsListView grid, int checked, int del) {
		// The checked mark wins over the deletion mark. The loop reads one child per adapter item,
		// so every item must be laid out. For example, "-c" means cell 0 has no mark and cell 1 is
		// checked.
		idle(100);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getChildAt(i);
			marks.append(cell.findViewById(checked).getVisibility() == View.VISIBLE ? "c"
					: cell.findViewById(del).getVisibility() == View.VISIBLE ? "d" : "-");
		}
		return marks.toString();
	}

	/** Answers the gallery pick and the crop the screen asks for, returning a cropped bitmap. */
	private static void pickAndCrop(Activity screen, int addButton) {
		click(screen, addButton);
		// The screen must ask for a result with ACTION_PICK. The crop request appears only after
		// the pick result has been delivered, which is why the two answers come in this order.
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		// A 30×50 bitmap goes back in the "data" extra, matching the return-data flag the crop
		// request must carry.
		Bitmap cropped = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnTo(Activity caller, IntentForResult started, Activity finished) {
		// Passes the finished screen's result code and intent to the caller's result handling,
		// keyed by the intent the caller started.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void wallpapersAreShownNewestFirstCheckedAndDeleted() throws Exception {
		wallpaper("w11", "1", "Lin Xia", "1", "LinXia_official");
		wallpaper("w12", "0", "Lin Xia", "1", "LinXia_official");
		wallpaper("w21", "1", "Zhou Yan", "2", "ZhouYan");
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		final AbsListView grid = (AbsListView) screen.findViewById(R.id.wallpaper_gridview);
		TextView title = (TextView) screen.findViewById(R.id.wallpaper_title);
		waitFor(() -> grid.getAdapter() != null);
		int checked = R.id.wallpaper_item_checked_iv, del = R.id.wallpaper_item_del_iv, tap = R.id.wallpaper_item_btn;
		// The grid shows newest first, while wallpaperRows keeps insert order. That is why cell 0
		// is w12 (unchecked) and cell 1 is w11 (checked).
		assertEquals("-c", marks(grid, checked, del));
		assertEquals("w12", ((Wallpaper) grid.getAdapter().getItem(0)).getImgname());
		// Tapping an unchecked cell checks it without unchecking others, so both rows become 1.
		// Tapping checked w11 (cell 1) then turns it back to 0.
		cell(grid, 0, tap).performClick();
		assertEquals("[w11=1, w12=1]", wallpaperRows("Lin Xia"));
		cell(grid, 1, tap).performClick();
		assertEquals("[w11=0, w12=1]", wallpaperRows("Lin Xia"));
		assertEquals("c-", marks(grid, checked, del));

		// In deletion mode a tap marks a cell instead of checking it. Cancel clears the deletion
		// marks and shows the check marks again.
		click(screen, R.id.wallpaper_del);
		assertEquals("选择要删除的图片", title.getText().toString());
		cell(grid, 0, tap).performClick();
		assertEquals("d-", marks(grid, checked, del));
		click(screen, R.id.wallpaper_cancel_bottom);
		assertEquals("我的壁纸", title.getText().toString());
		assertEquals("c-", marks(grid, checked, del));
		click(screen, R.id.wallpaper_del);
		// Select-all marks both cells. Tapping cell 1 (w11) unmarks it, so only w12 is deleted:
		// its file and row go, and the other star's row stays.
		click(screen, R.id.wallpaper_all_sele);
		assertEquals("dd", marks(grid, checked, del));
		cell(grid, 1, tap).performClick();
		click(screen, R.id.wallpaper_del_bottom);
		waitFor(() -> !new File(Constant.WALLPAPERPATH + "w12").exists() && grid.getAdapter().getCount() == 1);
		assertEquals("[w11=0]", wallpaperRows("Lin Xia"));
		assertEquals("[w21=1]", wallpaperRows("Zhou Yan"));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void wallpapersAreAddedDownloadedSwitchedAndTakenToTheLock() throws Exception {
		wallpaper("w11", "1", "Lin Xia", "1", "LinXia_official");
		wallpaper("w21", "0", "Zhou Yan", "2", "ZhouYan");
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		final AbsListView grid = (AbsListView) screen.findViewById(R.id.wallpaper_gridview);
		waitFor(() -> grid.getAdapter() != null);

		// An added wallpaper comes first in the grid and is stored checked, without unchecking
		// w11. Its mxid comes from the config xid, and the config key "skp" must hold "skp"
		// afterwards.
		pickAndCrop(screen, R.id.wallpaper_add);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		Wallpaper added = (Wallpaper) grid.getAdapter().getItem(0);
		assertTrue(new File(Constant.WALLPAPERPATH + added.getImgname()).length() > 0);
		assertEquals("[w11=1, " + added.getImgname() + "=1]", wallpaperRows("Lin Xia"));
		assertEquals("1", added.getMxid());
		assertEquals("skp", UILApplication.cfg.getStringShareData("skp"));

		// The download screen is asked for a result, with ID and SINANAME taken from the current
		// star's config.
		click(screen, R.id.wallpaper_down);
		IntentForResult down = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoadImgActivity.class.getName(), down.intent.getComponent().getClassName());
		assertEquals("flag", down.intent.getStringExtra("FLAG"));
		assertEquals("1", down.intent.getStringExtra("ID"));
		assertEquals("LinXia_official", down.intent.getStringExtra("SINANAME"));
		Activity loadImg = open(down.intent);
		// The row is inserted while LoadImgActivity is open, so only a reload triggered by its
		// result can bring the grid to 3.
		wallpaper("w12", "1", "Lin Xia", "1", "LinXia_official");
		back(loadImg);
		returnTo(screen, down, loadImg);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		click(screen, R.id.wallpaper_in_classify_ib);
		IntentForResult classify = shadowOf(screen).getNextStartedActivityForResult();
		// The chooser gets a true FLAG. Its star order is not fixed, so Zhou Yan's index is looked
		// up.
		assertTrue(classify.intent.getBooleanExtra("FLAG", false));
		final ClassifyActivity chooser = open(classify.intent);
		final AbsListView stars = (AbsListView) chooser.findViewById(R.id.classify_lv);
		waitFor(() -> stars.getAdapter() != null);
		int zhou = ((MX) stars.getAdapter().getItem(0)).getMxName().equals("Zhou Yan") ? 0 : 1;
		cell(stars, zhou, R.id.classify_item_sele).performClick();
		click(chooser, R.id.classify_ib);
		// Confirming finishes the chooser. Its result makes the grid reload with Zhou Yan's one
		// wallpaper and puts the star's name on the button.
		returnTo(screen, classify, chooser);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Zhou Yan", ((Button) screen.findViewById(R.id.wallpaper_in_classify_ib)).getText().toString());
		assertEquals("w21", ((Wallpaper) grid.getAdapter().getItem(0)).getImgname());

		click(screen, R.id.wallpaper_in_lock);
		// The lock screen is started through the application with FLAG_ACTIVITY_NEW_TASK, and the
		// wallpaper screen finishes.
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoWallpaperOfTheStarAnotherDownloadedStarIsTaken() throws Exception {
		WallpaperActivity empty = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		// With no rows at all, the sleep and idle let the empty load finish before the delete
		// click. That click must then give a toast and leave the first bottom bar showing.
		Thread.sleep(200);
		idle(100);
		click(empty, R.id.wallpaper_del);
		assertEquals("无壁纸,快去下载吧", toast());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.wallpaper_ll_bottom_1).getVisibility());

		// The only wallpaper belongs to another star and is unchecked. Opening the screen must
		// switch to that star: its row becomes checked and all three config keys are rewritten.
		wallpaper("w21", "0", "Zhou Yan", "2", "ZhouYan");
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		final AbsListView grid = (AbsListView) screen.findViewById(R.id.wallpaper_gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("[w21=1]", wallpaperRows("Zhou Yan"));
		assertEquals("Zhou Yan", UILApplication.cfg.getStringShareData("xname"));
		assertEquals("2", UILApplication.cfg.getStringShareData("xid"));
		assertEquals("ZhouYan", UILApplication.cfg.getStringShareData("sinaname"));
	}

	@Test
	public void unlockPicturesOfTheStarAreCheckedDeletedAndAdded() throws Exception {
		picture("p1", "1", "Lin Xia");
		picture("p2", "0", "Lin Xia");
		picture("pz", "1", "Zhou Yan");
		PictureActivity screen = Robolectric.buildActivity(PictureActivity.class).setup().get();
		final AbsListView grid = (AbsListView) screen.findViewById(R.id.picture_gridview);
		TextView title = (TextView) screen.findViewById(R.id.picture_title);
		waitFor(() -> grid.getAdapter() != null);
		int checked = R.id.picture_item_checked_iv, del = R.id.picture_item_del_iv, tap = R.id.picture_item_ib;
		// Unlike wallpapers, pictures keep insert order: p1 is checked and p2 is not. Tapping p2
		// checks it and keeps p1.
		assertEquals("c-", marks(grid, checked, del));
		cell(grid, 1, tap).performClick();
		assertEquals("[p1=1, p2=1]", pictureRows("Lin Xia"));

		click(screen, R.id.picture_del);
		assertEquals("选择要删除的图片", title.getText().toString());
		// picture_selector marks every cell for deletion. Cancelling returns to "cc" because both
		// pictures are now checked.
		click(screen, R.id.picture_selector);
		assertEquals("dd", marks(grid, checked, del));
		click(screen, R.id.picture_cancel_bottom);
		assertEquals("解锁头像", title.getText().toString());
		assertEquals("cc", marks(grid, checked, del));
		click(screen, R.id.picture_del);
		// Only p1 is marked, so only p1's file and row go. Zhou Yan's picture is untouched.
		cell(grid, 0, tap).performClick();
		click(screen, R.id.picture_del_bottom);
		waitFor(() -> !new File(Constant.PICTUREPATH + "p1").exists() && grid.getAdapter().getCount() == 1);
		assertEquals("[p2=1]", pictureRows("Lin Xia"));
		assertEquals("[pz=1]", pictureRows("Zhou Yan"));

		// Deletion mode is left before adding. An added picture goes last and is stored unchecked,
		// unlike an added wallpaper.
		click(screen, R.id.picture_cancel_bottom);
		pickAndCrop(screen, R.id.picture_add);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		PictureP added = (PictureP) grid.getAdapter().getItem(1);
		assertEquals("[p2=1, " + added.getpPath() + "=0]", pictureRows("Lin Xia"));
		assertTrue(new File(Constant.PICTUREPATH + added.getpPath()).length() > 0);

		click(screen, R.id.picture_in_lock);
		assertEquals(LockScreenActivity.class.getName(), started());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void switchingStarsStoresTheChosenStarAndRechecksOnlyItsRows() throws Exception {
		wallpaper("w11", "1", "Lin Xia", "1", "LinXia_official");
		// The star list must still group w12 under "Lin Xia" by name, because it carries no id.
		wallpaper("w12", "1", "Lin Xia", "", ""); // as a version 4 database leaves it
		wallpaper("w21", "0", "Zhou Yan", "2", "ZhouYan");
		picture("p1", "1", "Lin Xia");
		picture("pz1", "0", "Zhou Yan");
		picture("pz2", "0", "Zhou Yan");
		ClassifyActivity screen = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		final AbsListView stars = (AbsListView) screen.findViewById(R.id.classify_lv);
		waitFor(() -> stars.getAdapter() != null);
		// The count is two stars plus one trailing entry, which is the cell at index 2 used later
		// to open ChooseIdolActivity.
		assertEquals(3, stars.getAdapter().getCount());
		int zhou = ((MX) stars.getAdapter().getItem(0)).getMxName().equals("Zhou Yan") ? 0 : 1;
		assertEquals("Lin Xia", ((MX) stars.getAdapter().getItem(1 - zhou)).getMxName());
		assertEquals("LinXia_official", ((MX) stars.getAdapter().getItem(1 - zhou)).getMxSinaname());
		// Zhou Yan's entry shows pz1, the first of that star's pictures.
		assertEquals("pz1", ((MX) stars.getAdapter().getItem(zhou)).getpImgName());
		cell(stars, zhou, R.id.classify_item_sele).performClick();
		assertEquals(R.drawable.classify_item_sele_p, res(cell(stars, zhou, R.id.classify_item_sele).getBackground()));
		// Confirming finishes the screen and stores the chosen star. It unchecks every Lin Xia
		// row, including w12 with its empty id, and checks every Zhou Yan wallpaper and picture.
		click(screen, R.id.classify_ib);
		assertTrue(screen.isFinishing());
		assertEquals("Zhou Yan", UILApplication.cfg.getStringShareData("xname"));
		assertEquals("2", UILApplication.cfg.getStringShareData("xid"));
		assertEquals("ZhouYan", UILApplication.cfg.getStringShareData("sinaname"));
		assertEquals("[w11=0, w12=0]", wallpaperRows("Lin Xia"));
		assertEquals("[w21=1]", wallpaperRows("Zhou Yan"));
		assertEquals("[p1=0]", pictureRows("Lin Xia"));
		assertEquals("[pz1=1, pz2=1]", pictureRows("Zhou Yan"));

		ClassifyActivity more = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		final AbsListView list = (AbsListView) more.findViewById(R.id.classify_lv);
		waitFor(() -> list.getAdapter() != null);
		cell(list, 2, R.id.classify_bom_ll).performClick();
		assertEquals(ChooseIdolActivity.class.getName(), started());
		assertTrue(more.isFinishing());
	}

	private static int id(String name) {
		// Looks up view ids by name so loops can build names such as "dialogueadd_week3". An
		// unknown name gives 0.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.quaterex.starlock");
	}

	@Test
	public void ownHintTextsAreAddedWithTheirDaysAndHoursEditedAndDeleted() throws Exception {
		DialogueDao dao = new DialogueDao(app);
		// The controller is kept so the list can be paused and resumed later to reload it.
		org.robolectric.android.controller.ActivityController<DialogueActivity> list =
				Robolectric.buildActivity(DialogueActivity.class).setup();
		DialogueActivity texts = list.get();
		final AbsListView rows = (AbsListView) texts.findViewById(R.id.dialogue_lv);
		// With no stored texts, the add button shows and the list is hidden.
		assertEquals(View.VISIBLE, texts.findViewById(R.id.dialogue_add2).getVisibility());
		assertEquals(View.GONE, rows.getVisibility());
		click(texts, R.id.dialogue_add2);
		DialogueAddActivity form = open(shadowOf(app).getNextStartedActivity());

		// Checks run in this order: text, then day, then hour. Each missing part gives its own
		// toast, and nothing is stored until all three are set.
		click(form, R.id.dialogueadd_ok);
		assertEquals("输入你想看见的对话", toast());
		((EditText) form.findViewById(R.id.dialogueadd_et)).setText("Sleep early, Mia");
		click(form, R.id.dialogueadd_ok);
		assertEquals("选择日期", toast());
		for (String day : new String[] { "week1", "week3", "week5" }) {
			click(form, id("dialogueadd_" + day));
		}
		click(form, R.id.dialogueadd_ok);
		assertEquals("选择时间", toast());
		assertNull(dao.query());
		click(form, R.id.dialogueadd_time3);
		click(form, R.id.dialogueadd_time12);
		click(form, R.id.dialogueadd_ok);
		assertEquals("添加对话成功", toast());
		Dialogue stored = dao.query().get(0);
		// Days and hours are stored joined by "@". Here weeks 1, 3 and 5 give "1@3@5", and hour
		// cells 3 and 12 give "3@12".
		assertEquals("Sleep early, Mia|1@3@5|3@12", stored.getContent() + "|" + stored.getWeek() + "|" + stored.getTime());

		// Pausing and resuming reloads the list. Its adapter holds one row more than the stored
		// texts.
		list.pause().resume();
		idle(100);
		assertEquals(View.GONE, texts.findViewById(R.id.dialogue_add2).getVisibility());
		assertEquals(1, rows.getAdapter().getCount() - 1);
		cell(rows, 0, R.id.dialogue_item_rl).performClick();
		DialogueAddActivity edit = open(shadowOf(app).getNextStartedActivity());
		assertEquals("Sleep early, Mia", ((EditText) edit.findViewById(R.id.dialogueadd_et)).getText().toString());
		// An edit form opened from a row must show the stored days: dlg_shape appears on days 1, 3
		// and 5 only.
		for (int day = 1; day <= 7; day++) {
			int background = res(edit.findViewById(id("dialogueadd_week" + day)).getBackground());
			assertEquals("day " + day, day % 2 == 1 && day < 7, background == R.drawable.dlg_shape);
		}
		((EditText) edit.findViewById(R.id.dialogueadd_et)).setText("Drink water, Mia");
		// Saving an edited text replaces its row, so the count stays at 1 and week 7 is added to
		// the days.
		click(edit, R.id.dialogueadd_week7);
		click(edit, R.id.dialogueadd_ok);
		assertEquals("添加对话成功", toast());
		assertEquals(1, dao.queryNumber());
		stored = dao.query().get(0);
		assertEquals("Drink water, Mia|1@3@5@7|3@12", stored.getContent() + "|" + stored.getWeek() + "|" + stored.getTime());
		// Deleting the last text empties the table and shows the add button again, without a
		// resume.
		cell(rows, 0, R.id.dialogue_item_del).performClick();
		assertNull(dao.query());
		assertEquals(View.VISIBLE, texts.findViewById(R.id.dialogue_add2).getVisibility());
	}

	@Test
	public void theLockHintIsAnOwnTextWhoseDayAndHourHoldNow() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// where it is 1 o'clock now: hour cell 2, a digit that cells 12 and 20 to 24 hold too
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (1 - utc + 36) % 24 - 12)));
		try {
			int today = DateUtils.getWeek(new Date()), hour = DateUtils.getHour(new Date());
			// The second and third texts select all hours or all days and then click the current
			// one again. Since only "Now" may be picked, that second click must leave them not
			// holding the current hour or day.
			String[][] texts = { { "Now", "week" + today, "time" + hour },
					{ "Other hours", "week" + today, "timeall", "time" + hour },
					{ "Other days", "weekall", "week" + today, "time" + hour } };
			for (String[] text : texts) {
				DialogueAddActivity form = Robolectric.buildActivity(DialogueAddActivity.class).setup().get();
				ViewGroup cell = (ViewGroup) form.findViewById(id("dialogueadd_time" + hour));
				assertEquals("1点", ((TextView) cell.getChildAt(0)).getText().toString());
				((EditText) form.findViewById(R.id.dialogueadd_et)).setText(text[0]);
				for (int i = 1; i < text.length; i++) {
					click(form, id("dialogueadd_" + text[i]));
				}
				click(form, R.id.dialogueadd_ok);
			}
			assertEquals(3, new DialogueDao(app).queryNumber());
			// The hint toggle is switched on before DialogHint.start runs.
			UILApplication.cfg.storeShareDataWithCommit("dialogtoggl", "1");
			// Repeating eight times makes a random pick among several matching texts unlikely to
			// give "Now" every time.
			for (int i = 0; i < 8; i++) {
				DialogHint.start(app);
				awaitLoaders();
				assertEquals("Now", DialogHint.getTxtCtn(app).getTxt());
			}
		} finally {
			// Restored in finally, so later tests run in the original zone even after a failed
			// assertion.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gridsShowTheRowsOfTheirAdapterWhileTheListIsReloadedOrDeletedFrom() throws Exception {
		wallpaper("w11", "1", "Lin Xia", "1", "LinXia_official");
		wallpaper("w12", "1", "Lin Xia", "1", "LinXia_official");
		WallpaperActivity walls = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		final AbsListView grid = (AbsListView) walls.findViewById(R.id.wallpaper_gridview);
		waitFor(() -> grid.getAdapter() != null);
		pickAndCrop(walls, R.id.wallpaper_add);
		// Straight after the crop result, and again once the loader thread has finished, the
		// grid's own count must match its adapter's. Otherwise cells could be drawn for rows the
		// adapter no longer has.
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		Thread.sleep(300); // the loader thread is done, the main thread not yet told
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		waitFor(() -> grid.getAdapter().getCount() == 3);

		picture("p1", "1", "Lin Xia");
		picture("p2", "0", "Lin Xia");
		PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class).setup().get();
		final AbsListView cells = (AbsListView) pictures.findViewById(R.id.picture_gridview);
		waitFor(() -> cells.getAdapter() != null);
		click(pictures, R.id.picture_del);
		cell(cells, 0, R.id.picture_item_ib).performClick();
		pictures.findViewById(R.id.picture_del_bottom).performClick();
		// Waits at most 100 × 20 ms, two seconds, for the deletion to remove p1's file.
		for (int i = 0; i < 100 && new File(Constant.PICTUREPATH + "p1").exists(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200); // the deletion is done, the main thread not yet told
		assertEquals(cells.getCount(), cells.getAdapter().getCount());
		waitFor(() -> cells.getAdapter().getCount() == 1);
		// Deletion mode is left before adding, and the count check repeats for the picture grid.
		click(pictures, R.id.picture_cancel_bottom);
		pickAndCrop(pictures, R.id.picture_add);
		assertEquals(cells.getCount(), cells.getAdapter().getCount());
		waitFor(() -> cells.getAdapter().getCount() == 2);
	}

	@Test
	public void withNoStarChosenAWallpaperWithoutAStarIdIsShownAndListed() throws Exception {
		for (String key : new String[] { "xname", "xid", "sinaname" }) {
			UILApplication.cfg.storeShareDataWithCommit(key, "");
		}
		// With blank config keys, a row with no star id is still shown on the wallpaper screen.
		wallpaper("w12", "1", "Lin Xia", "", ""); // as a version 4 database leaves it
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		final AbsListView grid = (AbsListView) screen.findViewById(R.id.wallpaper_gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("w12", ((Wallpaper) grid.getAdapter().getItem(0)).getImgname());
		ClassifyActivity switcher = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		final AbsListView stars = (AbsListView) switcher.findViewById(R.id.classify_lv);
		waitFor(() -> stars.getAdapter() != null);
		// The chooser lists the one star "Lin Xia" plus the trailing entry, even though the row
		// has no id.
		assertEquals(2, stars.getAdapter().getCount());
	}
}
