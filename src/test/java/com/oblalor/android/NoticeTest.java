/*
 * Runs NoticeService and the boot-time pull against the backend, then checks what reaches the
 * user: the unread badge on the tabs and the message box, the notice list with the newest first,
 * and opening a notice's link or showing its text. With the app sent to the background, the checks
 * turn to system notifications. runStartedService takes the service the app queued and runs it
 * through Robolectric's ServiceController. sendAppToBackground fakes the process importance so the
 * services see the app as not in front. After each test, stopPullThread ends PtPullLoop's thread
 * through reflection so it cannot poll into later tests.
 */
package com.oblalor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblalor.android.activities.PtMsgActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.activities.SLFragmentActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.service.NoticeService;
import com.oblalor.android.service.PtPullLoop;
import com.oblalor.android.service.PtPullReceiver;
import com.oblalor.android.service.PtPullService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Operation notices from NoticeService, and the pull after boot. */
public class NoticeTest extends AppTestCase {

    @Test
    public void noticesShowTheUnreadCountAndOpenWhereTheyPoint() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        // The first notice has a page to open; the second has an empty link.
        server.postNotice(12, "春节放假通知", "春节期间照常接单", 40, "http://example.com/spring");
        server.postNotice(0, "系统维护", "今晚停机一小时", 0, "");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        runStartedService(NoticeService.class);
        // The unread count is the fourth text on the indicator; with the app in front no
        // notification is posted.
        assertEquals("[接活, 抢应记录, 个人资料, 2]", tabs(home));
        assertNull(notifications().getNotification(R.string.notice_notify_title));
        openTab(home, 2);
        assertEquals("[通知, 2]", CommentTest.shownTexts(home.findViewById(R.id.pt_msg_box)).toString());

        home.findViewById(R.id.pt_msg_box).performClick();
        Activity notices = follow(home, SLFragmentActivity.class);
        ListView list = (ListView) notices.findViewById(android.R.id.list);
        // Newest first: the notice posted second heads the list.
        assertEquals("[系统维护, 今晚停机一小时]", CommentTest.shownTexts(list.getChildAt(0)).subList(0, 2).toString());
        assertEquals("[春节放假通知, 春节期间照常接单]", CommentTest.shownTexts(list.getChildAt(1)).subList(0, 2).toString());
        list.getChildAt(1).findViewById(R.id.lay_notice).performClick();
        AppHost.settle();
        // A notice with a link opens it as the started intent's data, and the badge drops from 2
        // to 1.
        assertEquals("http://example.com/spring", shadowOf(notices).getNextStartedActivity().getDataString());
        openTab(home, 0);
        assertEquals("[接活, 抢应记录, 个人资料, 1]", tabs(home));

        // A notice without a page to open shows its text.
        list.getChildAt(0).findViewById(R.id.lay_notice).performClick();
        AppHost.settle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("系统维护", "今晚停机一小时")));
        openTab(home, 1);
        // With both notices opened, the badge disappears.
        assertEquals("[接活, 抢应记录, 个人资料]", tabs(home));
    }

    @Test
    public void inTheBackgroundANoticeIsNotifiedAndOpensHomeWithIt() throws Exception {
        server.postNotice(0, "接单高峰", "今天订单多", 1, "");
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        sendAppToBackground();
        runStartedService(NoticeService.class);
        Notification notification = notifications().getNotification(R.string.notice_notify_title);
        // The notification opens PtStartActivity carrying the notice as a serializable extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PtStartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("接单高峰", ((SLNoticeMessage) open.getSerializableExtra(NoticeService.EX_NOTICE)).title);

        // The intent goes to the home screen that already exists, as onNewIntent.
        new Instrumentation().callActivityOnNewIntent(home, open);
        AppHost.settle();
        // The notice points at the home screen's first tab.
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra(PtStartActivity.CURRENT_ITEM, -1));
    }

    @Test
    public void eachNoticeComesOnceAndTheNewestTenAreKept() throws Exception {
        postNotices(1, 5);
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        ServiceController<?> service = runStartedService(NoticeService.class);
        assertEquals("[接活, 抢应记录, 个人资料, 5]", tabs(home));
        // Started again, as by the home screen, the service gets only the notices it has not had.
        postNotices(6, 8);
        // Starting the same service instance again with a new start id, as a repeated start,
        // fetches only notices it has not seen.
        service.startCommand(0, 2);
        AppHost.settle();
        assertEquals("[接活, 抢应记录, 个人资料, 8]", tabs(home));
        postNotices(9, 12);
        service.startCommand(0, 3);
        AppHost.settle();
        // Twelve notices are posted but the count stops at 10, since only the newest ten are kept.
        assertEquals("[接活, 抢应记录, 个人资料, 10]", tabs(home));
        openTab(home, 2);
        home.findViewById(R.id.pt_msg_box).performClick();
        ListAdapter notices = ((ListView) follow(home, SLFragmentActivity.class).findViewById(android.R.id.list)).getAdapter();
        assertEquals(10, notices.getCount());
        assertEquals("通知12", ((SLNoticeMessage) notices.getItem(0)).title);
        // Newest first down to 通知3, so 通知1 and 通知2 were dropped.
        assertEquals("通知3", ((SLNoticeMessage) notices.getItem(9)).title);
    }

    private void postNotices(int first, int last) throws Exception {
        for (int i = first; i <= last; i++) {
            server.postNotice(0, "通知" + i, "内容" + i, 0, "");
        }
    }

    @Test
    public void bootStartsThePullWhoseNotificationOpensTheMessages() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The pull alarm repeats every 6 minutes, 360000 ms.
        assertEquals(6 * 60000L, alarm.interval);
        assertEquals(PtPullReceiver.ACTION_ALARM_OPEN_LOOP, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Boot also starts PtPullService at once, besides scheduling the alarm.
        Intent pull = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PtPullService.class.getName(), pull.getComponent().getClassName());

        // The user has used the app since and left it when the pull service runs.
        follow(launchIn("北京", 12), PtStartActivity.class);
        sendAppToBackground();
        // The service is built from the boot's own intent.
        Robolectric.buildService(PtPullService.class, pull).create().startCommand(0, 1);
        Notification notification = null;
        // Polls up to 50 times at 100 ms, about five seconds, for notification 205.
        for (int i = 0; i < 50 && notification == null; i++) {
            Thread.sleep(100);
            notification = notifications().getNotification(205);
        }
        assertEquals("接活通知", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PtPullReceiver.ACTION_VIEW_MESSAGE_LIST, open.getAction());
        // Resolves which activity handles the notification's action.
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name;
        assertEquals(PtMsgActivity.class.getName(), screen);
        Activity messages = Robolectric.buildActivity(PtMsgActivity.class, open).setup().get();
        assertEquals("[通知]", CommentTest.shownTexts(messages.findViewById(R.id.pt_actionbar)).toString());
    }

    /** Ends the pull loop's thread, which would otherwise poll on into the next tests. */
    @After
    public void stopPullThread() throws Exception {
        // mPullThread is private, so reflection is needed to reach the singleton's thread.
        Field field = PtPullLoop.class.getDeclaredField("mPullThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(PtPullLoop.getInstance());
        if (thread != null) {
            // quit is looked up on the thread's own runtime class. The interrupt wakes a waiting
            // thread, join waits for it to end, and clearing the field leaves the singleton with
            // no thread.
            Method quit = thread.getClass().getDeclaredMethod("quit");
            quit.setAccessible(true);
            quit.invoke(thread);
            thread.interrupt();
            thread.join();
            field.set(PtPullLoop.getInstance(), null);
        }
    }

    /** Taps the home screen's tab at the index. */
    static void openTab(Activity home, int index) throws InterruptedException {
        // The indicator's first child holds one child per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        AppHost.settle();
    }

    /** The home screen's tabs with the unread badge that shows. */
    private static String tabs(Activity home) {
        return CommentTest.shownTexts(home.findViewById(R.id.indicator)).toString();
    }

    /** Runs the service that the app started last, as Android would, and lets its work finish. */
    static ServiceController<?> runStartedService(Class<? extends Service> expected) throws InterruptedException {
        // Takes the most recently started service intent and checks that it targets the expected
        // service before running it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ServiceController<?> service = Robolectric.buildService(expected, intent).create().startCommand(0, 1);
        AppHost.settle();
        return service;
    }

    /** The user leaves the app: its process is no longer the foreground one. */
    static void sendAppToBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED marks the process as no longer in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow's process list now holds only this process.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
