/*
 * Builds the app's three storage directories from one StarLock folder on external storage.
 */
package com.quaterex.starlock.networks;

import android.os.Environment;

/**
 * 外部存储上的应用目录，都以 "/" 结尾，调用者直接在后面接文件名
 */
public class Constant {
	/**
	 * Read once when the class loads, so the paths are fixed for the rest of the process.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath()
			+ "/StarLock/";
	/** 缓存目录，放 UU.dat */
	public static final String FILECACHE = ROOT + "cache/";
	/** 解锁图片目录 */
	public static final String PICTUREPATH = ROOT + "picture/";
	/** 壁纸目录 */
	public static final String WALLPAPERPATH = ROOT + "wallpaper/";
}
