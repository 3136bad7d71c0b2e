/*
 * Process-wide singleton that loads bitmaps for ImageLoadTask in three tiers: memory cache, local
 * file, then network download. The memory cache is an LruCache sized from the device memory class
 * when available, otherwise a map of soft references, and a read-write lock guards both. lazyLoad
 * binds a task to an ImageView, shows a cached bitmap or a placeholder, and queues the task with a
 * listener that updates the view on the UI thread. offer starts one NetworkThread or wakes it;
 * that thread takes the oldest task, skips stale ones, rechecks cache and file, and downloads with
 * at most two requests in flight.
 */
package com.oblalor.android.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This instance's own monitor guards mNetworkQueue and mNetworkThreadRunning, and is shared by
 * offer and NetworkThread's idle wait.
 */
public class ImageManager {
	private static final String TAG = "ImageManager";
	
	/**
	 * 图片加载结果的监听器
	 */
	public static interface ImageLoadListener {
		/**
		 * 加载图片成功
		 * 
		 * @param bitmap
		 *            加载到的图片
		 * @param task
		 *            要加载图片的相关信息
		 */
		void onSuccess(Bitmap bitmap, ImageLoadTask task);

		/**
		 * 加载图片失败
		 */
		void onError();
	}

	/** 后台网络加载任务空闲多长时间就关闭线程 */
	private static final int THREAD_TIMEOUT = 10000;

	/** 后台网络加载允许的最大并发请求数 */
	private static final int NETWORK_MAX_REQUEST = 2;

	private static ImageManager sInstance;

	/** 缓存，自动判断使用LruCache 或 WeakCache */
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * Used whenever mLruCache is null: before useLruCache succeeds, on devices it rejects, and
	 * after cleanLruCache. Entries whose bitmap was collected are only removed by cleanWeakCache,
	 * when the network thread stops.
	 */
	private HashMap<String, SoftReference<Bitmap>> mWeakCache = new HashMap<String, SoftReference<Bitmap>>();

	/** 网络加载任务队列 */
	private ArrayList<ImageLoadTask> mNetworkQueue = new ArrayList<ImageLoadTask>();
	/** 用于读写缓存的锁 */
	private ReentrantReadWriteLock mCacheReadWriteLock = new ReentrantReadWriteLock();

	/** 是否有后台网络加载任务线程在执行 */
	private boolean mNetworkThreadRunning;

	private Context mContext;

	/**
	 * Synchronized lazy creation; the constructor reads GJApplication.getContext(), so the
	 * application context must exist by the first call.
	 */
	public static synchronized ImageManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	/**
	 * 以私有方式构造单例
	 */
	private ImageManager() {
		mContext = GJApplication.getContext();
	}

	/**
	 * 是否使用LruCache，如果sdk版本 >= 11 && 可用内存 >= 96MB，使用LruCache，容量为memoryClass的1/8（按字节计）
	 */
	public void useLruCache() {
		if (mLruCache == null) {
			ActivityManager am = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			int memoryClass = am.getMemoryClass();
			// On devices under 96 MB or before Honeycomb, mLruCache stays null and the
			// soft-reference map is used instead.
			if (memoryClass >= 96
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The capacity is one eighth of memoryClass, measured in bytes, and each entry is
				// sized by its bitmap's byte count.
				int cacheSize = memoryClass * 1024 * 1024 / 8;
				// With a memoryClass of 96 the budget is 96*1024*1024/8 = 12,582,912 bytes.
				mLruCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Row bytes times height is the bitmap's byte size; for example, a 480 by
						// 800 ARGB_8888 image is 1920*800 = 1,536,000 bytes, so about eight fit in
						// the 96 MB budget.
						return value.getRowBytes() * value.getHeight();
					}
				};
				DLog.d("profiling-imagemanager", "lruCache size: " + cacheSize);
			}
		}
	}

	/**
	 * 释放掉LruCache，并切换为软引用缓存
	 */
	public void cleanLruCache() {
		if (mLruCache != null) {
			mCacheReadWriteLock.writeLock().lock();

			try {
				// Done under the write lock so no lookup is mid-read; later loads go to the
				// soft-reference map, which starts without the LRU's bitmaps, so those are
				// reloaded.
				mLruCache = null;
			} finally {

				mCacheReadWriteLock.writeLock().unlock();
			}
		}
	}

	/**
	 * 渐进式加载图片
	 * <pre>
	 * 先从内存缓存中加载，内存中没有则在后台线程中处理；
	 * 如果加载成功，刷新给定的ImageView；
	 * </pre>
	 *
	 * @param task
	 *            要加载的图片的信息
	 * @param imageView
	 *            获取图片后显示的目标位置
	 * @param placeholderResId
	 *            加载过程中显示的占位图的资源id
	 * @param failedResId
	 *            加载失败时显示的资源id
	 */
	public void lazyLoad(ImageLoadTask task, ImageView imageView,
			Object placeholderResId, Object failedResId) {
		lazyLoad(task, imageView, null, placeholderResId, failedResId);
	}

	/**
	 * 渐进式加载图片
	 * <pre>
	 * 先从内存缓存中加载，内存中没有则在后台线程中处理；
	 * 如果加载成功，刷新给定的ImageView；
	 * </pre>
	 *
	 * @param task
	 *            要加载的图片的信息
	 * @param imageView
	 *            获取图片后显示的目标位置
	 * @param targetAnimatingView
	 *            执行动画时显示的view
	 * @param placeholderResId
	 *            加载过程中显示的占位图的资源id
	 * @param failedResId
	 *            加载失败时显示的资源id
	 */
	public void lazyLoad(final ImageLoadTask task, final ImageView imageView, final ImageView targetAnimatingView, Object placeholderResId, final Object failedResId) {
		// A null task or view does nothing: no placeholder and no callback.
		if (task == null || imageView == null) {
			return;
		}

		// 1.刷新目录标签
		imageView.setTag(R.id.tag_id_image_lazyload, task);
		// isValid later compares the view's tag against this task, which is how stale results are
		// recognised.
		task.imageView = imageView;
		
		//停止正在播放的动画
		if(targetAnimatingView != null && targetAnimatingView.getAnimation() != null){
			// Stops a fade left over from an earlier load of this view before the new image is
			// shown.
			targetAnimatingView.clearAnimation();
		}

		// 2.内存缓存查询
		Bitmap bitmap = loadFromCache(task);
		if (bitmap != null) {
			DLog.d(TAG, "got image from cache: " + task.getCacheKey());
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
			// A cache hit is shown synchronously and returns before the task is queued or given a
			// listener.
			return;
		}

		// 3.缓存中没有，放到后台网络加载任务队列中
		if (placeholderResId != null) {
			imageView.setVisibility(View.VISIBLE);
			// A placeholder may be an Integer resource id or a Bitmap; any other type leaves the
			// image unchanged, though the view is still made visible.
			if(placeholderResId instanceof Integer){
				imageView.setImageResource((Integer) placeholderResId);
			}else if(placeholderResId instanceof Bitmap){
				imageView.setImageBitmap((Bitmap)placeholderResId);
			}
		}

		// Replaces any listener the caller had put on the task.
		task.listener = new ImageLoadListener() {
			@Override
			public void onSuccess(final Bitmap bitmap, ImageLoadTask loadedTask) {
				DLog.d(TAG, "got image from network: " + loadedTask.getCacheKey());

				// 在listener中完成ImageView的显示刷新
				((Activity)imageView.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Results for a view that was rebound to another task meanwhile, such as a
						// reused list row, are dropped.
						if (task.isValid()) {
							// With playAnimation and an animating view, the bitmap goes to that
							// view with a fade-in instead of to imageView.
							if(task.playAnimation && targetAnimatingView != null){
								targetAnimatingView.setVisibility(View.VISIBLE);
								targetAnimatingView.setImageBitmap(bitmap);
								targetAnimatingView.startAnimation(ImageManager.this.getAnimation());
							}else{
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}

			@Override
			public void onError() {
				// With a null failedResId, a failure leaves the placeholder showing.
				if (failedResId != null) {
					((Activity)imageView.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (task.isValid()) {
								imageView.setVisibility(View.VISIBLE);
								if(failedResId instanceof Integer){
									imageView.setImageResource((Integer) failedResId);
								}else if(failedResId instanceof Bitmap){
									imageView.setImageBitmap((Bitmap)failedResId);
								}
							}
						}
					});
				}
			}
		};
		offer(task);
	}

	/**
	 * 从任务中的tag或者imageUrl中判断是否有缓存，可以确定的是只返回当前内存中已经被缓存的图片
	 * 
	 * @param task
	 *            要加载的图片的信息
	 * @return 缓存中的图片
	 */
	public Bitmap loadFromCache(ImageLoadTask task) {
		// 1.内存查询，如果有直接返回
		if (!task.memoryCacheable) {
			return null;
		}
		// The read lock lets lookups run together, while puts, the cache switch and pruning take
		// the write lock.
		mCacheReadWriteLock.readLock().lock();
		try {
			if (mLruCache != null) {
				return mLruCache.get(task.getCacheKey());
			} else {
				SoftReference<Bitmap> reference = mWeakCache.get(task
						.getCacheKey());
				// A reference cleared by the garbage collector counts as a miss; the map entry
				// stays until cleanWeakCache.
				if (reference != null && reference.get() != null) {
					return reference.get();
				}
			}
		} finally {
			mCacheReadWriteLock.readLock().unlock();
		}
		return null;
	}

	/**
	 * 以同步方式，从本地文件中加载该图片，并缓存到内存
	 * 
	 * @param task
	 *            要加载的图片的信息
	 * @return 本地的图片，如果没有或者出错，返回null
	 */
	public Bitmap loadFromFile(ImageLoadTask task) {
		Bitmap bitmap = null;
		if (task == null || task.getFilePath() == null) {
			DLog.e(TAG, "task and it's filePath can not be null: " + task);
		} else {
			// 2.先从本地缓存查询
			bitmap = ImageUtil.decodeSampledBitmapFromResource(task.imageUrl,
					task.getFilePath(), task.requestHeight, task.requestWidth);
			if (bitmap != null) { // 3.本地有缓存直接返回，并缓存到内存
				if (task.memoryCacheable) {
					// Stored under the same getCacheKey, so a later loadFromCache for the same URL
					// and size hits memory.
					mCacheReadWriteLock.writeLock().lock();
					try {
						if (mLruCache != null) {
							mLruCache.put(task.getCacheKey(), bitmap);
						} else {
							mWeakCache.put(task.getCacheKey(),
									new SoftReference<Bitmap>(bitmap));
						}
					} finally {
						mCacheReadWriteLock.writeLock().unlock();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 以同步方式，获取图片（先从缓存中查，再从本地文件中查）
	 * 
	 * @param task
	 *            要加载的图片的信息
	 * @return 要加载的图片
	 */
	public Bitmap loadFromCacheOrFile(ImageLoadTask task) {
		// Memory is tried first; a file hit also fills the memory cache through loadFromFile.
		Bitmap bitmap = loadFromCache(task);
		if (bitmap == null) {
			bitmap = loadFromFile(task);
		}
		return bitmap;
	}

	/**
	 * 以异步方式，先从本地缓存查找，如果没有则开始下载，并执行回调以通知调用方
	 * 
	 * @param task
	 *            要加载的图片的信息
	 */
	public void asyncLoad(final ImageLoadTask task) {
		// The file is decoded on the caller's thread.
		Bitmap bitmap = loadFromCacheOrFile(task);
		// Only a hit with a listener ends here; a miss, or a task without a listener, is queued.
		if (bitmap != null && task.listener != null) {
			task.listener.onSuccess(bitmap, task);
		} else {
			offer(task);
		}
	}

	/**
	 * 添加后台网络加载任务到队列中
	 *
	 * @param task
	 *            要加载的图片的信息
	 */
	private synchronized void offer(ImageLoadTask task) {
		mNetworkQueue.add(task);

		// If the thread is running, notifyAll ends its idle wait. Otherwise the flag is set before
		// starting, so further offers under this lock do not start a second thread.
		if (mNetworkThreadRunning) {
			notifyAll();
		} else {
			mNetworkThreadRunning = true;
			new NetworkThread().start();
		}
	}

	private Animation getAnimation() {
		// A fresh fade from transparent to opaque over 150 ms with an accelerating curve, built
		// for each use.
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(150);
		animation.setInterpolator(new AccelerateInterpolator());
		
		return animation;
	}

	/**
	 * 后台网络加载图片的处理线程，用于收集ui线程提交的图片下载任务，检查缓存后进行下载
	 * <pre>
	 * 如果任务队列中没有任务，则等待至THREAD_TIMEOUT后，直到新任务到来，若无新任务出现则关闭线程
	 * </pre>
	 */
	private class NetworkThread extends Thread {
		public NetworkThread() {
			super("NetworkThread");
		}

		/**
		 * 正在被下载的任务数量
		 */
		private int inProcessCount = 0;

		@Override
		public void run() {
			// Only this thread clears the flag, in the empty-queue branch below.
			while (mNetworkThreadRunning) {
				try {
					final ImageLoadTask task;

					// 1.检查队列，必要时等待THREAD_TIMEOUT后没有新任务则退出
					synchronized (ImageManager.this) {
						if (mNetworkQueue.size() == 0) {
							// wait releases the monitor so offer can add a task, and offer's
							// notifyAll ends the 10000 ms wait early.
							ImageManager.this.wait(THREAD_TIMEOUT);
						}

						// The flag is cleared while the lock is still held, so an offer arriving
						// later sees false and starts a new thread rather than notifying this
						// exiting one.
						if (mNetworkQueue.size() == 0) {
							// 仍旧没有新的任务，则终止后台下载线程，
							// 下次有请求时开启新的线程
							mNetworkThreadRunning = false;
							break;
						}

						// Sorting by addTime takes the oldest submission first: tasks added at
						// 1000 and 1200 ms run in that order.
						Collections.sort(mNetworkQueue);
						task = mNetworkQueue.remove(0);
					}

					// 2.检查任务是否过期或者缓存中是否已经存在
					sleep(20);
					// A stale task is dropped silently, with no callback.
					if (task.isValid()) {
						// A task without a URL is logged and dropped; its listener is never
						// called.
						if (task.imageUrl == null
								|| task.getFilePath() == null) {
							DLog.e(TAG,
									"imageUrl or getFilePath() can not be null: "
											+ task);
							continue;
						}

						if (task.listener != null) {
							// 检查缓存中是否已经有(可能在队列中排了很久，相同的earlier task已经执行完缓存好了)
							Bitmap bitmap = loadFromCacheOrFile(task);
							if (bitmap != null) {
								task.listener.onSuccess(bitmap, task);
								continue;
							}
						}
					} else {
						continue;
					}

					// 3.同时最多只会有NETWORK_MAX_REQUEST个下载任务
					synchronized (NetworkThread.this) {
						// Limits downloads in flight to NETWORK_MAX_REQUEST (2). The thread blocks
						// on its own monitor until a completion decrements the count and notifies.
						while (inProcessCount >= NETWORK_MAX_REQUEST) {
							NetworkThread.this.wait();
						}
					}

					// 4.下载任务，在onHttpComplete中解锁等待线程
					DLog.d(TAG, "download image: " + task.toString());
					// The request receives the task's file path. On completion, status 0 counts as
					// success, and the bitmap is read back through loadFromCacheOrFile, which also
					// caches it; a decode failure or other status reports onError.
					ServiceClient.getInstance().issueUserloadImageRequest(
							task.imageUrl, task.getFilePath(),
							new RequestListener() {
								@Override
								public void onHttpComplete(RequestEntry entry) {
									if (task.listener != null) {
										if (entry.statusCode == 0) {
											Bitmap bitmap = loadFromCacheOrFile(task);
											if (bitmap != null) {
												task.listener.onSuccess(bitmap,
														task);
											} else {
												task.listener.onError();
											}
										} else {
											task.listener.onError();
										}
									}

									// The decrement and notify use the same monitor as the step 3
									// wait, which wakes the loop blocked at the cap.
									synchronized (NetworkThread.this) {
										--inProcessCount;
										NetworkThread.this.notify();
									}
								}
							});

					synchronized (NetworkThread.this) {
						// Counts the request as in flight once it has been issued.
						++inProcessCount;
					}
				} catch (InterruptedException e) {
				}
			}

			// Runs once the thread exits after an idle timeout.
			cleanWeakCache();
		}
	}

	/**
	 * 网络下载结束后清理软引用缓存中已被回收的项
	 */
	private void cleanWeakCache() {
		// The write lock is needed because entries are removed while iterating; the LruCache is
		// not touched.
		mCacheReadWriteLock.writeLock().lock();

		try {
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = mWeakCache
					.entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getValue().get() == null) {
					it.remove();
				}
			}
		} finally {
			mCacheReadWriteLock.writeLock().unlock();
		}
	}
}
