/*
 * Stand-in for DanmakuFlameMaster's comments loader interface.
 */
package master.flame.danmaku.danmaku.loader;

import android.os.Handler;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

	/**
	 * Loads the comments at uri in the background, then sends handler message
	 * 291 whose obj is the latest comment time in milliseconds (a Long).
	 */
	void load(String uri, Handler handler) throws IllegalDataException;

	/** What the last load fetched; valid once the handler has had its message. */
	IDataSource<?> getDataSource();
}
