/*
 * Singleton key-value store in which each entry is dropped after its own delay in milliseconds.
 * One Timer runs while entries exist: put creates it when the cache was empty, and expiry or
 * remove cancels it once the cache empties. Each key keeps one pending task in mTasks, and all
 * access is synchronized on the instance.
 */
package com.oblalor.android.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ExpirableCache {
	private HashMap<String, Object> mCache = new HashMap<String, Object>();
	private Timer mTimer;
	private HashMap<String, TimerTask> mTasks = new HashMap<String, TimerTask>();

	public synchronized void put(final String key, Object value, long delay) {
		boolean empty = mCache.isEmpty();

		mCache.put(key, value);

		if (empty) {
			mTimer = new Timer();
		}

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				synchronized (ExpirableCache.this) {
					// The identity check stops a task replaced by a later put of the same key from
					// removing the newer value.
					if (mTasks.get(key) == this) {
						mTasks.remove(key);
						mCache.remove(key);
						destroyTimer();
					}
				}
			}
		};
		TimerTask previous = mTasks.put(key, task);
		if (previous != null) {
			previous.cancel();
		}
		mTimer.schedule(task, delay);
	}

	public synchronized Object get(String key) {
		return mCache.get(key);
	}

	public synchronized Object remove(String key) {
		Object value = mCache.remove(key);
		destroyTimer();
		return value;
	}

	private void destroyTimer() {
		if (mTimer != null && mCache.isEmpty()) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private static ExpirableCache sInstance;

	public synchronized static ExpirableCache getInstance() {
		if (sInstance == null) {
			sInstance = new ExpirableCache();
		}
		return sInstance;
	}

	/**
	 * Demo: prints the three values every second starting at 0.5 s; k2 disappears after about 1 s,
	 * k1 after 5 s and k3 after 8 s.
	 */
	public static void main(String[] args) {
		final ExpirableCache cache = ExpirableCache.getInstance();
		cache.put("k1", "v1", 5000L);
		cache.put("k2", "v2", 1000L);
		cache.put("k3", "v3", 8000L);

		Timer sout = new Timer();
		sout.schedule(new TimerTask() {

			@Override
			public void run() {
				System.out.println(new StringBuilder(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date())).append(" ->\nk1: ")
						.append(cache.get("k1")).append("\nk2: ")
						.append(cache.get("k2")).append("\nk3: ")
						.append(cache.get("k3")).toString());
			}
		}, 500L, 1000L);
	}
}
