/*
 * Drives the 接活 tab of the start screen against requests posted to the server. The tests cover
 * paging by pull-up in pages of 20, filtering by a category picked from the title dropdown,
 * reloading with the title's right button, the empty view, and the grab flow for a signed-in
 * worker, a signed-out user and a user with a new profile. pullUp scrolls to the end and fakes a
 * finger drag with MotionEvents, which makes the pull-to-refresh list load its next page. Each
 * step that starts work ends with AppHost.settle, so requests and their callbacks finish before
 * the asserts run.
 */
package com.oblalor.android;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.LazyViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.model.PtBid;
import com.oblalor.android.utils.PtUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab 接活 lists the city's requests, a page at a time, by category; a worker grabs one. */
public class BidTest extends AppTestCase {

    @Test
    public void theCitysRequestsShowPagedFilteredAndReloaded() throws Exception {
        // Posts 25 requests in city 12: i 0–14 in category 101 and i 15–24 in 201. The first page
        // shows 20, one pull-up brings 25, and the filter later shows the ten posted with 201.
        for (int i = 0; i < 25; i++) {
            server.postNeed(12, i < 15 ? 101 : 201, "打扫两居室" + i, "13900000000", "朝阳区" + i);
        }
        // A request in city 13, which must never appear in Beijing's list.
        server.postNeed(13, 101, "上海的需求", "13900000001", "浦东新区");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        assertEquals(20, list(home).getCount());
        // "朝阳区24" was posted last, so its presence on the first page means the list comes newest
        // first.
        assertTrue(texts(list(home), new ArrayList<String>()).contains("服务地址：朝阳区24"));
        assertFalse(showedToast("出错了:unknown interface"));

        pullUp(home);
        assertEquals(25, list(home).getCount());
        // A third page is empty: the app shows the no-more toast and the count stays at 25.
        pullUp(home);
        assertTrue(showedToast("没有更多活儿了"));
        assertEquals(25, list(home).getCount());

        home.findViewById(R.id.lay_center_text_container).performClick();
        // Runs the main looper's pending tasks so the opened dropdown is laid out before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView dropdown = (ListView) home.findViewById(R.id.pt_category_lv);
        assertTrue(dropdown.isShown());
        assertEquals("[全部, 保洁, 居民搬家]", texts(dropdown, new ArrayList<String>()).toString());
        // Position 2 is 居民搬家, and the count of 10 afterwards matches the requests posted with 201.
        dropdown.performItemClick(dropdown.getChildAt(2), 2, 2);
        AppHost.settle();
        assertFalse(dropdown.isShown());
        assertEquals("接活-居民搬家", ((TextView) home.findViewById(R.id.center_text)).getText().toString());
        assertEquals(10, list(home).getCount());

        // A new 201 request, added after the list loaded; reloading from the title button keeps
        // the filter, so the count becomes 11 with this request first.
        server.postNeed(12, 201, "搬一台钢琴", "13900000002", "海淀区");
        home.findViewById(R.id.btn_title_right).performClick();
        AppHost.settle();
        assertEquals(11, list(home).getCount());
        assertEquals("搬一台钢琴", ((PtBid) list(home).getItemAtPosition(0)).content);
    }

    @Test
    public void withoutRequestsTheEmptyViewShows() throws Exception {
        // The only request is in another city, so the empty view shows instead of the list.
        server.postNeed(13, 101, "上海的需求", "13900000001", "浦东新区");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        assertTrue(home.findViewById(R.id.pt_for_bid).isShown());
        assertFalse(list(home).isShown());
    }

    @Test
    public void aSignedInWorkerGrabsARequestAndTheCustomerChoosesHim() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        int needsId = server.postNeed(12, 101, "打扫两居室", "13900000000", "朝阳区");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        View row = list(home).getChildAt(0);
        // The row's state goes from 可抢应, to 抢应中 right after the tap, to 已抢应 once the grab is
        // processed.
        assertEquals("可抢应", state(row));
        row.findViewById(R.id.pt_bid_get).performClick();
        assertEquals("抢应中", state(row));
        assertTrue(showedToast("请等待系统分配抢应请求，如果抢应5秒内没有完成，您也可以手动刷新"));

        AppHost.settle();
        // Runs any main-looper task delayed by up to the 5 seconds the toast names; the second
        // settle lets the requests those tasks start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.settle();
        // The row is fetched again because the list may have rebuilt its child views.
        row = list(home).getChildAt(0);
        assertEquals("已抢应，等待客户选择", state(row));
        assertFalse(row.findViewById(R.id.pt_bid_get).isShown());
        assertFalse(row.findViewById(R.id.pt_bid_dial).isShown());

        // Once the server records the customer's choice of worker 20001, a reload shows 客户已选择您 and
        // the dial button.
        server.chooseWorker(needsId, 20001);
        home.findViewById(R.id.btn_title_right).performClick();
        AppHost.settle();
        row = list(home).getChildAt(0);
        assertEquals("客户已选择您", state(row));
        assertTrue(row.findViewById(R.id.pt_bid_dial).isShown());
    }

    @Test
    public void withoutSignInTheGrabAsksToRegisterAndLeadsToTab3() throws Exception {
        server.postNeed(12, 101, "打扫两居室", "13900000000", "朝阳区");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        askedToRegisterOnGrab(home);
    }

    @Test
    public void withANewProfileTheGrabAsksToRegisterAndLeadsToTab3() throws Exception {
        // The user is stored locally and also added on the server; as the next assertion checks,
        // the profile the app loads is marked new, which blocks a grab just as having no sign-in
        // does.
        LoginTest.storeUser(null, 20004, 1);
        server.addUser("13800138000", 20004, "token-1", "session-1", null);
        server.postNeed(12, 101, "打扫两居室", "13900000000", "朝阳区");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        assertTrue(PtUtil.profile.isNew);
        askedToRegisterOnGrab(home);
    }

    /**
     * Both blocked cases end the same way: the grab raises the register dialog, and its OK button
     * switches the pager to index 2, the third tab.
     */
    private static void askedToRegisterOnGrab(Activity home) throws InterruptedException {
        list(home).getChildAt(0).findViewById(R.id.pt_bid_get).performClick();
        assertTrue(dialogTexts().contains("您尚未登陆注册基本信息\n请先进行基本信息注册"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_ok_btn).performClick();
        AppHost.settle();
        assertEquals(2, ((LazyViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.pt_bid_state)).getText().toString();
    }

    static ListView list(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.pt_refresh_container)).getRefreshableView();
    }

    static void pullUp(Activity home) throws InterruptedException {
        pullUp((PullToRefreshListView) home.findViewById(R.id.pt_refresh_container));
    }

    /** Scrolls the list to its end and drags it up, as a finger would. */
    static void pullUp(PullToRefreshListView view) throws InterruptedException {
        // Selecting the last row puts the list at its end, which the pull-up gesture needs; the
        // idle lets that selection take effect.
        view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        // Every event shares one timestamp: a down at y 300, moves every 10 px from 290 to 0 (30
        // of them), and an up at 0, which together make a 300 px upward drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 290; y >= 0; y -= 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 0, 0));
        AppHost.settle();
    }
}
