/*
 * Stores short text entries, each with week and time strings, in the SQLite table defined by
 * DialogueDb, and offers insert, list, update by id, delete, delete-all and count. Every method
 * gets a writable database from the helper and closes it before returning, so no connection
 * outlives a call and the methods can be called in any order.
 */
package com.quaterex.starlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaterex.starlock.entity.Dialogue;

import java.util.ArrayList;

/**
 * 操作说说的增删改查
 * 
 */
public class DialogueDao {

	/**
	 * Helper that creates the table on first open; each method asks it for a fresh writable
	 * handle.
	 */
	private DialogueDb db;

	public DialogueDao(Context context) {
		db = new DialogueDb(context);
	}

	/**
	 * 增加说说
	 * 
	 * @param content
	 */
	public void insert(String content, String week, String time) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DialogueDb.CTN, content);
		values.put(DialogueDb.WEEK, week);
		values.put(DialogueDb.TIME, time);
		// db_id is not supplied, so the AUTOINCREMENT key assigns it.
		dataBase.insert(DialogueDb.TABLE_NAME, null, values);
		dataBase.close();
	}

	/**
	 * 查询说说
	 * 
	 * @return
	 */
	public ArrayList<Dialogue> query() {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = null;
		// No selection or ordering is passed, so every row comes back in the order SQLite returns
		// it.
		cursor = dataBase.query(DialogueDb.TABLE_NAME, null, null, null, null,
				null, null);
		ArrayList<Dialogue> ctnList = new ArrayList<Dialogue>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Dialogue pp = new Dialogue(cursor.getInt(cursor
						.getColumnIndex(DialogueDb.DB_ID)), cursor
						.getString(cursor
								.getColumnIndex(DialogueDb.CTN)), cursor
						.getString(cursor.getColumnIndex(DialogueDb.WEEK)),
						cursor.getString(cursor.getColumnIndex(DialogueDb.TIME)));
				ctnList.add(pp);
			}
		}

		if (cursor != null) {
			// An empty table yields null, not an empty list, so callers must check for null.
			if (cursor.getCount() == 0) {
				cursor.close();
				dataBase.close();
				return null;
			} else {
				cursor.close();
				dataBase.close();
				return ctnList;
			}
		}else{
			return null;
		}

	}

	/**
	 * 更新说说
	 * 
	 * @param id
	 * @param content
	 */
	public void upDataCtn(int id, String content, String week, String time) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DialogueDb.CTN, content);
		values.put(DialogueDb.WEEK, week);
		values.put(DialogueDb.TIME, time);
		// The int id is bound as a string argument: for id 7 the clause db_id=? gets "7". An id
		// matching no row changes nothing.
		dataBase.update(DialogueDb.TABLE_NAME, values, DialogueDb.DB_ID + "=?",
				new String[] { id + "" });
		dataBase.close();
	}

	/**
	 * 删除说说
	 * @param id
	 */
	public void delete(int id) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		dataBase.delete(DialogueDb.TABLE_NAME, DialogueDb.DB_ID + "=?",
				new String[] { id + "" });
		dataBase.close();
	}

	/**
	 * 删除所有的说说
	 */
	public void deleteAll() {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		dataBase.delete(DialogueDb.TABLE_NAME, null, null);
		dataBase.close();
	}

	/**
	 * 查询说说数量
	 * @return
	 */
	public int queryNumber() {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		int number = 0;
		Cursor cursor = null;
		// Counts by fetching every row and reading the cursor size; an empty table gives 0.
		cursor = dataBase.query(DialogueDb.TABLE_NAME, null, null, null, null,
				null, null);
		if (cursor != null) {
			number = cursor.getCount();
			cursor.close();
		}
		dataBase.close();
		return number;
	}
}
