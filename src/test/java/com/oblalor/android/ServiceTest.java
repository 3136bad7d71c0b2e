/*
 * Covers a freelancer's services and prices, reached from the profile tab's 服务价格管理. services sets
 * up a freelancer through ProfileTest.profileTab with a main category and sub-categories built by
 * sub, and opens the list. open taps a row and follows the form, PtRegisterServiceActivity; the
 * form's price rows come through price and prices, and its skills through skill and checked. Forms
 * left unsaved are closed with finish. Most tests end with ShopTest.back to pop the list from
 * home.
 */
package com.oblalor.android;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.oblalor.android.activities.PtRegisterServiceActivity;
import com.oblalor.android.activities.PtSelectActivity;
import com.oblalor.android.fragment.PtServiceListFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtServiceItemWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A freelancer's services and prices, from the profile tab's 服务价格管理. */
public class ServiceTest extends AppTestCase {

    @Test
    public void aFreelancerPricesAServiceAndFindsItAgain() throws Exception {
        // Both sub-categories start with status -1 and read 未开通.
        FragmentActivity home = services(1, "家政", sub(101, "保洁", -1, "未开通"), sub(102, "保姆", -1, "未开通"));
        assertEquals("[保洁, 未开通, 保姆, 未开通]", rows(home).toString());
        Activity form = open(home, 0);
        // Each price row gives four texts: name, price (empty here), unit and allowed range.
        assertEquals("[日常保洁, , 小时, 30-80元, 深度保洁, , 平米, 5-20元]", prices(form).toString());
        // Only the price text is set, yet on reopening the row comes back checked.
        price(form, 0).mValue.setText("60");
        ((ViewGroup) skill(form, "擦玻璃")).getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.pt_zwjs)).setText("十年保洁经验");
        form.findViewById(R.id.pt_service_finish).performClick();
        AppHost.settle();
        assertTrue(form.isFinishing());
        returnResult(form, home);
        // Saving a priced form turns its sub-category to 营业中.
        assertEquals("[保洁, 营业中, 保姆, 未开通]", rows(home).toString());

        form = open(home, 0);
        assertEquals("[日常保洁, 60, 小时, 30-80元, 深度保洁, , 平米, 5-20元]", prices(form).toString());
        assertTrue(price(form, 0).checked);
        assertFalse(price(form, 1).checked);
        assertEquals("十年保洁经验", ((EditText) form.findViewById(R.id.pt_zwjs)).getText().toString());
        assertTrue(checked(skill(form, "擦玻璃")));
        assertFalse(checked(skill(form, "自带工具")));
        // finish closes the form without saving, and back then shows one service on the profile
        // tab.
        form.finish();
        ShopTest.back(home);
        assertEquals("1项", ProfileTest.text(home, R.id.pt_services_amount));
    }

    @Test
    public void aFormIsSavedOnlyWhenCompleteAndInsideTheRange() throws Exception {
        FragmentActivity home = services(1, "家政", sub(101, "保洁", -1, "未开通"));
        Activity form = open(home, 0);
        price(form, 0).mCheckbox.performClick();
        assertEquals("30", price(form, 0).mValue.getText().toString());
        form.findViewById(R.id.pt_service_finish).performClick();
        assertEquals("请填写完整信息", ProfileTest.text(form, R.id.pt_err_line));

        ((EditText) form.findViewById(R.id.pt_zwjs)).setText("十年保洁经验");
        // Clearing the price of a ticked row gives the price error instead.
        price(form, 0).mValue.setText("");
        form.findViewById(R.id.pt_service_finish).performClick();
        assertEquals("请填写您设置的服务的价格", ProfileTest.text(form, R.id.pt_err_line));

        // 81 is above the 80 limit, so the save is refused with a toast, the price box turns red
        // and the form stays open.
        price(form, 0).mValue.setText("81");
        form.findViewById(R.id.pt_service_finish).performClick();
        AppHost.settle();
        assertTrue(showedToast("保洁价格须在提示的范围内"));
        assertEquals(R.drawable.pt_rectangle_red, shadowOf(price(form, 0).mValue.getBackground()).getCreatedFromResId());
        assertFalse(form.isFinishing());
        form.finish();
        ShopTest.back(home);
    }

    @Test
    public void anOpenServicePausesAndReopens() throws Exception {
        // Status 5 is an open service, so the form offers 暂停营业. Each press of that button flips
        // the status and the button's text.
        FragmentActivity home = services(1, "家政", sub(101, "保洁", 5, "营业中"));
        Activity form = open(home, 0);
        assertEquals("营业中", ProfileTest.text(form, R.id.pt_cate_status));
        assertEquals("暂停营业", ProfileTest.text(form, R.id.pt_pause_service));
        form.findViewById(R.id.pt_pause_service).performClick();
        AppHost.settle();
        returnResult(form, home);
        assertEquals("[保洁, 已暂停]", rows(home).toString());

        form = open(home, 0);
        assertEquals("开始营业", ProfileTest.text(form, R.id.pt_pause_service));
        form.findViewById(R.id.pt_pause_service).performClick();
        AppHost.settle();
        returnResult(form, home);
        assertEquals("[保洁, 营业中]", rows(home).toString());
        ShopTest.back(home);
    }

    @Test
    public void switchingTheMainCategoryListsTheNewOnesSubCategories() throws Exception {
        // Switching main category asks for confirmation first, and right_btn confirms it.
        FragmentActivity home = services(1, "家政", sub(101, "保洁", 5, "营业中"));
        list(home).findViewById(R.id.txt_title_right).performClick();
        assertTrue(dialogTexts().contains("切换类目？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Activity select = follow(home, PtSelectActivity.class);
        ListView mains = (ListView) select.findViewById(R.id.pt_select_lv);
        // The current main category is marked 当前 in the list.
        assertEquals("[家政（当前）, 搬家, 维修]", ProfileTest.rows(mains).toString());
        shadowOf(mains).performItemClick(2);
        returnResult(select, home);
        // Choosing 维修 replaces the list with its four sub-categories, all unopened, and updates
        // categoryName.
        assertEquals("[家电维修, 未开通, 水电维修, 未开通, 管道疏通, 未开通, 开锁换锁, 未开通]", rows(home).toString());
        assertEquals("维修", PtUtil.profile.categoryName);
        ShopTest.back(home);
    }

    @Test
    public void aFormWithAVehicleKeepsTheChosenCar() throws Exception {
        // Sub-category 203 of 搬家 shows the car line on the form.
        FragmentActivity home = services(2, "搬家", sub(203, "长途搬家", -1, "未开通"));
        Activity form = open(home, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.pt_che_line).getVisibility());
        form.findViewById(R.id.pt_cxxx_box).performClick();
        // The car is chosen in two dialogs in turn, giving 丰田-卡罗拉. The save then keeps it for the
        // next opening of the form.
        ProfileTest.choose(1);
        ProfileTest.choose(0);
        assertEquals("丰田-卡罗拉", ProfileTest.text(form, R.id.pt_cxxx));
        price(form, 0).mValue.setText("8");
        ((EditText) form.findViewById(R.id.pt_zwjs)).setText("常跑京沪线");
        form.findViewById(R.id.pt_service_finish).performClick();
        AppHost.settle();
        returnResult(form, home);

        form = open(home, 0);
        assertEquals("丰田-卡罗拉", ProfileTest.text(form, R.id.pt_cxxx));
        form.finish();
        ShopTest.back(home);
    }

    /** A sub-category of the stored profile's main category, with its status. */
    private static String sub(int id, String name, int status, String statusName) {
        // Builds one entry for little_category from the id, name, status and its shown name.
        return "{\"lives_category_id\":" + id + ",\"category_name\":\"" + name + "\",\"status\":" + status
                + ",\"status_name\":\"" + statusName + "\"}";
    }

    /**
     * Starts the app with a stored freelancer whose profile is complete, with the sub-categories
     * given of his main category, and opens 服务价格管理 on the profile tab.
     */
    private FragmentActivity services(int mainId, String mainName, String... subs) throws Exception {
        // improve_data 0 together with the given main category sets up the services box. The
        // sub-category entries are joined with commas into the little_category array.
        FragmentActivity home = ProfileTest.profileTab(this, 1, "\"name\":\"王师傅\",\"improve_data\":0,\"big_category_id\":" + mainId
                + ",\"big_category_name\":\"" + mainName + "\",\"base_profile\":{},\"service_area\":{},\"little_category\":["
                + String.join(",", subs) + "]");
        home.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        return home;
    }

    /** The list of sub-categories pushed over the home screen. */
    private static View list(FragmentActivity home) {
        return ProfileTest.pushed(home, PtServiceListFragment.class);
    }

    /** The names and statuses in the list of sub-categories. */
    private static List<String> rows(FragmentActivity home) {
        // Texts come in row order, name then status for each row.
        return texts(list(home).findViewById(R.id.pt_services_container), new ArrayList<String>());
    }

    /** Taps the sub-category at the index in the list and opens its form. */
    private Activity open(FragmentActivity home, int index) throws InterruptedException {
        ((ViewGroup) list(home).findViewById(R.id.pt_services_container)).getChildAt(index).performClick();
        return follow(home, PtRegisterServiceActivity.class);
    }

    /** The texts of the form's price rows: name, price, unit and range of each. */
    private static List<String> prices(Activity form) {
        return texts(form.findViewById(R.id.pt_si_container1), new ArrayList<String>());
    }

    private static PtServiceItemWidget price(Activity form, int index) {
        // The index counts children of the first price container, so it is the row's position on
        // the form.
        return (PtServiceItemWidget) ((ViewGroup) form.findViewById(R.id.pt_si_container1)).getChildAt(index);
    }

    /** The box of the skill with the name; tapping its text checks or unchecks it. */
    private static View skill(Activity form, String name) {
        ArrayList<View> found = new ArrayList<View>();
        // The first view whose text matches the name is used, and its parent is the box.
        form.findViewById(R.id.pt_service_point_box).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    private static boolean checked(View skill) {
        // A skill counts as checked when its box's background was made from
        // pt_service_point_checked.
        return shadowOf(skill.getBackground()).getCreatedFromResId() == R.drawable.pt_service_point_checked;
    }
}
