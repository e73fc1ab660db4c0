/*
 * Stand-in for DanmakuFlameMaster's danmaku view interface: the calls the lock screen makes.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

public interface IDanmakuView {

	void setCallback(DrawHandler.Callback callback);

	void prepare(AcFunDanmakuParser parser);

	void start();

	void resume();

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	void release();
}
