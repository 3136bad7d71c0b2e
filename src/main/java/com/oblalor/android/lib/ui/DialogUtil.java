/*
 * Builds an AlertDialog in one call, leaving out the title, message and each button whose text is
 * null. All three buttons share one click listener, which tells them apart by the button constant
 * passed to onClick; the dialog is created but not shown.
 */
package com.oblalor.android.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	public static Dialog createAlertDialog(Context context, String title,
			String message, String positiveBtnText, String middleBtnText,
			String negativeBtnText, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (positiveBtnText != null) {
			builder.setPositiveButton(positiveBtnText, listener);
		}
		if (middleBtnText != null) {
			builder.setNeutralButton(middleBtnText, listener);
		}
		if (negativeBtnText != null) {
			builder.setNegativeButton(negativeBtnText, listener);
		}
		if (onCancelListener != null) {
			builder.setOnCancelListener(onCancelListener);
		}
		return builder.create();
	}
}
