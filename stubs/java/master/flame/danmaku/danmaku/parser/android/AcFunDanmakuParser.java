/*
 * Stand-in for DanmakuFlameMaster's AcFun comments parser. It reads the data source of the
 * AcFun loader: a JSON array of {"c":"<seconds>,<colour>,<type>,<size>","m":"<text>"}, for
 * example [{"c":"0.5,16777215,1,25","m":"hello"}], into a list of comments.
 */
package master.flame.danmaku.danmaku.parser.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class AcFunDanmakuParser {

	/** One comment: when it shows (ms from the start), its colour, type and text size, its text. */
	public static class Comment {
		public final long time;
		public final int color;
		public final int type;
		public final float textSize;
		public final String text;

		Comment(long time, int color, int type, float textSize, String text) {
			this.time = time;
			this.color = color;
			this.type = type;
			this.textSize = textSize;
			this.text = text;
		}
	}

	private final List<Comment> comments = new ArrayList<Comment>();

	public void load(IDataSource<?> dataSource) {
		comments.clear();
		JSONArray array = (JSONArray) dataSource.data();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject item = array.getJSONObject(i);
				String[] c = item.getString("c").split(",");
				comments.add(new Comment(timeOf(item), Integer.parseInt(c[1]),
						Integer.parseInt(c[2]), Float.parseFloat(c[3]), item.getString("m")));
			} catch (Exception e) {
				// A malformed comment is skipped.
			}
		}
	}

	/** The time of one comment in milliseconds: the first field of "c", in seconds. */
	public static long timeOf(JSONObject item) throws JSONException {
		return (long) (Double.parseDouble(item.getString("c").split(",")[0]) * 1000);
	}
}
