/*
 * Callback that receives a request entry once its HTTP call completes.
 */
package com.oblalor.android.lib.net;

/**
 * 请求完成回调接口
 * 
 */
public interface RequestListener {
    void onHttpComplete(RequestEntry requestEntry);
}
