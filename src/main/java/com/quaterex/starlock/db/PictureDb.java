/*
 * Creates the SQLite store for picture entries: a table with an autoincrement key and TEXT columns
 * for file name, checked flag and name, named by the constants PictureDao uses.
 */
package com.quaterex.starlock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PictureDb extends SQLiteOpenHelper{

	public PictureDb(Context context) {
		// The database takes the table name, picture, as its own name.
		super(context, TABLE_NAME, null, VERSION);
	}
	private static final int VERSION =1;
	public static final String TABLE_NAME = "picture";
	public static final String DB_ID = "db_id";
	public static final String PICNAME = "picname";
	public static final String CHECKED = "checked";
	public static final String NAME = "name";
	
	private static final String DATABASE_PICTURE = "create table "+TABLE_NAME+"("+DB_ID+" integer PRIMARY KEY AUTOINCREMENT ," + "  "+PICNAME+" "+"TEXT, "+CHECKED+" "+"TEXT, "+NAME+" "+"TEXT )";
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_PICTURE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}
