/*
 * Downloads a package on a worker thread and hands the result to a Handler on the main thread,
 * which opens the system installer when the download succeeds. The static downloading flag is set
 * when a start request arrives. The handler clears it for success and failure alike, then the
 * service stops itself.
 */
package com.quaterex.starlock.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quaterex.starlock.networks.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package at the extra "url" into Constant.FILECACHE, then offers it for install.
 */
public class UpdateService extends Service {

	/**
	 * True while a download runs; HomeActivity skips its upgrade check then.
	 */
	public static boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		downloading = true;
		// MyHandler is created here on the main thread, so its messages run there even though
		// DownTask sends them from the worker.
		new Thread(new DownTask(intent.getStringExtra("url"), new MyHandler())).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The file keeps the URL's last path segment as its name, e.g. ".../apk/starlock-2.apk"
	 * becomes FILECACHE + "starlock-2.apk". Message 0 carries the file, 1 means it failed.
	 */
	private class DownTask implements Runnable {
		private String apkUrl;
		private MyHandler myHandler;

		private DownTask(String apkUrl, MyHandler myHandler) {
			this.apkUrl = apkUrl;
			this.myHandler = myHandler;
		}

		@Override
		public void run() {
			File file = null;
			try {
				File rootFile = new File(Constant.FILECACHE);
				if (!rootFile.exists()) {
					// mkdirs creates the whole chain, including the StarLock folder itself, on
					// first use.
					rootFile.mkdirs();
				}
				file = new File(Constant.FILECACHE + Uri.parse(apkUrl).getLastPathSegment());
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 8192);
				// FileOutputStream truncates an existing file, so fetching the same URL again
				// overwrites the earlier copy.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buffer = new byte[8192];
				int len = 0;
				// read returns -1 only at the end of the stream, and each pass writes exactly the
				// len bytes just read.
				while ((len = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bis.close();
				bos.close();
				conn.disconnect();
				// Sent only after both streams are closed, so the installer opens a complete file.
				myHandler.sendMessage(myHandler.obtainMessage(0, file));
			} catch (Exception e) {
				// A partial file is not left behind.
				if (file != null) {
					file.delete();
				}
				myHandler.sendMessage(myHandler.obtainMessage(1));
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only 0 opens the installer; 1 goes straight on to clearing the flag and stopping.
			if (msg.what == 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				// Needed because the installer is started from a Service context, which has no
				// task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			downloading = false;
			UpdateService.this.stopSelf();
		}
	}
}
