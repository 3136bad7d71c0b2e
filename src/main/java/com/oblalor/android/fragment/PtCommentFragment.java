/*
 * Shows a paged list of comments for the employee id passed in the navigation bag, with a report
 * action on each comment. loadComments requests the page after mPage and appends any rows it gets
 * to the adapter. The initial call shows the loading indicator, later calls come from pull-ups,
 * and mPulling keeps pull-up loads to one at a time. Reporting collects a reason in a dialog,
 * sends it, and marks the comment as reported on success.
 */
package com.oblalor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.oblalor.android.adapter.PtCommentAdapter;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtComment;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtEmptyWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PtCommentFragment extends PtBaseFragment {
    public static final String TAG = "PtCommentFragment";

    private String mEmployeeId;
    protected PtCommentAdapter adapter;
    protected List<PtComment> mComments;
    public PtEmptyWidget mPtEmptyWidget;
    protected PtActionBar mPtActionBar;
    public ListView mServicesContainer;
    private PullToRefreshListView mRefreshListView;
    private boolean mPulling = false;
    private PtNaviBag<String, Object> mBag;
    private static final int pageSize = 20;
    /**
     * Index of the last loaded page; -1 means none yet, so the first request asks for page 0 and
     * its response clears the adapter first.
     */
    private int mPage = -1;
 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pt_comment, container, false);
        findView(root);

        mBag = PtNavigation.getArgBag(this);
        // The employee whose comments are listed comes from the bag's inP value.
        mEmployeeId = mBag.inP;

        mServicesContainer = mRefreshListView.getRefreshableView();
        mComments = new ArrayList<PtComment>();
        
        mRefreshListView.setShowIndicator(false);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        loadComments(true);
         
        // my adapter
        adapter = new PtCommentAdapter(mPtActivity, mComments, reportClick);
        mServicesContainer.setAdapter(adapter);
        mRefreshListView.setShowIndicator(false);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down
                DLog.d(TAG, "pull down");
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                DLog.d(TAG, "pull up");
                // A second pull-up while a load is in flight is ignored; the running load clears
                // mPulling when its response is handled.
                if (!mPulling) {
                    mPulling = true;
                    loadComments(false);
                }
            }
        });
 
        return root;
    }

    private void findView(View root) {
        mPtActionBar = (PtActionBar) root.findViewById(R.id.pt_actionbar);
        // The back listener reads mBag only when clicked, so it works even though mBag is assigned
        // after findView runs.
        mPtActionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBag.finish();
            }
        });

        mPtEmptyWidget = (PtEmptyWidget) root.findViewById(R.id.pt_empty_widget);
         
        mPtActionBar.setTitle("评论管理");
        mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pt_refresh_container);
    }


  

    /**
     * Requests page mPage + 1 for mEmployeeId. Example: after pages 0 and 1 have arrived mPage is
     * 1, so the next pull asks for page 2; an empty page leaves mPage at 1.
     */
    private void loadComments(boolean showProgress) {
        if(showProgress) {
            showLoading();
        }
         
        PtServiceClient.getInstance().getComments(mPtActivity, PtUtil.userId(), mEmployeeId, mPage + 1, pageSize, new PtDataListener() {

            @Override
            public void onDataArrived(final Object object) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        mRefreshListView.onRefreshComplete();
                        mPulling = false;
                        // While no page has loaded yet, the adapter is reset to an empty list
                        // before any rows are added.
                        if(mPage == -1) {
                            adapter.setmComments(new ArrayList<PtComment>());
                            adapter.notifyDataSetChanged();
                        }
                        
                        // A failed response, or one that is not a JSONObject, only ends the
                        // loading state and leaves the list as it was.
                        if (PtUtil.isOK(mPtActivity, object) &&  object instanceof JSONObject) {
                            boolean hasData=false;
                            List<PtComment> newlist = PtComment.parseList((JSONObject) object);
                            if (newlist.size() > 0) {
                                hasData=true;
                                mPage += 1;
                                adapter.addAll(newlist);
                                adapter.notifyDataSetChanged();
                            }
                            
                            // The no-more toast appears only when a page comes back empty but
                            // earlier rows exist; a list that is still empty shows the empty
                            // widget instead.
                            if(!hasData && adapter.getCount() > 0) {
                                toast("没有更多评论了");
                            }

                            if(adapter.getCount() == 0) {
                                mPtEmptyWidget.showForNothing("还没有评论数据哟！");
                            }
                        } 
                    }
                });
            }
        }
 
);
    }
    
    
    
    /**
     * Reports a comment: the tapped view is the row's button, and its tag is the PtComment. An
     * empty reason from the dialog does nothing; otherwise the button is hidden before sending,
     * and on success the comment's report label, if its view is set, is shown as reported.
     */
    protected View.OnClickListener reportClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            PtUtil.addUmengEventForJiehuo("B_history_report");
            final PtComment p = (PtComment) v.getTag();
            final Button btn = (Button) v;
            PtUtil.showReportDialog(mPtActivity, "投诉理由", new PtDataListener() {

                @Override
                public void onDataArrived(final Object data) {
                    if (data.toString().length() > 0) {
                        btn.setVisibility(View.INVISIBLE);
                        PtServiceClient.getInstance().reportComment120(mPtActivity, PtUtil.userId(), p.mId, data.toString(), new PtDataListener() {

                            @Override
                            public void onDataArrived(final Object object) {
                                if (isFinishing()) {
                                    return;
                                }
                                DLog.d(TAG, "submit report:" + object.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (PtUtil.isOK(mPtActivity, object)) {
                                            if (p.mReportTxt != null) {
                                                p.mReportTxt.setVisibility(View.VISIBLE);
                                                p.mReportTxt.setText("已举报");
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        DLog.d(TAG, data.toString());
                    }
                }
            });
        }
    };
}
