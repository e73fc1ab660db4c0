/*
 * Stand-in for DanmakuFlameMaster's draw handler; only its callback interface is used.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {

		/** The comments are parsed and the view can start. */
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}
}
