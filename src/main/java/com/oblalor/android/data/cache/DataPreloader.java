package com.oblalor.android.data.cache;

import java.util.ArrayList;

/**
 * 数据提前加载模型
 *
 */
public abstract class DataPreloader {
    /**
     * 数据加载完成后的回调接口
     *
     */
    public interface OnDataReadyListener {
        public void onDataReady(Object data);
    }

    /**
     * Touched by addOnDataReadyListener without locking, while the synchronized methods iterate
     * it; adding a listener during a callback throws ConcurrentModificationException.
     */
    private ArrayList<OnDataReadyListener> mOnDataReadyListeners = new ArrayList<OnDataReadyListener>();
    /**
     * Holds at most one preloaded result; it is cleared as soon as it is handed to the listeners.
     */
    private Object mData;
    /**
     * True while a caller has asked for data that has not arrived yet, so onLoadComplete delivers
     * straight away.
     */
    private boolean mWaitingForData;
    /**
     * True while a load started by onLoadData has not yet reported through onLoadComplete.
     */
    private boolean mLoading;

    /**
     * 增加数据加载完成后的回调
     */
    public void addOnDataReadyListener(OnDataReadyListener listener) {
        mOnDataReadyListeners.add(listener);
    }

    /**
     * 获取缓存对象的key
     */
    public abstract String getCacheKey();

    /**
     * 开始加载数据
     */
    synchronized public void loadData() {
        // The list is created at construction and never reassigned, so this check always passes.
        if (mOnDataReadyListeners != null) {
            mWaitingForData = true;
            // A result preloaded earlier is delivered at once and cleared, so the same data is
            // never delivered twice.
            if (mData != null) {
                fireCallback(mData);
                mData = null;
                mWaitingForData = false;
            }

            // Whether or not a result was delivered, the next load starts ahead of the next
            // request, unless one is already running.
            if (!mLoading && hasMoreData()) {
                mLoading = true;
                onLoadData();
            }
        }
    }

    /**
     * Implementations must call onLoadComplete when done, or listeners never fire and the next
     * preload never starts.
     */
    abstract protected void onLoadData();

    /**
     * 是否还有更多数据
     */
    public boolean hasMoreData() {
        return true;
    }

    /**
     * 废除此数据
     */
    public void invalidateData() {
        mData = null;
    }

    /**
     * If nobody is waiting, the data is kept for the next loadData; if someone is, it is delivered
     * and another load begins at once.
     */
    synchronized final protected void onLoadComplete(Object data) {
        mLoading = false;
        mData = data;
        if (mWaitingForData) {
            if (mOnDataReadyListeners != null) {
                fireCallback(mData);
                mData = null;
            }
            mWaitingForData = false;
        }

        // Preloads only when nothing is held, so at most one result is buffered.
        if (mData == null && hasMoreData()) {
            mLoading = true;
            onLoadData();
        }

    }

    private void fireCallback(Object data) {
        for (OnDataReadyListener listener : mOnDataReadyListeners) {
            listener.onDataReady(data);
        }
    }

    public static int getPageCount(int aPostCount, int pageSize) {
        // Ceiling division, e.g. 25 posts at 10 per page gives 2 + 1 = 3 pages. pageSize 0 throws
        // ArithmeticException.
        int pagecount = aPostCount / pageSize + (aPostCount % pageSize > 0 ? 1 : 0);
        return pagecount;
    }

    /**
     * 加载分页数据，是否有更多分页
     *
     * @param startPage 从第几页开始
     * @param page      已经加载到了第几页
     * @param pageCount 总共有多少页
     * @return boolean
     */
    public static boolean hasMorePage(int startPage, int page, int pageCount) {
        // Pages run from startPage to startPage - 1 + pageCount; e.g. start 1 and 3 pages means
        // pages 1 to 3, so more remain while page < 3.
        return page < (startPage - 1 + pageCount);
    }
}
