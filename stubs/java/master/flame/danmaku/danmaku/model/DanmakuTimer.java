/*
 * Stand-in for DanmakuFlameMaster's playback timer. The stand-in view hands one to updateTimer on
 * every frame; the app reads nothing of it, so it has no members.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
