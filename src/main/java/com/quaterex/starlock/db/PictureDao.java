/*
 * Keeps a table of picture file names, each with a checked flag stored as the text "1" or "0" and
 * a name column, and reconciles it with files on external storage. The two list queries build
 * PictureP objects only for rows whose file is present under Constant.PICTUREPATH and collect the
 * other names. After closing the cursor they remove those rows through delete, which opens its own
 * handle. Every method gets a writable database from the helper and closes it before returning.
 */
package com.quaterex.starlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.quaterex.starlock.entity.PictureP;
import com.quaterex.starlock.networks.Constant;

import java.io.File;
import java.util.ArrayList;

public class PictureDao {

	private PictureDb db;
	
	public PictureDao(Context context) {
		db = new PictureDb(context);
	}
	
	/**
	 * Nothing here checks for an existing row with the same picName, so each call adds a row.
	 */
	public void insert(String picName, String checked,String name){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PictureDb.PICNAME,picName);
		values.put(PictureDb.CHECKED, checked);
		values.put(PictureDb.NAME, name);
		dataBase.insert(PictureDb.TABLE_NAME, null, values);
		dataBase.close();
	}
	
	public ArrayList<PictureP> query(boolean onlyChecked){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = null;
		// With onlyChecked, only rows whose checked column equals 1 are returned; rows holding "0"
		// are left out.
		if(onlyChecked){
			cursor = dataBase.query(PictureDb.TABLE_NAME, null, PictureDb.CHECKED+"=1", null, null, null, null);
		}else{
			cursor = dataBase.query(PictureDb.TABLE_NAME, null, null, null, null, null, null);
		}
		ArrayList<PictureP> pPList = new ArrayList<PictureP>();
		ArrayList<String> gone = new ArrayList<String>();
		if(cursor != null){
			while(cursor.moveToNext()){
				String item = cursor.getString(cursor.getColumnIndex(PictureDb.PICNAME));
				// A row whose file is gone is not returned; its name is queued so the row can be
				// removed after the loop.
				if(isFileIsExists(item)){
					PictureP pp = new PictureP();
					pp.setpPath(item);
					pp.setsSele(cursor.getString(cursor.getColumnIndex(PictureDb.CHECKED)));
					pp.setName(cursor.getString(cursor.getColumnIndex(PictureDb.NAME)));
					pPList.add(pp);
				}else{
					gone.add(item);
				}
			}
		}
		if(cursor != null){
			// getCount includes rows deleted below for a missing file. Null means no row matched,
			// and a non-null list can still be empty when every file was missing.
			if(cursor.getCount() == 0){
				dataBase.close();
				pPList = null;
			}else{
				dataBase.close();
			}
			cursor.close();
		}
		// Deleting runs after the cursor is closed, and each call opens and closes a separate
		// handle; a name queued twice is just deleted again with no further effect.
		for(String item : gone){
			delete(item);
		}
		return pPList;
	}
	
	/**
	 * Works like query but selects rows whose name column equals name, with the same file check,
	 * the same purge of missing files and the same null when nothing matched.
	 */
	public ArrayList<PictureP> queryName(String name){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = null;
			cursor = dataBase.query(PictureDb.TABLE_NAME, null, PictureDb.NAME+"=?", new String[]{name}, null, null, null);
		ArrayList<PictureP> pPList = new ArrayList<PictureP>();
		ArrayList<String> gone = new ArrayList<String>();
		if(cursor != null){
			while(cursor.moveToNext()){
				String item = cursor.getString(cursor.getColumnIndex(PictureDb.PICNAME));
				if(isFileIsExists(item)){
					PictureP pp = new PictureP();
					pp.setpPath(item);
					pp.setsSele(cursor.getString(cursor.getColumnIndex(PictureDb.CHECKED)));
					pp.setName(cursor.getString(cursor.getColumnIndex(PictureDb.NAME)));
					pPList.add(pp);
				}else{
					gone.add(item);
				}
			}
		}
		if(cursor != null){
			if(cursor.getCount() == 0){
				dataBase.close();
				pPList = null;
			}else{
				dataBase.close();
			}
			cursor.close();
		}
		for(String item : gone){
			delete(item);
		}
		return pPList;
	}
	/**
	 * Checks for the file under Constant.PICTUREPATH; when external storage is not mounted it
	 * answers true, so rows are kept, not purged, while files cannot be checked.
	 */
	private boolean isFileIsExists(String filename){
		boolean status;
		if(hasSdcard()){
			try{
				File file = new File(Constant.PICTUREPATH+filename);
				if(file.exists()){
					status = true;
				}else{
					status = false;
				}
			}catch(Exception e){
				status = false;
			}
		}else{
			status = true;
		}
		
		return status;
	}
	private boolean hasSdcard(){
		boolean status;
		String sdStatus = Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
			status = true;
		}else{
			status = false;
		}
		return status;
	}
	/**
	 * True when at least one row has this picture name, whether or not its file still exists.
	 */
	public boolean getQuery(String picName){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = null;
		boolean status = false;
		cursor = dataBase.query(PictureDb.TABLE_NAME, null, PictureDb.PICNAME+"=?", new String[]{picName}, null, null, null);
		if(cursor == null){
			status = false;
		}else{
			if(cursor.getCount() == 0){
				dataBase.close();
				status = false;
			}else{
				dataBase.close();
				status = true;
			}
			cursor.close();
		}
		return status;
	}
	
	public void upDataCtn(String imgName, String ctn){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PictureDb.CHECKED, ctn);
		dataBase.update(PictureDb.TABLE_NAME, values, PictureDb.PICNAME+"=?", new String[]{imgName});
		dataBase.close();
	}

	public void upDataNameCtn(String name){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PictureDb.CHECKED, "1");
		dataBase.update(PictureDb.TABLE_NAME, values, PictureDb.NAME+"=?", new String[]{name});
		dataBase.close();
	}

	/**
	 * Writes "0" into checked on every row; followed by upDataNameCtn, which writes "1" for one
	 * name, only that name's rows stay checked.
	 */
	public void upAllDataCtnFalse(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PictureDb.CHECKED, "0");
		dataBase.update(PictureDb.TABLE_NAME, values, null, null);
		dataBase.close();
	}
	public void delete(String imgName){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		dataBase.delete(PictureDb.TABLE_NAME, PictureDb.PICNAME+"=?", new String[]{imgName});
		dataBase.close();
	}
	public void deleteAll(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		dataBase.delete(PictureDb.TABLE_NAME, null, null);
		dataBase.close();
	}
	/**
	 * Counts all rows, including those whose file is missing, since no file check runs here.
	 */
	public int queryNumber(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		int number = 0;
		Cursor cursor = null;
		cursor = dataBase.query(PictureDb.TABLE_NAME, null, null, null, null, null, null);
		if(cursor != null){
			number = cursor.getCount();
			cursor.close();
		}
		dataBase.close();
		return number;
	}
}
