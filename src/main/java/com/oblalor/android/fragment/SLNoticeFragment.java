package com.oblalor.android.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.ClientApplication;
import com.oblalor.android.adapter.SLNoticeAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.ui.GJCustomListView;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.listener.AdapterOperationListener;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.TestData;
import com.oblalor.android.widget.PtActionBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SLNoticeFragment extends PtBaseFragment {
    public static final String TAG = "SLNoticeFragment";

    public static final int MODE_NORMAL = 0;
    public static final int MODE_DELETE = 1;

    protected PullToRefreshListView mPullToRefreshList;
    protected LinearLayout mEmpty;
    protected GJCustomListView mListView;

    int mMode = MODE_NORMAL;
    Handler mHandler;
    SLNoticeAdapter mAdapter;
    boolean refresh = false;
    SLData<SLNoticeMessage> mSLData;
    public Dialog mDialDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("mode");
            DLog.d(TAG, "savedInstanceState:" + mMode);
        }
        mHandler = new Handler();
        if (getArguments() != null) {
            refresh = getArguments().getBoolean("refresh", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pt_msg, container, false);
        initContainer(rootView);

        mPullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_list);
        mPullToRefreshList.setShowIndicator(false);
        mListView = (GJCustomListView) mPullToRefreshList.getRefreshableView();
        DLog.d(TAG, "onCreateView");
        mPtActionBar = (PtActionBar) rootView.findViewById(R.id.pt_actionbar);
        mPtActionBar.setTitle(R.string.notice_title);

        mPtActionBar.setBackImage(0, mBackListener);
        mEmpty = (LinearLayout) rootView.findViewById(R.id.pt_empty_msg);
        return rootView;
    }

    protected void initContainer(View view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(TAG, "onActivityCreated");
        mAdapter = new SLNoticeAdapter(mPtActivity);
        mAdapter.setDialLogListener(mDialLogListener);
        mAdapter.setMode(mMode);
        mPullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mAdapter);
        loadInBackground();
    }

    AdapterOperationListener mDialLogListener = new AdapterOperationListener() {

        @Override
        public void onDial(int position, Object user) {
        }

        @Override
        public void onClick(String type, Object user) {

        }

        @Override
        public void onAction(int position) {
            itemClick(position);
        }

        private void doDelete(SLNoticeMessage msg) {
            if (msg != null) {
                List<SLNoticeMessage> messages = mSLData.mDataList;

                SLNoticeMessage remove = null;
                for (SLNoticeMessage temp : messages) {
                    if (temp.id.equals(msg.id)) {
                        remove = temp;
                        break;
                    }
                }
                if (remove != null) {
                    messages.remove(remove);
                    SLDataCore.saveNoticeMessages(mSLData);
                }
            }
        }
    };

    protected void itemClick(int position) {
        SLNoticeMessage msg = (SLNoticeMessage) mAdapter.getItem(position);
        DLog.d(TAG, "itemClick:" + position + " notice:" + msg);

        updateReadStatus(msg);
        PtNavigation.processMessage(mPtActivity, msg);
    }

    private void updateReadStatus(SLNoticeMessage msg) {

        if (msg.unread != SLNoticeMessage.MSG_UNREAD) {
            return;
        }
        msg.unread = SLNoticeMessage.MSG_READ;

        SLNoticeCacheBean bean = ClientApplication.getApp()
                .getNoticeBean();
        if (null == bean) {
            bean = new SLNoticeCacheBean();
            ClientApplication.getApp().setNoticeBean(bean);
            initNoticeBean(bean);
        }
        if (bean.getCount() > 0) {
            int count = bean.getCount();
            bean.setCount(count - 1);
        }

        SLDataCore.saveNoticeMessages(mSLData);
        TestData.printResult(mSLData.toString());
        reload();
    }

    /**
     * 根据当前列表中未读消息的数量初始化通知计数
     */
    private void initNoticeBean(SLNoticeCacheBean bean) {


        if (mSLData == null || mSLData.mDataList == null || mSLData.mDataList.size() < 1) {
            return;
        }
        int count = 0;
        for (SLNoticeMessage msg : mSLData.mDataList) {
            if (msg.unread == SLNoticeMessage.MSG_UNREAD) {
                count++;
            }
        }

        DLog.d(TAG, "init NoticeBean:" + count);
        bean.setCount(count);

    }

    RequestListener downloadListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mMode);
    }

    @Override
    protected void onBackClick(View view) {
        if (view.getId() == R.id.btn_title_left) {
            mPtActivity.finish();
        }
    }

    public void loadInBackground() {
        if (refresh) {
            refresh = false;
            SLServiceClient.getInstance();
            PtServiceClient.getInstance().getOperationNotice(ClientApplication.getApp().getApplicationContext(),
                    downloadListener);
        } else {
            reload();
        }
    }

    public void onLoadFinished(SLData<SLNoticeMessage> data) {
        if (mPullToRefreshList != null && isResumed()) {
            mPullToRefreshList.onRefreshComplete();
        }
        DLog.d(TAG, "data:" + data);
        if (mSLData == null) {
            mSLData = data;
        } else if (mSLData.mDataList == null) {
            mSLData.mDataList = new ArrayList<SLNoticeMessage>();
        }

        updateData();
    }

    public void onListComplete(RequestEntry requestEntry) {
        if (requestEntry == null) {
            onLoadFinished(null);
        } else {
            InputStream is = (InputStream) requestEntry.userData;
            DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + is);
            if (is != null && requestEntry.statusCode == 0) {

                try {
                    String str = StreamUtil.getStringFromInputStream(is);
                    DLog.d(TAG, "getOperationNotice");
                    TestData.printResult("result:" + str);
                    is.reset();
                    final SLData<SLNoticeMessage> data = GJJsonParser.parseNoticeMessages(is);

                    List<SLNoticeMessage> msgs = GUtil.saveNoticeMessage(data);
                    if (this.mSLData != null) {
                        mSLData.mDataList.clear();
                        mSLData.mDataList.addAll(msgs);
                    }
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onLoadFinished(data);
                        }
                    }, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestEntry.statusCode == -2
                    || requestEntry.statusCode == -3) {
                DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                if (mSLData != null && mSLData.mDataList != null) {
                    GUtil.showToast("连接失败.");
                }

            } else {
                DLog.d(TAG, "requestEntry.else");
                if (mSLData != null && mSLData.mDataList != null) {
                    GUtil.showToast("连接失败.");
                }

            }
        }
    }

    private void reload() {

        AsyncTask<Void, Void, SLData> task = new AsyncTask<Void, Void, SLData>() {

            @Override
            protected SLData doInBackground(Void... params) {
                SLData<SLNoticeMessage> data = null;
                try {
                    data = SLDataCore.getNoticeMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(SLData result) {
                if (result != null) {
                    mSLData = result;
                    updateData();
                } else {
                    DLog.d(TAG, "no cache messaeg.");
                    updateData();
                }
            }

        };
        ApolloUtils.execute(false, task, null);

    }

    private void updateData() {
        if (!isResumed()) {
            return;
        }
        if (mSLData == null) {
            mPullToRefreshList.setVisibility(View.GONE);
            mEmpty.setVisibility(LinearLayout.VISIBLE);
            return;
        }
        mPullToRefreshList.setVisibility(View.VISIBLE);
        mEmpty.setVisibility(LinearLayout.GONE);
        List<SLNoticeMessage> messages = mSLData.mDataList;
        if (messages != null && messages.size() > 0) {
            mAdapter.setDataList(messages);
            mAdapter.notifyDataSetChanged();
        }
    }

}
