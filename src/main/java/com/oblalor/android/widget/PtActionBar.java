/*
 * Inflates a title-bar layout into itself, caches its child views, and exposes them through
 * getters and setters. The left (back) and right (confirm) slots each hold an image view and a
 * text view. The set* methods for a slot show one of the pair and hide the other. The title
 * setters reveal the centre text container if it is hidden before writing text. Every setter uses
 * the cached fields, so the views must be looked up during construction before any of them runs.
 */
package com.oblalor.android.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;

/**
 * ActionBar
 */
public class PtActionBar extends LinearLayout {
    public static final String TAG = "PtActionBar";

    ImageView mImgLeftBtn, mImgRightBtn, mImgTitleRight;

    TextView mTxtLeftBtn, mTxtRightBtn, mTxtTitle, mTxtSubTitle;
    View mShadow;
    LinearLayout mLayoutTitleTxtContainer;
    RelativeLayout mLayoutTitleContainer;

    public PtActionBar(Context context) {
        super(context);
        initActionBar(context);
    }

    public PtActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActionBar(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children to the bar itself, so the
     * findViewById calls below search those children directly.
     */
    private void initActionBar(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pt_action_bar, this);
        mTxtLeftBtn = (TextView) this.findViewById(R.id.txt_title_left);
        mImgLeftBtn = (ImageView) this.findViewById(R.id.btn_title_left);
        mTxtRightBtn = (TextView) this.findViewById(R.id.txt_title_right);
        mImgRightBtn = (ImageView) this.findViewById(R.id.btn_title_right);
        mLayoutTitleTxtContainer = (LinearLayout) this
                .findViewById(R.id.lay_center_text_container);
        mShadow = this.findViewById(R.id.pt_title_shadow);
        mTxtTitle = (TextView) this.findViewById(R.id.center_text);
        mTxtSubTitle = (TextView) this.findViewById(R.id.center_text_right);
        mImgTitleRight = (ImageView) this.findViewById(R.id.title_right_drawable);
        // These two log calls only record the hosting context's class; the FragmentActivity test
        // changes no behaviour.
        DLog.d(TAG, context.getClass().getName());
        if (context instanceof FragmentActivity) {
            DLog.d(TAG, "FragmentActivity");
        }
    }

    /**
     * Logs the key code, then leaves handling and the return value to LinearLayout's default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DLog.d(TAG, "key: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public TextView getTxtLeftBtn() {
        return mTxtLeftBtn;
    }

    public ImageView getImgLeftBtn() {
        return mImgLeftBtn;
    }

    public TextView getTxtRightBtn() {
        return mTxtRightBtn;
    }

    public ImageView getImgRightBtn() {
        return mImgRightBtn;
    }

    public RelativeLayout getLayoutTitleContainer() {
        return mLayoutTitleContainer;
    }

    public LinearLayout getLayoutTitleTxtContainer() {
        return mLayoutTitleTxtContainer;
    }

    public TextView getTxtTitle() {
        return mTxtTitle;
    }

    public TextView getTxtSubTitle() {
        return mTxtSubTitle;
    }

    public ImageView getImgTitleRight() {
        return mImgTitleRight;
    }

    public void hideShadow() {
        mShadow.setVisibility(View.GONE);
    }

    /**
     * A non-positive id keeps whatever drawable the image already has, and a null listener keeps
     * any listener set earlier, so setBackImage(0, null) only switches the slot to its image
     * variant.
     */
    public void setBackImage(int backImageId, OnClickListener onClickListener) {
        mImgLeftBtn.setVisibility(View.VISIBLE);
        mTxtLeftBtn.setVisibility(View.GONE);
        if (backImageId > 0)
            mImgLeftBtn.setImageResource(backImageId);
        if (onClickListener != null)
            mImgLeftBtn.setOnClickListener(onClickListener);
    }

    public void setBackText(String str, OnClickListener onClickListener) {
        mTxtLeftBtn.setVisibility(View.VISIBLE);
        mImgLeftBtn.setVisibility(View.GONE);
        mTxtLeftBtn.setText(str);
        if (onClickListener != null)
            mTxtLeftBtn.setOnClickListener(onClickListener);
    }

    /**
     * Resolves the string resource and delegates, so both overloads end with identical visibility
     * and listener handling.
     */
    public void setBackText(int strId, OnClickListener onClickListener) {
        this.setBackText(getResources().getString(strId), onClickListener);
    }
    
    public void hideBack() {
        mTxtLeftBtn.setVisibility(View.GONE);
        mImgLeftBtn.setVisibility(View.GONE);
    }
    
    /**
     * Restores the image variant only; the text variant stays hidden even if setBackText was used
     * before.
     */
    public void showBack() {
        mTxtLeftBtn.setVisibility(View.GONE);
        mImgLeftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors setBackImage for the right slot: it shows the image, hides the text, and treats a
     * zero id or null listener as no change.
     */
    public void setConfirmImage(int confirmImageId, OnClickListener onClickListener) {
        mImgRightBtn.setVisibility(View.VISIBLE);
        mTxtRightBtn.setVisibility(View.GONE);
        if (confirmImageId > 0)
            mImgRightBtn.setImageResource(confirmImageId);
        if (onClickListener != null)
            mImgRightBtn.setOnClickListener(onClickListener);
    }

    public void setConfirmText(String str, OnClickListener onClickListener) {
        mTxtRightBtn.setVisibility(View.VISIBLE);
        mImgRightBtn.setVisibility(View.GONE);
        mTxtRightBtn.setText(str);
        if (onClickListener != null)
            mTxtRightBtn.setOnClickListener(onClickListener);
    }

    /**
     * These four toggles act on one variant alone, so calling showConfirmTxt after setConfirmImage
     * leaves both right-hand views visible.
     */
    public void hideConfirmImg() {
        mImgRightBtn.setVisibility(View.GONE);
    }
    
    public void showConfirmImg() {
        mImgRightBtn.setVisibility(View.VISIBLE);
    }
    
    public void hideConfirmTxt() {
        mTxtRightBtn.setVisibility(View.GONE);
    }
    
    public void showConfirmTxt() {
        mTxtRightBtn.setVisibility(View.VISIBLE);
    }
    
    
    public void setConfirmText(int strId, OnClickListener onClickListener) {
        this.setConfirmText(getResources().getString(strId), onClickListener);
    }

    public void showTitle() {
        mLayoutTitleTxtContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the title container visible first, so a title set while it was hidden actually
     * appears.
     */
    public void setTitle(String title) {
        if (mLayoutTitleTxtContainer.getVisibility() != View.VISIBLE) {
            this.showTitle();
        }
        mTxtTitle.setText(title);
    }

    public void setTitle(int strId) {
        this.setTitle(getResources().getString(strId));
    }

    /**
     * Attaches the listener to the whole text container, so taps on the title, the subtitle or the
     * right-hand indicator all trigger it.
     */
    public void setTitleClickable(OnClickListener onClickListener) {
        mLayoutTitleTxtContainer.setClickable(true);
        mLayoutTitleTxtContainer.setOnClickListener(onClickListener);
    }

    /**
     * showImg drives the same indicator image that setDropdown(boolean) controls, so whichever
     * call runs last decides its visibility.
     */
    public void setSubTitle(String title, boolean showImg) {
        if (mLayoutTitleTxtContainer.getVisibility() != View.VISIBLE) {
            this.showTitle();
        }
        mTxtSubTitle.setText(title);
        if (showImg) {
            mImgTitleRight.setVisibility(View.VISIBLE);
        } else {
            mImgTitleRight.setVisibility(View.GONE);
        }
    }

    public void setSubTitle(int strId, boolean showImg) {
        this.setSubTitle(getResources().getString(strId), showImg);
    }

    public void setDropdown(boolean enable) {
        if (enable) {
            mImgTitleRight.setVisibility(View.VISIBLE);
        } else {
            mImgTitleRight.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the indicator and replaces any listener on the title container, including one from
     * setTitleClickable; setOnClickListener makes the view clickable on its own.
     */
    public void setDropdown(OnClickListener onClickListener) {
        mImgTitleRight.setVisibility(View.VISIBLE);
        mLayoutTitleTxtContainer.setOnClickListener(onClickListener);
    }

    /**
     * Hides or shows the entire bar, not only its children; GONE also frees its layout space.
     */
    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }
}
