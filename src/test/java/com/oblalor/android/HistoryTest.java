/*
 * Drives the home screen's second tab against the test backend. A stored worker grabs two posted
 * needs, and the backend then chooses him for one of them and comments on him. The first test
 * checks each row of the tab's list, dials the customer through a confirm dialog, cancels one
 * report and sends another, and refreshes to see that the reported state is kept. The other tests
 * cover a worker with no grabs and the tab's behaviour when nobody is signed in. The helpers find
 * the tab's page by its title text rather than by its position in the pager, then find its list
 * inside the pull-to-refresh container.
 */
package com.oblalor.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.LazyViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab 抢应记录 lists the requests the worker grabbed; he calls the customer and reports a bad comment. */
public class HistoryTest extends AppTestCase {

    @Test
    public void grabbedRequestsShowTheCustomerIsCalledAndABadCommentReported() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        // The id of the first need is kept so the backend can choose and comment on that one; the
        // second need stays unchosen.
        int served = server.postNeed(12, 101, "打扫两居室", "13900000000", "朝阳区");
        server.postNeed(12, 301, "修空调", "13900000001", "海淀区");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        BidTest.list(home).getChildAt(0).findViewById(R.id.pt_bid_get).performClick();
        BidTest.list(home).getChildAt(1).findViewById(R.id.pt_bid_get).performClick();
        // Lets both grab requests finish before the backend acts on the first need.
        AppHost.settle();
        server.chooseWorker(served, 20001);
        server.commentOnWorker(served, 20001, 3, "迟到了两个小时");

        // Index 1 is the second of the three tabs.
        NoticeTest.openTab(home, 1);
        ListView list = list(home);
        assertEquals(2, list.getCount());
        // Row 0 is the need nobody chose: it shows neither the dial button nor the comment box.
        View waiting = list.getChildAt(0);
        assertFalse(waiting.findViewById(R.id.pt_bid_dial).isShown());
        assertFalse(waiting.findViewById(R.id.pt_his_comment_box).isShown());
        View row = list.getChildAt(1);
        // texts collects the row's texts into the given list, so the backend's comment must appear
        // somewhere in the chosen row.
        assertTrue(texts(row, new ArrayList<String>()).contains("迟到了两个小时"));

        // Dialing first asks for confirmation with the customer's number; only the OK button
        // starts the ACTION_CALL intent with a tel: URI.
        row.findViewById(R.id.pt_bid_dial).performClick();
        assertTrue(dialogTexts().contains("13900000000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_ok_btn).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());

        View report = row.findViewById(R.id.pt_his_report_btn);
        assertEquals("投诉", ((TextView) report).getText().toString());
        report.performClick();
        // Cancelling the reason dialog must leave the report button in place so the report can be
        // tried again.
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_cancel_btn).performClick();
        AppHost.settle();
        assertTrue(report.isShown());
        report.performClick();
        assertTrue(dialogTexts().contains("投诉理由"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pt_edit_text)).setText("客户没有按约定开门");
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_ok_btn).performClick();
        AppHost.settle();
        // A sent report swaps the button for the reported text in the same row.
        assertFalse(report.isShown());
        assertTrue(row.findViewById(R.id.pt_his_report_txt).isShown());

        // The title's right button reloads the list; the row is looked up again rather than
        // reused, so the checks cover what the reloaded list shows.
        page(home).findViewById(R.id.btn_title_right).performClick();
        AppHost.settle();
        row = list(home).getChildAt(1);
        assertEquals("已举报", ((TextView) row.findViewById(R.id.pt_his_report_txt)).getText().toString());
        assertTrue(row.findViewById(R.id.pt_his_report_txt).isShown());
        assertFalse(row.findViewById(R.id.pt_his_report_btn).isShown());
    }

    @Test
    public void aWorkerWhoGrabbedNothingSeesTheEmptyView() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        NoticeTest.openTab(home, 1);
        assertTrue(page(home).findViewById(R.id.pt_for_history).isShown());
    }

    @Test
    public void withoutSignInTheTabLeadsToTab3() throws Exception {
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        NoticeTest.openTab(home, 1);
        // Without a signed-in user the pager moves to item 2, the third page, instead of showing
        // the history.
        assertEquals(2, ((LazyViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one; the loop
     * condition also skips views that are not ViewGroups, and null means no match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The pager's page titled 抢应记录. */
    private static View page(Activity home) {
        // Returns null when no page carries the title, and list() then fails on that null.
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (find(pager.getChildAt(i), "抢应记录") != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView list(Activity home) {
        return ((PullToRefreshListView) page(home).findViewById(R.id.pt_refresh_container)).getRefreshableView();
    }
}
