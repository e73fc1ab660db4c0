/*
 * Stand-in for DanmakuFlameMaster's data source: the loaded data handed from loader to parser.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

	T data();
}
