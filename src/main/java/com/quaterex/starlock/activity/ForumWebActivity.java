/*
 * Shows a forum page in a WebView with back, forward, refresh and exit buttons, and lets the user
 * save images from it as wallpapers. An image link or image download puts its address in Url and
 * opens a confirm dialog. Confirming queues a MyBaseTask on the shared thread pool, which writes
 * the file to disk and reports to a MyHandler on the main thread. On success that handler starts a
 * crop activity; onActivityResult then saves the cropped bitmap under the same MD5Util.enlode
 * name, records it through WppDao and deletes the full-size download. The WebChromeClient also
 * answers the page's file inputs through a single pending mUploadMessage.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.DialogUtil;
import com.quaterex.starlock.utils.FileUtils;
import com.quaterex.starlock.utils.MD5Util;
import com.quaterex.starlock.utils.ThreadPoolManager;
import com.quaterex.starlock.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ForumWebActivity extends Activity implements View.OnClickListener {

	private ProgressBar forumwb_pb;
	private ImageButton forumwbRefresh;
	private WebView forumwb_wv;
	private ImageView forumwb_netiv;
	/**
	 * The thread pool, the DAO and the screen width are static, so they are built on the first
	 * initView and reused by later instances of this activity; a widthPix of 0 means the width has
	 * not been measured yet.
	 */
	private static ThreadPoolManager mThreadPoolManager = null;
	private static WppDao mDao = null;
	private static int widthPix = 0;
	/**
	 * Address of the image the user last asked to save. The dialog listener downloads it, and
	 * getImageToView derives the saved name from it, so it has to stay the same between the
	 * download and the crop result.
	 */
	private String Url = null;
	/**
	 * Pending file-input callback from the page. It is non-null while a chooser is open, and
	 * openFileChooser ignores new requests until onActivityResult answers it and clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code for the file chooser, kept apart from 1, which getCropFile uses for the crop.
	 */
	public final static int FILECHOOSER_RESULTCODE = 2;
	private Animation rotateAnimation;
	/**
	 * Read once in initView from the shared settings and stored with each saved wallpaper record.
	 */
	private String xName, xId, xSinaname;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_forumwb);
		// initView must run first, because initializeWebView uses forumwb_wv, forumwb_pb,
		// forumwbRefresh and rotateAnimation, which are all set there.
		initView();
		initializeWebView();
	}

	/**
	 * The WebView client and the download listener share these dialog callbacks. Confirming starts
	 * a download of the current Url; cancelling does nothing.
	 */
	private DialogUtil.DialogClickListener listener = new DialogUtil.DialogClickListener() {
		@Override
		public void doPositiveClick() {
			if (Url != null) {
				MyHandler myHandler = new MyHandler();
				// The handler is created here in a dialog click on the main thread, so the Handler
				// binds to the main looper and the task's messages are handled there.
				MyBaseTask mBaseTask = new MyBaseTask(Url, myHandler);
				mThreadPoolManager.addTask(mBaseTask);
			}
		}

		@Override
		public void doNegativeClick() {

		}
	};

	/**
	 * Downloads one image URL into the wallpaper folder on a pool thread. While reading it sends
	 * message 0 with a percent, message 1 with the file name when finished, and message 2 on any
	 * exception.
	 */
	private class MyBaseTask implements Runnable {

		private String url;
		private MyHandler myHandler;

		private MyBaseTask(String url, MyHandler myHandler) {
			this.myHandler = myHandler;
			this.url = url;
		}

		@Override
		public void run() {
			String url = this.url;
			// The file name comes from MD5Util.enlode of the URL, so downloading the same URL
			// again replaces the earlier file.
			String imgName = MD5Util.enlode(url);
			Message message = null;
			try {
				File rootFile = new File(Constant.WALLPAPERPATH);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				String path = Constant.WALLPAPERPATH + imgName + ".jpg";
				File tempFile = new File(path);
				// The old file is deleted and a new one created so the download always starts from
				// an empty file.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();
				DownImgNet dn = new DownImgNet();
				InputStream is = dn.post(url);
				int fileLength = dn.getFileLength();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					BufferedInputStream bis = new BufferedInputStream(is, 8192);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
					byte[] buffer = new byte[2 * 1024 * 1024];
					int len = 0;
					int total = 0;
					int precent = 0;
					int download_precent = 0;
					while ((len = bis.read(buffer)) != -1) {
						total = total + len;
						bos.write(buffer, 0, len);
						// Percent of the Content-Length read so far: for example, 300000 of
						// 1000000 bytes gives 30. A progress message goes out only after a rise of
						// at least 4 points, so a full download sends about 25 of them.
						precent = (int) (((double) total / (double) fileLength) * 100);
						if (precent - download_precent >= 4) {
							download_precent = precent;
							message = myHandler.obtainMessage(0, precent);
							myHandler.sendMessage(message);
						}
					}
					bis.close();
					bos.close();
				}
				message = myHandler.obtainMessage(1, imgName);
				myHandler.sendMessage(message);
			} catch (Exception e) {
				message = myHandler.obtainMessage(2, "");
				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Opens the connection for MyBaseTask. post swallows failures and returns null. getFileLength
	 * reads the connection that post opened, so it must be called after post; it gives 0 if no
	 * connection was made and -1 if the server sent no length.
	 */
	private class DownImgNet {
		private URLConnection cn;
		private InputStream is;

		public InputStream post(String imgUrl) {
			URL url;
			InputStream is = null;
			try {
				url = new URL(imgUrl);
				cn = url.openConnection();
				cn.connect();
				is = this.is = cn.getInputStream();
			} catch (Exception e) {
			}
			return is;
		}

		public int getFileLength() {
			return cn != null ? cn.getContentLength() : 0;
		}
	}

	/**
	 * Runs on the thread that created it. On what 1 it shows a toast and starts cropping the file
	 * named by msg.obj. On what 2 it only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 1:
					ToastUtils.getToast(mContext, "下载完成");
					getCropFile((String) msg.obj);
					break;
				case 2:
					ToastUtils.getToast(mContext, "下载错误");
					break;
				}
			}
		}
	}

	private void initView() {
		forumwb_wv = (WebView) findViewById(R.id.forumwb_webview);
		forumwb_pb = (ProgressBar) findViewById(R.id.forumwb_pb);
		forumwb_netiv = (ImageView) findViewById(R.id.forumwb_net_hint_img);
		if (mThreadPoolManager == null) {
			mThreadPoolManager = ThreadPoolManager.getInstance();
		}
		if (mDao == null) {
			mDao = new WppDao(mContext);
		}
		// The screen width is measured once; getCropFile uses it to choose the crop size.
		if (widthPix == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			widthPix = metric.widthPixels;
		}
		xName = UILApplication.cfg.getStringShareData("xname");
		xId = UILApplication.cfg.getStringShareData("xid");
		xSinaname = UILApplication.cfg.getStringShareData("sinaname");
		ImageButton pred = (ImageButton) findViewById(R.id.forumwb_pre);
		ImageButton next = (ImageButton) findViewById(R.id.forumwb_next);
		forumwbRefresh = (ImageButton) findViewById(R.id.forumwb_refresh);
		ImageButton exit = (ImageButton) findViewById(R.id.forumwb_exit);
		pred.setOnClickListener(this);
		next.setOnClickListener(this);
		forumwbRefresh.setOnClickListener(this);
		exit.setOnClickListener(this);
		rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView() {
		HkpWebViewClient webViewClient = new HkpWebViewClient();
		forumwb_wv.setWebViewClient(webViewClient);
		forumwb_wv.getSettings().setJavaScriptEnabled(true);
		forumwb_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		forumwb_wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				forumwb_pb.setVisibility(View.VISIBLE);
				if (rotateAnimation != null) {
					forumwbRefresh.startAnimation(rotateAnimation);
				}
				if (progress == 100) {
					forumwb_pb.setVisibility(View.GONE);
					forumwbRefresh.clearAnimation();
				}
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					ForumWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}
			}
		
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
		
		});
		// The start page carries UILApplication.json as a query parameter.
		String url = "http://forum.example/bbs/index.jsp?json=" + UILApplication.json;
		forumwb_wv.loadUrl(url);
		forumwb_wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				try {
					// Routes each download by type. Any declared MIME type other than the APK type
					// goes to an outside viewer; for example, "image/png" lands here rather than
					// in the wallpaper branch. An empty type with ".apk" in the URL goes to the
					// update service. An empty type with an image extension opens the save dialog.
					if (!TextUtils.isEmpty(mimetype)
							&& mimetype.indexOf("application/vnd.android.package-archive") <= -1) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else if (url.lastIndexOf(".apk") != -1) {
						Intent intent = new Intent("com.quaterex.starlock.service.UpdateService");
						intent.putExtra("url", url);
						startService(intent);
					} else if (url.lastIndexOf(".jpg") != -1 || url.lastIndexOf(".png") != -1
							|| url.lastIndexOf(".gif") != -1 || url.lastIndexOf(".jpeg") != -1) {
						Url = url;
						DialogUtil.newInstance(ForumWebActivity.this, "壁纸下载", "亲，您真的要下载该壁纸吗？", listener, false);
					}
				} catch (Exception e) {
					// Reached, for example, when startActivity finds no app for the URL.
					ToastUtils.getToast(mContext, "下载失败");
				}
			}
		});
	}

	/**
	 * Keeps every link load inside this WebView and shows the offline hint image when a load
	 * fails.
	 */
	private class HkpWebViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Hides the hint left by an earlier failed load before each navigation.
			forumwb_netiv.setVisibility(View.GONE);
			if (url.lastIndexOf(".jpg") != -1 || url.lastIndexOf(".png") != -1 || url.lastIndexOf(".gif") != -1
					|| url.lastIndexOf(".jpeg") != -1) {
				if (url.contains("downloadpic.jsp?filepath=")) {
					String u = url.substring(url.indexOf("downloadpic.jsp?filepath=") + "downloadpic.jsp?filepath=".length());
					Url = u;
					DialogUtil.newInstance(ForumWebActivity.this, "壁纸下载", "亲，您真的要下载该壁纸吗？", listener, false);
				} else {
					synCookies(url);
					webView.loadUrl(url);
				}
				return true;
			} else {
				synCookies(url);
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Blanks the page so only the hint image is left showing after the failure.
			forumwb_wv.loadData("", "text/html", "UTF-8");
			forumwb_netiv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 同步Cookies
	 */
	private void synCookies(String url) {
		// Copies the cookies stored for url onto the path "/" and flushes them. createInstance has
		// to come before CookieSyncManager.getInstance, which otherwise throws.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		String CookieStr = cookieManager.getCookie(url);
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie("/", CookieStr);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Screens at least 720 px wide crop at 9:16 to 180x320; narrower ones crop at 3:5 to 120x200.
	 * return-data asks the crop app for the bitmap in the result extras, which getImageToView
	 * reads under "data".
	 */
	public void getCropFile(String imgName) {
		int aspectX, aspectY, outputX, outputY;
		if (widthPix >= 720) {
			aspectX = 9;
			aspectY = 16;
			outputX = 180;
			outputY = 320;
		} else {
			aspectX = 3;
			aspectY = 5;
			outputX = 120;
			outputY = 200;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(Constant.WALLPAPERPATH + imgName + ".jpg")), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A crop result is used unless it was cancelled. A chooser result is always passed back,
		// as null when cancelled, so the page's input is released and a new chooser can open.
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			getImageToView(data);
		}
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * Saves the cropped bitmap under the wallpaper path plus the MD5Util.enlode name of Url. It
	 * inserts a WppDao row only when getQuery reports none, then deletes the full-size ".jpg"
	 * download that was cropped.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			try {
				if (hasSdcard()) {
					String imgName = MD5Util.enlode(Url);
					FileUtils.saveImage(Constant.WALLPAPERPATH + imgName, photo);
					if (!mDao.getQuery(imgName)) {
						mDao.insert(imgName, "1", "-2", xName, xId, xSinaname);
					}
					File file = new File(Constant.WALLPAPERPATH + imgName + ".jpg");
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		// Back steps through the WebView's history while it can; after that it closes the activity
		// through getFinish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (forumwb_wv.canGoBack()) {
				forumwb_wv.goBack();
			} else {
				getFinish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 屏蔽默认的返回键处理
	 */
	public void onBackPressed() {

	}

	/**
	 * Loads a blank page to replace the forum content, finishes, then plays this activity's own
	 * close transition.
	 */
	private void getFinish() {
		if (forumwb_wv != null) {
			forumwb_wv.loadUrl("about:blank");
		}
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forumwb_pre:
			if (forumwb_wv.canGoBack()) {
				forumwb_wv.goBack(); // goBack()表示返回WebView的上一页面
			}
			break;
		case R.id.forumwb_next:
			if (forumwb_wv.canGoForward()) {
				forumwb_wv.goForward();// 表示前进
			}
			break;
		case R.id.forumwb_refresh:
			forumwb_wv.reload();
			break;
		case R.id.forumwb_exit:
			getFinish();
			break;
		}
	}
}
