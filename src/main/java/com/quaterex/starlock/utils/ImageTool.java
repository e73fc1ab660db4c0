/*
 * Loads a Bitmap from a file path and closes the stream on every path.
 */
package com.quaterex.starlock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageTool {
	/**
	 * @return the picture decoded from the file at path, or null when the file cannot be read or
	 *         decoded
	 */
	public static Bitmap getImage(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			return BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			// A missing or unreadable file ends here; a file that opens but holds no picture makes
			// decodeStream return null instead.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
