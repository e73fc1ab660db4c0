/*
 * Creates and versions the SQLite store for the text entries: one table with an autoincrement key
 * and three TEXT columns, whose names DialogueDao reads from the constants here.
 */
package com.quaterex.starlock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建一个"说说"数据库，名dialogue，表表名dialogue,字段 id ctn week time
 * 
 *
 */
public class DialogueDb extends SQLiteOpenHelper{

	public DialogueDb(Context context) {
		// The table name doubles as the database name, so the database is also called dialogue.
		super(context, TABLE_NAME, null, VERSION);
	}
	private static final int VERSION =1;
	public static final String TABLE_NAME = "dialogue";
	public static final String DB_ID = "db_id";
	public static final String CTN = "content";
	public static final String WEEK = "week";
	public static final String TIME = "time";

	private static final String DATABASE_DIALOGUE = "create table " + TABLE_NAME
			+ "(" + DB_ID + " integer PRIMARY KEY AUTOINCREMENT ," + "  "
			+ CTN + " " + "TEXT, " + WEEK + " " + "TEXT, " + TIME + " "
			+ "TEXT " + ")";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_DIALOGUE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
