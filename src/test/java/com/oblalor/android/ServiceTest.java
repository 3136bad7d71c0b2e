package com.oblalor.android;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.oblalor.android.activities.PtRegisterServiceActivity;
import com.oblalor.android.activities.PtSelectActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.fragment.PtServiceListFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtServiceItemWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a freelancer's services and prices, from the profile tab's 服务价格管理. */
public class ServiceTest extends AppTestCase {

    @Test
    public void aFreelancerPricesAServiceAndFindsItAgain() throws Exception {
        FragmentActivity home = services(sub(101, "保洁", -1, "未开通"), sub(102, "保姆", -1, "未开通"));
        assertEquals("[保洁, 未开通, 保姆, 未开通]", rows(home).toString());
        Activity form = open(home, 0);
        assertEquals("[日常保洁, , 小时, 30-80元, 深度保洁, , 平米, 5-20元]", texts(prices(form), new ArrayList<String>()).toString());
        price(form, 0).mValue.setText("60");
        ((ViewGroup) skill(form, "擦玻璃")).getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.pt_zwjs)).setText("十年保洁经验");
        form.findViewById(R.id.pt_service_finish).performClick();
        AppHost.settle();
        assertTrue(form.isFinishing());
        returnResult(form, home);
        assertEquals("[保洁, 营业中, 保姆, 未开通]", rows(home).toString());

        form = open(home, 0);
        assertEquals("[日常保洁, 60, 小时, 30-80元, 深度保洁, , 平米, 5-20元]", texts(prices(form), new ArrayList<String>()).toString());
        assertTrue(price(form, 0).checked);
        assertFalse(price(form, 1).checked);
        assertEquals("十年保洁经验", ((EditText) form.findViewById(R.id.pt_zwjs)).getText().toString());
        assertTrue(checked(skill(form, "擦玻璃")));
        assertFalse(checked(skill(form, "自带工具")));
        back(home);
    }

    /** A sub-category of the stored profile's main category, with its status. */
    private static String sub(int id, String name, int status, String statusName) {
        return "{\"lives_category_id\":" + id + ",\"category_name\":\"" + name + "\",\"status\":" + status
                + ",\"status_name\":\"" + statusName + "\"}";
    }

    /**
     * Starts the app with a stored freelancer whose profile is complete, with the sub-categories
     * given of his main category 家政, and opens 服务价格管理 on the profile tab.
     */
    private FragmentActivity services(String... subs) throws Exception {
        LoginTest.storeUser(null, 20041, 1);
        server.addUser("13800138000", 20041, "token-1", "session-1", new JSONObject("{\"user_type\":1,\"name\":\"王师傅\","
                + "\"improve_data\":0,\"big_category_id\":1,\"big_category_name\":\"家政\",\"base_profile\":{},"
                + "\"service_area\":{},\"little_category\":[" + String.join(",", subs) + "]}"));
        FragmentActivity home = (FragmentActivity) follow(launchIn("北京", 12), PtStartActivity.class);
        ValidateTest.openProfileTab(home);
        home.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        return home;
    }

    /** The names and statuses in the list of sub-categories. */
    private static List<String> rows(Activity home) {
        return texts(home.findViewById(R.id.pt_services_container), new ArrayList<String>());
    }

    /** Taps the sub-category at the index in the list and opens its form. */
    private Activity open(Activity home, int index) throws InterruptedException {
        ((ViewGroup) home.findViewById(R.id.pt_services_container)).getChildAt(index).performClick();
        return follow(home, PtRegisterServiceActivity.class);
    }

    private static ViewGroup prices(Activity form) {
        return (ViewGroup) form.findViewById(R.id.pt_si_container1);
    }

    private static PtServiceItemWidget price(Activity form, int index) {
        return (PtServiceItemWidget) prices(form).getChildAt(index);
    }

    /** The box of the skill with the name; tapping its text checks or unchecks it. */
    private static View skill(Activity form, String name) {
        List<View> found = new ArrayList<View>();
        form.findViewById(R.id.pt_service_point_box).findViewsWithText((ArrayList<View>) found, name, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    private static boolean checked(View skill) {
        return shadowOf(skill.getBackground()).getCreatedFromResId() == R.drawable.pt_service_point_checked;
    }

    /** Back on the home screen, as the user leaves the pushed list. */
    private static void back(Activity home) throws InterruptedException {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }
}
