/*
 * Robolectric tests for WppDao, PictureDao and DialogueDao, and for the wallpaper database
 * upgrading from old schemas. The DAOs check each row's file on disk, so the tests create empty
 * files under Constant.WALLPAPERPATH and Constant.PICTUREPATH with touch and delete them to make
 * rows go stale. The tests expect null, not an empty list, from a query that finds nothing, and
 * expect rows whose file is missing to be deleted as they are read. The upgrade tests write an
 * old-version database with plain SQLiteDatabase before any WppDao opens it. The last test shrinks
 * CursorWindow so that reads span several windows.
 */
package com.quaterex.starlock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;

import com.quaterex.starlock.AppState;
import com.quaterex.starlock.entity.Dialogue;
import com.quaterex.starlock.entity.PictureP;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AppState.fresh();
	}

	/**
	 * An empty file is enough: the tests need only the file to exist for its row to survive a
	 * query. mkdirs and createNewFile just return false when the folder or file is already there,
	 * so calling this twice does no harm.
	 */
	private static void touch(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	@Test
	public void wallpapersAreStoredCheckedAndDroppedWhenTheirFileIsGone() throws Exception {
		WppDao dao = new WppDao(context);
		// An empty table gives null from query, not an empty list.
		assertNull(dao.query(false));
		touch(Constant.WALLPAPERPATH + "a.jpg");
		touch(Constant.WALLPAPERPATH + "b.jpg");
		// The arguments are imgname, checked flag, adid, mxname, mxid and mxsinaname, in that
		// order; the getters asserted below read "10", "7" and "sina" back from the third, fifth
		// and sixth.
		dao.insert("a.jpg", "1", "10", "Star", "7", "sina");
		dao.insert("b.jpg", "0", "11", "Other", "8", "sina2");
		dao.insert("gone.jpg", "1", "12", "Star", "7", "sina");

		// Two rows are checked, a.jpg and gone.jpg; gone.jpg has no file, so it is dropped and one
		// row is left. The getQuery call below shows the row was deleted from the table, not just
		// skipped.
		ArrayList<Wallpaper> checked = dao.query(true);
		assertEquals(1, checked.size());
		assertEquals("a.jpg", checked.get(0).getImgname());
		assertEquals("10", checked.get(0).getAdid());
		assertEquals("7", checked.get(0).getMxid());
		assertEquals("sina", checked.get(0).getMxsinaname());
		assertFalse(dao.getQuery("gone.jpg"));

		dao.upAllDataCtnFalse();
		// No row is checked now, so the result is null, as for an empty table.
		assertNull(dao.query(true));
		dao.upXnameData("Other");
		assertEquals("b.jpg", dao.query(true).get(0).getImgname());
		dao.upDataCtn("a.jpg", "1");
		assertEquals(2, dao.query(true).size());
		// After a.jpg's star fields are moved to "Other", both rows match queryMxname("Other").
		dao.upnameidsina("a.jpg", "Other", "8", "sina2");
		assertEquals(2, dao.queryMxname("Other").size());

		dao.delete("a.jpg");
		assertEquals(1, dao.queryNumber());
		dao.deleteAll();
		assertNull(dao.queryMxname("Other"));
	}

	@Test
	public void picturesAreStoredCheckedAndDroppedWhenTheirFileIsGone() throws Exception {
		PictureDao dao = new PictureDao(context);
		assertNull(dao.query(false));
		touch(Constant.PICTUREPATH + "p1");
		touch(Constant.PICTUREPATH + "p2");
		// Arguments are path, checked flag and name; only "gone" is checked and it has no file.
		dao.insert("p1", "0", "Star");
		dao.insert("p2", "0", "Other");
		dao.insert("gone", "1", "Star");

		// The only checked row's file is gone: it is dropped, leaving an empty list.
		assertTrue(dao.query(true).isEmpty());
		// Two rows are left, so the checked query above deleted "gone" from the table.
		assertEquals(2, dao.queryNumber());
		dao.upDataNameCtn("Other");
		ArrayList<PictureP> checked = dao.query(true);
		assertEquals(1, checked.size());
		assertEquals("p2", checked.get(0).getpPath());
		// Only p1 is still named "Star", because "gone" was deleted.
		assertEquals(1, dao.queryName("Star").size());
		dao.upDataCtn("p1", "1");
		assertEquals(2, dao.query(true).size());
		assertTrue(dao.getQuery("p1"));

		dao.upAllDataCtnFalse();
		assertNull(dao.query(true));
		dao.delete("p1");
		assertFalse(dao.getQuery("p1"));
		dao.deleteAll();
		// query(false) returns rows whatever their flag, so null here means the table is empty.
		assertNull(dao.query(false));
	}

	@Test
	public void ownDialoguesAreStoredUpdatedAndDeleted() {
		DialogueDao dao = new DialogueDao(context);
		assertNull(dao.query());
		// The second argument comes back from getWeek; in upDataCtn the week is the third argument
		// and the time the fourth.
		dao.insert("早安", "1@3@5", "8@9");
		Dialogue row = dao.query().get(0);
		assertEquals("1@3@5", row.getWeek());

		dao.upDataCtn(row.getId(), "晚安", "7", "23");
		row = dao.query().get(0);
		assertEquals("晚安", row.getContent());
		assertEquals("23", row.getTime());
		assertEquals(1, dao.queryNumber());
		dao.delete(row.getId());
		assertNull(dao.query());
	}

	/** Makes the wallpaper database as an older install left it. */
	private void oldWallpaperDb(int version, String columns) {
		// The database file is named after WppDb.TABLE_NAME. It must be written and closed before
		// any WppDao opens it, so that opening it finds the old version number and upgrades it.
		File path = context.getDatabasePath(WppDb.TABLE_NAME);
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table wallpaper(db_id integer PRIMARY KEY AUTOINCREMENT, " + columns + ")");
		old.execSQL("insert into wallpaper(imgname, checked) values('old.jpg', '1')");
		old.setVersion(version);
		old.close();
	}

	private void assertUpgradedKeepsRowsAndTakesStarColumns() throws Exception {
		// old.jpg needs a file, or getQuery might drop its row as stale.
		touch(Constant.WALLPAPERPATH + "old.jpg");
		touch(Constant.WALLPAPERPATH + "new.jpg");
		WppDao dao = new WppDao(context);
		dao.insert("new.jpg", "1", "3", "Star", "7", "sina");
		assertTrue(dao.getQuery("old.jpg"));
		// The old row has no mxname, so only new.jpg matches. Its mxid and mxsinaname can be read
		// back only if the upgrade added those columns.
		ArrayList<Wallpaper> rows = dao.queryMxname("Star");
		assertEquals(1, rows.size());
		assertEquals("7", rows.get(0).getMxid());
		assertEquals("sina", rows.get(0).getMxsinaname());
	}

	@Test
	public void wallpaperDbUpgradesFromVersion3() throws Exception {
		// Version 3 has no star columns.
		oldWallpaperDb(3, "imgname TEXT, adid TEXT, checked TEXT");
		assertUpgradedKeepsRowsAndTakesStarColumns();
	}

	@Test
	public void wallpaperDbUpgradesFromVersion4() throws Exception {
		// Version 4 already has mxname but lacks mxid and mxsinaname.
		oldWallpaperDb(4, "imgname TEXT, adid TEXT, checked TEXT, mxname TEXT");
		assertUpgradedKeepsRowsAndTakesStarColumns();
	}

	/** A table longer than the cursor window (1 KB here: a few rows) is read whole when a row's file is missing. */
	@Test
	public void rowsPastTheCursorWindowAreReadAfterAMissingFileIsDropped() throws Exception {
		// sCursorWindowSize is a private static field of CursorWindow, set by reflection. At 1024
		// bytes, 20 rows no longer fit in one window. The finally block restores the old value so
		// later tests get the usual size.
		Integer size = ReflectionHelpers.getStaticField(CursorWindow.class, "sCursorWindowSize");
		ReflectionHelpers.setStaticField(CursorWindow.class, "sCursorWindowSize", 1024);
		try {
			WppDao wpp = new WppDao(context);
			PictureDao pictures = new PictureDao(context);
			for (int i = 0; i < 20; i++) {
				touch(Constant.WALLPAPERPATH + i);
				touch(Constant.PICTUREPATH + i);
				wpp.insert("" + i, "1", "1", "Star", "7", "sina");
				pictures.insert("" + i, "1", "Star");
			}
			for (int i = 0; i < 2; i++) {
				new File(Constant.WALLPAPERPATH + i).delete();
				new File(Constant.PICTUREPATH + i).delete();
				// Each pass deletes one more pair of files. The first pass reads with query(false)
				// and expects 19 rows; the second reads with the name query and expects 18, so
				// both ways of reading drop stale rows past the first window.
				assertEquals(19 - i, (i == 0 ? wpp.query(false) : wpp.queryMxname("Star")).size());
				assertEquals(19 - i, (i == 0 ? pictures.query(false) : pictures.queryName("Star")).size());
			}
			// The count confirms the two stale rows were deleted, not just left out of the lists.
			assertEquals(18, wpp.queryNumber());
			assertEquals(18, pictures.queryNumber());
		} finally {
			ReflectionHelpers.setStaticField(CursorWindow.class, "sCursorWindowSize", size);
		}
	}
}
