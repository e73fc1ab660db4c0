/*
 * Wraps the private "config" preferences file with typed reads and writes. Each ins call builds a
 * new wrapper with its own editor, so values stored through one instance are written only by that
 * instance's commit, and the int and boolean store methods have no effect until it is called.
 */
package com.quaterex.starlock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置（SharedPreferences 的封装）。
 * The store methods put the value into the editor; commit() writes them all.
 */
public class ConfigUtil {
	private static final String NAME = "config";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private ConfigUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static ConfigUtil ins(Context context) {
		// Not a singleton: every call opens a new editor over the same named preferences file.
		return new ConfigUtil(context);
	}

	/** @return the stored text, or "" for a key never stored */
	public String getStringShareData(String key) {
		return sp.getString(key, "");
	}

	public int getIntShareData(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public boolean getBooleanShareData(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void storeShareDataWithCommit(String key, String value) {
		// Unlike the other store methods this commits at once, and the commit also writes anything
		// still pending in this editor.
		editor.putString(key, value).commit();
	}

	public void storeIntShareData(String key, int value) {
		editor.putInt(key, value);
	}

	public void storeBooleanShareData(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public void commit() {
		// Writes every value put since the last commit on this instance; commit runs synchronously
		// on the calling thread.
		editor.commit();
	}
}
