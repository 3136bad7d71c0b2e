/*
 * Drives 评论管理, a fragment pushed over the start screen from the profile tab, against comments
 * added on the server. Comments show newest first with their type, and only a bad one carries 举报.
 * A confirmed reason is sent and kept by the server, while a blank or cancelled reason sends
 * nothing. The tests also cover paging by pull-up in pages of 20, the empty notice, and the
 * fragment surviving an activity recreate. The helpers find the fragment through
 * ProfileTest.pushed; shownTexts is package-visible and AboutTest uses it too.
 */
package com.oblalor.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.fragment.PtCommentFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worker's own comments (评论管理), and reporting a bad one. */
public class CommentTest extends AppTestCase {

    @Test
    public void ownCommentsShowTheirTypeAndABadOneIsReported() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        // Type 1 shows as 好评 and type 3 as 差评; the comment added second is listed first.
        server.addComment(20001, null, "13900139000", 1, "很准时");
        server.addComment(20001, null, "13700137000", 3, "来晚了");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        ListView list = openComments(home);
        // Row texts with the time removed: the name line, the type, the content, and 举报 on the bad
        // comment alone.
        assertEquals("[13700137000评价了王师傅, 差评, 来晚了, 举报]", row(list, 0));
        assertEquals("[13900139000评价了王师傅, 好评, 很准时]", row(list, 1));

        report(list.getChildAt(0), "不是我的单");
        assertEquals("[13700137000评价了王师傅, 差评, 来晚了, 已举报]", row(list, 0));
        // Opened again, the list shows the report the backend kept.
        ShopTest.back(home);
        list = openComments(home);
        // The list is opened again after closing, so this text comes from the server and not from
        // the row's local state.
        assertTrue(shownTexts(list.getChildAt(0)).contains("已举报"));
    }

    @Test
    public void anEmptyOrCancelledReasonReportsNothing() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        server.addComment(20001, null, "13700137000", 3, "来晚了");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        ListView list = openComments(home);
        // A reason of one space is confirmed, then a second report is cancelled. Neither changes
        // the row, and reopening the list shows that the server kept no report either.
        report(list.getChildAt(0), " ");
        list.getChildAt(0).findViewById(R.id.pt_comment_report_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_cancel_btn).performClick();
        AppHost.settle();
        assertEquals("[13700137000评价了王师傅, 差评, 来晚了, 举报]", row(list, 0));
        ShopTest.back(home);
        assertEquals("[13700137000评价了王师傅, 差评, 来晚了, 举报]", row(openComments(home), 0));
    }

    @Test
    public void commentsComePageByPageAndNoneShowTheEmptyNotice() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        ListView list = openComments(home);
        assertEquals(0, list.getCount());
        assertTrue(shownTexts(comments(home)).contains("还没有评论数据哟！"));
        // 21 comments with types cycling 1, 2, 3: the first page shows 20, one pull-up brings 21,
        // and a second pull-up only toasts.
        for (int i = 0; i < 21; i++) {
            server.addComment(20001, null, "13700137000", 1 + i % 3, "评论" + i);
        }
        // Closing and reopening makes the fragment load the comments added after it first opened
        // empty.
        ShopTest.back(home);
        list = openComments(home);
        PullToRefreshListView container = (PullToRefreshListView) comments(home).findViewById(R.id.pt_refresh_container);
        assertEquals(20, list.getCount());
        BidTest.pullUp(container);
        assertEquals(21, list.getCount());
        BidTest.pullUp(container);
        assertTrue(showedToast("没有更多评论了"));
    }

    @Test
    public void theCommentsStayWhenTheScreenTurnsAndBackStillClosesThem() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        server.addComment(20001, null, "13900139000", 1, "很准时");
        // The start screen is built through a controller, rather than follow, so that it can be
        // recreated.
        Intent start = shadowOf(launchIn("北京", 12)).getNextStartedActivity();
        ActivityController<PtStartActivity> controller = Robolectric.buildActivity(PtStartActivity.class, start).setup();
        AppHost.settle();
        openComments(controller.get());
        // Turning the phone makes the home screen anew, with the comment screen restored on it.
        Activity home = controller.recreate().get();
        AppHost.settle();
        // The list from before the recreate belongs to the destroyed activity, so it is looked up
        // again in the new one.
        assertEquals("[13900139000评价了王师傅, 好评, 很准时]", row((ListView) comments(home).findViewById(android.R.id.list), 0));
        ShopTest.back(home);
        // Back still pops the restored comment fragment.
        assertNull(comments(home));
    }

    /** Opens the profile tab and its 评论管理 box; returns the comment list. */
    private static ListView openComments(Activity home) throws InterruptedException {
        NoticeTest.openTab(home, 2);
        home.findViewById(R.id.pt_comments_box).performClick();
        AppHost.settle();
        return (ListView) comments(home).findViewById(android.R.id.list);
    }

    private static View comments(Activity home) {
        return ProfileTest.pushed((FragmentActivity) home, PtCommentFragment.class);
    }

    /** The row's texts that show, but for its time. */
    private static String row(ListView list, int index) {
        List<String> texts = shownTexts(list.getChildAt(index));
        // Index 3 is the time. For example, [name line, 差评, 来晚了, time, 举报] becomes [name line, 差评,
        // 来晚了, 举报].
        texts.remove(3);
        return texts.toString();
    }

    /** Taps the row's 举报 button, types the reason into the dialog and confirms it. */
    private static void report(View row, String reason) throws InterruptedException {
        row.findViewById(R.id.pt_comment_report_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pt_edit_text)).setText(reason);
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_ok_btn).performClick();
        AppHost.settle();
    }

    /** The non-empty texts of the views that show, in layout order. */
    static List<String> shownTexts(View view) {
        List<String> shown = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree, so none of its texts count.
        if (view.getVisibility() != View.VISIBLE) {
            return shown;
        }
        // Empty texts are skipped, so the index of the time removed by row stays fixed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return shown;
    }
}
