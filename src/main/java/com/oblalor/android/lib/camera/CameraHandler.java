package com.oblalor.android.lib.camera;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拍照闪光。startHandle() starts one flash on this handler's thread: the listener hears
 * onFlashStart(mode, false, count) when it starts and onFlashStart(mode, true, count) once the
 * show duration is over. While the flash shows, the view last passed to onTouch is selected.
 */
public class CameraHandler extends Handler implements View.OnTouchListener {

    /**
     * flashMode is the MotionEvent action of the last touch passed to onTouch; flashCount counts
     * the flashes this handler has started, the current one included.
     */
    public interface OnFlashListener {
        void onFlashStart(int flashMode, boolean complete, int flashCount);
    }

    /**
     * Both messages are only ever sent by this handler itself.
     */
    private static final int MSG_FLASH_START = 1;// 闪光开始

    private static final int MSG_FLASH_COMPLETE = 2;// 闪光结束

    private int mShowDuration;// 闪光显示时长(毫秒)

    private OnFlashListener mOnFlashListener;

    private boolean mStarted = false;

    private int mFlashCount = 0;

    /**
     * 0 until a touch is seen, which is the same value as ACTION_DOWN.
     */
    private int mFlashMode;

    private View mFlashView;

    public void setShowDuration(int ms) {
        mShowDuration = ms;
    }

    public void setOnFlashListener(OnFlashListener listener) {
        mOnFlashListener = listener;
    }

    /**
     * True from startHandle() until the flash is complete or removeAll() is called.
     */
    public boolean isStarted() {
        return mStarted;
    }

    /**
     * 开始闪光; does nothing while a flash is already running.
     */
    public void startHandle() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // Counted before the start message is sent, so both callbacks of one flash report the same
        // count. The first flash reports 1.
        mFlashCount++;
        sendEmptyMessage(MSG_FLASH_START);
    }

    /**
     * Records the touched view, which shows the flash, and the touch action, which is the flash
     * mode. The touch is never consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mFlashView = v;
        mFlashMode = event.getActionMasked();
        return false;
    }

    /**
     * Drops pending flash messages and ends a running flash without telling the listener.
     */
    public void removeAll() {
        removeCallbacksAndMessages(null);
        showFlash(false);
        mStarted = false;
        // The next flash selects no view unless onTouch runs again first.
        mFlashView = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FLASH_START:
                showFlash(true);
                notifyFlash(false);
                // Scheduled only after the listener has heard the start. A duration of 0 or less
                // completes as soon as the queue reaches it.
                sendEmptyMessageDelayed(MSG_FLASH_COMPLETE, mShowDuration);
                break;
            case MSG_FLASH_COMPLETE:
                showFlash(false);
                // Cleared before the listener is told, so the completion callback may call
                // startHandle() to start the next flash.
                mStarted = false;
                notifyFlash(true);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void showFlash(boolean show) {
        // Without a touched view, the flash is only reported to the listener.
        if (mFlashView != null) {
            mFlashView.setSelected(show);
        }
    }

    private void notifyFlash(boolean complete) {
        if (mOnFlashListener != null) {
            mOnFlashListener.onFlashStart(mFlashMode, complete, mFlashCount);
        }
    }
}
