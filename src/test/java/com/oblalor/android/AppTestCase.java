package com.oblalor.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.android.activities.PtLoadingActivity;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.location.MyBMapManager;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.utils.LocManager2;
import com.oblalor.android.utils.PtUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in, starting from its launcher as
 * Android would. The app keeps its state in statics, which outlive a test here, so each test
 * starts them as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start("stubs/data/backend.json");
        server.pointApp();
        // Runs after the server is up, as the city and UUID it sets up may be read against it.
        freshProcess();
    }

    /** Sets the app's statics as a new process has them, as after the app ended its own. */
    protected static void freshProcess() throws Exception {
        PtUtil.beforeStarting = true;
        PtUtil.finishing = false;
        PtUtil.currentUser = null;
        PtUtil.profile = null;
        // Reloads the city from storage after the user is cleared, so it matches what a new
        // process would read.
        PtUtil.loadCity();
        GJApplication.processGuarder = null;
        SLDataCore.mObjectMap.clear();
        GJActivity.toast = null;
        GJDataHelper.setNearCityInfor(null);
        GJDataHelper.hashtable.clear();
        GJDataHelper.refreshUUID(RuntimeEnvironment.getApplication());
        LocManager.getInstance().removeAllListeners();
        LocManager2.getInstance().removeAllListeners();
        PtUtil.globalData.clear();
        // The field is private, so reflection clears it; if it is renamed, every test fails here
        // with NoSuchFieldException.
        Field mapManager = MyBMapManager.class.getDeclaredField("sBMapManager");
        mapManager.setAccessible(true);
        mapManager.set(null, null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Starts the app as a later start would find it: the intro seen, the given city chosen. */
    protected PtLoadingActivity launchIn(String cityName, int cityId) throws InterruptedException {
        PtUtil.saveData(PtLoadingActivity.FeatureName, "USED");
        // With a null name no city is set and cityId is ignored, so the loader goes to the city
        // list.
        if (cityName != null) {
            PtUtil.setCity(new PtItem(cityId, cityName));
        }
        return launch();
    }

    /** Starts the launcher screen and lets its requests finish. */
    protected PtLoadingActivity launch() throws InterruptedException {
        // setup takes the activity from create through resume and makes it visible, as a real
        // launch would.
        PtLoadingActivity loader = Robolectric.buildActivity(PtLoadingActivity.class).setup().get();
        AppHost.settle();
        return loader;
    }

    /** Builds the activity that the given one started last, as Android would. */
    protected Activity follow(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        // Taking the intent removes it from Robolectric's record; if nothing was started, the next
        // line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the intent gives the new screen its extras.
        Activity next = Robolectric.buildActivity(expected, intent).setup().get();
        AppHost.settle();
        return next;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected void returnResult(Activity child, Activity parent) throws InterruptedException {
        // Robolectric finds the request code from the intent that started the child, so the
        // child's own intent must be passed.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.settle();
    }

    /** Whether a toast showed the text, by Toast.makeText or in GJActivity's own toast view. */
    protected static boolean showedToast(String text) {
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        // Robolectric's showedCustomToast fails on a Toast.makeText toast, which has no view here.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A custom view without R.id.toast_textview counts as no match instead of failing.
            TextView textView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_textview);
            if (textView != null && text.equals(textView.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The texts shown by the latest dialog, or an empty list when none is showing. */
    protected static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so isShowing keeps its texts out.
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Collects every TextView's text depth first, hidden ones included, unlike
     * CommentTest.shownTexts; buttons and edit fields count as TextViews.
     */
    protected static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
