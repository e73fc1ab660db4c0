/*
 * Reaches a single server class by reflection through the system class loader, so Robolectric's
 * per-sandbox class loaders never make a second copy of it. Every public helper goes through call.
 */
package com.quaterex.starlock;

import java.util.List;

/**
 * The backend stand-in (stubs/backend), loaded through the system class loader so that every
 * Robolectric sandbox of a test run talks to the one server on ports 80 and 8088.
 */
public final class Backend {
	private Backend() {
	}

	private static Object call(String method, Object... args) {
		try {
			Class<?> server = Class.forName("com.quaterex.starlock.backend.StubBackend", true,
					ClassLoader.getSystemClassLoader());
			// Methods are matched by name only and invoked as static methods with the given
			// arguments, so the first method with that name wins.
			for (java.lang.reflect.Method m : server.getMethods()) {
				if (m.getName().equals(method)) {
					return m.invoke(null, args);
				}
			}
			throw new NoSuchMethodException(method);
		} catch (Exception e) {
			// Failures, including a missing method or one thrown by the server, are rethrown
			// unchecked, so tests need not declare them.
			throw new IllegalStateException(e);
		}
	}

	/** Starts the server if needed, with the data file's state. */
	public static void fresh() {
		call("start");
		call("reset");
	}

	public static void stop() {
		call("stop");
	}

	@SuppressWarnings("unchecked")
	public static List<String> received(String path) {
		return (List<String>) call("received", path);
	}
}
