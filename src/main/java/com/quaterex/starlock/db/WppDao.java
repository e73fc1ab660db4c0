/*
 * Keeps a table of wallpaper image names with a checked flag, an adid and three mx text fields,
 * and keeps it in step with files under Constant.WALLPAPERPATH. The two list queries turn rows
 * whose file exists into Wallpaper objects and gather the names of rows whose file is missing.
 * After closing the cursor they remove those rows through delete. Update methods set the checked
 * flag by image name, by mxname or for all rows, or rewrite the mx fields of one image. Every
 * method gets a writable database from WppDb and closes it before returning.
 */
package com.quaterex.starlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;

import java.io.File;
import java.util.ArrayList;

public class WppDao {

	/**
	 * Helper that creates or upgrades the wallpaper table on first open.
	 */
	private WppDb db;
	
	
	public WppDao(Context context) {
		db = new WppDb(context);
	}
	/**
	 * 插入数据项
	 * @param imgName
	 * @param checked
	 * @param adid
	 */
	public void insert(String imgName, String checked,String adid,String mxname,String mxid,String mxsinaname){
		// Each call adds a new row; an image name already present is not detected here, and
		// getQuery tests for one.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WppDb.IMGNAME,imgName);
		values.put(WppDb.CHECKED, checked);
		values.put(WppDb.ADID, adid);
		values.put(WppDb.MXNAME, mxname);
		values.put(WppDb.MXID, mxid);
		values.put(WppDb.MXSINANAME, mxsinaname);
		dataBase.insert(WppDb.TABLE_NAME, null, values);
		dataBase.close();
	}
	
	/**
	 * 查询数据项集合
	 * @param onlyChecked
	 * @return
	 */
	public ArrayList<Wallpaper>query(boolean onlyChecked){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = null;
		if(onlyChecked){
			// checked is TEXT; the comparison with 1 matches rows storing "1", the value
			// upXnameData writes.
			cursor = dataBase.query(WppDb.TABLE_NAME, null, WppDb.CHECKED+"=1", null, null, null, null);
		}else{
			cursor = dataBase.query(WppDb.TABLE_NAME, null, null, null, null, null, null);
		}
		ArrayList<Wallpaper> mWallpaperList = new ArrayList<Wallpaper>();
		ArrayList<String> gone = new ArrayList<String>();
		if(cursor != null){
			while(cursor.moveToNext()){
				String item = cursor.getString(cursor.getColumnIndex(WppDb.IMGNAME));
				if(isFileIsExists(item)){
					Wallpaper mWallpaper = new Wallpaper();
					mWallpaper.setImgname(item);
					mWallpaper.setChecked(cursor.getString(cursor.getColumnIndex(WppDb.CHECKED)));
					mWallpaper.setAdid(cursor.getString(cursor.getColumnIndex(WppDb.ADID)));
					// Each mx column is read in its own try, so an exception reading one leaves
					// that field unset while the row is still added with the others.
					try{
						mWallpaper.setMxname(cursor.getString(cursor.getColumnIndex(WppDb.MXNAME)));
					}catch(Exception e){
						
					}
					try{
						mWallpaper.setMxid(cursor.getString(cursor.getColumnIndex(WppDb.MXID)));
					}catch(Exception e){
						
					}
					try{
						mWallpaper.setMxsinaname(cursor.getString(cursor.getColumnIndex(WppDb.MXSINANAME)));
					}catch(Exception e){
						
					}
					mWallpaperList.add(mWallpaper);
				}else{
					// Missing files are only recorded here; their rows are deleted after the
					// cursor closes.
					gone.add(item);
				}
			}
		}
		// getCount includes rows deleted below for a missing file. Null means no row matched, and a
		// non-null list can still be empty.
		if(cursor != null){
			if(cursor.getCount() == 0){
				dataBase.close();
				mWallpaperList = null;
			}else{
				dataBase.close();
			}
			cursor.close();
		}
		// Each delete opens and closes its own handle, after this method has closed its own.
		for(String item : gone){
			delete(item);
		}
		return mWallpaperList;
	}
	
	/**
	 * 通过名字查询数据项集合
	 * @param mxname
	 * @return
	 */
	public ArrayList<Wallpaper>queryMxname(String mxname){
		// Same flow as query, but selects rows whose mxname equals the argument; null comes back
		// only when no row matched at all.
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor = null;
		cursor = dataBase.query(WppDb.TABLE_NAME, null, WppDb.MXNAME+"=?", new String[]{mxname}, null, null, null);
		ArrayList<Wallpaper> mWallpaperList = new ArrayList<Wallpaper>();
		ArrayList<String> gone = new ArrayList<String>();
		if(cursor != null){
			while(cursor.moveToNext()){
				String item = cursor.getString(cursor.getColumnIndex(WppDb.IMGNAME));
				if(isFileIsExists(item)){
					Wallpaper mWallpaper = new Wallpaper();
					mWallpaper.setImgname(item);
					mWallpaper.setChecked(cursor.getString(cursor.getColumnIndex(WppDb.CHECKED)));
					mWallpaper.setAdid(cursor.getString(cursor.getColumnIndex(WppDb.ADID)));
					try{
						mWallpaper.setMxname(cursor.getString(cursor.getColumnIndex(WppDb.MXNAME)));
					}catch(Exception e){
						
					}
					try{
						mWallpaper.setMxid(cursor.getString(cursor.getColumnIndex(WppDb.MXID)));
					}catch(Exception e){
						
					}
					try{
						mWallpaper.setMxsinaname(cursor.getString(cursor.getColumnIndex(WppDb.MXSINANAME)));
					}catch(Exception e){
						
					}
					mWallpaperList.add(mWallpaper);
				}else{
					gone.add(item);
				}
			}
		}
		if(cursor != null){
			if(cursor.getCount() == 0){
				dataBase.close();
				mWallpaperList = null;
			}else{
				dataBase.close();
			}
			cursor.close();
		}
		for(String item : gone){
			delete(item);
		}
		return mWallpaperList;
	}	
	/**
	 * Looks under Constant.WALLPAPERPATH; when external storage is not mounted it answers true, so
	 * the list queries keep rows while files cannot be checked.
	 */
	public boolean isFileIsExists(String filename){
		boolean status;
		if(hasSdcard()){
			try{
				File file = new File(Constant.WALLPAPERPATH+filename);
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
	 * 判断是否包含某个数据项
	 * @param name
	 * @return
	 */
	public boolean getQuery(String name){
		// The handle is declared outside the try so the catch can close it if the query throws;
		// status then stays false.
		SQLiteDatabase dataBase = null;
		boolean status = false;
		try{
		dataBase = db.getWritableDatabase();
		Cursor cursor = null;
		cursor = dataBase.query(WppDb.TABLE_NAME, null, WppDb.IMGNAME+"=?", new String[]{name}, null, null, null);
		
		if(cursor == null){
			status = false;
		}else{
			if(cursor.getCount() == 0){
				if(dataBase != null){
					dataBase.close();
				}
				status = false;
			}else{
				if(dataBase != null){
					dataBase.close();
				}
				status = true;
			}
			cursor.close();
		}
		}catch(Exception e){
			if(dataBase != null){
				dataBase.close();
			}
		}
		return status;
	}
	
	/**
	 * Sets checked to ctn on every row with this image name.
	 */
	public void upDataCtn(String imgName, String ctn){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WppDb.CHECKED, ctn);
		dataBase.update(WppDb.TABLE_NAME, values, WppDb.IMGNAME+"=?", new String[]{imgName});
		dataBase.close();
	}

	public void upAllDataCtnFalse(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WppDb.CHECKED, "0");
		dataBase.update(WppDb.TABLE_NAME, values, null, null);
		dataBase.close();
	}
	/**
	 * Marks every row whose mxname equals xName as checked by writing "1"; other rows keep their
	 * flag.
	 */
	public void upXnameData(String xName){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WppDb.CHECKED, "1");
		dataBase.update(WppDb.TABLE_NAME, values, WppDb.MXNAME+"=?", new String[]{xName});
		dataBase.close();
	}
	
	/**
	 * Rewrites the three mx fields of rows with this image name, leaving checked and adid as they
	 * were.
	 */
	public void upnameidsina(String imgname,String mxname,String mxid,String mxsinaname){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WppDb.MXNAME, mxname);
		values.put(WppDb.MXID, mxid);
		values.put(WppDb.MXSINANAME, mxsinaname);
		dataBase.update(WppDb.TABLE_NAME, values, WppDb.IMGNAME+"=?", new String[]{imgname});
		dataBase.close();
	}
	
	public void delete(String imgName){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		dataBase.delete(WppDb.TABLE_NAME, WppDb.IMGNAME+"=?", new String[]{imgName});
		dataBase.close();
	}
	public void deleteAll(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		dataBase.delete(WppDb.TABLE_NAME, null, null);
		dataBase.close();
	}
	/**
	 * Counts every row, with no file check.
	 */
	public int queryNumber(){
		SQLiteDatabase dataBase = db.getWritableDatabase();
		int number = 0;
		Cursor cursor = null;
		cursor = dataBase.query(WppDb.TABLE_NAME, null, null, null, null, null, null);
		if(cursor != null){
			number = cursor.getCount();
			cursor.close();
		}
		dataBase.close();
		return number;
	}
}
