/*
 * Launches the app in a city and checks the home screen: a toast names the city, and the tab
 * titles depend on the stored user's type, so type 2 gets shop management as its third tab. A
 * single back press only warns and a second one finishes the activity. tabs() reads the
 * indicator's texts and keeps only those that can be tab titles.
 */
package com.oblalor.android;

import android.app.Activity;
import android.view.KeyEvent;

import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.jiehuo.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen with its three tabs, and leaving it with back pressed twice. */
public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsTheCityAndThreeTabsAndBackTwiceExits() throws Exception {
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        assertTrue(showedToast("城市：北京"));
        assertEquals("[接活, 抢应记录, 个人资料]", tabs(home).toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same key event is sent twice with no time passing in between; the first press leaves
        // the activity open and shows the warning toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertTrue(showedToast("再次按返回键退出接活神器"));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aShopSeesItsShopTab() throws Exception {
        LoginTest.storeUser(server, 20003, 2);
        Activity home = follow(launchIn("上海", 13), PtStartActivity.class);
        assertEquals("[接活, 抢应记录, 店铺管理]", tabs(home).toString());
    }

    private static List<String> tabs(Activity home) {
        List<String> texts = texts(home.findViewById(R.id.indicator), new ArrayList<String>());
        List<String> tabs = new ArrayList<String>();
        for (String text : texts) {
            // Drops one-character texts such as a one-digit unread badge; every tab title is
            // longer, so "[接活, 抢应记录, 个人资料, 2]" gives three titles.
            if (text.length() > 1) {
                tabs.add(text);
            }
        }
        return tabs;
    }
}
