/*
 * Downloads a picture for the id in the start intent's ID extra. A background task posts the uuid
 * and that id to the server, which replies with the image address. If a picture under that
 * address's digest is already recorded, the dao is only updated and the service stops. Otherwise a
 * pooled task saves the image under the digest name and reports to a main-thread handler. The
 * handler records the picture or deletes the file, then stops the service. The pool and dao are
 * static and shared by every start.
 */
package com.quaterex.starlock.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.MD5Util;
import com.quaterex.starlock.utils.ThreadPoolManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DownIconService extends Service {

	private static ThreadPoolManager mThreadPoolManager = null;
	private static PictureDao dao = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mThreadPoolManager == null)
			mThreadPoolManager = ThreadPoolManager.getInstance();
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

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent and so no star.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (dao == null)
			dao = new PictureDao(getApplicationContext());
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = null;
				try {
					JSONObject mJson = new JSONObject();
					mJson.put("uuid", UILApplication.uuid);
					mJson.put("mxid", intent.getStringExtra("ID"));
					// The response body is used as the image URL; a null result, meaning failure
					// or a non-200 status, ends the work for this start.
					url = MobInfoManagement.submitJSONData(mJson,
							"http://api.lockhost.example/hkp/json/mxicon.json");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return url;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					// The file name is the digest of the URL, so the same URL always maps to the
					// same file and database row.
					String picName = MD5Util.enlode(result);
					if (!dao.getQuery(picName)) {
						MyHandler myHandler = new MyHandler();
						MyBaseTask mBaseTask = new MyBaseTask(result, picName,
								myHandler, intent.getStringExtra("NAME"));
						mThreadPoolManager.addTask(mBaseTask);
					} else {
						// Already recorded: the same two dao updates as after a successful
						// download run, without downloading.
						dao.upAllDataCtnFalse();
						dao.upDataCtn(picName, "1");
						DownIconService.this.stopSelf();
					}
				}
			}
		}.execute();
		// Returns the base default; a sticky restart is handled by the null-intent check above.
		return super.onStartCommand(intent, flags, startId);
	}

	private class MyBaseTask implements Runnable {
		private String imgUrl;
		private String imgName;
		private MyHandler myHandler;
		private String name;

		private MyBaseTask(String imgUrl, String imgName, MyHandler myHandler,
				String name) {
			this.imgUrl = imgUrl;
			this.imgName = imgName;
			this.myHandler = myHandler;
			this.name = name;
		}

		@Override
		public void run() {
			// Holds the display name and the file name, in that order, and travels to the handler
			// as the message object.
			String[] ss = { name, imgName };
			try {
				File rootFile = new File(Constant.PICTUREPATH);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				String path = Constant.PICTUREPATH + ss[1];
				File tempFile = new File(path);
				// An earlier file with this name is replaced, so every download starts from an
				// empty file.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();

				DownImgNet dn = new DownImgNet();
				InputStream is = dn.post(imgUrl);
				// When storage is not mounted the copy is skipped and control goes straight to
				// message 0 with the empty file created above.
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(tempFile));
					// Reads up to 2 MB per call; read returns -1 only at end of stream.
					byte[] buffer = new byte[1024 * 2048];
					int len = 0;
					while (true) {
						len = bis.read(buffer);
						if (len == -1) {
							break;
						}
						bos.write(buffer, 0, len);
					}
					bis.close();
					bos.close();
				}
				Message message = myHandler.obtainMessage(0, ss);
				myHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception sends message 1, so the handler deletes the file. This includes a
				// null stream from DownImgNet, which fails on the first read.
				Message message = myHandler.obtainMessage(1, ss);
				myHandler.sendMessage(message);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					// On success the dao is updated for all rows first, then the new name is
					// inserted with "1" and the display name, before the service stops.
					String[] ss = (String[]) msg.obj;
					dao.upAllDataCtnFalse();
					dao.insert(ss[1], "1", ss[0]);
					DownIconService.this.stopSelf();
					break;
				case 1:
					try {
						String[] ss2 = (String[]) msg.obj;
						File file = new File(Constant.PICTUREPATH+ss2[1]);
						file.delete();
					} catch (Exception e) {
					}
					DownIconService.this.stopSelf();
					break;
				}
			}
		}
	}

	private class DownImgNet {
		private URLConnection cn;
		private InputStream is;

		/**
		 * Opens a URLConnection and returns its input stream, or null on any exception.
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
