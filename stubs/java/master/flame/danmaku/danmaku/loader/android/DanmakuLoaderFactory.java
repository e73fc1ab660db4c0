/*
 * Stand-in for DanmakuFlameMaster's loader factory. Only the AcFun loader is made.
 */
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {

	public static final String TAG_ACFUN = "acfun";

	public static ILoader create(String tag) {
		if (TAG_ACFUN.equals(tag)) {
			return new AcFunDanmakuLoader();
		}
		// Any tag other than exactly "acfun" gives null in this stub; the library's factory
		// matches tags ignoring case and also makes a loader for "bili".
		return null;
	}
}
