/*
 * Footer row that shows the "load more" states: normal, loading, failed and pull-to-refresh. It
 * inflates item_more_view into itself. ViewHolder.setDisplay switches the look by toggling the
 * loading and content layouts and the arrow, and sets the matching text. mType holds the last
 * requested type, while mLastType holds the last type other than pull-to-refresh; getDisplayType
 * returns mLastType and reSetDisplayType restores it, so the pull state is temporary. Clicks on
 * the inflated root reach the listener given to setOnClickListener, except while loading.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.R;
import com.oblalor.android.lib.util.DLog;

/**
 * 列表中的“更多”
 * 
 */
public class MoreView extends LinearLayout {
    private static final String TAG = "MoreView";
    private Context mContext;
    private LayoutInflater mInflater;// 充气器
    private ViewHolder viewHolder;// 包含view

    private String mStrNormal;
    private String mStrLoading;
    private String mStrFailed;
    private String mStrPull2Refresh;

    private OnClickListener mClickListener;// 点击事件

    public static final int TYPE_NORMAL = 0;// 通常情况：加载更多
    public static final int TYPE_LOADING = 1;// 正在载入
    public static final int TYPE_FAILED = 2;// 加载失败，请重试
    public static final int TYPE_PULL_2_REFRESH = 3;// 点击"释放加载更多"
    public static final int STYLE_FRIENDS = 10;

    /**
     * Never set to pull-to-refresh, so it remembers the state to go back to after a pull is
     * cancelled.
     */
    private int mLastType = TYPE_NORMAL;
    /**
     * Used to block clicks while a load is shown.
     */
    private int mType = TYPE_NORMAL;// 默认“加载更多”

    public MoreView(Context context) {
        this(context, null);
    }

    // construct
    public MoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initView() {
        DLog.i(TAG, "initView");
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initString();

        // 获取布局View
        View rootview = mInflater.inflate(R.layout.item_more_view, null);
        RelativeLayout baseLayout = (RelativeLayout) rootview;

        viewHolder = new ViewHolder();

        viewHolder.loadingLayout = (LinearLayout) baseLayout.findViewById(R.id.loading_layout);
        viewHolder.allLayout = (LinearLayout) baseLayout.findViewById(R.id.moreview_bg);
        viewHolder.textView = (TextView) baseLayout.findViewById(R.id.textview);
        viewHolder.textView_loading = (TextView) baseLayout.findViewById(R.id.progressTextView);
        viewHolder.contentLayout = (LinearLayout) baseLayout.findViewById(R.id.content_layout);
        viewHolder.arrowImageView = (ImageView) baseLayout.findViewById(R.id.friends_arrow);

        baseLayout.setClickable(true);
        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is handled on the inflated root and forwarded to the stored listener,
                // but dropped while the type is loading.
                if (mType != TYPE_LOADING && mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
        addView(baseLayout);
    }

    private void initString() {
        // Normal and loading start from the same string resource until setString replaces either
        // one.
        mStrNormal = mContext.getString(R.string.loadMoreMessages);
        mStrLoading = mContext.getString(R.string.loadMoreMessages);
        mStrFailed = mContext.getString(R.string.loadMessageFailedAndRetry);
        mStrPull2Refresh = mContext.getString(R.string.pull_to_refresh_release_label);
    }

    public void setString(String normal, String loading, String failed) {
        // Null or empty arguments keep the current text, so callers can change only some of the
        // strings.
        if (!TextUtils.isEmpty(normal)) {
            mStrNormal = normal;
        }

        if (!TextUtils.isEmpty(loading)) {
            mStrLoading = loading;
        }

        if (!TextUtils.isEmpty(failed)) {
            mStrFailed = failed;
        }
    }

    // 更多View添加"下一页"string
    public void setString(String normal, String loading, String failed, String pull2Refresh) {
        setString(normal, loading, failed);
        if (!TextUtils.isEmpty(pull2Refresh)) {
            mStrPull2Refresh = pull2Refresh;
        }
    }

    public void setString(int normal, int loading, int failed) {
        // -1 means "keep the current string" for each resource id.
        if (normal != -1) {
            mStrNormal = mContext.getString(normal);
        }

        if (loading != -1) {
            mStrLoading = mContext.getString(loading);
        }

        if (failed != -1) {
            mStrFailed = mContext.getString(failed);
        }
    }

    public void setStyle(int style) {
        if (viewHolder != null) {
            viewHolder.setStyle(style);
        }
    }

    // 设置更多View Type
    public void setDisplayType(int type) {
        mType = type;
        if (viewHolder != null) {
            viewHolder.setDisplay(type);
        }
    }

    // 获取更多View Type
    public int getDisplayType() {
        // Returns mLastType, so during pull-to-refresh it reports the type that was shown before
        // the pull.
        return mLastType;
    }

    @Override
    public void setOnClickListener(OnClickListener oklistener) {
        this.mClickListener = oklistener;
    }

    @Override
    protected void finalize() throws Throwable {
        mInflater = null;
        viewHolder = null;
    }

    class ViewHolder {

        public void setStyle(int style) {
            switch (style) {
            // Only STYLE_FRIENDS changes anything: the pink background and text colours for both
            // texts; other styles leave the look as it is.
            case STYLE_FRIENDS:
                allLayout.setBackgroundResource(R.drawable.friends_next_bg);
                textView.setTextColor(mContext.getResources().getColorStateList(R.color.FRIENDS_TEXT_PINK_M));
                textView_loading.setTextColor(mContext.getResources().getColorStateList(R.color.FRIENDS_TEXT_PINK_M));
                break;

            default:
                break;
            }
        }

        LinearLayout allLayout; // 包含textView与loading
        LinearLayout loadingLayout;
        TextView textView;// 普通时候的显示“正在加载下一页”
        TextView textView_loading;// 正在下载下一页面加载
        LinearLayout contentLayout;// 包含textView

        ImageView arrowImageView;

        // 设置更多View多种状态,0:normal,1:lading,2:loadfailed,3:拖拽到最底部
        public void setDisplay(int type) {
            // Selection is cleared first and set again only for pull-to-refresh, so the layout's
            // selected drawables mark just that state.
            setSelected(false);
            switch (type) {
            case TYPE_LOADING:
                mLastType = TYPE_LOADING;
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                textView_loading.setText(mStrLoading);
                break;

            case TYPE_FAILED:// 加载失败
                mLastType = TYPE_FAILED;
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.GONE);
                textView.setText(mStrFailed);
                break;

            // mLastType is left unchanged here, which is what lets reSetDisplayType undo a pull.
            case TYPE_PULL_2_REFRESH:
                setSelected(true);
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                textView.setText(mStrPull2Refresh);
                break;
            default:
                mLastType = TYPE_NORMAL;
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.GONE);
                textView.setText(mStrNormal);
                break;
            }
        }
    }

    /**
     * Reapplies mLastType; after a pull this brings back the normal, loading or failed look.
     */
    public void reSetDisplayType() {
        setDisplayType(mLastType);
    }
}
