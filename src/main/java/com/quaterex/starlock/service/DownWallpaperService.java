/*
 * Downloads the wallpapers handed over in the start intent. The LIST extra of LoadImg items and
 * the MXNAME, MXID and MXSINANAME extras go into instance fields. A pooled task then fetches the
 * images of the first two items. Each image is saved under the digest of its URL unless the dao
 * already knows that name. A missing row is inserted with the three extras. When the task ends or
 * fails, it posts to a main-thread handler that stops the service.
 */
package com.quaterex.starlock.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.LoadImg;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.MD5Util;
import com.quaterex.starlock.utils.ThreadPoolManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownWallpaperService extends Service {

	private static ThreadPoolManager mThreadPoolManager = null;
	private static Context mContext = null;
	private static WppDao mDao = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		if (mThreadPoolManager == null) {
			mThreadPoolManager = ThreadPoolManager.getInstance();
		}
		if (mDao == null) {
			mDao = new WppDao(mContext);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Overwritten by every start. A task keeps the list it was given, but getDownItem reads
	 * mxname, mxid and mxsinaname when it writes, so a later start changes the values stored for
	 * an earlier list.
	 */
	private ArrayList<LoadImg> list;
	private String mxname;
	private String mxid;
	private String mxsinaname;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent and so nothing to download.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		list = (ArrayList<LoadImg>) intent.getSerializableExtra("LIST");
		mxname = intent.getStringExtra("MXNAME");
		mxid = intent.getStringExtra("MXID");
		mxsinaname = intent.getStringExtra("MXSINANAME");
		MyBaseTask mBaseTask = new MyBaseTask(list);
		mThreadPoolManager.addTask(mBaseTask);
		return super.onStartCommand(intent, flags, startId);
	}

	private class MyBaseTask implements Runnable {

		private ArrayList<LoadImg> list;

		private MyBaseTask(ArrayList<LoadImg> list) {
			this.list = list;
		}

		@Override
		public void run() {
			ArrayList<LoadImg> list = this.list;
			try {
				File rootFile = new File(Constant.WALLPAPERPATH);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// Only the first two items are processed; with fewer than two, the task
					// returns early and posts no message.
					if (list.size() < 2) {
						return;
					}
					for (int i = 0; i < 2; i++) {
						LoadImg mLImg = list.get(i);
						String downUrl = mLImg.getH_img();
						String imgName = MD5Util.enlode(downUrl);
						if (!mDao.isFileIsExists(imgName)) {
							getDownItem(downUrl, imgName, mLImg.getId());
						}
					}
				}
				// Reached after the loop, whether or not storage was mounted; both 1 and 2 make
				// the handler stop the service.
				Message message = myHandler.obtainMessage(1);
				myHandler.sendMessage(message);
			} catch (Exception e) {
				// An exception in any download aborts the loop, so the second item is skipped if
				// the first one fails.
				Message message = myHandler.obtainMessage(2);
				myHandler.sendMessage(message);
			}
		}
	}

	private void getDownItem(String downUrl, String imgName, String adid)
			throws Exception {
		String path = Constant.WALLPAPERPATH + imgName;
		File tempFile = new File(path);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		tempFile.createNewFile();

		DownImgNet dn = new DownImgNet();
		InputStream is = dn.post(downUrl);
		BufferedInputStream bis = new BufferedInputStream(is, 8192);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(tempFile));
		byte[] buffer = new byte[1024 * 2048];
		int len = 0;
		while (true) {
			len = bis.read(buffer);
			if (len == -1) {
				break;
			}
			bos.write(buffer, 0, len);
		}
		// The row is added only if absent, so a repeated download does not duplicate it; "1" and
		// adid come first, then the three intent extras.
		if (!mDao.getQuery(imgName)) {
			mDao.insert(imgName, "1", adid, mxname, mxid, mxsinaname);
		}
		// The handler has no branch for 0, so this per-image message does not stop the service.
		Message message = myHandler.obtainMessage(0);
		myHandler.sendMessage(message);
		bis.close();
		bos.close();
	}

	@SuppressLint("HandlerLeak")
	protected Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 1:
					stopSelf();
					break;
				case 2:
					stopSelf();
					break;
				}
			}
		}
	};

	private class DownImgNet {
		private URLConnection cn;
		private InputStream is;

		/**
		 * Opens a URLConnection and returns its input stream, or null on any exception, which the
		 * caller meets as a failure at its first read.
		 */
		public InputStream post(String imgUrl) {
			InputStream inStream = null;
			try {
				URL url = new URL(imgUrl);
				cn = url.openConnection();
				cn.connect();
				is = cn.getInputStream();
				inStream = is;
			} catch (Exception e) {
			}
			return inStream;
		}
	}

}
