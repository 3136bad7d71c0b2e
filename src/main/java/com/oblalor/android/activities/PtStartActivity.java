/*
 * Home screen. On create it sends the user to PtLoadingActivity if no current city is set.
 * Otherwise it shows the layout, toasts the city name, adds a PtStartFragment into R.id.content
 * and starts NoticeService with a refresh action. Later intents either switch the fragment's page
 * (CURRENT_ITEM) or pass a notice message to PtNavigation. The back key first tries the navigation
 * stack, then needs a second press within two seconds to exit.
 */
package com.oblalor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.fragment.PtStartFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.service.NoticeService;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;

import java.util.Calendar;

/**
 * 首页
 * 
 */
public class PtStartActivity extends PtActivity {

    public static final String CURRENT_ITEM = "current_item";
    public final static String TAG = "PtStartActivity";
    /**
     * Static, so it is kept across activity instances in the same process. 0 means there was no
     * earlier back press.
     */
    private static long lastBack = 0;

    public PtStartFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PtUtil.beforeStarting) {
            finish();
            return;
        }
        mShowBackButtonInTitleBar = false;

        // With no current city, the loading screen is started and this one closes before any
        // layout is set.
        if (PtUtil.getCity() == null) {
            startActivity(new Intent(this, PtLoadingActivity.class));
            finish();
            return;
        } else {
            setContentView(R.layout.pt_start);

            toast("城市：" + PtUtil.getCity().name);

            startShow();
            Intent intent = new Intent(this, NoticeService.class);
            intent.setAction("com.oblalor.android.service.refresh");
            startService(intent);

        }
    }

    private void startShow() {
        final String startFragmentClass = PtStartFragment.class.getName();

        // add fragment
        try {
            DLog.d(TAG, startFragmentClass + "before add ragment");

            // The fragment is tagged with its class name. On any exception the trace is printed
            // and mFragment stays null.
            final Fragment tempFragment = Fragment.instantiate(this, startFragmentClass);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, tempFragment, startFragmentClass).commit();
            mFragment = (PtStartFragment) tempFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // -1 means no page was requested. In that case the "notice" extra is checked instead.
            int item = intent.getExtras().getInt(CURRENT_ITEM, -1);
            intent.getBooleanExtra("fromNoti", false);
            if (item != -1) {
                // The fragment is looked up through the container rather than through mFragment.
                PtStartFragment fragment =
                        (PtStartFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                DLog.d(TAG, "onNewIntent: " + item + " " + fragment);
                if (fragment != null) {
                    fragment.setCurrentItem(item);
                }
            } else {
                SLNoticeMessage message = (SLNoticeMessage) intent.getExtras().getSerializable("notice");
                DLog.d(TAG, "noticeMessage: " + message);
                if (message != null) {
                    PtNavigation.processMessage(this, message);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean re = true;
        final long t = Calendar.getInstance().getTimeInMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at t=10000 records lastBack and shows the toast. A press at
            // 11500 (1500 ms later) finishes the activity. A press at 12500 (2500 ms later) only
            // resets lastBack and shows the toast again.
            if (!PtNavigation.stackBagBack()) {// 导航栈无法后退时，两秒内再按一次返回键退出
                if (lastBack != 0 && t - lastBack <= 2000) {
                    finish();
                    return re;
                } else {
                    lastBack = Calendar.getInstance().getTimeInMillis();
                    toast("再次按返回键退出接活神器");
                }
            }
        } else {
            // Keys other than back get the default handling and its return value.
            re = super.onKeyDown(keyCode, event);
        }
        return re;
    }

}
