/*
 * Stand-in for DanmakuFlameMaster's danmaku surface view. A plain, transparent View that draws
 * nothing: prepare keeps the parser's comments and calls back prepared(); start, resume and
 * release only record the state.
 */
package master.flame.danmaku.ui.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

public class DanmakuSurfaceView extends View implements IDanmakuView {

	private DrawHandler.Callback callback;
	private List<AcFunDanmakuParser.Comment> comments;
	private boolean started;
	private boolean released;

	public DanmakuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void prepare(AcFunDanmakuParser parser) {
		comments = parser.getComments();
		if (callback != null) {
			callback.prepared();
		}
	}

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void resume() {
		started = true;
	}

	@Override
	public void showFPS(boolean show) {
	}

	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	@Override
	public void release() {
		started = false;
		released = true;
	}

	/** The comments of the last prepare, or null. */
	public List<AcFunDanmakuParser.Comment> getComments() {
		return comments;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isReleased() {
		return released;
	}
}
