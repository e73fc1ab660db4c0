/*
 * Stand-in for DanmakuFlameMaster's danmaku surface view. A plain, transparent View that draws
 * nothing: prepare calls back prepared() with the parser loaded; from start (or resume)
 * until release it calls back updateTimer on every frame of its own handler's clock.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

public class DanmakuSurfaceView extends View implements IDanmakuView {

	private static final long FRAME_MS = 16;

	private final Handler handler = new Handler();
	private final DanmakuTimer timer = new DanmakuTimer();
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (started && !released && callback != null) {
				handler.postDelayed(this, FRAME_MS);
				callback.updateTimer(timer);
			}
		}
	};
	private DrawHandler.Callback callback;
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
		if (callback != null) {
			callback.prepared();
		}
	}

	@Override
	public void start() {
		started = true;
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, FRAME_MS);
	}

	@Override
	public void resume() {
		start();
	}

	/**
	 * The flag is ignored, so no frame rate ever appears, unlike DanmakuFlameMaster's view, which
	 * draws an FPS counter when this is turned on.
	 */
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
		handler.removeCallbacks(frame);
	}

	public boolean isStarted() {
		return started;
	}
}
