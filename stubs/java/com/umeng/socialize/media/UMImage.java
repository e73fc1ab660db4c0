/*
 * Stand-in for the umeng social share SDK's share image: keeps what the image was made from
 * (a Bitmap, a File, a drawable resource id or a URL). Nothing is uploaded.
 */
package com.umeng.socialize.media;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private final Object source;

	public UMImage(Context context, Bitmap bitmap) {
		source = bitmap;
	}

	public UMImage(Context context, File file) {
		source = file;
	}

	public UMImage(Context context, int resId) {
		source = Integer.valueOf(resId);
	}

	public UMImage(Context context, String url) {
		source = url;
	}

	/** The Bitmap, File, Integer resource id or String URL given to the constructor. */
	public Object getSource() {
		return source;
	}
}
