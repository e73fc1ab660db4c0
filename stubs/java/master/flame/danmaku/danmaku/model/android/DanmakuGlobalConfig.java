/*
 * Stand-in for DanmakuFlameMaster's global display settings. The stand-in view draws nothing, so
 * the comment style that the app sets (style and its value, e.g. 2 and 3.0f) is taken and not kept.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public void setDanmakuStyle(int style, float value) {
	}
}
