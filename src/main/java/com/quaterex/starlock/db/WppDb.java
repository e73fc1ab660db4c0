/*
 * Creates and upgrades the SQLite store for wallpaper entries at version 5. A new install gets all
 * columns from the create statement, while an older install keeps its rows and gains the mx
 * columns through ALTER TABLE in onUpgrade.
 */
package com.quaterex.starlock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WppDb extends SQLiteOpenHelper{

	public WppDb(Context context) {
		// The database takes the table name, wallpaper, as its own name.
		super(context, TABLE_NAME, null, VERSION);
	}
	private static final int VERSION =5;
	public static final String TABLE_NAME = "wallpaper";
	public static final String DB_ID = "db_id";
	public static final String IMGNAME = "imgname";
	public static final String ADID = "adid";
	public static final String CHECKED = "checked";
	public static final String MXNAME = "mxname";
	public static final String MXID = "mxid";
	public static final String MXSINANAME = "mxsinaname";
	
	private static final String DATABASE_WPP = "create table "+TABLE_NAME+"("+DB_ID+" integer PRIMARY KEY AUTOINCREMENT, "+IMGNAME+" TEXT, "+ADID+" TEXT, "+CHECKED+" TEXT, "+MXNAME+" TEXT, "+MXID+" TEXT, "+MXSINANAME+" TEXT )";
	private static final String DATABASE_MXNAME = "ALTER TABLE "+TABLE_NAME+" ADD "+MXNAME+" TEXT ";
	private static final String DATABASE_MXID = "ALTER TABLE "+TABLE_NAME+" ADD "+MXID+" TEXT ";
	private static final String DATABASE_MXSINANAME = "ALTER TABLE "+TABLE_NAME+" ADD "+MXSINANAME+" TEXT ";
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_WPP);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps add up: from version 3 all three columns are added, from version 4 only mxid
		// and mxsinaname, which matches the columns of the create statement.
		if(oldVersion<=3){
			db.execSQL(DATABASE_MXNAME);			
		}
		if(oldVersion <= 4){
			db.execSQL(DATABASE_MXID);
			db.execSQL(DATABASE_MXSINANAME);
		}
	}

}
