/*
 * Contract for objects that manage a list's "load more" footer. Implementations add and remove the
 * footer and an optional blank area below it, and change the footer's display type, texts and
 * style. They also forward header and footer changes to the list and watch touch events to detect
 * a pull past the footer.
 */
package com.oblalor.android.lib.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * {@link GJCustomListView} 列表“更多”处理的接口
 * 
 */
public interface LoadMoreable {
    /* 添加“下一页” */
    public boolean addMoreView();

    /* 将“下一页”从listView删除 */
    public void removeMoreView();

    /* 添加空白区域 */
    public void addBlankView();

    /* 删除空白区域 */
    public void removeBlankView();

    /* 功能列表View更多View的Footer相关方法 */
    // 绘制方法
    void setMoreViewDisplayType(int type);

    /* 获取绘制Type */
    public int getMoreViewDisplayType();

    // 设置更View多的View OnClickListener
    void setOnMoreViewClickListener(GJCustomListView.OnMoreViewClickListener listener);

    // 更多View添加"下一页"string
    void setMoreViewStrings(String normal, String loading, String failed);

    void setMoreViewStyle(int style);

    /**
     * The extra pull2Refresh text is shown while the footer is in its pull-to-refresh state.
     */
    public void setMoreViewStrings(String normal, String loading, String failed, String pull2Refresh);

    // 更多View添加"下一页"string
    void setMoreViewStrings(int normal, int loading, int failed);

    // 更多View的View 是否添加空白区域
    void setAddBlankView(boolean isAdd);

    // 设置更多View分隔线的可见性
    public void setMoreViewDividerVisibility(int visibility);

    public void addHeaderView(View header);

    public boolean removeHeaderView(View header);

    public void addFooterView(View footer);

    public boolean removeFooterView(View footer);

    boolean onTouchEvent(MotionEvent ev);

}
