package com.oblalor.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * What a screen pushed with PtNavigation.startFragment gets from its opener (inP) and hands back
 * to it (result, result code) when it finishes. P is the input type, R the result type.
 */
public class PtNaviBag<P, R> {

    /**
     * Result code 1 marks a real result: a choice made, data saved. setOK sets it.
     */
    private static final int RESULT_CODE_OK = 1;

    public P inP;

    private R mResult;
    /**
     * 0 means no result until setOK or setResultCode is called.
     */
    private int mResultCode = 0;
    /** How many pushed screens close() unwinds, this bag's own screen included. */
    private int mBackStep = 1;
    /** When set, finish() leaves the screen open and the opener closes it through close(). */
    private boolean mCloseByMe = false;
    private PtFragListenser<PtNaviBag<P, R>> mFinishListener;

    /** Set by PtNavigation.startFragment. */
    FragmentActivity mActivity;
    Fragment mFragment;

    public PtNaviBag() {
    }

    public PtNaviBag(P in) {
        inP = in;
    }

    public PtNaviBag<P, R> setFinishListenser(PtFragListenser<PtNaviBag<P, R>> listener) {
        mFinishListener = listener;
        return this;
    }

    public PtNaviBag<P, R> closeByMe() {
        mCloseByMe = true;
        return this;
    }

    /**
     * 1 closes only this screen. For example, 3 closes this screen and the two pushed below it.
     */
    public PtNaviBag<P, R> backStep(int n) {
        mBackStep = n;
        return this;
    }

    int getBackStep() {
        return mBackStep;
    }

    /**
     * Ends the screen: unless closeByMe was set, the screen (and the backStep - 1 screens below
     * it) is closed first; then the finish listener gets this bag and the fragment. Callers may be
     * on a network thread, so the work runs on the UI thread.
     */
    public void finish() {
        // mActivity is set by PtNavigation.startFragment, so finish works only after the bag was
        // started.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen is removed before the listener runs.
                if (!mCloseByMe) {
                    PtNavigation.close(PtNaviBag.this);
                }
                if (mFinishListener != null) {
                    mFinishListener.onFinished(PtNaviBag.this, mFragment);
                }
            }
        });
    }

    /**
     * Closes this bag's screen and the backStep - 1 pushed screens below it, without calling the
     * finish listener.
     */
    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PtNavigation.close(PtNaviBag.this);
            }
        });
    }

    public void setOK() {
        mResultCode = RESULT_CODE_OK;
    }

    public boolean isOK() {
        // Any other code, 0 included, counts as no result.
        return mResultCode == RESULT_CODE_OK;
    }

    public void setResult(R result) {
        mResult = result;
    }

    public R getResult() {
        return mResult;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
