/*
 * Drives the about screen through the app's normal launch. With a stored sign-in and versions set
 * on the server, the screen shows the installed version, an upgrade row and a sign-out row.
 * Tapping them starts a view intent for the download address, then the intro screen, and then,
 * after a confirming dialog, a chain of finished screens that ends the process. The second test
 * checks that neither row shows when there is no update and no sign-in. openAbout takes the test
 * case as a parameter because follow is an instance method.
 */
package com.oblalor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.oblalor.android.activities.PtAboutActivity;
import com.oblalor.android.activities.PtFeatureActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.activities.PtValidateActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen, its upgrade link and intro, and signing out. */
public class AboutTest extends AppTestCase {

    /** No version check has run yet in this process. */
    @Before
    public void noUpdateFound() {
        // freshProcess in AppTestCase leaves these two statics alone, so an update found by an
        // earlier test would otherwise still show the upgrade row here.
        PtUtil.updateUrl = null;
        PtUtil.updateVersion = null;
    }

    @Test
    public void aboutShowsTheVersionAndUpgradeAndSigningOutAsksToSignInAgain() throws Exception {
        LoginTest.storeUser(server, 20001, 1);
        // The first value is the one offered as the upgrade, read back below as "升级到V1.3", while
        // the screen shows the installed "1.2".
        server.setVersions("1.3", "1.0");
        Activity loader = launchIn("北京", 12);
        // Launching finds the newer version and raises an update dialog; cancelling it lets the
        // loader go on to the start screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_update_cancel).performClick();
        AppHost.settle();
        Activity home = follow(loader, PtStartActivity.class);
        Activity about = openAbout(this, home);
        assertTrue(CommentTest.shownTexts(about.getWindow().getDecorView()).containsAll(
                Arrays.asList("1.2", "升级到V1.3", "退出登录")));

        about.findViewById(R.id.pt_update).performClick();
        Intent upgrade = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("http://download.example/app/latest.apk", upgrade.getDataString());
        about.findViewById(R.id.pt_feature_btn).performClick();
        follow(about, PtFeatureActivity.class);

        // Signing out asks for confirmation; its right button finishes the about screen, and
        // handing that result back finishes home and kills the process.
        about.findViewById(R.id.pt_exit).performClick();
        assertTrue(dialogTexts().contains("退出登录?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(about.isFinishing());
        returnResult(about, home);
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The process is gone; the next start finds no sign-in.
        freshProcess();
        // With the statics reset, no user is signed in, so the profile tab has to send the user to
        // the validate screen.
        home = follow(launch(), PtStartActivity.class);
        NoticeTest.openTab(home, 2);
        assertEquals(PtValidateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnUpdateOrASignInThereIsNeitherRow() throws Exception {
        // No user is stored, so opening the profile tab starts PtValidateActivity; the test checks
        // that start, does not follow it, and then opens about anyway.
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        NoticeTest.openTab(home, 2);
        assertEquals(PtValidateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Activity about = openAbout(this, home);
        assertFalse(about.findViewById(R.id.pt_update).isShown());
        assertFalse(about.findViewById(R.id.pt_exit).isShown());
    }

    /** Taps the profile tab's about icon. */
    static Activity openAbout(AppTestCase test, Activity home) throws InterruptedException {
        NoticeTest.openTab(home, 2);
        View tab = home.findViewById(R.id.pt_msg_box);
        // Climbs from the message box to the view directly under the pager, which is this tab's
        // page root, so the btn_title_right found next is this page's own and not another page's
        // with the same id.
        while (((View) tab.getParent()).getId() != R.id.pager) {
            tab = (View) tab.getParent();
        }
        tab.findViewById(R.id.btn_title_right).performClick();
        return test.follow(home, PtAboutActivity.class);
    }
}
