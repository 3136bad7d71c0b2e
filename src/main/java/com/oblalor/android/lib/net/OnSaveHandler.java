/*
 * Turns save-completion callbacks into messages on this handler's queue, so onComplete runs on the
 * thread whose looper the handler was built on. onSaveCompleted packs the boolean result into arg1
 * as 1 or 0 and the entry into obj, and handleMessage unpacks them.
 */
package com.oblalor.android.lib.net;

import android.os.Handler;
import android.os.Message;

/**
 * 使用handler将保存回调切换到创建此handler的线程中执行
 */
public abstract class OnSaveHandler extends Handler implements OnSaveListener {
    private static final int MSG_SAVE_COMPLETE = 0;

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SAVE_COMPLETE:
            onComplete(msg.arg1 != 0, (RequestEntry) msg.obj);
            break;

        default:
            break;
        }
    }

    @Override
    public final void onSaveCompleted(boolean result, RequestEntry requestEntry) {
        sendMessage(obtainMessage(MSG_SAVE_COMPLETE, result ? 1 : 0, 0, requestEntry));
    }

    /**
     * 回调方法, 此方法会在创建此handler的线程中运行
     */
    public abstract void onComplete(boolean result, RequestEntry requestEntry);
}
