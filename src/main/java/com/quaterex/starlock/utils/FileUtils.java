/*
 * Blocking file helpers: saving a Bitmap as JPEG, writing text as UTF-8, and reading a whole file
 * back as UTF-8 text. Each method opens its own stream and closes it in finally, so the handle is
 * released even when compressing, writing or reading throws.
 */
package com.quaterex.starlock.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * Writes the bitmap as a JPEG to path, creating the folder if it is missing.
	 */
	public static void saveImage(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Quality 100 is the top JPEG setting, and the format is JPEG whatever extension the
			// path has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Replaces the file's content with the text (UTF-8).
	 */
	public static void writeFile(String content, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(content.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	/**
	 * @return the uuid stored in the file by writeFile ("" for an empty file)
	 */
	public static String readUUIDFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			// Reads 1024-byte chunks until read returns -1. Decoding waits until every byte is in,
			// so a multi-byte character split between chunks still decodes whole.
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			fis.close();
		}
		return bos.toString("UTF-8");
	}
}
