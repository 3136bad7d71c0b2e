/*
 * Provides one placeholder view that holds several alternative empty-state panels and shows at
 * most one of them at a time. An optional data container, assigned by callers, is hidden whenever
 * a panel is shown and revealed again by hide(). Every showFor* method first hides all panels and
 * the data container, makes the widget visible, and then turns on a single panel.
 */
package com.oblalor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;

public class PtEmptyWidget extends RelativeLayout {
    public LinearLayout mForProfile;
    public LinearLayout mForBid;
    public LinearLayout mForHistory;
    public LinearLayout mForPicture;
    public LinearLayout mForNothing;
    public TextView mNothingText;
    public Button mNewProfile;
    /**
     * Stays null unless a caller assigns it; while null, showing and hiding change only this
     * widget.
     */
    public View mDataContainer = null;

    public PtEmptyWidget(Context context) {
        super(context);
        initWidget(context);
    }

    public PtEmptyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context);
    }

    /**
     * Returns before inflating in the layout editor, so the panel fields stay null there and the
     * show methods would fail in a preview.
     */
    private void initWidget(Context context) {
        if (isInEditMode()) {
            return;
        }
        final LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.pt_empty, this);
        mForProfile = (LinearLayout) this.findViewById(R.id.pt_for_profile);
        mForBid = (LinearLayout) this.findViewById(R.id.pt_for_bid);
        mForHistory = (LinearLayout) this.findViewById(R.id.pt_for_history);
        mForPicture = (LinearLayout) this.findViewById(R.id.pt_for_picture);
        mForNothing = (LinearLayout) this.findViewById(R.id.pt_for_nothing);
        mNothingText = (TextView) this.findViewById(R.id.pt_nothing_text);
        mNewProfile = (Button) this.findViewById(R.id.pt_btn_new_profile);
    }

    /**
     * Swaps back to the content: this widget becomes GONE and the data container, if one was set,
     * becomes visible.
     */
    public void hide() {
        this.setVisibility(View.GONE);
        if (this.mDataContainer != null) {
            this.mDataContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets to a blank state with this widget visible, so after any showFor* call exactly one
     * panel is VISIBLE.
     */
    private void hideAll() {
        mForBid.setVisibility(View.GONE);
        mForHistory.setVisibility(View.GONE);
        mForProfile.setVisibility(View.GONE);
        mForPicture.setVisibility(View.GONE);
        mForNothing.setVisibility(View.GONE);
        if (this.mDataContainer != null) {
            this.mDataContainer.setVisibility(View.GONE);
        }
        this.setVisibility(View.VISIBLE);
    }

    public void showForProfile() {
        this.hideAll();
        mForProfile.setVisibility(View.VISIBLE);
    }

    public void showForBid() {
        this.hideAll();
        mForBid.setVisibility(View.VISIBLE);
    }

    public void showForHistory() {
        this.hideAll();
        mForHistory.setVisibility(View.VISIBLE);
    }

    public void showForPicture() {
        this.hideAll();
        mForPicture.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the message as a plain string for the generic panel; null or empty text simply leaves
     * that panel without a message.
     */
    public void showForNothing(String msg) {
        this.hideAll();
        mForNothing.setVisibility(View.VISIBLE);
        mNothingText.setText(msg);
    }
    
    
}
