/*
 * Callback that reports whether a local save succeeded, along with its request entry.
 */
package com.oblalor.android.lib.net;

/**
 * 本地化保存回调接口
 */
public interface OnSaveListener {
    void onSaveCompleted(boolean result, RequestEntry requestEntry);
}
