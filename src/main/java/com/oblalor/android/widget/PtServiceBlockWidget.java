/*
 * Builds a collapsible category block: a header bar with a name and an arrow, above a list of
 * service-item rows. Tapping the bar toggles the rows and the separator line above them, and flips
 * the arrow image between right-pointing and down-pointing. addPrice turns each price record into
 * a PtServiceItemWidget and stores that widget back on the record. Each row inherits this block's
 * canPrice flag and the PtActivity passed to the two-argument constructor.
 */
package com.oblalor.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtServicePrice;

/**
 * 服务区域widget
 */
public class PtServiceBlockWidget extends LinearLayout {
    public static final String TAG = "PtServiceBlockWidght";
    protected LinearLayout mBar, mItems, mBeforeLine, mAfterLine;
    protected TextView mCateName;
    protected ImageView mArrow; // 小三角
    public boolean canPrice = true;
    protected boolean expanded = false;
    /**
     * One LayoutParams instance, full width and a fixed row height, is reused for every row that
     * addPrice adds; getResources() works here because field initialisers run after the superclass
     * constructor.
     */
    private LinearLayout.LayoutParams lp_si = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pt_si_height));
    private PtActivity mPtActivity;
    
    private PtServiceBlockWidget(Context context) {
        super(context);
        init(context);
    }

    private PtServiceBlockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public PtServiceBlockWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * canPrice is assigned after init because init never reads it; mPtActivity is set only by this
     * constructor, and addPrice hands it to every row.
     */
    public PtServiceBlockWidget(PtActivity context, boolean canPrice) {
        super(context);
        mPtActivity = context;
        init(context);
        this.canPrice = canPrice;
    }

    /**
     * Inflates before the edit-mode check, so the layout editor renders the block but the field
     * lookups and the toggle listener are skipped.
     */
    private void init(Context context) {
        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.pt_service_block, this);
        if (isInEditMode()) {
            return;
        }
        mBar = (LinearLayout) this.findViewById(R.id.pt_bar);
        mCateName = (TextView) this.findViewById(R.id.pt_cate_name);
        mItems = (LinearLayout) this.findViewById(R.id.pt_items);
        mArrow = (ImageView) this.findViewById(R.id.pt_arrow);
        mBeforeLine = (LinearLayout) this.findViewById(R.id.pt_before_line);
        mAfterLine = (LinearLayout) this.findViewById(R.id.pt_after_line);
        // expanded starts false, so the first tap shows the rows and the line above them and
        // points the arrow down; the next tap reverses all three.
        mBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    mItems.setVisibility(View.GONE);
                    mBeforeLine.setVisibility(View.GONE);
                    expanded = false;
                    mArrow.setImageDrawable(getResources().getDrawable(R.drawable.pt_ic_sanjiao_right_normal));
                } else {
                    expanded = true;
                    mItems.setVisibility(View.VISIBLE);
                    mBeforeLine.setVisibility(View.VISIBLE);
                    mArrow.setImageDrawable(getResources().getDrawable(R.drawable.pt_ic_sanjiao_down_normal));
                }
            }
        });
    }

    public void hideAfterLine() {
        mAfterLine.setVisibility(View.GONE);
    }

    /**
     * Order matters: setCanPrice runs before the value is written because the row's text watcher
     * reads canPrice. Example: with value 0, checked true and lowPrice 50, check() runs while the
     * default is still empty, so the field stays blank; the default "50" only fills it on a later
     * check from unchecked.
     */
    public void addPrice(PtServicePrice price) {
        DLog.d(TAG, "addPrice: " + mPtActivity);
        PtServiceItemWidget item = new PtServiceItemWidget(mPtActivity, price.cantDelete);
        item.setCanPrice(canPrice);
        item.mName.setText(price.name);
        item.mUnit.setText(price.unitName);
        DLog.d(TAG, "add price checked " + price.checked);
        if (price.checked) {
            item.check();
        }
        // setValue already fires the row's text watcher, which checks the row when canPrice is
        // true, so the explicit check below repeats that.
        if (price.value > 0) {
            item.setValue(price.value);
            if (canPrice) {
                item.check();
            }
        }
        // Tips and a default come only when both bounds are set; either one at -1 skips them.
        if (price.highPrice != -1 && price.lowPrice != -1) {
            item.setTips(price.tips);
            item.setDefaltValue(String.valueOf(price.lowPrice));
        }
        // Links the record to its row so callers can later read the row's state through the
        // record.
        price.widget = item;
        mItems.addView(item, lp_si);
    }

    public void setmCateName(String cateName) {
        this.mCateName.setText(cateName);
    }

}
