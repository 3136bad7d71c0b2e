package com.oblalor.android.lib.ui.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of the waterfall package. PullToRefreshCustom recognises it as its scrollable view
 * and checks whether its first or last item is fully in view before allowing a pull.
 */
public class XListView extends ListView {

    /**
     * Only this constructor exists, so the list is built with XML attributes.
     */
    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
