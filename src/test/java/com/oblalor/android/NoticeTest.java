package com.oblalor.android;

import android.app.Activity;
import android.view.ViewGroup;

import com.oblalor.android.jiehuo.R;

import host.AppHost;

/** Jobs 21 and 22: operation notices from NoticeService, and the pull after boot. */
public class NoticeTest extends AppTestCase {

    /** Taps the home screen's tab at the index. */
    static void openTab(Activity home, int index) throws InterruptedException {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        AppHost.settle();
    }
}
