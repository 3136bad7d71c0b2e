/*
 * Base fragment that caches its host PtActivity in onCreate and passes dialogs, toasts, UI-thread
 * posts and loading indicators on to it. The loading helpers act on mView when a subclass has set
 * it, and on the whole activity otherwise. Every helper needs mPtActivity, which stays null if the
 * host is not a PtActivity.
 */
package com.oblalor.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.lib.util.DLog;

public class PtBaseFragment extends AbstractBaseFragment {
    public static final String TAG = "PtBaseFragment";

    /**
     * When set, loading indicators are limited to this view.
     */
    public View mView;
    public PtActivity mPtActivity;
    public boolean uploading = false;

    public void onSelected() {
    }

    /**
     * 判断当前Fragment是否已经被销毁，可在背景线程中调用
     * 
     * @return true：Fragment已经被销毁；false：Fragment没有被销毁
     */
    public boolean isFinishing() {
        // mPtActivity is checked first, so this needs onCreate to have run with a PtActivity host.
        return mPtActivity.isFinishing() || getActivity() == null || isDetached() || isRemoving();
    }

    public Dialog showAlertDialog(String msg) {
        return mPtActivity.showAlertDialog(msg);
    }

    public Dialog showAlertDialog(String msg, String okText, DialogInterface.OnClickListener okListener) {
        return mPtActivity.showAlertDialog(msg, okText, okListener);
    }

    public void toast(String text) {
        Toast.makeText(mPtActivity, text, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String text) {
        Toast.makeText(mPtActivity, text, Toast.LENGTH_LONG).show();
    }

    public void runOnUiThread(Runnable action) {
        mPtActivity.runOnUiThread(action);
    }

    /**
     * 切换到主线程显示加载
     */
    public void uiShowLoading() {
        // Posts to the UI thread so that background threads can call it; showLoading itself runs
        // on the calling thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLoading();
            }

        });
    }

    public void showLoading() {
        if (mView != null) {
            mPtActivity.showLoading(mView);
        } else {
            mPtActivity.showLoading();
        }
    }

    public void hideLoading() {
        if (mView != null) {
            mPtActivity.hideLoading(mView);
        } else {
            mPtActivity.hideLoading();
        }
    }

    public void uiHideLoading() {
        // Passes straight to the activity's ui variant instead of posting a Runnable as
        // uiShowLoading does.
        if (mView != null) {
            mPtActivity.uiHideLoading(mView);
        } else {
            mPtActivity.uiHideLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity pActivity = getActivity();
        // Any other host leaves mPtActivity null, and the helpers above then throw
        // NullPointerException.
        if (pActivity instanceof PtActivity) {
            mPtActivity = (PtActivity) pActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.d(TAG, "onCreateView " + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DLog.d(TAG, "onActivityCreated " + this);
        super.onActivityCreated(savedInstanceState);
    }

}
