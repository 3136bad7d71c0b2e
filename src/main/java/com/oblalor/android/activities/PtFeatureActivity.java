/*
 * Shows a feature page where eight marked views scale in one at a time as the user scrolls down
 * past a trigger line two thirds of the way down the scroll view, and scale back out when
 * scrolling up past it again. onCreate collects the views and registers the scroll and layout
 * callbacks. onGlobalLayout runs once to find the trigger line, the container offset and the first
 * view to animate. onScrollChanged then moves mNextAnimViewIndex forward or back by at most one
 * view per scroll event, and tagged views hide or reshow neighbouring siblings while they animate.
 */
package com.oblalor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.ObservableScrollView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshCustom;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.utils.PtUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PtFeatureActivity extends FragmentActivity implements
        ObservableScrollView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    public final static String EXTRA_JUMP_TO = "extra_jump_to";

    public final static String EXTRA_SHOW_360_BUTTON = "extra_show_360_button";

    /**
     * 返回后跳转到主页
     */
    public final static int JUMP_TO_MAIN = 0;

    /**
     * 返回后到城市菜单页面
     */
    public final static int JUMP_TO_SELECT_CITY = 1;

    /**
     * 下一个要播放动画的视图索引
     */
    private int mNextAnimViewIndex;

    /**
     * 需要被播放动画视图的集合
     */
    private ArrayList<View> mAnimViews = new ArrayList<View>();

    /**
     * 滚动视图
     */
    private ObservableScrollView mScrollView;

    /**
     * 触发动画的点（距离滚动视图顶部的距离）。
     */
    private int mInterestingPointY = -1;

    /**
     * Top of the lay_anim container inside the scroll content; it stays 0 until onGlobalLayout
     * sets it, and onScrollChanged adds it to each view's top.
     */
    int  top= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // When PtUtil.beforeStarting is set, the activity closes before any content, views or
        // listeners are set up.
        if (PtUtil.beforeStarting) {
            finish();
            return;
        }
        setContentView(R.layout.activity_feature);
        // 找出所有动画视图
        mAnimViews.add(findViewById(R.id.anim1));
        // The order of these adds is the animation order, and mNextAnimViewIndex counts positions
        // in this list.
        mAnimViews.add(findViewById(R.id.anim2));
        mAnimViews.add(findViewById(R.id.anim3));
        mAnimViews.add(findViewById(R.id.anim4));
        mAnimViews.add(findViewById(R.id.anim5));
        mAnimViews.add(findViewById(R.id.anim6));
        mAnimViews.add(findViewById(R.id.anim7));
        mAnimViews.add(findViewById(R.id.anim8));

        findViewById(R.id.start_btn).setOnClickListener(this);
        mScrollView = (ObservableScrollView) ((PullToRefreshCustom) findViewById(R.id.pulltorefresh)).getRefreshableView();
        mScrollView.setOnScrollListener(this);
        // View heights and tops are still zero at this point, so the trigger values are computed
        // in onGlobalLayout after the first layout pass.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The division happens first, so a 900 px tall view gives 300 * 2 = 600.
        mInterestingPointY = mScrollView.getHeight() / 3 * 2;
        top =  findViewById(R.id.lay_anim).getTop();
        int scrollY = mScrollView.getScrollY();
        for (int i = 0; i < mAnimViews.size(); i++) {
            View view = mAnimViews.get(i);
            // This is the view's center in visible scroll coordinates. For example, with top 200,
            // view top 500, height 100 and scrollY 0, it is 200 + 500 - 0 + 50 = 750, which is at
            // least 600, so this view becomes the next one to animate.
            int centerY  = top + (view.getTop() - scrollY + view.getHeight() / 2);
            DLog.d("","center:"+centerY+" top:"+view.getTop()+" height:"+view.getHeight()+" parent:"+top);
            if (mInterestingPointY <=  centerY) {
                mNextAnimViewIndex = i;
                break;
            }
        }
        DLog.d("","globallayout:"+mNextAnimViewIndex+" pointy:"+mInterestingPointY+" height:"+mScrollView.getHeight()+" scrolly:"+scrollY);
        // Unregistering makes the calculation run only once, so later layout passes never reset
        // the index.
        mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // When y equals oldy, the code takes the scroll-up branch.
        boolean isScrollDown = y > oldy;
        if (isScrollDown) {
            if (mNextAnimViewIndex >= 0 && mNextAnimViewIndex < mAnimViews.size()) {
                View view = mAnimViews.get(mNextAnimViewIndex);
                // Only one view can advance per scroll event, so a fast fling catches up over the
                // following events.
                if (top + view.getTop() - y - view.getHeight() / 2 <= mInterestingPointY) {
                    playAnimation(view, true);
                    mNextAnimViewIndex++;
                }
            }
        } else {
            // mNextAnimViewIndex - 1 is the most recently scaled-in view, which is the one to
            // reverse.
            int index = mNextAnimViewIndex - 1;
            if (index >= 0 && index < mAnimViews.size()) {
                View view = mAnimViews.get(index);
                if (top + view.getTop() - y - view.getHeight() / 2 >= mInterestingPointY) {
                    playAnimation(view, false);
                    mNextAnimViewIndex--;
                }
            }
        }
    }

    private void playAnimation(View view, boolean isScaleIn) {
        // Clearing first lets a reversal take over from an animation that is still running.
        view.clearAnimation();
        Animation animation;
        if (isScaleIn) {
            animation = AnimationUtils.loadAnimation(this,R.anim.feature_scale_in);
            // Only views with a tag get the sibling-hiding listener; views without one simply
            // animate.
            if (view.getTag() != null) {
                animation.setAnimationListener(new MyAnimationListener(view, true));
            }
            view.startAnimation(animation);
        } else {
            animation = AnimationUtils.loadAnimation(this,R.anim.feature_scale_out);
            if (view.getTag() != null) {
                animation.setAnimationListener(new MyAnimationListener(view, false));
            }
            view.startAnimation(animation);
        }
    }

    private class MyAnimationListener implements Animation.AnimationListener {
        private int mViewindex;

        private ViewGroup mParent;

        private boolean mIsScaleIn;

        private int mTopHideCount;

        private int mBottomHideCount;

        /**
         * The tag must contain a comma, for example "2,1", which affects two siblings before the
         * view and one after it in the parent. Each count must stay within the parent's children,
         * because every index in the range is dereferenced.
         */
        public MyAnimationListener(View view, boolean isScaleIn) {
            mIsScaleIn = isScaleIn;
            mParent = (ViewGroup) view.getParent();
            mViewindex = mParent.indexOfChild(view);
            // 标签格式："上方隐藏数,下方隐藏数"
            String str = (String) view.getTag();
            DLog.d("","hider:"+str);
            mTopHideCount = StringUtil.parseInt(str.substring(0, str.indexOf(",")), 1);
            mBottomHideCount = StringUtil.parseInt(str.substring(str.indexOf(",") + 1), 1);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            DLog.d("","onAnimationStart:"+mViewindex+" misscalein:"+mIsScaleIn+" top:"+mTopHideCount+" bottom:"+mBottomHideCount+" parent:"+mParent.getChildCount());
            // A scale-in hides these neighbours and a scale-out shows them again, both at the
            // start of the animation.
            for (int i = mViewindex -1; i >= mViewindex - mTopHideCount; i--) {
                mParent.getChildAt(i).setVisibility(mIsScaleIn?View.INVISIBLE:View.VISIBLE);
                DLog.d("","onAnimationStart1:"+mParent.getChildAt(i).getTop());
            }

            for (int i = mViewindex +1; i <= mViewindex + mBottomHideCount; i++) {
                mParent.getChildAt(i).setVisibility(mIsScaleIn?View.INVISIBLE:View.VISIBLE);
                DLog.d("","onAnimationStart2:"+mParent.getChildAt(i).getTop());
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_btn) {
            // The start button reports RESULT_OK to the caller and closes the page.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(Activity.RESULT_OK);
    }
}
