/*
 * Stand-in for DanmakuFlameMaster's loader exception: the comments address cannot be loaded.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalDataException(Throwable cause) {
		super(cause);
	}
}
