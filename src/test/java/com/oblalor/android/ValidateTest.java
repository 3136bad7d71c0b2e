/*
 * Tests signing in by SMS code. requestCode types a phone and taps the get-code button, then
 * returns the code the server holds for that phone, or null when none was sent. enterCode types a
 * code and confirms it. signIn chains these from tab 2 of a home screen and hands the result back
 * to it. The tests check that the right code fills the tab and PtUtil.currentUser, that a bad
 * phone or code is refused, and that the get-code button's 300-second countdown runs.
 */
package com.oblalor.android;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.activities.PtValidateActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with the code sent by SMS, from the profile tab. */
public class ValidateTest extends AppTestCase {

    /** Asks for a code for the phone on the validation screen and reads it as the phone's SMS inbox. */
    static String requestCode(AppTestCase test, Activity validate, String phone) throws InterruptedException {
        ((EditText) validate.findViewById(R.id.edit_validate_phonenumber)).setText(phone);
        validate.findViewById(R.id.btn_validate_or_retry).performClick();
        AppHost.settle();
        // Null here means the app sent no code, which is how a refused phone shows.
        return test.server.smsCode(phone);
    }

    static void enterCode(Activity validate, String code) throws InterruptedException {
        ((EditText) validate.findViewById(R.id.edit_validate_code)).setText(code);
        validate.findViewById(R.id.btn_validate_confirm).performClick();
        AppHost.settle();
    }

    /**
     * Signs in as a user would on a home screen whose profile tab asks for it: the tab opens the
     * validation screen, the code the stand-in sent is typed in, and the result goes back to the tab.
     */
    static void signIn(AppTestCase test, Activity home, String phone) throws InterruptedException {
        NoticeTest.openTab(home, 2);
        Activity validate = test.follow(home, PtValidateActivity.class);
        enterCode(validate, requestCode(test, validate, phone));
        // The validation screen finishing means the code was accepted; returnResult then gives
        // home the result that fills its tab.
        assertTrue(validate.isFinishing());
        test.returnResult(validate, home);
    }

    @Test
    public void theRightCodeSignsInAndTheTabFills() throws Exception {
        // The user is stored with login id 20011 and the name 赵师傅, which the tab should show after
        // sign-in.
        server.addUser("13912345678", 20011, "t", "s", new JSONObject("{\"user_type\":1,\"name\":\"赵师傅\","
                + "\"base_profile\":{},\"service_area\":{}}"));
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        signIn(this, home, "13912345678");
        // The login id is kept as a string, "20011".
        assertEquals("20011", PtUtil.currentUser.loginId);
        assertEquals("赵师傅", ((TextView) home.findViewById(R.id.pt_profile_view_name)).getText().toString());
        // Signing in starts no further activity from home.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aMalformedPhoneOrAWrongCodeIsRefused() throws Exception {
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        NoticeTest.openTab(home, 2);
        Activity validate = follow(home, PtValidateActivity.class);
        Button getCode = (Button) validate.findViewById(R.id.btn_validate_or_retry);

        // 12345678901 is refused: no code is sent, a toast and the phone message show, and the
        // button stays enabled.
        assertNull(requestCode(this, validate, "12345678901"));
        assertTrue(showedToast("请输入正确的手机号"));
        assertEquals(View.VISIBLE, validate.findViewById(R.id.txt_validate_phone_msg).getVisibility());
        assertTrue(getCode.isEnabled());

        String code = requestCode(this, validate, "13912345678");
        // A sent code has six characters, and the button is disabled while its countdown runs.
        assertEquals(6, code.length());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second idled off a 300-second countdown leaves 300 − 1 = 299 in the label.
        assertEquals("重新获取验证码(299s)", getCode.getText().toString());

        enterCode(validate, "");
        assertTrue(showedToast("验证不能为空"));
        assertEquals(View.VISIBLE, validate.findViewById(R.id.txt_validate_code_msg).getVisibility());
        // The code entered always differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        enterCode(validate, code.equals("000000") ? "111111" : "000000");
        assertTrue(showedToast("出错了:验证码错误"));
        assertFalse(validate.isFinishing());
        assertNull(PtUtil.currentUser);

        // After the full 300 seconds, the button is enabled again and its label drops the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取验证码", getCode.getText().toString());
    }
}
