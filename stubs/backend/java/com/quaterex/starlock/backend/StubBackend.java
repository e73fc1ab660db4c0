/*
 * Stands in for the app's backend: one small working server for every URL the app uses (stubs/hosts
 * sends all their host names and localhost to 127.0.0.1; it listens where localhost points), on
 * ports 80 and 8088 with the same handler. It reads the form field json=<object> of each request
 * (POST body or GET query), keeps what is posted in memory and answers from the data file (system
 * property stub.data, default stubs/backend/data.json) together with that state. Images are generated one-colour PNGs, the
 * apk a short placeholder text ("placeholder apk, version N") sent as an apk. Unknown paths get 404.
 */
package com.quaterex.starlock.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * start() loads the data if needed, then binds each port on localhost with its own handler and one
 * shared daemon thread pool; if any bind fails, the servers already started are stopped. reset()
 * rereads the file, empties all posted state, gives every icon and wallpaper its own colour (a
 * "_s" thumbnail at half size), and sets nextId above every comment and reply id. handle() merges
 * query and body fields, with body values winning, records the raw json field and routes under
 * LOCK; a null route gives 404. Hot-list counts add posted votes to the file's ding and cai,
 * sorted by ding descending, and level is 1 + ding/100, capped at 5 (250 gives 3).
 */
public class StubBackend implements HttpHandler {
	private static final int[] PORTS = { 80, 8088 };
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final Object LOCK = new Object();
	private static List<HttpServer> servers;
	private static ExecutorService pool;

	private static Map<String, Object> data;
	private static String base;
	/** image name -> {width, height, rgb} */
	private static final Map<String, int[]> images = new HashMap<String, int[]>();
	private static final Map<String, List<String>> received = new HashMap<String, List<String>>();
	/** uuid -> {name, sex} from userinfo.jsp */
	private static final Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
	/** uuid -> the star id it chose (mxicon.json, mxtxt.json) */
	private static final Map<String, String> starOf = new HashMap<String, String>();
	private static final Map<String, Integer> hintTurn = new HashMap<String, Integer>();
	private static final Map<String, List<Object>> feedback = new HashMap<String, List<Object>>();
	private static final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	/** top-level comments posted since the last reset; they also fly as danmaku */
	private static final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();
	/** {"ding" or "cai", star id, uuid, day} */
	private static final List<String[]> votes = new ArrayList<String[]>();
	private static int nextId;

	public static synchronized void start() {
		if (servers != null) return;
		if (data == null) reset();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			t.setContextClassLoader(StubBackend.class.getClassLoader());
			return t;
		});
		servers = new ArrayList<HttpServer>();
		try {
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 50);
				s.createContext("/", new StubBackend());
				s.setExecutor(pool);
				s.start();
				servers.add(s);
			}
		} catch (IOException e) {
			stop();
			throw new IllegalStateException("backend stand-in cannot listen", e);
		}
	}

	public static synchronized void stop() {
		if (servers != null) {
			for (HttpServer s : servers) s.stop(0);
			pool.shutdownNow();
		}
		servers = null;
		pool = null;
	}

	@SuppressWarnings("unchecked")
	public static synchronized void reset() {
		synchronized (LOCK) {
			String file = System.getProperty("stub.data", "stubs/backend/data.json");
			try {
				data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(file)), UTF8));
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + file, e);
			}
			base = str(data.get("base"));
			for (Map<?, ?> m : Arrays.asList(images, received, users, starOf, hintTurn, feedback)) m.clear();
			comments.clear();
			posted.clear();
			votes.clear();
			int n = 0;
			for (Map<String, Object> star : list(data, "stars")) {
				images.put(str(star.get("icon")), new int[] { 120, 120, colour(n++) });
				for (Map<String, Object> w : list(star, "wallpapers")) {
					int c = colour(n++);
					images.put(str(w.get("img")), new int[] { 360, 640, c });
					images.put(str(w.get("img")) + "_s", new int[] { 180, 320, c });
				}
			}
			comments.addAll(list(data, "comments"));
			nextId = 1;
			for (Map<String, Object> c : comments) {
				nextId = Math.max(nextId, toInt(c.get("id"), 0) + 1);
				for (Map<String, Object> r : list(c, "list2")) nextId = Math.max(nextId, toInt(r.get("id"), 0) + 1);
			}
		}
	}

	/** The raw json field values received at a path (e.g. "/hkp/newuserreg.jsp"), in order. */
	public static List<String> received(String path) {
		synchronized (LOCK) {
			List<String> l = received.get(path);
			return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
		}
	}

	@SuppressWarnings("unchecked")
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = form(ex.getRequestURI().getRawQuery());
			form.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF8)));
			Object[] reply;
			synchronized (LOCK) {
				String raw = form.get("json");
				Map<String, Object> json = new HashMap<String, Object>();
				if (raw != null) {
					received.computeIfAbsent(path, k -> new ArrayList<String>()).add(raw);
					try {
						Object o = Json.parse(raw);
						if (o instanceof Map) json = (Map<String, Object>) o;
					} catch (RuntimeException e) {
						// not JSON: answered as if no fields were sent
					}
				}
				reply = route(path, form, json);
			}
			int code = reply == null ? 404 : 200;
			if (reply == null) reply = text("not found");
			byte[] body = (byte[]) reply[1];
			ex.getResponseHeaders().set("Content-Type", (String) reply[0]);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static Object[] route(String path, Map<String, String> q, Map<String, Object> j) throws IOException {
		String uuid = str(j.get("uuid"));
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			int[] img = images.get(path.substring(5, path.length() - 4));
			return img == null ? null : new Object[] { "image/png", png(img[0], img[1], img[2]) };
		}
		Map<String, Object> version = (Map<String, Object>) data.get("version");
		if (path.equals("/apk/" + str(version.get("apk")) + ".apk")) {
			return new Object[] { "application/vnd.android.package-archive", ("placeholder apk, version "
					+ str(version.get("versioncode"))).getBytes(UTF8) };
		}
		Map<String, Object> star = star(str(j.get("mxid")));
		switch (path) {
		case "/":
			return html("Star lock", "<p><a href=\"/hkp/top100.jsp\">Hot list</a> <a href=\"/bbs/index.jsp\">Forum</a></p>");
		case "/hkp/newuserreg.jsp":
			String old = str(j.get("uuid_old"));
			if (!old.isEmpty() && !old.equals(uuid)) {
				if (users.containsKey(old)) users.put(uuid, users.remove(old));
				if (starOf.containsKey(old)) starOf.put(uuid, starOf.remove(old));
				if (feedback.containsKey(old)) feedback.put(uuid, feedback.remove(old));
			}
			return text("1");
		case "/mobinfo_log.jsp":
		case "/lockscreenshowad_log.jsp":
			return text("1");
		case "/hkp/userinfo.jsp":
			users.put(uuid, obj("name", str(j.get("name")), "sex", toInt(j.get("sex"), 0)));
			return text("1");
		case "/hkp/hdtongzhi.jsp":
			return text(list(data, "notices").isEmpty() ? "0" : "1");
		case "/hkp/huodong.jsp":
			StringBuilder notes = new StringBuilder();
			for (Map<String, Object> n : list(data, "notices")) {
				notes.append("<h3>").append(esc(n.get("title"))).append("</h3><p>").append(esc(n.get("date")))
						.append("</p><p>").append(esc(n.get("text"))).append("</p>");
			}
			return html("Notices", notes.toString());
		case "/hkp/json/starupdate.json":
			return json(obj("versioncode", toInt(version.get("versioncode"), 0),
					"apkurl", base + "/apk/" + str(version.get("apk")) + ".apk"));
		case "/hkp/json/tuijianstar.json":
			List<Object> tuijian = new ArrayList<Object>();
			for (Map<String, Object> s : list(data, "stars")) {
				if (Boolean.TRUE.equals(s.get("tuijian"))) tuijian.add(person(s, "ismore"));
			}
			return json(obj("person", obj("person1", tuijian)));
		case "/hkp/json/allstar.json":
			List<Object> groups = new ArrayList<Object>(), all = new ArrayList<Object>();
			for (Map<String, Object> g : list(data, "groups")) {
				groups.add(obj("id", str(g.get("id")), "name", str(g.get("name")), "ismore", str(g.get("ismore")),
						"szm", str(g.get("szm")), "sinaname", str(g.get("sinaname"))));
			}
			for (Map<String, Object> s : list(data, "stars")) all.add(person(s, "up"));
			return json(obj("person", obj("person1", groups, "person2", all)));
		case "/hkp/json/mximg.json":
			if (star == null) return null;
			List<Object> imgs = new ArrayList<Object>();
			for (Map<String, Object> w : list(star, "wallpapers")) {
				imgs.add(obj("id", str(w.get("id")), "l_img", img(str(w.get("img")) + "_s"), "h_img", img(w.get("img"))));
			}
			return json(obj("img", imgs));
		case "/hkp/json/mxicon.json":
			if (star == null) return null;
			starOf.put(uuid, str(star.get("id")));
			return text(img(star.get("icon")));
		case "/hkp/json/mxtxt.json":
			if (star == null || list(star, "hints").isEmpty()) return null;
			if (!uuid.isEmpty()) starOf.put(uuid, str(star.get("id")));
			List<Map<String, Object>> hints = list(star, "hints");
			int turn = hintTurn.getOrDefault(str(star.get("id")), 0);
			hintTurn.put(str(star.get("id")), turn + 1);
			Map<String, Object> h = hints.get(turn % hints.size());
			String type = str(h.get("type"));
			String url = type.equals("1") ? base + "/hkp/openminisite.jsp?id=" + str(h.get("id")) : "";
			// a JSON text inside the answer: DialogHint reads it with getString and parses it again
			return json(obj("txtjson", Json.write(obj("type", type, "url", url, "txt", str(h.get("txt")),
					"id", str(h.get("id")), "qipao", toInt(h.get("qipao"), -1)))));
		case "/hkp/json/yhfk.json":
			return json(obj("fankui", feedback.getOrDefault(uuid, new ArrayList<Object>())));
		case "/yhfk_log.jsp":
			if (str(j.get("context")).isEmpty()) return text("0");
			feedback.computeIfAbsent(uuid, k -> new ArrayList<Object>()).add(obj("da", str(data.get("feedbackReply")), "wen", str(j.get("context"))));
			return text("1");
		case "/hkp/json/pinglun.json":
			int page = Math.max(1, toInt(j.get("currentPage"), 1)), size = toInt(j.get("pagesize"), 10);
			size = size > 0 ? size : 10;
			List<Object> rows = new ArrayList<Object>();
			for (int k = comments.size() - 1 - (page - 1) * size; k >= 0 && rows.size() < size; k--) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(comments.get(k));
				row.put("count", list(row, "list2").size());
				rows.add(row);
			}
			return json(obj("pinglun", obj("pinglun_count", comments.size(), "pinglun1", rows)));
		case "/hkp/pinglun.jsp":
			// the app Uri-encodes the text; "+" stays a plus
			String text = str(j.get("context"));
			try {
				text = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
			} catch (IllegalArgumentException e) {
				// not percent-encoded: kept as sent
			}
			int fid = toInt(j.get("fid"), 0);
			Map<String, Object> parent = find(fid);
			if (text.trim().isEmpty() || (fid != 0 && parent == null)) return text("0");
			Map<String, Object> u = users.get(uuid);
			Map<String, Object> c = comment(u == null ? "" : str(u.get("name")), u == null ? 0 : toInt(u.get("sex"), 0),
					text, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), parent == null);
			if (parent != null) {
				list(parent, "list2").add(c);
			} else {
				comments.add(c);
				posted.add(c);
			}
			return text("1");
		case "/hkp/zan.jsp":
			Map<String, Object> liked = find(toInt(j.get("id"), -1));
			if (liked == null) return text("0");
			liked.put("zan", toInt(liked.get("zan"), 0) + 1);
			return text("1");
		case "/hkp/ding.jsp":
		case "/hkp/cai.jsp":
			if (star == null) return text("0");
			votes.add(new String[] { path.equals("/hkp/ding.jsp") ? "ding" : "cai", str(star.get("id")), uuid, today() });
			return text("1");
		case "/hkp/json/top100.json":
			return json(obj("mx", hotList()));
		case "/hkp/top100.jsp":
			StringBuilder table = new StringBuilder("<table>");
			int rank = 0;
			for (Map<String, Object> r : hotList()) {
				table.append("<tr><td>").append(++rank).append("</td><td><img src=\"").append(r.get("icon")).append("\"></td><td>")
						.append(esc(r.get("name"))).append("</td><td>").append(r.get("ding")).append("</td><td>")
						.append(r.get("cai")).append("</td></tr>");
			}
			return html("Hot list", table.append("</table>").toString());
		case "/hkp/json/qinmizhi.json":
			Map<String, Object> own = star != null ? star : star(starOf.get(uuid));
			if (own == null) return json(obj("qmz", ""));
			int forStar = 0, total = 0, todays = 0;
			for (String[] v : votes) {
				if (!v[0].equals("ding") || !v[2].equals(uuid)) continue;
				total++;
				if (v[3].equals(today())) todays++;
				if (v[1].equals(str(own.get("id")))) forStar++;
			}
			Map<String, Object> me = users.get(uuid);
			// a JSON text inside the answer: HotListActivity reads it with getString and parses it again
			return json(obj("qmz", Json.write(obj("username", me == null ? "" : me.get("name"), "mx", str(own.get("name")),
					"qinmizhi", forStar, "datepiaoshu", todays, "piaoshu", total))));
		case "/hkp/json/comments.json":
			List<Object> danmaku = new ArrayList<Object>(list(data, "danmaku"));
			int t = 0;
			for (Map<String, Object> d : list(data, "danmaku")) t = Math.max(t, (int) Math.ceil(Double.parseDouble(str(d.get("c")).split(",")[0])));
			for (Map<String, Object> p : posted) danmaku.add(obj("c", (t += 2) + ",16777215,1,25", "m", p.get("context")));
			return json(danmaku);
		case "/hkp/openminisite.jsp":
			for (Map<String, Object> s : list(data, "stars")) {
				for (Map<String, Object> hint : list(s, "hints")) {
					if (str(hint.get("id")).equals(q.get("id"))) {
						return html(str(s.get("name")) + ": " + str(s.get("jianjie")), "<img src=\"" + img(list(s, "wallpapers").get(0).get("img"))
								+ "\"><p>" + esc(hint.get("txt")) + "</p>");
					}
				}
			}
			return null;
		case "/bbs/index.jsp":
			StringBuilder forum = new StringBuilder("<h2>Posts</h2>");
			for (int k = comments.size() - 1; k >= 0; k--) {
				Map<String, Object> p = comments.get(k);
				forum.append("<p><b>").append(esc(str(p.get("username")).isEmpty() ? "?" : p.get("username"))).append("</b>: ")
						.append(esc(p.get("context"))).append(" (").append(p.get("zan")).append(")</p>");
			}
			forum.append("<h2>Wallpapers</h2>");
			for (Map<String, Object> s : list(data, "stars")) {
				for (Map<String, Object> w : list(s, "wallpapers")) {
					forum.append("<a href=\"downloadpic.jsp?filepath=").append(img(w.get("img"))).append("\"><img src=\"")
							.append(img(str(w.get("img")) + "_s")).append("\"></a>");
				}
			}
			return html("Forum", forum.toString());
		default:
			return null;
		}
	}

	private static List<Map<String, Object>> hotList() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : list(data, "stars")) {
			int[] n = new int[4]; // ding, cai, today's ding, today's cai
			for (String[] v : votes) {
				if (!v[1].equals(str(s.get("id")))) continue;
				int k = v[0].equals("ding") ? 0 : 1;
				n[k]++;
				if (v[3].equals(today())) n[k + 2]++;
			}
			int ding = toInt(s.get("ding"), 0) + n[0];
			rows.add(obj("ding", "" + ding, "id", str(s.get("id")), "icon", img(s.get("icon")), "level", "" + Math.min(5, 1 + ding / 100),
					"datecai", "" + n[3], "name", str(s.get("name")), "dateding", "" + n[2], "cai", "" + (toInt(s.get("cai"), 0) + n[1])));
		}
		rows.sort(Comparator.comparingInt(r -> -toInt(r.get("ding"), 0)));
		return rows;
	}

	private static Map<String, Object> person(Map<String, Object> s, String extra) {
		return obj("id", str(s.get("id")), "name", str(s.get("name")), extra, str(s.get(extra)), "szm", str(s.get("szm")),
				"sinaname", str(s.get("sinaname")), "icon", img(s.get("icon")), "jianjie", str(s.get("jianjie")));
	}

	private static Map<String, Object> star(String id) {
		for (Map<String, Object> s : list(data, "stars")) {
			if (str(s.get("id")).equals(id)) return s;
		}
		return null;
	}

	/** A comment in the shape pinglun.json answers; a top-level one also has zan and its replies. */
	private static Map<String, Object> comment(String username, int sex, String context, String date, boolean top) {
		Map<String, Object> c = obj("id", nextId++, "username", username, "sex", sex, "context", context, "date", date);
		if (top) c.putAll(obj("zan", 0, "list2", new ArrayList<Object>()));
		return c;
	}

	/** A top-level comment by id. */
	private static Map<String, Object> find(int id) {
		for (Map<String, Object> c : comments) {
			if (toInt(c.get("id"), 0) == id) return c;
		}
		return null;
	}

	private static String img(Object name) {
		return base + "/img/" + name + ".png";
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Hues spread by the golden ratio, brightness alternating, so each image differs. */
	private static int colour(int n) {
		return Color.HSBtoRGB((n * 0.618034f) % 1f, 0.6f, n % 2 == 0 ? 0.9f : 0.65f) & 0xffffff;
	}

	private static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Object[] text(String s) {
		return new Object[] { "text/html;charset=UTF-8", s.getBytes(UTF8) };
	}

	private static Object[] json(Object o) {
		return new Object[] { "application/json;charset=UTF-8", Json.write(o).getBytes(UTF8) };
	}

	private static Object[] html(String title, String body) {
		return text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>");
	}

	private static String esc(Object o) {
		return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
	}

	private static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	private static int toInt(Object o, int def) {
		if (o instanceof Number) return ((Number) o).intValue();
		try {
			return Integer.parseInt(str(o).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
