/*
 * Stand-in for DanmakuFlameMaster's global display settings: keeps the comment style
 * (style and its value, e.g. 2 and 3.0f) that the app sets; nothing is drawn with it.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	private int style;
	private float styleValue;

	public void setDanmakuStyle(int style, float value) {
		this.style = style;
		this.styleValue = value;
	}

	public int getDanmakuStyle() {
		return style;
	}

	public float getDanmakuStyleValue() {
		return styleValue;
	}
}
