/*
 * Drives a shop owner's 员工管理 from the profile tab set up by ProfileTest.profileTab with
 * ShopTest.SHOP. Employees added on the server follow the owner's own row and page in 20s. One
 * employee is viewed with its comment counts, the pictures link and deletion. A new employee is
 * created through the edit form with a phone number that must pass an SMS code. An edit is refused
 * until every field is filled, services are chosen from the shop's priced ones, and the owner
 * cannot be deleted. Each test backs out one fragment at a time with ShopTest.back, then checks
 * that the list fragment is gone and reads the staff count on the profile tab.
 */
package com.oblalor.android;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.oblalor.android.activities.PtPicturesActivity;
import com.oblalor.android.fragment.PtEmployeeEditFragment;
import com.oblalor.android.fragment.PtEmployeeViewFragment;
import com.oblalor.android.fragment.PtShopEmployeesFragment;
import com.oblalor.android.fragment.PtShopServiceEditFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop's employees, listed, viewed and deleted, added and edited, with their services. */
public class EmployeeTest extends AppTestCase {

    /**
     * The age the app shows for a 1990-1-1 birthday, counted from the current year alone and not
     * the day.
     */
    private static final int AGE = Calendar.getInstance().get(Calendar.YEAR) - 1990;

    @Test
    public void theEmployeesPageAndOneIsViewedThenDeleted() throws Exception {
        FragmentActivity home = ProfileTest.profileTab(this, 2, ShopTest.SHOP);
        // 21 employees plus the owner make 22 rows: 20 on the first page and 22 after one pull-up.
        for (int i = 1; i <= 21; i++) {
            server.addEmployee(20021, "员工" + i, "1990-1-1");
        }
        // Two comments for employee key "3", of types 1 and 3. Row 3 (员工3) therefore reads 2
        // comments, 1 good, 0 mid and 1 bad.
        server.addComment(20021, "3", "13900139000", 1, "干净");
        server.addComment(20021, "3", "13700137000", 3, "来晚了");
        PullToRefreshListView list = employees(home);
        assertEquals(20, list.getRefreshableView().getCount());
        BidTest.pullUp(list);
        assertEquals(22, list.getRefreshableView().getCount());
        BidTest.pullUp(list);
        assertTrue(showedToast("没有更多员工了"));
        View row = row(list, 3);
        assertEquals("[员工3, 男, " + AGE + ", (0次), (2), (1), (0), (1)]", ShopTest.texts(row, R.id.pt_name, R.id.pt_gender,
                R.id.pt_age, R.id.pt_services_amount, R.id.pt_comments_amount, R.id.pt_good_amount, R.id.pt_mid_amount,
                R.id.pt_bad_amount).toString());
        // The owner always heads the list, named with the 店长 suffix.
        assertEquals("王老板(店长)", ShopTest.text(row(list, 0), R.id.pt_name));

        row.findViewById(R.id.pt_box).performClick();
        AppHost.settle();
        View view = ProfileTest.pushed(home, PtEmployeeViewFragment.class);
        assertEquals("[员工3, " + AGE + "岁, 男, (1), (0), (1), 0项]", ShopTest.texts(view, R.id.pt_profile_view_name,
                R.id.pt_profile_view_age, R.id.pt_profile_view_gender, R.id.pt_comments_good_amount,
                R.id.pt_comments_mid_amount, R.id.pt_comments_bad_amount, R.id.pt_services_amount).toString());
        view.findViewById(R.id.pt_pictures_box).performClick();
        Intent pictures = shadowOf(home).getNextStartedActivity();
        assertEquals(PtPicturesActivity.class.getName(), pictures.getComponent().getClassName());
        // The pictures intent carries employee key 3, the same key the comments were added under.
        assertEquals(3, pictures.getIntExtra("employee_key", 0));

        // Confirming with the dialog's right button pops the view fragment. The list then reloads
        // its first page, so it holds 20 rows, not the remaining 21.
        view.findViewById(R.id.pt_delete_employee).performClick();
        assertTrue(dialogTexts().contains("删除员工3?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtEmployeeViewFragment.class));
        assertEquals(20, list.getRefreshableView().getCount());
        assertFalse(names(list).contains("员工3"));
        ShopTest.back(home);
        assertNull(ProfileTest.pushed(home, PtShopEmployeesFragment.class));
        // 21 employees less the deleted one give 20; the owner is not counted, as "1人" after a
        // single add in the next test confirms.
        assertEquals("20人", ShopTest.text(home.getWindow().getDecorView(), R.id.pt_employees_amount));
    }

    @Test
    public void anEmployeeIsAddedWithHerOwnPhoneOnceItsCodeIsRight() throws Exception {
        FragmentActivity home = ProfileTest.profileTab(this, 2, ShopTest.SHOP);
        PullToRefreshListView list = employees(home);
        // The title's right text opens an empty form whose phone field is prefilled with
        // 13800138000.
        ProfileTest.pushed(home, PtShopEmployeesFragment.class).findViewById(R.id.txt_title_right).performClick();
        AppHost.settle();
        View edit = ProfileTest.pushed(home, PtEmployeeEditFragment.class);
        assertEquals("[创建员工, 13800138000]", ShopTest.texts(edit, R.id.pt_next, R.id.pt_phone_number).toString());
        ((EditText) edit.findViewById(R.id.pt_name)).setText("李阿姨");
        edit.findViewById(R.id.pt_female).performClick();
        edit.findViewById(R.id.pt_married).performClick();
        edit.findViewById(R.id.pt_birthday).performClick();
        // The birthday picker is the latest dialog; month 0 is January, which gives the 1990-1-1
        // read back later.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.pt_jg_box).performClick();
        // These picks read back in the edit form below as 浙江, 高中 and 3-5年.
        ProfileTest.select(this, home, 10);
        edit.findViewById(R.id.pt_xl_box).performClick();
        ProfileTest.select(this, home, 1);
        edit.findViewById(R.id.pt_jl_box).performClick();
        ProfileTest.choose(2);
        ((EditText) edit.findViewById(R.id.pt_zwjs)).setText("做事细心");
        ProfileTest.pickImage(home, edit.findViewById(R.id.pt_upload_avatar));
        ProfileTest.pickImage(home, edit.findViewById(R.id.pt_upload_idcard));
        // Changing the phone asks for confirmation first; its right button lets a new number be
        // typed.
        edit.findViewById(R.id.pt_modify_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        ((EditText) edit.findViewById(R.id.pt_phone_number)).setText("13912345678");
        edit.findViewById(R.id.pt_get_verification_code).performClick();
        AppHost.settle();
        String code = server.smsCode("13912345678");
        ((EditText) edit.findViewById(R.id.pt_verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        edit.findViewById(R.id.pt_next).performClick();
        AppHost.settle();
        assertTrue(showedToast("出错了:验证码错误"));
        assertTrue(edit.isShown());

        ((EditText) edit.findViewById(R.id.pt_verification_code)).setText(code);
        edit.findViewById(R.id.pt_next).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtEmployeeEditFragment.class));
        assertEquals("[王老板(店长), 李阿姨]", names(list).toString());
        View row = row(list, 1);
        assertEquals("[女, " + AGE + "]", ShopTest.texts(row, R.id.pt_gender, R.id.pt_age).toString());
        row.findViewById(R.id.pt_box).performClick();
        AppHost.settle();
        View view = ProfileTest.pushed(home, PtEmployeeViewFragment.class);
        view.findViewById(R.id.pt_profile_edit).performClick();
        AppHost.settle();
        edit = ProfileTest.pushed(home, PtEmployeeEditFragment.class);
        // Reopened for editing, the form shows every saved field; the ID card field reads 身份信息审核中
        // after its upload.
        assertEquals("[李阿姨, 1990-1-1, 浙江, 高中, 3-5年, 做事细心, 13912345678, 身份信息审核中]", ShopTest.texts(edit,
                R.id.pt_name, R.id.pt_birthday, R.id.pt_jg, R.id.pt_xl, R.id.pt_jl, R.id.pt_zwjs, R.id.pt_phone_number,
                R.id.pt_upload_idcard).toString());
        // Three backs close the edit form, the view and the employee list.
        ShopTest.back(home);
        ShopTest.back(home);
        ShopTest.back(home);
        assertNull(ProfileTest.pushed(home, PtShopEmployeesFragment.class));
        assertEquals("1人", ShopTest.text(home.getWindow().getDecorView(), R.id.pt_employees_amount));
    }

    @Test
    public void anEditChangesTheStoredValues() throws Exception {
        FragmentActivity home = ProfileTest.profileTab(this, 2, ShopTest.SHOP);
        server.addEmployee(20021, "李阿姨", "1990-1-1");
        PullToRefreshListView list = employees(home);
        row(list, 1).findViewById(R.id.pt_box).performClick();
        AppHost.settle();
        View view = ProfileTest.pushed(home, PtEmployeeViewFragment.class);
        view.findViewById(R.id.pt_profile_edit).performClick();
        AppHost.settle();
        View edit = ProfileTest.pushed(home, PtEmployeeEditFragment.class);
        ((EditText) edit.findViewById(R.id.pt_name)).setText("李大姐");
        // This employee was made on the server without the form's other fields, so the first
        // submit only toasts 全部内容要填; no request is made, so no settle is needed.
        edit.findViewById(R.id.pt_next).performClick();
        assertTrue(showedToast("全部内容要填"));
        ((EditText) edit.findViewById(R.id.pt_zwjs)).setText("会做饭");
        edit.findViewById(R.id.pt_next).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtEmployeeEditFragment.class));
        assertEquals("李大姐", ShopTest.text(view, R.id.pt_profile_view_name));
        ShopTest.back(home);
        assertEquals("[王老板(店长), 李大姐]", names(list).toString());
        ShopTest.back(home);
    }

    @Test
    public void anEmployeesServicesAreChosenFromTheShopsPrices() throws Exception {
        // With ShopTest.PRICED added, the shop offers the 保洁 block chosen below; without it, the
        // last test gets the 请先开通店铺的服务项目 dialog.
        FragmentActivity home = ProfileTest.profileTab(this, 2, ShopTest.SHOP + ShopTest.PRICED);
        server.addEmployee(20021, "李阿姨", "1990-1-1");
        PullToRefreshListView list = employees(home);
        row(list, 1).findViewById(R.id.pt_box).performClick();
        AppHost.settle();
        View view = ProfileTest.pushed(home, PtEmployeeViewFragment.class);
        view.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        View services = ProfileTest.pushed(home, PtShopServiceEditFragment.class);
        assertEquals("[保洁]", ShopTest.blocks(services).toString());
        // Tapping the first item of the first block selects it. Saving then shows 1项, and
        // reopening lists 日常保洁 at 40.
        ShopTest.item(services, 0, 0).mName.performClick();
        services.findViewById(R.id.pt_next).performClick();
        AppHost.settle();
        assertNull(ProfileTest.pushed(home, PtShopServiceEditFragment.class));
        assertEquals("1项", ShopTest.text(view, R.id.pt_services_amount));
        view.findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        assertEquals("[保洁, 日常保洁 40]", ShopTest.blocks(ProfileTest.pushed(home, PtShopServiceEditFragment.class)).toString());
        ShopTest.back(home);
        ShopTest.back(home);
        ShopTest.back(home);
        assertNull(ProfileTest.pushed(home, PtShopEmployeesFragment.class));
    }

    @Test
    public void theOwnerCannotBeDeletedAndServicesWaitForTheShops() throws Exception {
        FragmentActivity home = ProfileTest.profileTab(this, 2, ShopTest.SHOP);
        server.addEmployee(20021, "李阿姨", "1990-1-1");
        PullToRefreshListView list = employees(home);
        // Row 0 is the owner, whose view hides both the delete row and the services row.
        row(list, 0).findViewById(R.id.pt_box).performClick();
        AppHost.settle();
        View view = ProfileTest.pushed(home, PtEmployeeViewFragment.class);
        assertEquals("王老板", ShopTest.text(view, R.id.pt_profile_view_name));
        assertEquals(View.GONE, view.findViewById(R.id.pt_delete_box).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.pt_services_manage_box).getVisibility());
        ShopTest.back(home);

        row(list, 1).findViewById(R.id.pt_box).performClick();
        AppHost.settle();
        // With no shop services, managing an employee's services only shows a dialog and pushes
        // nothing.
        ProfileTest.pushed(home, PtEmployeeViewFragment.class).findViewById(R.id.pt_services_manage_box).performClick();
        AppHost.settle();
        assertTrue(dialogTexts().contains("请先开通店铺的服务项目"));
        assertNull(ProfileTest.pushed(home, PtShopServiceEditFragment.class));
        // The dialog is dismissed first so that the backs reach the fragments.
        ShadowDialog.getLatestDialog().dismiss();
        ShopTest.back(home);
        ShopTest.back(home);
        assertNull(ProfileTest.pushed(home, PtShopEmployeesFragment.class));
    }

    /** Opens 员工管理 from the shop's profile tab and lets the first page load. */
    private static PullToRefreshListView employees(FragmentActivity home) throws InterruptedException {
        home.findViewById(R.id.pt_employees_box).performClick();
        AppHost.settle();
        // The list lives inside the pushed fragment, so it is found there and not in the activity.
        return (PullToRefreshListView) ProfileTest.pushed(home, PtShopEmployeesFragment.class).findViewById(R.id.pt_refresh_container);
    }

    /** The list's row at the position, as its adapter shows it. */
    private static View row(PullToRefreshListView list, int position) {
        ListView rows = list.getRefreshableView();
        // A null convert view builds a fresh row for any position, even one off screen, such as
        // the ones read after paging.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static List<String> names(PullToRefreshListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getRefreshableView().getCount(); i++) {
            // Names are read from pt_name, so the owner reads "王老板(店长)".
            names.add(ShopTest.text(row(list, i), R.id.pt_name));
        }
        return names;
    }
}
