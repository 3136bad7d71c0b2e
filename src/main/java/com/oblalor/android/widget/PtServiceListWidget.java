/*
 * Displays one row of a service list with a name, a status label, a pointer icon and a divider.
 * setValue writes the texts and uses the integer status code to choose the label colour and
 * whether the whole row gets the click listener. The hosting screen supplies the status code, its
 * display name and the listener.
 */
package com.oblalor.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;

public class PtServiceListWidget extends LinearLayout {
    public static final String TAG = "PtServiceListWidget";
    public LinearLayout mDivider;
    public TextView mServiceName, mServiceStatus;
    public ImageButton mPointer;
    
    public PtServiceListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public PtServiceListWidget(Context context) {
        super(context);
        init(context);
    }
    
    @TargetApi(11)
    public PtServiceListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Inflates before the edit-mode check, so previews show the layout while the view fields stay
     * null.
     */
    private void init(Context context) {
        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.pt_service_list_item, this);
        if (isInEditMode()) {
            return;
        }
        mDivider = (LinearLayout) this.findViewById(R.id.pt_si_divider);
        mServiceName = (TextView) this.findViewById(R.id.pt_service_name);
        mServiceStatus = (TextView) this.findViewById(R.id.pt_service_status);
        mPointer = (ImageButton) this.findViewById(R.id.pt_service_pointer);
    }

    /**
     * Codes -1 and 0 give a grey label, 1, 2 and 4 red, 5 blue. Every listed code except 0
     * attaches the listener to the whole row; code 0 hides the pointer instead. Any other code
     * keeps the layout's colour and attaches no listener.
     */
    public void setValue(String name, int status, String statusName, OnClickListener listener) {
        mServiceName.setText(name);
        mServiceStatus.setText(statusName);
        DLog.d(TAG, "setValue: status:" + status + " statusName: " + statusName);
        switch (status) {
            case -1://未设置
                mServiceStatus.setTextColor(getResources().getColor(R.color.pt_text_gray));
                this.setOnClickListener(listener);
                break;
            case 0://不参与
                mServiceStatus.setTextColor(getResources().getColor(R.color.pt_text_gray));
                mPointer.setVisibility(View.GONE);
                break;
            case 1://待审核
                mServiceStatus.setTextColor(getResources().getColor(R.color.pt_text_red));
                this.setOnClickListener(listener);
                break;
            case 2://已通过
            case 4://可参与
                mServiceStatus.setTextColor(getResources().getColor(R.color.pt_text_red));
                this.setOnClickListener(listener);
                break;
            case 5://不可参与
                mServiceStatus.setTextColor(getResources().getColor(R.color.pt_text_blue));
                this.setOnClickListener(listener);
                break;
        }
    }
    
    public void hideDivider() {
        mDivider.setVisibility(View.GONE);
    }
}
