/*
 * Builds a full-screen popup whose content is a vertical layout with a header container above a
 * drop-down list. The header container holds a grid that is 104 dip tall and hidden until a caller
 * shows it. Callers fill these views through the getters. The constructor's touchable flag is
 * passed to the grid and the list as their focus-hijack switch, so both draw their selection
 * states as focused inside the popup. dismiss() only closes the popup while the dismiss flag is
 * set, and forceDismiss() always closes it.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblalor.android.R;
import com.oblalor.android.lib.util.Utils;

public class ListPopupWindow extends PopupWindow {

    public static class HeaderGridView extends GridView {
        private boolean mGridSelectionHidden;
        private boolean mHijackFocus;

        public HeaderGridView(Context context, boolean hijackFocus) {
            super(context);
            mHijackFocus = hijackFocus;
            // A transparent cache hint and selector stop the grid from drawing its default
            // highlight or a solid scroll cache over the popup background.
            setCacheColorHint(0);
            setSelector(new ColorDrawable(0));
        }

        @Override
        public boolean isInTouchMode() {
            // Reports touch mode only when hijacking is on and the selection-hidden flag is set,
            // or when the framework is already in touch mode.
            return ((mHijackFocus) && (mGridSelectionHidden)) || (super.isInTouchMode());
        }

        @Override
        public boolean hasWindowFocus() {
            // With hijacking on, the grid claims window focus even when the popup window does not
            // have it, so focused selector states still draw.
            return mHijackFocus || super.hasWindowFocus();
        }

        @Override
        public boolean isFocused() {
            return mHijackFocus || super.isFocused();
        }

        @Override
        public boolean hasFocus() {
            return mHijackFocus || super.hasFocus();
        }
    }

    /**
     * <p/>
     * Wrapper class for a ListView. This wrapper can hijack the focus to make
     * sure the list uses the appropriate drawables and states when displayed on
     * screen within a drop down.
     * </p>
     */
    public static class DropDownListView extends ListView {

        private boolean mListSelectionHidden;
        /**
         * Starts as true, so views built through the XML-style constructors always hijack focus;
         * only the boolean constructor can turn it off.
         */
        private boolean mHijackFocus = true;

        @Override
        public boolean isInTouchMode() {
            return ((mHijackFocus) && (mListSelectionHidden) || (super.isInTouchMode()));
        }

        @Override
        public boolean hasWindowFocus() {
            return mHijackFocus || super.hasWindowFocus();
        }

        @Override
        public boolean isFocused() {
            return mHijackFocus || super.isFocused();
        }

        @Override
        public boolean hasFocus() {
            return mHijackFocus || super.hasFocus();
        }

        public DropDownListView(Context context) {
            super(context);
        }

        public DropDownListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public DropDownListView(Context context, boolean hijackFocus) {
            super(context);
            mHijackFocus = hijackFocus;
            // A cache hint of 0 keeps the scrolling cache transparent over the popup's background.
            setCacheColorHint(0);
        }
    }

    private DropDownListView mDownListView;
    private HeaderGridView mHeaderGridView;
    private LinearLayout mContainer;
    private LinearLayout mHeaderContainer;

    /**
     * When false, dismiss() does nothing, so outside touches and framework dismiss calls leave the
     * popup open; forceDismiss() bypasses this.
     */
    private boolean mDismissWhenTouchOutside = true;

    public ListPopupWindow(Context context, boolean isTouchable) {
        super(context);
        setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // INPUT_METHOD_NEEDED lets the popup work with the soft keyboard, for example when the
        // header holds an input field.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // PopupWindow only reacts to outside touches when a background drawable is set, so the
        // background set below is needed for this to take effect.
        setOutsideTouchable(true);

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.drawable.g_fake_white);
        setBackgroundDrawable(drawable);

        mContainer = new LinearLayout(context);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mContainer.setOrientation(LinearLayout.VERTICAL);

        mDownListView = new DropDownListView(context, isTouchable);
        mDownListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The same isTouchable flag drives focus hijacking for both the grid and the list.
        mHeaderGridView = new HeaderGridView(context, isTouchable);
        mHeaderGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                Utils.dipToPixel(104)));

        int pading = Utils.dipToPixel(4);
        mHeaderGridView.setPadding(pading, pading, pading, pading);
        // GONE means the grid takes no space until a caller makes it visible through
        // getGridView().
        mHeaderGridView.setVisibility(View.GONE);
        mHeaderContainer.addView(mHeaderGridView);

        // The header container is added first, so it sits above the list in the vertical
        // container.
        mContainer.addView(mHeaderContainer);
        mContainer.addView(mDownListView);

        setContentView(mContainer);
    }

    public void setDismissWhenTouchOutside(boolean dismiss) {
        mDismissWhenTouchOutside = dismiss;
    }

    public ListView getListView() {
        return mDownListView;
    }

    public LinearLayout getHeaderContainer() {
        return mHeaderContainer;
    }

    public GridView getGridView() {
        return mHeaderGridView;
    }

    @Override
    public void dismiss() {
        // Framework-initiated dismissals, such as an outside touch, also come through this
        // override, so clearing the flag keeps the popup open.
        if (mDismissWhenTouchOutside) {
            super.dismiss();
        }
    }

    public void forceDismiss() {
        super.dismiss();
    }

}
