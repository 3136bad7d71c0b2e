/*
 * Exercises the profile tab, the profile editor and the choice of main category and account type.
 * profileTab stores a user locally and on the test server with a JSON profile built from the
 * fields given. It then launches the app in 北京 (city 12) and opens tab 2, where the profile is
 * shown. Screens pushed over home are found through pushed, which returns null once a screen is
 * popped. select, choose, tap and pickImage drive the sub-screens, dialogs, map and image picking
 * the editor opens. The static PtUtil.profile is read after each flow to check what the app kept.
 */
package com.oblalor.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.oblalor.android.activities.PtCityActivity;
import com.oblalor.android.activities.PtMapActivity;
import com.oblalor.android.activities.PtProfileEditActivity;
import com.oblalor.android.activities.PtSelectActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.fragment.PtSelectFragment;
import com.oblalor.android.fragment.PtShopEditFragment;
import com.oblalor.android.fragment.PtUserTypeFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtHoldingService;
import com.oblalor.android.utils.PtUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab, the profile editor, and choosing the main category and account type. */
public class ProfileTest extends AppTestCase {

    /** A saved profile of 王师傅 in 北京 that the editor takes as complete. */
    static final String COMPLETE = "\"name\":\"王师傅\",\"age\":40,\"sex_name\":\"男\",\"brithday\":\"1985-5-20\","
            + "\"city_id\":12,\"city_name\":\"北京\",\"latlng\":\"39.9,116.4\",\"work_service_year\":3,"
            + "\"base_profile\":{\"phone\":\"13800138000\",\"is_married\":1,\"academic_id\":2,\"native_id\":3,\"sex\":1,"
            + "\"address\":\"建国路88号\"},\"service_area\":{\"district_id\":1201,\"street_id\":120101,\"whole_name\":\"朝阳区 望京街道\"}";

    /**
     * User type 1 with comments of types 1, 2, 3 and 3 gives a freelancer's profile with one good,
     * one middle and two bad comments.
     */
    @Test
    public void theTabShowsAFreelancersProfile() throws Exception {
        FragmentActivity home = profileTab(this, 1, "\"name\":\"王师傅\",\"age\":35,\"sex_name\":\"男\",\"start_num\":4,"
                + "\"audit_status\":1,\"good_comment_num\":7,"
                + "\"service_item_price_num\":3,\"image_num\":5,\"base_profile\":{},\"service_area\":{}", 1, 2, 3, 3);
        // The three comment counts follow the comments added on the server, not the profile's
        // good_comment_num of 7: good shows (1).
        assertEquals("[王师傅, 35岁, 男, 身份信息已经审核通过, (1), (1), (2), 3项, 5张]", texts(home, R.id.pt_profile_view_name,
                R.id.pt_profile_view_age, R.id.pt_profile_view_gender, R.id.pt_audit_reason, R.id.pt_comments_good_amount,
                R.id.pt_comments_mid_amount, R.id.pt_comments_bad_amount, R.id.pt_services_amount, R.id.pt_pictures_amount).toString());
        // The rating bar takes start_num, 4, with no tolerance.
        assertEquals(4f, ((RatingBar) home.findViewById(R.id.pt_profile_ratingBar)).getRating(), 0f);
        assertShown(home, R.id.pt_personal_box, R.id.pt_upgrade_btn);
        assertHidden(home, R.id.pt_shop_box, R.id.pt_employees_box);
    }

    /**
     * User type 2 is shown as a shop. employee_num 3 reads 3人, and business_license_audit 5 reads
     * 营业执照审核中.
     */
    @Test
    public void theTabShowsAShopOrACompanysStaff() throws Exception {
        FragmentActivity shop = profileTab(this, 2, "\"store_name\":\"好帮手家政\",\"employee_num\":3,\"business_license_audit\":5,"
                + "\"base_profile\":{},\"service_area\":{}");
        assertEquals("[好帮手家政, 3人, 营业执照审核中]", texts(shop, R.id.pt_shop_name, R.id.pt_employees_amount,
                R.id.pt_license_status).toString());
        assertShown(shop, R.id.pt_shop_box, R.id.pt_employees_box);
        assertHidden(shop, R.id.pt_personal_box, R.id.pt_upgrade_btn);
    }

    /**
     * User type 3 keeps the personal box but hides the upgrade, services management and both shop
     * boxes.
     */
    @Test
    public void companyStaffSeeNeitherTheUpgradeNorTheirServices() throws Exception {
        FragmentActivity staff = profileTab(this, 3, "\"name\":\"孙师傅\",\"base_profile\":{},\"service_area\":{}");
        assertEquals("[孙师傅]", texts(staff, R.id.pt_profile_view_name).toString());
        assertShown(staff, R.id.pt_personal_box);
        assertHidden(staff, R.id.pt_shop_box, R.id.pt_upgrade_btn, R.id.pt_services_manage_box, R.id.pt_employees_box);
    }

    /**
     * A new worker signs in and is sent to the editor. Its button reads 下一步, and PtHoldingService
     * runs for as long as the editor is open.
     */
    @Test
    public void aNewWorkerFillsInHisProfile() throws Exception {
        FragmentActivity home = (FragmentActivity) follow(launchIn("北京", 12), PtStartActivity.class);
        ValidateTest.signIn(this, home, "13912345678");
        Activity edit = follow(home, PtProfileEditActivity.class);
        assertTrue(services(shadowOf(edit).getAllStartedServices()).contains(PtHoldingService.class.getName()));
        assertEquals("下一步", text(edit, R.id.pt_profile_next));
        ((EditText) edit.findViewById(R.id.pt_name)).setText("李师傅");
        edit.findViewById(R.id.pt_profile_next).performClick();
        // A name alone is not enough. The first check asks for every field.
        assertEquals("全部内容要填", text(edit, R.id.pt_err_line));

        edit.findViewById(R.id.pt_male).performClick();
        edit.findViewById(R.id.pt_unmarried).performClick();
        edit.findViewById(R.id.pt_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the field shows 1985-5-20.
        date.updateDate(1985, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service area before a city only asks for the city; the chooser below still opens.
        edit.findViewById(R.id.pt_scope_box).performClick();
        assertTrue(showedToast("请先选择城市"));
        edit.findViewById(R.id.pt_city_box).performClick();
        Activity city = follow(edit, PtCityActivity.class);
        // Item 2 of the city list comes out as 上海 in the assertion below.
        shadowOf((ListView) city.findViewById(R.id.pinned_header_list_view)).performItemClick(2);
        returnResult(city, edit);
        edit.findViewById(R.id.pt_jg_box).performClick();
        // Position 10 of the first list gives 浙江, and position 1 of the next gives 高中, as asserted
        // below.
        select(this, edit, 10);
        edit.findViewById(R.id.pt_xl_box).performClick();
        select(this, edit, 1);
        edit.findViewById(R.id.pt_jl_box).performClick();
        // Position 2 of the dialog's list gives 3-5年.
        choose(2);
        edit.findViewById(R.id.pt_scope_box).performClick();
        // The service area's chooser is settled before use. The first choose then picks from it,
        // and the second picks from whichever dialog is latest after that, giving 浦东新区 张江镇.
        AppHost.settle();
        choose(0);
        choose(1);
        ((EditText) edit.findViewById(R.id.pt_shop_address)).setText("建国路88号");
        edit.findViewById(R.id.pt_map_address_box).performClick();
        Activity map = follow(edit, PtMapActivity.class);
        View mapView = map.findViewById(R.id.bmapView);
        // A down and up at the map's centre marks a spot, which the editor later shows as 已标记.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        AppHost.settle();
        map.findViewById(R.id.txt_title_right).performClick();
        returnResult(map, edit);
        pickImage(edit, edit.findViewById(R.id.pt_upload_avatar));
        pickImage(edit, edit.findViewById(R.id.pt_upload_idcard));
        // The assertion lists each field in the order the editor lays them out, after every choice
        // above has been made.
        assertEquals("[1985-5-20, 上海, 浙江, 高中, 3-5年, 浦东新区 张江镇, 已标记, 上传完成]", texts(edit, R.id.pt_birthday,
                R.id.pt_city, R.id.pt_jg, R.id.pt_xl, R.id.pt_jl, R.id.pt_scope, R.id.pt_map_address, R.id.pt_upload_idcard).toString());

        edit.findViewById(R.id.pt_profile_next).performClick();
        AppHost.settle();
        assertTrue(edit.isFinishing());
        // Saving finishes the editor and stops PtHoldingService, which is the next stopped service
        // recorded.
        assertEquals(PtHoldingService.class.getName(), shadowOf(edit).getNextStoppedService().getComponent().getClassName());
        returnResult(edit, home);
        // A new profile goes on to the main category; leaving that and coming back to the tab shows it.
        assertTrue(pushed(home, PtSelectFragment.class).isShown());
        ShopTest.back(home);
        assertNull(pushed(home, PtSelectFragment.class));
        // Switching to another tab and back to 2 redraws the profile tab from the saved profile.
        NoticeTest.openTab(home, 0);
        NoticeTest.openTab(home, 2);
        // The age is computed from the current year, so the expected text stays right in any year.
        String age = (Calendar.getInstance().get(Calendar.YEAR) - 1985) + "岁";
        assertEquals("[李师傅, " + age + ", 男, 身份信息审核中]", texts(home, R.id.pt_profile_view_name,
                R.id.pt_profile_view_age, R.id.pt_profile_view_gender, R.id.pt_audit_reason).toString());
        assertTrue(PtUtil.profile.avatarUrl.startsWith(server.baseUrl() + "/images/"));
        // The portrait takes its width of 40 from the 40 by 30 PNG that pickImage made for the
        // avatar.
        assertEquals(40, ((ImageView) home.findViewById(R.id.pt_protrait)).getDrawable().getIntrinsicWidth());
        assertEquals("浦东新区 张江镇", PtUtil.profile.wholeName);
    }

    /**
     * A complete profile opens the editor in edit mode: the button reads 完成 and the area shows
     * whole_name. A one-character name fails the 2 to 5 character rule and keeps the editor open.
     */
    @Test
    public void anEditRefusesAOneCharacterNameAndTheTabShowsTheSavedOne() throws Exception {
        FragmentActivity home = profileTab(this, 1, COMPLETE);
        home.findViewById(R.id.pt_profile_edit).performClick();
        Activity edit = follow(home, PtProfileEditActivity.class);
        assertEquals("[王师傅, 完成, 朝阳区 望京街道]", texts(edit, R.id.pt_name, R.id.pt_profile_next, R.id.pt_scope).toString());
        ((EditText) edit.findViewById(R.id.pt_name)).setText("王");
        edit.findViewById(R.id.pt_profile_next).performClick();
        AppHost.settle();
        assertEquals("请填写姓名(2~5个字)", text(edit, R.id.pt_err_line));
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.pt_name)).setText("王大力");
        edit.findViewById(R.id.pt_profile_next).performClick();
        AppHost.settle();
        assertTrue(edit.isFinishing());
        returnResult(edit, home);
        assertEquals("[王大力]", texts(home, R.id.pt_profile_view_name).toString());
    }

    @Test
    public void aPersonChoosesHisMainCategory() throws Exception {
        // User type -1 has no account type yet, so the tab shows the box for setting up a service.
        FragmentActivity home = profileTab(this, -1, COMPLETE);
        assertShown(home, R.id.pt_no_services_box);
        home.findViewById(R.id.pt_set_new_service).performClick();
        AppHost.settle();
        ListView categories = (ListView) pushed(home, PtSelectFragment.class).findViewById(R.id.pt_select_lv);
        assertEquals("[家政, 搬家, 维修]", rows(categories).toString());
        // Row 1 is 搬家, which is the categoryName asserted below.
        shadowOf(categories).performItemClick(1);
        AppHost.settle();
        // Choosing personal pops both pushed screens and sets userType to 1.
        pushed(home, PtUserTypeFragment.class).findViewById(R.id.pt_personal_btn).performClick();
        AppHost.settle();
        assertNull(pushed(home, PtUserTypeFragment.class));
        assertNull(pushed(home, PtSelectFragment.class));
        assertEquals(1, PtUtil.profile.userType);
        assertEquals("搬家", PtUtil.profile.categoryName);
        assertEquals(3, PtUtil.profile.categories.size());
        assertShown(home, R.id.pt_services_box);
    }

    /**
     * Choosing a shop opens the shop editor instead. The chosen category waits in
     * pendingBigCategory, and userType is still -1 at this point.
     */
    @Test
    public void aShopGoesOnToTheShopEditor() throws Exception {
        FragmentActivity home = profileTab(this, -1, COMPLETE);
        home.findViewById(R.id.pt_set_new_service).performClick();
        AppHost.settle();
        shadowOf((ListView) pushed(home, PtSelectFragment.class).findViewById(R.id.pt_select_lv)).performItemClick(0);
        AppHost.settle();
        pushed(home, PtUserTypeFragment.class).findViewById(R.id.pt_shop_btn).performClick();
        AppHost.settle();
        assertTrue(pushed(home, PtShopEditFragment.class).isShown());
        assertEquals(1, PtUtil.profile.pendingBigCategory);
        assertEquals(-1, PtUtil.profile.userType);
        ShopTest.back(home);
        assertNull(pushed(home, PtShopEditFragment.class));
        assertNull(pushed(home, PtSelectFragment.class));
    }

    /**
     * Starts the app with a stored user whose profile has the given user type and fields, on the profile tab,
     * after customers left him comments of the given types (1 good, 2 middle, 3 bad).
     */
    static FragmentActivity profileTab(AppTestCase test, int userType, String fields, int... commentTypes) throws Exception {
        // The stored user and the server user share the id 20021, which is also the id the
        // comments are written against.
        LoginTest.storeUser(null, 20021, userType);
        // The fields are spliced after user_type inside one pair of braces, so they must be
        // comma-joined members with no outer braces, as COMPLETE is.
        test.server.addUser("13800138000", 20021, "token-1", "session-1", new JSONObject("{\"user_type\":" + userType + ","
                + fields + "}"));
        // Each comment type adds one comment from the same customer number, so repeating a type
        // raises its count.
        for (int type : commentTypes) {
            test.server.addComment(20021, null, "13900139000", type, "评论");
        }
        FragmentActivity home = (FragmentActivity) test.follow(test.launchIn("北京", 12), PtStartActivity.class);
        // Tab 2 is the profile tab.
        NoticeTest.openTab(home, 2);
        return home;
    }

    /** The view of the screen of that class pushed over the home screen, or null. */
    static View pushed(FragmentActivity home, Class<?> fragment) {
        // Pushed screens are tagged with their class's full name. A missing or popped fragment
        // gives null, which the tests use to check popping.
        android.support.v4.app.Fragment found = home.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return found == null ? null : found.getView();
    }

    /** Picks the item at the position on the PtSelectActivity the editor opened. */
    static void select(AppTestCase test, Activity edit, int position) throws InterruptedException {
        // The editor's last started activity is followed, an item is clicked, and the result is
        // handed back to the editor.
        Activity select = test.follow(edit, PtSelectActivity.class);
        shadowOf((ListView) select.findViewById(R.id.pt_select_lv)).performItemClick(position);
        test.returnResult(select, edit);
    }

    /** Taps the item at the position in the chooser dialog showing. */
    static void choose(int position) {
        // Only the latest dialog is used, so after a choice that opens another dialog, the next
        // call acts on the new one.
        Dialog chooser = ShadowDialog.getLatestDialog();
        shadowOf((ListView) chooser.findViewById(R.id.pt_select_lv)).performItemClick(position);
    }

    static void tap(View view, float x, float y) {
        // The down and up share one time and place, which makes a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Picks a picture from the gallery for the button on a screen of the activity: the test
     * answers ACTION_GET_CONTENT with a PNG it made.
     */
    static void pickImage(Activity edit, View button) throws Exception {
        // The button's chooser offers options, and position 1 leads to ACTION_GET_CONTENT.
        button.performClick();
        choose(1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file name includes the button id, so the avatar and the ID card each get their own
        // file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + button.getId() + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picked file's Uri is delivered as the result of the same intent that was started.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppHost.settle();
    }

    /**
     * Maps each started-service intent to its component's class name, so a service can be found by
     * name.
     */
    private static List<String> services(List<Intent> intents) {
        List<String> names = new ArrayList<String>();
        for (Intent intent : intents) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The search starts at the decor view, so views inside pushed fragments are found too.
     */
    static String text(Activity activity, int id) {
        return ShopTest.text(activity.getWindow().getDecorView(), id);
    }

    private static List<String> texts(Activity activity, int... ids) {
        return ShopTest.texts(activity.getWindow().getDecorView(), ids);
    }

    /**
     * Each row is built fresh from the adapter with no convertView, so rows that were never laid
     * out on screen are included. Each row's texts are appended in order.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()));
        }
        return rows;
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * Views must be GONE. A view that is INVISIBLE fails this check.
     */
    private static void assertHidden(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }
}
