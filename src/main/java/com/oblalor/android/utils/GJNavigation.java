/*
 * Static helpers for Android navigation: one builds a dialog from a layout resource with no title
 * bar and a transparent window background; another opens the notice screen by launching
 * SLFragmentActivity with the caller's extras plus the SLNoticeFragment class name.
 */
package com.oblalor.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.oblalor.android.activities.SLFragmentActivity;
import com.oblalor.android.fragment.SLNoticeFragment;

public class GJNavigation {

    public static Dialog getCustomDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        // requestFeature must run before setContentView, or Android throws when the feature is
        // requested.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layoutId);

        LayoutParams lp = window.getAttributes();

        // Sets full width on the window's own attributes object; the height stays as it was.
        lp.width = LayoutParams.MATCH_PARENT;

        return dialog;
    }

    public static void startEmployeeDetail(Activity activity, Bundle bundle) {
    }

    public static void startEmployeeList(Activity activity, Bundle bundle) {

    }

    public static void startNotice(Activity activity, Bundle bundle) {
        // The caller's bundle extras go into the intent, and the fragment's class name is added
        // under "fragment_class".
        Intent intent = new Intent(activity, SLFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("fragment_class", SLNoticeFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void startPublish(Activity activity) {
    }

    public static void startValidate(Activity activity) {

    }

}
