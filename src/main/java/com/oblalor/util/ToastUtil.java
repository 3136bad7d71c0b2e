/*
 * Shows a long-duration toast using the application context, so callers need no Context of their
 * own.
 */
package com.oblalor.util;

import android.content.Context;
import android.widget.Toast;

import com.oblalor.android.GJApplication;

/**
 * Toast统一对外提供地方
 */
public class ToastUtil {
	public static void showToast(String content) {
        Toast.makeText(GJApplication.getContext(), content, Toast.LENGTH_LONG).show();
    }
    public static Context sContext;
}
