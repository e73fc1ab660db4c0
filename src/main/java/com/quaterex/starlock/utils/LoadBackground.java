/*
 * Caches the wallpaper list read by WppDao.query(true) and hands it out in a new random order.
 * start loads the list once on a background thread and then sets mInited. getWallpaper returns
 * null until that happens; afterwards, each call reshuffles the cache and stores the new order as
 * the cache.
 */
package com.quaterex.starlock.utils;

import android.content.Context;

import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.Wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class LoadBackground {
	private static boolean mIniting = false;
	private static WppDao mDao;
	private static ArrayList<Wallpaper> listWallT = null;
	private static boolean mInited = false;
	public static ArrayList<Wallpaper> getWallpaper(){
		if(!mInited){
			return null;
		}else{
			if(listWallT!=null){
				try {
					// Shuffles a copy because randomSortList empties the list it is given, which
					// would otherwise empty the list returned by the previous call.
					listWallT = randomSortList(new ArrayList<Wallpaper>(listWallT));
					return listWallT;
				} catch (Exception e) {
				}
			}
			return listWallT;
		}
	}
	public static void start(final Context mContext){
		if (!mIniting) {
			mIniting = true;
			new Thread(new Runnable() {
				public void run() {
					if(mDao==null){
						mDao = new WppDao(mContext);
					}
					// A null query result leaves getWallpaper returning null even after loading
					// finishes.
					listWallT = mDao.query(true);
					mInited = true;
					mIniting = false;
				}
			}).start();
		}
	}
	// Moves the elements into a new list in random order; the given list is emptied
	public static ArrayList<Wallpaper> randomSortList(ArrayList<Wallpaper> list) {
		ArrayList<Wallpaper> randomList = new ArrayList<Wallpaper>();
		final Random random = new Random();
		int len = list.size();
		// Each pass moves one random element, e.g. from [a,b,c] index 1 moves b, leaving [a,c] for
		// the next pass, until the source list is empty.
		while (len > 0) {
			int index = random.nextInt(len);
			randomList.add(list.get(index));
			list.remove(index);
			len = list.size();
		}
		return randomList;
	}
	// Shuffles the list in place, every order equally likely
	public static ArrayList<Wallpaper> randomList(ArrayList<Wallpaper> objs){  
		Collections.shuffle(objs);  
		return objs;  
	}  
}
