/*
 * Drives the shop screens of the profile tab through Robolectric. Each test builds a home screen
 * from a profile JSON string with ProfileTest.profileTab, taps its views, and reads the fragment
 * pushed over it with ProfileTest.pushed, which the tests expect to be null once that fragment is
 * gone. After each tap whose effect the tests read later, AppHost.settle() is called before the
 * screen is checked. SHOP and PRICED are JSON members that the tests append to a profile. blocks
 * and item read and drive the price screen, and text and texts read views as plain strings for
 * comparison.
 */
package com.oblalor.android;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.activities.PtCityActivity;
import com.oblalor.android.fragment.PtSelectFragment;
import com.oblalor.android.fragment.PtShopEditFragment;
import com.oblalor.android.fragment.PtShopServiceEditFragment;
import com.oblalor.android.fragment.PtUserTypeFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtServiceItemWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening or editing a shop, and the shop's service prices. */
public class ShopTest extends AppTestCase {

    /** A shop of 家政 whose owner is 王老板. */
    static final String SHOP = "\"name\":\"王老板\",\"age\":45,\"sex_name\":\"男\",\"store_name\":\"好帮手家政\","
            + "\"big_category_id\":1,\"big_category_name\":\"家政\",\"base_profile\":{\"phone\":\"13800138000\"},\"service_area\":{}";
    /** The shop's prices of 日常保洁 and 深度保洁. */
    static final String PRICED = ",\"service_item_price_num\":2,\"service_categorys\":[{\"lives_category_id\":101,"
            + "\"category_name\":\"保洁\",\"service_items\":[{\"service_item_id\":10101,\"unit_id\":1,\"service_price\":40},"
            + "{\"service_item_id\":10102,\"unit_id\":3,\"service_price\":8}]}]";

    @Test
    public void aWorkerOpensAShopWhichTheTabShowsAndTheEditorShowsAgain() throws Exception {
        FragmentActivity home = ProfileTest.profileTab(this, -1, ProfileTest.COMPLETE);
        home.findViewById(R.id.pt_set_new_service).performClick();
        AppHost.settle();
        shadowOf((ListView) ProfileTest.pushed(home, PtSelectFragment.class).findViewById(R.id.pt_select_lv)).performItemClick(0);
        AppHost.settle();
        ProfileTest.pushed(home, PtUserTypeFragment.class).findViewById(R.id.pt_shop_btn).performClick();
        AppHost.settle();
        View shop = ProfileTest.pushed(home, PtShopEditFragment.class);
        ((EditText) shop.findViewById(R.id.pt_shop_name)).setText("好帮手");
        // 好帮手 has three characters, one short of the four the message asks for, so the editor
        // stays open and shows the error. 好帮手家政, typed later, has five characters and passes.
        shop.findViewById(R.id.pt_shop_next).performClick();
        assertEquals("店铺名称应在4~20字之间", text(shop, R.id.pt_err_line));

        // The city is picked in a separate activity: follow takes the started PtCityActivity, and
        // returnResult hands its result back to home. The pick at list position 2 later shows in
        // the editor as 上海.
        shop.findViewById(R.id.pt_city_box).performClick();
        Activity city = follow(home, PtCityActivity.class);
        shadowOf((ListView) city.findViewById(R.id.pinned_header_list_view)).performItemClick(2);
        returnResult(city, home);
        // The scope box opens a picker, and the two choices show in the editor afterwards as 浦东新区
        // 张江镇.
        shop.findViewById(R.id.pt_scope_box).performClick();
        AppHost.settle();
        ProfileTest.choose(0);
        ProfileTest.choose(1);
        ((EditText) shop.findViewById(R.id.pt_shop_name)).setText("好帮手家政");
        ((EditText) shop.findViewById(R.id.pt_shop_intro)).setText("十年老店");
        ((EditText) shop.findViewById(R.id.pt_shop_address)).setText("张江路1号");
        // Both images are picked before saving, so the license then reads 营业执照审核中 (under review).
        // The freelancer test picks no image, and its license stays 营业执照未上传 (not uploaded).
        ProfileTest.pickImage(home, shop.findViewById(R.id.pt_upload_shop_avatar));
        ProfileTest.pickImage(home, shop.findViewById(R.id.pt_upload_idcard));
        shop.findViewById(R.id.pt_shop_next).performClick();
        AppHost.settle();
        // A successful save pops both the editor and the select list pushed before it, back to the
        // tab.
        assertNull(ProfileTest.pushed(home, PtShopEditFragment.class));
        assertNull(ProfileTest.pushed(home, PtSelectFragment.class));
        // The tab's shop box shows the saved name, the license under review and an employee count
        // of 0.
        assertEquals("[好帮手家政, 营业执照审核中, 0人]", texts(home.getWindow().getDecorView(),
                R.id.pt_shop_name, R.id.pt_license_status, R.id.pt_employees_amount).toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pt_shop_box).getVisibility());
        assertEquals(40, ((ImageView) home.findViewById(R.id.pt_shop_avatar)).getDrawable().getIntrinsicWidth());

        // Edit reopens the editor filled from the saved shop: city, name, intro, address, scope, a
        // map address of 已标记 that the test never set, and the license status in the upload field.
        home.findViewById(R.id.pt_shop_edit).performClick();
        AppHost.settle();
        shop = ProfileTest.pushed(home, PtShopEditFragment.class);
        assertEquals("[上海, 好帮手家政, 十年老店, 张江路1号, 浦东新区 张江镇, 已标记, 营业执照审核中]", texts(shop, R.id.pt_city,
                R.id.pt_shop_name, R.id.pt_shop_intro, R.id.pt_shop_address, R.id.pt_scope, R.id.pt_map_address,
                R.id.pt_upload_idcard).toString());
        // Back pops only the editor and leaves the tab in place.
        back(home);
        assertNull(ProfileTest.pushed(home, PtShopEditFragment.class));
    }

    @Test
    public void aFreelancerUpgradesAfterTheWarningAndANewCityNeedsItsAreaAgain() throws Exception {
        FragmentActivity home = ProfileTest.profileTab(this, 1, ProfileTest.COMPLETE + ",\"big_category_id\":1,\"big_category_name\":\"家政\"");
        // Unlike the first test, no select list or user-type screen is passed: after the dialog,
        // the upgrade goes straight to the editor.
        home.findViewById(R.id.pt_upgrade_btn).performClick();
        // The warning says the shop can't be turned back into the personal version, and right_btn
        // confirms it.
        assertTrue(dialogTexts().toString().contains("开通后不可恢复为“个人版本”"));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.settle();
        View shop = ProfileTest.pushed(home, PtShopEditFragment.class);
        // The editor opens prefilled from the profile: city 北京, its scope, and no license
        // uploaded.
        assertEquals("[北京, 朝阳区 望京街道, 营业执照未上传]", texts(shop, R.id.pt_city, R.id.pt_scope, R.id.pt_upload_idcard).toString());
        shop.findViewById(R.id.pt_city_box).performClick();
        Activity city = follow(home, PtCityActivity.class);
        // Choosing another city clears the scope. Saving with only the name and intro filled then
        // fails with 请填写全部项目 (fill in every item), and the editor stays.
        shadowOf((ListView) city.findViewById(R.id.pinned_header_list_view)).performItemClick(2);
        returnResult(city, home);
        ((EditText) shop.findViewById(R.id.pt_shop_name)).setText("王师傅保洁");
        ((EditText) shop.findViewById(R.id.pt_shop_intro)).setText("上门保洁");
        shop.findViewById(R.id.pt_shop_next).performClick();
        assertEquals("[, 请填写全部项目]", texts(shop, R.id.pt_scope, R.id.pt_err_line).toString());

        shop.findViewById(R.id.pt_scope_box).performClick();
        AppHost.settle();
        // Choosing item 1 and then item 0 gives 徐汇区 徐家汇街道, which PtUtil.profile.wholeName holds
        // after the save.
        ProfileTest.choose(1);
        ProfileTest.choose(0);
        // No image is picked, yet the save succeeds, and the tab shows the license as not
        // uploaded.
        shop.findViewById(R.id.pt_shop_next).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtShopEditFragment.class));
        assertEquals("[王师傅保洁, 营业执照未上传]", texts(home.getWindow().getDecorView(), R.id.pt_shop_name,
                R.id.pt_license_status).toString());
        assertEquals("徐汇区 徐家汇街道", PtUtil.profile.wholeName);
    }

    @Test
    public void theShopsPricesSaveAndComeBack() throws Exception {
        // SHOP has no service_categorys, so no item starts checked, and blocks lists only the four
        // category names.
        FragmentActivity home = ProfileTest.profileTab(this, 2, SHOP);
        home.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        View prices = ProfileTest.pushed(home, PtShopServiceEditFragment.class);
        assertEquals("[保洁, 保姆, 月嫂, 钟点工]", blocks(prices).toString());
        // Typing 45 into the first item of 保洁 checks it, and it comes back after saving as 日常保洁
        // 45.
        item(prices, 0, 0).mValue.setText("45");
        // Tapping the name of the first item of 月嫂 checks it with a price of 200 that the test
        // never types.
        item(prices, 2, 0).mName.performClick();
        prices.findViewById(R.id.pt_next).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtShopServiceEditFragment.class));
        // 2项 counts the two checked items: 日常保洁 and 月嫂服务.
        assertEquals("2项", text(home.getWindow().getDecorView(), R.id.pt_services_amount));

        home.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        prices = ProfileTest.pushed(home, PtShopServiceEditFragment.class);
        assertEquals("[保洁, 日常保洁 45, 保姆, 月嫂, 月嫂服务 200, 钟点工]", blocks(prices).toString());
        back(home);
        assertNull(ProfileTest.pushed(home, PtShopServiceEditFragment.class));
    }

    @Test
    public void anUncheckedPriceIsRemoved() throws Exception {
        // PRICED gives 保洁 two priced items: 日常保洁 at 40 and 深度保洁 at 8.
        FragmentActivity home = ProfileTest.profileTab(this, 2, SHOP + PRICED);
        home.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        View prices = ProfileTest.pushed(home, PtShopServiceEditFragment.class);
        // Unchecking an item empties its value. After the save, 2 − 1 = 1 priced item is left, so
        // the tab reads 1项 and only 深度保洁 8 comes back.
        item(prices, 0, 0).mCheckbox.performClick();
        assertEquals("", item(prices, 0, 0).mValue.getText().toString());
        prices.findViewById(R.id.pt_next).performClick();
        AppHost.settle();
        assertEquals("1项", text(home.getWindow().getDecorView(), R.id.pt_services_amount));
        home.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        assertEquals("[保洁, 深度保洁 8, 保姆, 月嫂, 钟点工]", blocks(ProfileTest.pushed(home, PtShopServiceEditFragment.class)).toString());
        back(home);
    }

    /** Each sub-category's block, followed by its checked items with their prices. */
    static List<String> blocks(View screen) {
        // For each child of pt_services_container, adds its pt_cate_name text and then "name
        // value" for each checked item. For example, a 保洁 block with 日常保洁 at 45 gives "保洁" and
        // then "日常保洁 45".
        List<String> blocks = new ArrayList<String>();
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.pt_services_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            blocks.add(text(container.getChildAt(i), R.id.pt_cate_name));
            ViewGroup items = (ViewGroup) container.getChildAt(i).findViewById(R.id.pt_items);
            for (int k = 0; k < items.getChildCount(); k++) {
                PtServiceItemWidget item = (PtServiceItemWidget) items.getChildAt(k);
                // Reads the widget's checked field, not what is on screen, so items in a closed
                // block still count.
                if (item.checked) {
                    blocks.add(item.mName.getText() + " " + item.mValue.getText());
                }
            }
        }
        return blocks;
    }

    /** The item at the position in the block, the block's bar tapped open first. */
    static PtServiceItemWidget item(View screen, int block, int position) {
        // block is the child index in the container, and position counts only within that block's
        // pt_items.
        View widget = ((ViewGroup) screen.findViewById(R.id.pt_services_container)).getChildAt(block);
        ViewGroup items = (ViewGroup) widget.findViewById(R.id.pt_items);
        // isShown is false while pt_items or any of its ancestors is hidden. The bar is tapped
        // only in that case, so an already open block is not tapped again.
        if (!items.isShown()) {
            widget.findViewById(R.id.pt_bar).performClick();
        }
        return (PtServiceItemWidget) items.getChildAt(position);
    }

    /** The back key, as the user leaves a screen pushed over the home screen. */
    static void back(Activity home) throws InterruptedException {
        // Calls onKeyDown directly with a single down event and no up event. The settle lets the
        // pop take effect before the next check.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }

    static String text(View root, int id) {
        // EditText and Button are TextViews, so this reads them too. A view of another type throws
        // ClassCastException, and an id that isn't found gives a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> texts(View root, int... ids) {
        // Keeps the order of ids, so List.toString gives the "[a, b, …]" form that the tests
        // compare against.
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }
}
