/*
 * Application subclass that fills process-wide static state once per process and sets up the
 * Universal Image Loader singleton. In onCreate it reads the channel and key from manifest
 * metadata, then builds the device-info JSON from them, then the UUID and config, keeping any
 * value already set. It also offers image helpers that share one set of display options, plus a
 * listener that fades an image in the first time each URI is shown. initImageLoader must run
 * before any load call, and onCreate runs it first.
 */
package com.quaterex.starlock.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.ConfigUtil;
import com.quaterex.starlock.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class UILApplication extends Application {

	/**
	 * Device-info JSON built in onCreate; other classes also put fields into this shared object
	 * before submitting it.
	 */
	public static JSONObject json = null;
	public static String uuid = null;
	public static String channelid = null;
	public static String setKey = null;
	public static ConfigUtil cfg =null;
	public static String[] loc = null;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	public UILApplication() {
		// Shared options: images are cached on disk, and a stub drawable shows while loading.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showStubImage(R.drawable.default_image).build();
		// Takes the singleton before it is configured; initImageLoader in onCreate initializes
		// that same instance before any load call here.
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			if(channelid == null){
				// Bundle.getInt gives 0 when the key is absent, so channelid would then be "0"; a
				// present value of 5 becomes "5".
				channelid = appInfo.metaData.getInt("HLBC_CHANNEL")+"";
			}
			if(setKey == null){
				setKey = appInfo.metaData.getString("HLBC_KEY");
			}
		} catch (PackageManager.NameNotFoundException e1) {
			// On failure, channelid and setKey stay null and are still passed to getMobInfo below.
			e1.printStackTrace();
		} 
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(json == null){
			// Built only after the metadata step, because it takes channelid and setKey as inputs.
			json = MobInfoManagement.getMobInfo(tm, this,channelid,setKey);
		}
		if(uuid == null){
			uuid = MobInfoManagement.getUUID();
		}
		if(cfg==null){
			cfg=ConfigUtil.ins(this);
		}
	}
	

	public static void initImageLoader(Context context) {
		// Lower-priority threads, one cached size per image in memory, MD5 disk file names, and
		// LIFO so the latest requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging() // 开启DEBUG模式
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void asyncLoadImage(String imageUrl, ImageView imageView) {
		// With no view, the image is only fetched and cached through the listener, not displayed.
		if (imageView == null) {
			imageLoader.loadImage(imageUrl, options, animateFirstListener);
		} else {
			imageLoader.displayImage(imageUrl, imageView, options,
					animateFirstListener);
		}
	}
	
	public void displayImage(String imgPath,ImageView imageView){
		// This per-call listener only logs why a load failed; start and completion do nothing.
		imageLoader.displayImage(imgPath, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				String message = "";
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case DECODING_ERROR:
					message = "Image can't be decoded";
					break;
				case NETWORK_DENIED:
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
				default:
					break;
				}
				// For any failure type not listed above, the logged message is empty.
				LogUtils.getLog("TAG", message);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
		});
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every listener in the process; URIs are only ever added,
		 * never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Only the first successful display of a URI animates; later displays of the
					// same URI appear without it.
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
