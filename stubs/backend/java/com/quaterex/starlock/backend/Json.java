/*
 * Stands in for the app's backend: the small JSON reader and writer of the backend stand-in
 * (StubBackend), so the server needs no library. Objects read as LinkedHashMap, arrays as
 * ArrayList, numbers as Long or Double.
 */
package com.quaterex.starlock.backend;

import java.util.*;

/**
 * Parses JSON text by recursive descent over one string with a shared cursor i, and writes maps,
 * lists, strings and other values back as compact JSON. Parsing fails unless only white space
 * follows the value. Integers of up to 18 digits become Long, which always fits; other numerals
 * become Double.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.i != text.length()) throw j.error();
		return v;
	}

	private Object value() {
		ws();
		if (take('{')) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (ws() && take('}')) return m;
			do {
				ws();
				String key = string();
				if (!(ws() && take(':'))) throw error();
				m.put(key, value());
			} while (ws() && take(','));
			if (!take('}')) throw error();
			return m;
		}
		if (take('[')) {
			List<Object> l = new ArrayList<Object>();
			if (ws() && take(']')) return l;
			do {
				l.add(value());
			} while (ws() && take(','));
			if (!take(']')) throw error();
			return l;
		}
		if (s.startsWith("\"", i)) return string();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(start, i);
		if (n.isEmpty()) throw error();
		return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String string() {
		if (!take('"')) throw error();
		StringBuilder b = new StringBuilder();
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			int k = "nrtbf".indexOf(e);
			if (e == 'u') {
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
			} else {
				b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
			}
		}
		throw error();
	}

	private boolean take(char c) {
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	/** Skips white space; always true, so it can lead a condition. */
	private boolean ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		return true;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			b.append('"');
			String t = (String) v;
			for (int k = 0; k < t.length(); k++) {
				char c = t.charAt(k);
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		} else if (v instanceof Map || v instanceof List) {
			boolean map = v instanceof Map;
			b.append(map ? '{' : '[');
			boolean first = true;
			for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
				if (!first) b.append(',');
				first = false;
				if (map) {
					write(String.valueOf(((Map.Entry<?, ?>) o).getKey()), b);
					b.append(':');
					o = ((Map.Entry<?, ?>) o).getValue();
				}
				write(o, b);
			}
			b.append(map ? '}' : ']');
		} else {
			b.append(v);
		}
	}
}
