/*
 * Checks how PtLoadingActivity starts up. On the first launch it opens PtFeatureActivity, whose
 * start button finishes it, and the returned result sends the loader on to PtCityActivity; later
 * launches go straight to the city. The version tests set two version strings on the server. An
 * optional update dialog's cancel is stored under "cancel.update" and keeps the dialog away on the
 * next launch. In a forced update dialog, either button finishes the loader.
 */
package com.oblalor.android;

import android.app.Activity;

import com.oblalor.android.activities.PtCityActivity;
import com.oblalor.android.activities.PtFeatureActivity;
import com.oblalor.android.activities.PtLoadingActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro on the first start, and the version check on later starts. */
public class StartUpTest extends AppTestCase {

    @Test
    public void firstStartShowsTheIntroOnceThenGoesOnToTheCity() throws Exception {
        PtLoadingActivity loader = launch();
        Activity intro = follow(loader, PtFeatureActivity.class);
        intro.findViewById(R.id.start_btn).performClick();
        assertTrue(intro.isFinishing());
        returnResult(intro, loader);
        follow(loader, PtCityActivity.class);

        // A second launch in the same test goes straight to the city, so the intro shows only
        // once.
        follow(launch(), PtCityActivity.class);
    }

    @Test
    public void currentVersionShowsNoDialog() throws Exception {
        PtLoadingActivity loader = launchIn(null, 0);
        assertTrue(dialogTexts().isEmpty());
        follow(loader, PtCityActivity.class);
    }

    @Test
    public void optionalUpdateCancelIsRememberedForTheGivenDays() throws Exception {
        server.setVersions("1.3", "1.0");
        PtLoadingActivity loader = launchIn(null, 0);
        assertTrue(dialogTexts().contains("发现新版本"));
        // While the dialog is open, the loader starts no activity.
        assertNull(shadowOf(loader).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.pt_update_cancel).performClick();
        AppHost.settle();
        follow(loader, PtCityActivity.class);
        // The cancel is kept under cancel.update, and the next launch finds it and shows no
        // dialog.
        assertFalse(PtUtil.getData("cancel.update").isEmpty());

        PtLoadingActivity again = launch();
        assertTrue(dialogTexts().isEmpty());
        follow(again, PtCityActivity.class);
    }

    @Test
    public void forcedUpdateEndsTheAppWithEitherButton() throws Exception {
        server.setVersions("2.0", "1.5");
        PtLoadingActivity loader = launchIn(null, 0);
        assertTrue(dialogTexts().contains("当前版本已停止服务\n点击\"确定\"按钮下载安装新版本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_update_cancel).performClick();
        assertTrue(loader.isFinishing());
        // Cancel in the forced dialog only finishes the loader and starts nothing.
        assertNull(shadowOf(loader).getNextStartedActivity());

        // A new launch shows the forced dialog again. Its sure button finishes the loader and
        // starts an ACTION_VIEW intent.
        PtLoadingActivity again = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_update_sure).performClick();
        assertTrue(again.isFinishing());
        assertEquals("android.intent.action.VIEW", shadowOf(again).getNextStartedActivity().getAction());
    }
}
