/*
 * Hides the soft keyboard when the user releases a touch on the error icon area. It does this only
 * if the keyboard was not active before the touch, so tapping the icon shows the error without
 * popping up the keyboard.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 点击错误提示图标区域时，若点击前软键盘未打开，则收起弹出的软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = false;
        // The keyboard state is read before super handles the release, because super may open the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_UP)
            isOpen = imm.isActive(this);

        boolean result = super.onTouchEvent(event);

        // Hit test for the right compound drawable, where the error icon shows. It covers x from
        // the width minus the right compound padding, the drawable padding and a 25-pixel margin,
        // up to the right edge.
        if (event.getAction() == MotionEvent.ACTION_UP && getError() != null && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getCompoundPaddingRight() - getCompoundDrawablePadding() - 25 && !isOpen) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return result;
    }
}
