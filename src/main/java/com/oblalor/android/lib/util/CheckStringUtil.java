/*
 * Static checks of user-entered strings against regular expressions. checkEmail and
 * checkMobilePhone each test one format. checkEmailPhoneQQ picks the email, phone or QQ_EXP
 * pattern from the content. checkInput applies a caller-supplied list of rules joined by
 * mSplitCheckStr, where a rule prefixed with mSplitCheckTagStr must not match. No state is shared,
 * and each call compiles its own patterns.
 */
package com.oblalor.android.lib.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckStringUtil {
    public static final String mSplitStr = "#@#@#";
    public static final String mSplitCheckStr = "######";
    public static final String mSplitCheckTagStr = "%%%%%%";

    public static final String EMAIL_EXP = "^(\\w[\\w\\.\\-]*)@[a-zA-Z0-9_\\-]+" + "(\\.(com|cn|org|edu|hk)){1,2}" + "+$";
    public static final String PHONE_EXP = "(^1[34578]\\d{9}$"
            + "|^(0\\d{2,4}-)?" + "[2-9]\\d{6,7}(-\\d{2,5})?$"
            + "|^(?!\\d+(-\\d+){3,})[48]00(-?\\d){7,10}$)";
    public static final String MOBILE_PHONE_EXP = "^1[34578]\\d{9}$";
    public static final String QQ_EXP = "^[1-9][0-9]{4,}$";

    public static boolean checkEmail(final String email) {
        boolean b = false;
        Pattern email_pattern = Pattern.compile(EMAIL_EXP);
        if (!TextUtils.isEmpty(email)) {
            if (email.indexOf("@") < 0) {
                return b;
            }
            if (email.length() > 100) {
                return b;
            }
            b = email_pattern.matcher(email).matches();
        }
        return b;
    }

    /**
     * The match is not trimmed: "13812345678" passes, but " 13812345678" fails because only the
     * null/blank guard trims.
     */
    public static boolean checkMobilePhone(final String mobile) {
        if (mobile == null || mobile.trim().length() == 0) {
            return false;
        }
        Pattern p2 = Pattern.compile(MOBILE_PHONE_EXP);
        if (p2.matcher(mobile).matches()) {
            return p2.matcher(mobile).matches();
        }

        return false;
    }

    /**
     * Null or empty input counts as valid. Text containing "@" is checked only as an email and
     * fails above 100 characters. Otherwise PHONE_EXP is tried, then QQ_EXP; for example "12345"
     * fails PHONE_EXP and passes QQ_EXP.
     */
    public static boolean checkEmailPhoneQQ(String userName) {
        boolean b = false;
        Pattern email_pattern = Pattern.compile(EMAIL_EXP);
        Pattern phone_pattern = Pattern.compile(PHONE_EXP);
        Pattern qq_pattern = Pattern.compile(QQ_EXP);
        if (!TextUtils.isEmpty(userName)) {
            if (userName.indexOf("@") >= 0) {
                if (userName.length() <= 100) {
                    b = email_pattern.matcher(userName).matches();
                }
            } else if (phone_pattern.matcher(userName).matches()) {
                b = phone_pattern.matcher(userName).matches();
            } else if (qq_pattern.matcher(userName).matches()) {
                b = qq_pattern.matcher(userName).matches();
            }
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Fails on null arguments, and check must be a String or the cast throws. Rules are applied in
     * order to the trimmed text, and the first failing rule returns false. An empty check string
     * yields one empty rule, which only empty text satisfies.
     */
    public static boolean checkInput(CharSequence check, CharSequence text) {
        if (check == null || text == null) {
            return false;
        }
        String mEtCheckGroup = (String) check;
        String[] mCheckList = mEtCheckGroup.split(mSplitCheckStr);
        boolean b = false;
        for (int i = 0; i < mCheckList.length; i++) {
            String checkList = mCheckList[i];
            int pos = checkList
                    .indexOf(mSplitCheckTagStr);
            boolean tag = false;
            if (pos == 0) {
                tag = true;
                // Drops the six-character tag so the rest compiles as the negated pattern.
                checkList = mCheckList[i].substring(6);
            }
            Pattern pattern = Pattern
                    .compile(checkList);
            Matcher m = pattern.matcher(text.toString().trim());
            if (tag) {
                if (m.matches()) {
                    b = false;
                } else {
                    b = true;
                }
            } else {
                b = m.matches();
            }
            if (!b) {
                return b;
            }
        }
        return b;
    }
}
