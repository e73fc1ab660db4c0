/*
 * Caches the picture list read by PictureDao.query(true), loaded once on a background thread by
 * start. getPicture returns the path of a random entry, or null before loading finishes or when
 * the query returned null.
 */
package com.quaterex.starlock.utils;

import android.content.Context;

import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.entity.PictureP;

import java.util.ArrayList;
import java.util.Random;

public class LoadPicture {
	private static boolean  mIniting = false;
	private static PictureDao mDao;
	private static boolean mInited = false;
	private static ArrayList<PictureP> list = null;
	public static String getPicture(){
		if(!mInited){
			return null;
		}else{
			if(list==null){
				return null;
			}else{
				// Each call picks on its own, so the same path can come back twice in a row.
				int i = new Random().nextInt(list.size());
				return list.get(i).getpPath();
			}
		}
	}
	public static void start(final Context mContext){
		if (!mIniting) {
			mIniting = true;
			new Thread(new Runnable() {
				public void run() {
					if(mDao==null){
						mDao = new PictureDao(mContext);
					}
					list = mDao.query(true);
					mInited = true;
					mIniting = false;
				}
			}).start();
		}
	}
}
