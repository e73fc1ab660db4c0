/*
 * Lazily creates one process-wide pool of five worker threads and runs submitted tasks on it;
 * while five tasks are running, further tasks wait in the pool's queue.
 */
package com.quaterex.starlock.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局的线程池（固定线程数）
 */
public class ThreadPoolManager {
	private static final int THREADS = 5;
	private static ThreadPoolManager instance = null;
	private ExecutorService pool;

	private ThreadPoolManager() {
		pool = Executors.newFixedThreadPool(THREADS);
	}

	/**
	 * It is synchronized so that two threads calling at once cannot each create a pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
