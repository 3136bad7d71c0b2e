/*
 * Drives the "load more" footer of a wrapped adapter view, which must also be a View and a
 * ViewGroup. The constructor inflates the footer row and a blank row. addMoreView inserts the
 * footer, keeping the blank row after it when that is enabled. onTouchEvent arms the footer on an
 * upward drag once the view is at the bottom, a state that callers must report through
 * setIsScrollToBottom, and fires the listener with true on release. A plain tap on the footer
 * fires it with false. Header and footer changes go to the adapter when it implements
 * HeaderFooterSupport, and to the wrapper otherwise.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;

/**
 * 封装加载底部View实现代码
 * {@code LoadMoreable} 定义不同实现类的公共接口
 * {@code LoadMorerImpl} 对外的OnClickListener,到时添加要的Footer的View
 * 
 * */
public class LoadMorerImpl implements LoadMoreable {

    private GJCustomListView.OnMoreViewClickListener mListener;
    private MoreView mMoreView;
    private View mNextView;
    private View blankView;// 底部空白区域
    /**
     * True while a drag has armed the footer in pull-to-refresh; cleared by release, tap,
     * removeMoreView or dragging back down.
     */
    private boolean mIsSelected = false;// 标记更View是否移动到Bottom
    private boolean mIsAddFooter = false;// 标记更多是否添加到Bottom
    /**
     * Only set from outside through setIsScrollToBottom; a drag never arms the footer while this
     * is false.
     */
    private boolean mIsBottom = false;
    private boolean mIsAddBlankView = false;// 标记底部是否有空白区域
    /**
     * Y of the last ACTION_DOWN; each move is compared with this start point, not with the
     * previous move.
     */
    private float mLastPositionY = 0;

    private AdapterViewWrapper mAdapterView;

    public LoadMorerImpl(AdapterViewWrapper adapterView) {
        this.mAdapterView = adapterView;
        init(((View) adapterView).getContext());
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The parent is passed only so the inflated roots get layout params; false keeps them
        // unattached until added as footers.
        mNextView = inflater.inflate(R.layout.item_list_more, (ViewGroup) mAdapterView, false);
        blankView = inflater.inflate(R.layout.item_list_bottom_blank_area, (ViewGroup) mAdapterView, false);

        // In a grid the footer would otherwise be one column wide, so its width is widened to the
        // application width to span the whole row.
        if (mAdapterView instanceof GridView) {
            ViewGroup.LayoutParams params = mNextView.getLayoutParams();
            params.width = GJApplication.getWidth();
            mNextView.setLayoutParams(params);
        }

        // 更多View注册点击监听
        mMoreView = (MoreView) mNextView.findViewById(R.id.moreView);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // A tap clears any armed drag, and false tells the listener that this was a
                    // click rather than a pull release.
                    mIsSelected = false;
                    mListener.onClick(v, false);
                }
            }
        });
    }

    public void setIsScrollToBottom(boolean isBottom) {
        mIsBottom = isBottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastPositionY = y;
            break;

        case MotionEvent.ACTION_UP:
            // Release after an armed drag reports true once, then disarms so a later release does
            // not fire again.
            if (mIsSelected) {
                mIsSelected = false;
                if (mListener != null) {
                    mListener.onClick(mMoreView, true);
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // Arms when the footer's bottom is within 3 pixels of the wrapper's bottom edge and
            // the finger has moved up more than 20 pixels since the press, e.g. down at y=500 then
            // move to y=470 gives 30 > 20.
            if (!mIsSelected && mIsBottom && mIsAddFooter && (mNextView.getBottom() <= mAdapterView.getBottomW() + 3) && ((mLastPositionY - y) > 20)) {
                // Leaves the footer alone when its reported type is pull-to-refresh or loading, so
                // a running load is not re-armed.
                if ((mMoreView.getDisplayType() == MoreView.TYPE_PULL_2_REFRESH) || (mMoreView.getDisplayType() == MoreView.TYPE_LOADING)) {
                    break;
                }

                mIsSelected = true;
                // The display change is posted, so it runs on the UI thread after the current
                // event instead of during touch dispatch.
                mMoreView.post(new Runnable() {
                    @Override
                    public void run() {
                        mMoreView.setDisplayType(MoreView.TYPE_PULL_2_REFRESH);
                    }
                });

            } else {
                // Once the footer's bottom falls to 3 pixels or more below the edge, the armed
                // state is dropped and the footer returns to the type it had before the pull.
                if (mIsAddFooter && (mNextView.getBottom() >= mAdapterView.getBottomW() + 3)) {
                    mIsSelected = false;
                    mMoreView.post(new Runnable() {
                        @Override
                        public void run() {
                            mMoreView.reSetDisplayType();
                        }
                    });
                }
            }
            break;

        default:
            break;
        }
        // Every event, armed or not, is passed to the wrapper's own handling so scrolling keeps
        // working; its result is returned.
        return mAdapterView.onTouchEventW(ev);
    }

    // 设置更多View分隔线的可见性
    @Override
    public void setMoreViewDividerVisibility(int visibility) {
        if (mNextView != null) {
            mNextView.findViewById(R.id.moreview_divider).setVisibility(visibility);
        }
    }

    // 设置更View多的View OnClickListener
    @Override
    public void setOnMoreViewClickListener(GJCustomListView.OnMoreViewClickListener listener) {
        mListener = listener;
    }

    // 更多View的View 是否添加空白区域
    @Override
    public void setAddBlankView(boolean isAddBlankView) {
        mIsAddBlankView = isAddBlankView;
    }

    @Override
    public boolean addMoreView() {
        boolean result;
        if (mNextView != null && !mIsAddFooter) {

            // The blank row is removed and added again after the footer, so it always ends up
            // below the footer.
            if (mIsAddBlankView) {
                removeFooterView(blankView);
            }

            addFooterView(mNextView);

            if (mIsAddBlankView) {
                addFooterView(blankView);
            }
            // This flag makes a second call return false instead of adding the footer twice.
            mIsAddFooter = true;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void removeMoreView() {
        if (mNextView != null && mIsAddFooter) {
            // Only the footer is removed; the blank row stays in place.
            removeFooterView(mNextView);
            mIsAddFooter = false;
            mIsSelected = false;
        }
    }

    @Override
    public void addBlankView() {
        if (mIsAddBlankView) {
            addFooterView(blankView);
        }
    }

    @Override
    public void removeBlankView() {
        if (mIsAddBlankView) {
            removeFooterView(blankView);
        }
    }

    // 更多View绘制方法View
    @Override
    public void setMoreViewDisplayType(int type) {
        if (mMoreView != null) {
            mMoreView.setDisplayType(type);
        }
    }

    @Override
    public int getMoreViewDisplayType() {
        // Returns -1 when no footer view exists.
        return mMoreView != null ? mMoreView.getDisplayType() : -1;
    }

    // 更多View添加"下一页"string
    @Override
    public void setMoreViewStrings(String normal, String loading, String failed) {
        if (mMoreView != null) {
            mMoreView.setString(normal, loading, failed);
        }
    }

    @Override
    public void setMoreViewStrings(String normal, String loading, String failed, String pull2Refresh) {
        if (mMoreView != null) {
            mMoreView.setString(normal, loading, failed, pull2Refresh);
        }
    }

    // 更多View添加"下一页"string
    @Override
    public void setMoreViewStrings(int normal, int loading, int failed) {
        if (mMoreView != null) {
            mMoreView.setString(normal, loading, failed);
        }
    }

    @Override
    public void setMoreViewStyle(int style) {
        mMoreView.setStyle(style);
    }
    

    @Override
    public void addHeaderView(View header) {
        // The adapter is checked on every call, so the route depends on the adapter set at that
        // moment.
        if (mAdapterView.getAdapterW() instanceof GJCustomListView.HeaderFooterSupport) {
            ((GJCustomListView.HeaderFooterSupport)mAdapterView.getAdapterW()).addHeaderView(header);
        } else {
            mAdapterView.addHeaderViewW(header);
        }
    }

    @Override
    public boolean removeHeaderView(View header) {
        return mAdapterView.getAdapterW() instanceof GJCustomListView.HeaderFooterSupport ? ((GJCustomListView.HeaderFooterSupport)mAdapterView
                .getAdapterW()).removeHeaderView(header) : mAdapterView.removeHeaderViewW(header);
    }

    @Override
    public void addFooterView(View footer) {
        if (mAdapterView.getAdapterW() instanceof GJCustomListView.HeaderFooterSupport) {
            ((GJCustomListView.HeaderFooterSupport)mAdapterView.getAdapterW()).addFooterView(footer);
        } else {
            mAdapterView.addFooterViewW(footer);
        }
    }

    @Override
    public boolean removeFooterView(View footer) {
        return mAdapterView.getAdapterW() instanceof GJCustomListView.HeaderFooterSupport ? ((GJCustomListView.HeaderFooterSupport)mAdapterView
                .getAdapterW()).removeFooterView(footer) : mAdapterView.removeFooterViewW(footer);
    }

}
