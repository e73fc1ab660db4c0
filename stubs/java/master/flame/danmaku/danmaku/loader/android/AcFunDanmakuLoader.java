/*
 * Stand-in for DanmakuFlameMaster's AcFun comments loader. It fetches the address for real
 * (HttpURLConnection, on its own thread), reads the body as a JSON array of comments
 * ([{"c":"<seconds>,<colour>,<type>,<size>","m":"<text>"}, ...]) and sends the handler
 * message 291 with the latest comment time in milliseconds (a Long). A failed fetch is logged
 * and no message is sent.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;

import android.os.Handler;
import android.util.Log;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

class AcFunDanmakuLoader implements ILoader {

	private static final int MSG_LOADED = 291;

	private IDataSource<JSONArray> dataSource;

	@Override
	public void load(String uri, final Handler handler) throws IllegalDataException {
		final URL url;
		try {
			url = new URL(uri);
		} catch (MalformedURLException e) {
			throw new IllegalDataException(e);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONArray comments = new JSONArray(fetch(url));
					long latest = 0;
					for (int i = 0; i < comments.length(); i++) {
						latest = Math.max(latest, AcFunDanmakuParser.timeOf(comments.getJSONObject(i)));
					}
					dataSource = new IDataSource<JSONArray>() {
						public JSONArray data() {
							return comments;
						}
					};
					handler.sendMessage(handler.obtainMessage(MSG_LOADED, Long.valueOf(latest)));
				} catch (Exception e) {
					Log.w("AcFunDanmakuLoader", "cannot load " + url, e);
				}
			}
		}).start();
	}

	@Override
	public IDataSource<?> getDataSource() {
		return dataSource;
	}

	private static String fetch(URL url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
