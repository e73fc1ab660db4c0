/*
 * Stand-in for DanmakuFlameMaster's playback timer. The plain stand-in view draws nothing and
 * never advances a timer, so it has no members.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
