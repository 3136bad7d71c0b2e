/*
 * Tests the loading screen's start-up: device UUID registration, the category cache, auto-login of
 * a stored user, rejected stored credentials, and an unreachable server. storeUser, shared with
 * the other tests, stores an SLUser the way an earlier start would and, when given a server, adds
 * the same user to the backend. Passing null leaves the backend without that user, which the
 * expired-credentials test depends on.
 */
package com.oblalor.android;

import com.oblalor.android.activities.PtLoadingActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.utils.PtUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration or auto-login at start-up, then the categories, then home. */
public class LoginTest extends AppTestCase {

    /** A user who logged in on an earlier start, as the app stored him; the backend knows him too. */
    static void storeUser(BackendServer server, int loginId, int userType) throws Exception {
        // The smallest profile the tests need: user type, name, phone and an empty service area.
        JSONObject profile = new JSONObject("{\"user_type\":" + userType + ",\"name\":\"王师傅\","
                + "\"base_profile\":{\"phone\":\"13800138000\"},\"service_area\":{}}");
        // With a null server only the app side is stored, so the backend will not accept this
        // user's credentials.
        if (server != null) {
            server.addUser("13800138000", loginId, "token-1", "session-1", profile);
        }
        // Stores a UUID other than DevConfigLib.DEFAULT_UUID, as a registered device would have
        // after the first start.
        GJDataHelper.saveUUID("0A1B2C3D4E5F60718293A4B5C6D7E8F9", RuntimeEnvironment.getApplication());
        SLUser user = new SLUser();
        user.loginId = String.valueOf(loginId);
        user.loginName = "13800138000";
        user.isPhone = "13800138000";
        user.token = "token-1";
        user.sessionId = "session-1";
        SLDataCore.saveSLUser(user);
        // Clears SLDataCore's in-memory map so the launch does not start with objects cached by
        // this setup.
        SLDataCore.mObjectMap.clear();
    }

    @Test
    public void firstStartRegistersTheDeviceAndLoadsTheCategories() throws Exception {
        PtLoadingActivity loader = launchIn("北京", 12);
        String uuid = GJDataHelper.getUUID(loader);
        // A successful registration replaces the default UUID.
        assertFalse(DevConfigLib.DEFAULT_UUID.equals(uuid));
        assertNotNull(SLDataCore.getGJCategoriesFromCacheOrFile(0));
        assertNull(PtUtil.currentUser);
        follow(loader, PtStartActivity.class);
    }

    @Test
    public void aStoredUserLogsInAutomaticallyAndGetsHisProfile() throws Exception {
        storeUser(server, 20001, 1);
        PtLoadingActivity loader = launchIn("北京", 12);
        assertEquals("王师傅", PtUtil.profile.name);
        assertFalse(PtUtil.profile.isNew);
        // Auto-login replaces the stored token-1 with a new token from the backend.
        assertFalse("token-1".equals(LoginHelper.getToken(loader)));
        follow(loader, PtStartActivity.class);
    }

    @Test
    public void expiredCredentialsGoOnWithoutLogin() throws Exception {
        // The backend does not know login 20002, so the stored credentials are rejected.
        storeUser(null, 20002, 1);
        PtLoadingActivity loader = launchIn("北京", 12);
        assertTrue(dialogTexts().contains("您原来的登录凭证已过期\n需要重新登录"));
        // The rejected token is cleared to an empty string.
        assertTrue(LoginHelper.getToken(loader).isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.pt_ok_btn).performClick();
        AppHost.settle();
        assertNull(PtUtil.currentUser);
        follow(loader, PtStartActivity.class);
    }

    @Test
    public void anUnreachableServerShowsTheAlert() throws Exception {
        server.stop();
        PtLoadingActivity loader = launchIn("北京", 12);
        assertTrue(dialogTexts().contains("不能与服务器通讯\n请打开网络或稍候再试"));
        // With no reply the loader stays on the alert without starting home, and the UUID stays
        // the default because registration failed.
        assertNull(shadowOf(loader).getNextStartedActivity());
        assertTrue(DevConfigLib.DEFAULT_UUID.equals(GJDataHelper.getUUID(loader)));
    }
}
