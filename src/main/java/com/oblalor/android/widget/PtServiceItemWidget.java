/*
 * Renders one service row with a check toggle, a name, an editable numeric value, a unit and an
 * optional tip. Tapping the checkbox or the name toggles the checked state. Entering any non-empty
 * value checks the row, but only when canPrice is true. check() can fill the value field with a
 * default when the row goes from unchecked to checked. unCheck() either clears the row or, when
 * cantDelete is nonzero, shows an alert through the PtActivity from the two-argument constructor.
 */
package com.oblalor.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;

/**
 * 服务项目
 */
public class PtServiceItemWidget extends LinearLayout  {
    public static final String TAG = "PtServiceItemWidget";
    public ImageButton mCheckbox;
    public TextView mName, mUnit, mTips;
    public EditText mValue;
    public boolean canPrice = true;
    public int cantDelete = 0;
    public String defaltValue = "";
    private PtActivity mPtActivity;
    
    /**
     * Tracks state separately from the checkbox drawable; check() and unCheck() keep the two in
     * step.
     */
    public boolean checked = false;

    public PtServiceItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    @TargetApi(11)
    public PtServiceItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public PtServiceItemWidget(PtActivity context, int cantDelete) { // 0可以删除(没有员工开通)，1不可以删除（已经有员工开通）
        super(context);
        mPtActivity = context;
        this.cantDelete = cantDelete;
        init(context);
    }
    
    /**
     * Inflates before the edit-mode check, so previews render the row without wiring listeners.
     */
    private void init(Context context) {
        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.pt_service_item, this);
        if (isInEditMode()) {
            return;
        }
        mCheckbox = (ImageButton) this.findViewById(R.id.pt_si_check);
        mName = (TextView) this.findViewById(R.id.pt_si_name);
        mValue = (EditText) this.findViewById(R.id.pt_si_value);
        mUnit = (TextView) this.findViewById(R.id.pt_si_unit);
        mTips = (TextView) this.findViewById(R.id.pt_si_tips);
        mCheckbox.setOnClickListener(clickListener);
        mName.setClickable(true);
        mName.setOnClickListener(clickListener);
        // Fires for programmatic setText as well as typing, so setValue and the default fill in
        // check() also check the row when canPrice is true; clearing the field never checks it.
        mValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    DLog.d(TAG, "text changed: " + s);
                    if (canPrice) {
                        check();
                    }
                }
            }
            
        });
    }
    
    public void setDefaltValue(String value) {
        this.defaltValue = value;
    }

    /**
     * The tip colour follows canPrice at call time, so setCanPrice must run first for the colour
     * to match.
     */
    public void setTips(String tips) {
        mTips.setText(tips);
        mTips.setVisibility(View.VISIBLE);
        if (canPrice) {
            mTips.setTextColor(getResources().getColor(R.color.pt_text_red));
        } else {
            mTips.setTextColor(getResources().getColor(R.color.pt_text_black));
        }
    }
    
    public void hideTips() {
        mTips.setVisibility(View.GONE);
    }
    
    public void highLight() {
        mValue.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_rectangle_red));
    }
    
    public void unHighLight() {
        mValue.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_rectangle));
    }
    
    public void setValue(int value) {
        mValue.setText(String.valueOf(value));
    }
    
    /**
     * TYPE_NULL turns off keyboard input for the value field, and the grey colour marks it
     * read-only; TYPE_CLASS_NUMBER restores digit input.
     */
    public void setCanPrice(boolean p) {
        canPrice = p;
        if (canPrice) {
            mValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            mValue.setTextColor(getResources().getColor(R.color.pt_text_black));
        } else {
            mValue.setInputType(InputType.TYPE_NULL);
            mValue.setTextColor(getResources().getColor(R.color.pt_text_gray));
        }
    }
    
    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * init attaches it to the checkbox and the name.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checked) {
                unCheck();
            } else {
                check();
            }
        }
    };
    
    /**
     * When the row goes from unchecked to checked with an empty field, the default is written.
     * That setText re-enters check() through the watcher while checked is still false, but the
     * field is no longer empty, so the inner call only sets the flag and there is no loop.
     */
    public void check() {
        mCheckbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_service_item_checked));
        if (!checked) {
            if (!TextUtils.isEmpty(defaltValue) && TextUtils.isEmpty(mValue.getText().toString())) {
                mValue.setText(defaltValue);
            }
        }
        checked = true;
    }
    
    /**
     * When canPrice is false the entered value stays while the row is unchecked; clearing it fires
     * the watcher with empty text, which does not re-check the row.
     */
    public void unCheck() {
        if (cantDelete == 0) {
            mCheckbox.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_service_item_unchecked));
            checked = false;
            if (canPrice) {
                mValue.setText("");
            }
            unHighLight();
        } else {
            mPtActivity.showAlertDialog("有员工开通此服务项\n请关闭后再删除");
        }
    }
}
