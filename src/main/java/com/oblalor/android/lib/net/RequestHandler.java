/*
 * Receives a finished request on any thread and delivers it on this handler's thread. It passes
 * the raw entry to onComplete, or, when a response class was given, a newly built and parsed T to
 * onComplete2. Subclasses override whichever of the two empty hooks matches the constructor they
 * used. The last completed entry is kept so that retry can issue it again.
 */
package com.oblalor.android.lib.net;

import android.os.Handler;
import android.os.Message;

import com.oblalor.android.lib.util.DLog;

public class RequestHandler<T extends SimpleResponse> extends Handler implements RequestListener,
        Retryable {
    private static final int MSG_HTTP_COMPLETE = 0;
    private static final int MSG_HTTP_COMPLETE2 = 1;

    private Class<T> mResponseClass;
    /**
     * Last entry passed to onHttpComplete; it stays null until the first completion, and until
     * then retry does nothing.
     */
    private RequestEntry mRequestEntry;

    public RequestHandler() {

    }

    public RequestHandler(Class<T> responseClass) {
        mResponseClass = responseClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_HTTP_COMPLETE:
            onComplete((RequestEntry) msg.obj);
            break;
        case MSG_HTTP_COMPLETE2:
            onComplete2((T) msg.obj);
            break;
        }
    }

    @Override
    public void onHttpComplete(RequestEntry requestEntry) {
        mRequestEntry = requestEntry;
        if (mResponseClass == null) {
            sendMessage(obtainMessage(MSG_HTTP_COMPLETE, requestEntry));
        } else {
            try {
                // Needs a public no-argument constructor; if creating or parsing throws, the error
                // is logged and onComplete gets the raw entry instead.
                T response = mResponseClass.newInstance();
                response.setRequestEntry(requestEntry);
                // Parsing runs on the caller's thread, before the message is posted to this
                // handler.
                response.parse();
                sendMessage(obtainMessage(MSG_HTTP_COMPLETE2, response));
            } catch (Exception e) {
                DLog.e("RequestHandler", e);
                sendMessage(obtainMessage(MSG_HTTP_COMPLETE, requestEntry));
            }
        }
    }

    public void onComplete(RequestEntry requestEntry) {
    }

    public void onComplete2(T response) {
    }

    @Override
    public void retry() {
        if (mRequestEntry != null) {
            ServiceClient.getInstance().issueRequestEntry(mRequestEntry);
        }
    }
}
