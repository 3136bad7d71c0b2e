/*
 * Holds one service price item parsed by PtService and, through syncFromWidget, copies the amount
 * and checked state back from its attached PtServiceItemWidget.
 */
package com.oblalor.android.model;

import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.widget.PtServiceItemWidget;

public class PtServicePrice {
    public static final String TAG = "PtServicePrice";

    public String name;
    public boolean checked = false;
    public int lowPrice = -1;
    public int highPrice = -1;
    public int value;
    public String unitName;
    public int id;
    public int unitId;
    public int cantDelete = 0;
    public String tips;

    public PtServiceItemWidget widget;

    public void syncFromWidget() {
        DLog.d(TAG, "syncFromWidget==>");
        if (widget != null) {
            String m = widget.mValue.getText().toString();
            DLog.d(TAG, "syncFromWidget: " + m);
            // Empty text resets the item to 0 and unchecked; otherwise the text must be a plain
            // integer for Integer.parseInt, so "120" gives 120.
            if (m != null && m.length() > 0) {
                value = Integer.parseInt(m);
                checked = widget.checked;
            } else {
                value = 0;
                checked = false;
            }
        }
    }
}
