package com.oblalor.android;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.activities.PtCityActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.fragment.PtSelectFragment;
import com.oblalor.android.fragment.PtShopEditFragment;
import com.oblalor.android.fragment.PtUserTypeFragment;
import com.oblalor.android.jiehuo.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: opening or editing a shop, and the shop's service prices. */
public class ShopTest extends AppTestCase {

    @Test
    public void aWorkerOpensAShopWhichTheTabShowsAndTheEditorShowsAgain() throws Exception {
        FragmentActivity home = profileTab(this, -1, ProfileTest.COMPLETE);
        home.findViewById(R.id.pt_set_new_service).performClick();
        AppHost.settle();
        shadowOf((ListView) ProfileTest.pushed(home, PtSelectFragment.class).findViewById(R.id.pt_select_lv)).performItemClick(0);
        AppHost.settle();
        ProfileTest.pushed(home, PtUserTypeFragment.class).findViewById(R.id.pt_shop_btn).performClick();
        AppHost.settle();
        View shop = ProfileTest.pushed(home, PtShopEditFragment.class);
        ((EditText) shop.findViewById(R.id.pt_shop_name)).setText("好帮手");
        shop.findViewById(R.id.pt_shop_next).performClick();
        assertEquals("店铺名称应在4~20字之间", text(shop, R.id.pt_err_line));

        shop.findViewById(R.id.pt_city_box).performClick();
        Activity city = follow(home, PtCityActivity.class);
        shadowOf((ListView) city.findViewById(R.id.pinned_header_list_view)).performItemClick(2);
        returnResult(city, home);
        shop.findViewById(R.id.pt_scope_box).performClick();
        AppHost.settle();
        ProfileTest.choose(0);
        ProfileTest.choose(1);
        ((EditText) shop.findViewById(R.id.pt_shop_name)).setText("好帮手家政");
        ((EditText) shop.findViewById(R.id.pt_shop_intro)).setText("十年老店");
        ((EditText) shop.findViewById(R.id.pt_shop_address)).setText("张江路1号");
        ProfileTest.pickImage(home, shop.findViewById(R.id.pt_upload_shop_avatar));
        ProfileTest.pickImage(home, shop.findViewById(R.id.pt_upload_idcard));
        shop.findViewById(R.id.pt_shop_next).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtShopEditFragment.class));
        assertNull(ProfileTest.pushed(home, PtSelectFragment.class));
        assertEquals("[好帮手家政, 营业执照审核中, 0人]", texts(home.getWindow().getDecorView(),
                R.id.pt_shop_name, R.id.pt_license_status, R.id.pt_employees_amount).toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pt_shop_box).getVisibility());

        home.findViewById(R.id.pt_shop_edit).performClick();
        AppHost.settle();
        shop = ProfileTest.pushed(home, PtShopEditFragment.class);
        assertEquals("[上海, 好帮手家政, 十年老店, 张江路1号, 浦东新区 张江镇, 已标记, 营业执照审核中]", texts(shop, R.id.pt_city,
                R.id.pt_shop_name, R.id.pt_shop_intro, R.id.pt_shop_address, R.id.pt_scope, R.id.pt_map_address,
                R.id.pt_upload_idcard).toString());
        back(home);
        assertNull(ProfileTest.pushed(home, PtShopEditFragment.class));
    }

    /** Starts the app with a stored user whose profile has the given user type and fields, on the profile tab. */
    static FragmentActivity profileTab(AppTestCase test, int userType, String fields) throws Exception {
        LoginTest.storeUser(null, 20021, userType);
        test.server.addUser("13800138000", 20021, "token-1", "session-1", new JSONObject("{\"user_type\":" + userType + ","
                + fields + "}"));
        FragmentActivity home = (FragmentActivity) test.follow(test.launchIn("北京", 12), PtStartActivity.class);
        ValidateTest.openProfileTab(home);
        return home;
    }

    static void back(Activity home) throws InterruptedException {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> texts(View root, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }
}
