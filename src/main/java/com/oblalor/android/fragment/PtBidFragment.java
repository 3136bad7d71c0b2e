/*
 * Shows a paged list of open bids for the current user and city, filterable by category, and lets
 * the user dial a bid's phone or try to grab it. refresh() loads page 0 together with the category
 * list and replaces mBids, while append() fetches the next page on a pull-up and adds it to mBids.
 * Both share mPulling, so only one load runs at a time, and mLoadSeq, so responses from a load
 * that a later refresh has superseded are dropped. Picking a category from the title dropdown sets
 * mCateId and reloads. Grabbing a bid sends the request and schedules a refresh five seconds later
 * to show the outcome.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.LazyViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.oblalor.android.adapter.PtBidAdapter;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBid;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtEmptyWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PtBidFragment extends PtBaseFragment {
    /**
     * Request code checked in onActivityResult; a RESULT_OK result with this code reloads the
     * list, while RE_VALIDATE has no case there and is ignored.
     */
    static public final int RE_FINISH_REG = 1;
    static public final int RE_VALIDATE = 2;
    static public final String TAG = "PtBidFragment";
    private PullToRefreshListView mRefreshListView;
    private List<PtItem> mCategories = new ArrayList<PtItem>();
    private List<PtBid> mBids;
    /**
     * True while a refresh or append is in flight; both check it so only one load runs at a time,
     * and the category picker clears it to force a reload.
     */
    private boolean mPulling = false;
    private static final int pageSize = 20;
    PtBidAdapter adapter;
    private RelativeLayout mCategoryDropBox;
    private ListView mCategoryLv;
    public PtActionBar mPtActionBar;
    public Button mCategoryBgButton;
    private boolean mShowingDrop = false;
    /**
     * Index of the last page merged into mBids: refresh sets it to 0, and append asks for mPage +
     * 1 and only advances it when that page is non-empty.
     */
    private int mPage = 0;
    /**
     * Category filter sent with every request; set from the id of the picked dropdown item.
     */
    private int mCateId = 0;
    /**
     * Load generation counter: refresh increments it, and each callback compares it with the value
     * it captured, so a response from an older refresh, or from an append started before a newer
     * refresh, is discarded.
     */
    private int mLoadSeq = 0;
    public ListView mServicesContainer;
    public PtEmptyWidget mPtEmptyWidget;
    public View mBottomFilter;
    public View mRoot;
    private LazyViewPager mViewPager;
    private ImageView mDropArrow;


    @Override
    public void onSelected() {
        super.onSelected();
        // Records the B_index event key each time this tab is selected, then reloads so the list
        // is current.
        PtUtil.addUmengEventForJiehuo("B_index");
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.pt_bid, container, false);
        DLog.d(TAG, "onCreateView");
        mPtActionBar = (PtActionBar) mRoot.findViewById(R.id.pt_actionbar);
        mPtActionBar.setTitle("接活-全部");
        mPtActionBar.hideBack();
        mPtActionBar.setConfirmImage(R.drawable.pt_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        mCategoryDropBox = (RelativeLayout) mRoot.findViewById(R.id.pt_bid_category);
        mCategoryLv = (ListView) mRoot.findViewById(R.id.pt_category_lv);
        mCategoryBgButton = (Button) mRoot.findViewById(R.id.pt_bid_category_bg);

        // my adapter
        mRefreshListView = (PullToRefreshListView) mRoot.findViewById(R.id.pt_refresh_container);
        mServicesContainer = mRefreshListView.getRefreshableView();

        mBids = new ArrayList<PtBid>();
        // The adapter receives the two click listeners defined below, which read the PtBid stored
        // as each row view's tag.
        adapter = new PtBidAdapter(mPtActivity, mBids, mBidDialClickListener, mBidGetClickListener);
        mServicesContainer.setAdapter(adapter);
        mRefreshListView.setShowIndicator(false);
        // Only pull-from-end is enabled, so pulling up at the bottom of the list loads the next
        // page; the pull-down handler just closes the indicator.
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
                // A pull while another load is running only closes the indicator instead of
                // starting a second request; append clears mPulling when its response is handled.
                if (!mPulling) {
                    mPulling = true;
                    append();
                } else {
                    mRefreshListView.onRefreshComplete();
                }
            }
        });

        mPtEmptyWidget = (PtEmptyWidget) mRoot.findViewById(R.id.pt_empty_widget);
        mPtEmptyWidget.mDataContainer = mRefreshListView;
        mDropArrow = (ImageView) mRoot.findViewById(R.id.pt_right_drop);
        // The pager and the bottom filter bar are looked up in the activity, not in mRoot, because
        // they sit outside this fragment's layout.
        mViewPager = (LazyViewPager) mPtActivity.findViewById(R.id.pager);
        mBottomFilter = mPtActivity.findViewById(R.id.pt_bottom_filter);
        mPtActionBar.setTitleClickable(new View.OnClickListener() {

                                           @Override
                                           public void onClick(View v) {
                                               DLog.d(TAG, "titletxtbox clicked: " + mShowingDrop);
                                               // The title toggles the category dropdown and the
                                               // activity's bottom filter together. It opens only
                                               // when more than one category has been loaded, and
                                               // the background button set up each time it opens
                                               // closes it the same way.
                                               if (mShowingDrop) {
                                                   mCategoryDropBox.setVisibility(View.GONE);
                                                   mBottomFilter.setVisibility(View.GONE);
                                                   mShowingDrop = false;
                                               } else {
                                                   if (mCategories.size() > 1) {
                                                       mShowingDrop = true;
                                                       mCategoryDropBox.setVisibility(View.VISIBLE);
                                                       mBottomFilter.setVisibility(View.VISIBLE);
                                                       mCategoryBgButton.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               mCategoryDropBox.setVisibility(View.GONE);
                                                               mBottomFilter.setVisibility(View.GONE);
                                                               mShowingDrop = false;
                                                           }
                                                       });
                                                   }
                                               }
                                           }
                                       }
        );

        // Clears any in-flight flag left from an earlier view so this initial refresh is not
        // skipped.
        mPulling = false;
        refresh();
        return mRoot;
    }


    /**
     * Loads the page after mPage for the current category and appends it. It captures mLoadSeq
     * without incrementing it, so a refresh started while this request is pending makes its result
     * stale. Example: after a refresh mPage is 0, so this asks for page 1; a non-empty reply makes
     * mPage 1 and the next pull asks for page 2.
     */
    private void append() {
        final int seq = mLoadSeq;
        PtServiceClient.getInstance().issueGetAllPushBid(mPtActivity, PtUtil.userId(), PtUtil.cityId(), mCateId, mPage + 1, pageSize, new PtDataListener() {

            @Override
            public void onDataArrived(final Object object) {
                // Drops the response if the fragment is being removed or detached, and below that
                // if its activity is gone or finishing.
                if (isRemoving() || isDetached()) {
                    return;
                }
                final Activity activity = PtBidFragment.this.mPtActivity;
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The indicator is closed before the staleness check, so a discarded
                            // response still ends the pull animation.
                            mRefreshListView.onRefreshComplete();
                            if (seq != mLoadSeq) {
                                return;
                            }
                            if (PtUtil.isOK(mPtActivity, object)) {
                                List<PtBid> list = PtBid.parseJSON((JSONObject) object);
                                DLog.d(TAG, "next page bids :" + list.size());
                                // An empty page leaves mPage unchanged, so the next pull asks for
                                // the same page again, and the user gets the no-more toast.
                                if (list.size() > 0) {
                                    mBids.addAll(list);
                                    mPage++;
                                    adapter.setBids(mBids);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // nomore
                                    mPtActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mPtActivity.toast("没有更多活儿了");
                                        }
                                    });
                                }
                            } else {
                                // nomore
                                mPtActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mPtActivity.toast("没有更多活儿了");
                                    }
                                });
                            }
                            // Reached only for current responses; a stale one returns earlier and
                            // leaves mPulling to the newer refresh.
                            mPulling = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        DLog.d(TAG, "onPause");
    }

    ///////////////// bid relevant

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Reloads page 0 for mCateId behind the loading indicator, replacing mBids and, when the
     * response holds more than two categories, the category list. It is skipped while mPulling is
     * set, so callers that must reload regardless clear mPulling first. Incrementing mLoadSeq here
     * invalidates any pending append or earlier refresh.
     */
    private void refresh() {
        DLog.d(TAG, "refresh pulling : " + mPulling);
        if (!mPulling) {
            mPulling = true;
            mPtActivity.showLoading();
            mServicesContainer.scrollTo(0, 0);
            mPage = 0;
            final int seq = ++mLoadSeq;
            PtServiceClient.getInstance().issueGetAllPushBid(mPtActivity, PtUtil.userId(), PtUtil.cityId(), mCateId, mPage, pageSize, new PtDataListener() {

                @Override
                public void onDataArrived(final Object object) {
                    DLog.d(TAG, "get pushbid returned");
                    // A stale response returns before clearing mPulling, because the newer refresh
                    // that superseded it still owns the flag.
                    if (seq != mLoadSeq) {
                        return;
                    }
                    // mPulling is cleared on the callback thread, before the UI work is posted.
                    mPulling = false;

                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            DLog.d(TAG, "receiving." + object.toString());
                            if (PtUtil.isOK(mPtActivity, object)) {
                                mBids = PtBid.parseJSON((JSONObject) object);
                                List<PtItem> categories = PtBid.parseCate((JSONObject) object);

                                // A category list with two or fewer entries keeps the previous
                                // mCategories, so a list loaded earlier stays in use; with more
                                // than two entries, indexes 1 and 2 are safe to log.
                                if (categories.size() > 2) {
                                    DLog.d(TAG, "first two catories: " + categories.get(1).name + " " + categories.get(2).name + "/" + categories.size());
                                    mCategories = categories;
                                }

                                // The dropdown arrow is shown and the list filled only for more
                                // than two categories; otherwise the arrow is hidden.
                                if (mCategories.size() > 2) {
                                    // has dropdown
                                    mDropArrow.setVisibility(View.VISIBLE);
                                    fillCategoryDropdown();
                                } else {
                                    mDropArrow.setVisibility(View.GONE);
                                }
                                DLog.d(TAG, "mbids size: " + mBids.size());
                                // An empty result shows the empty widget and leaves the adapter as
                                // it was.
                                if (mBids.size() == 0) {
                                    mPtEmptyWidget.showForBid();
                                } else {
                                    mPtEmptyWidget.hide();
                                    adapter.setBids(mBids);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                mPtEmptyWidget.showForBid();
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Rebuilds the dropdown from mCategories, one map per category whose single key binds the name
     * into the row's text view. Rows are built in list order, so a clicked position indexes
     * mCategories directly.
     */
    private void fillCategoryDropdown() {
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();

        for (int i = 0; i < mCategories.size(); i++) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("pt_select_item", mCategories.get(i).name);
            lists.add(data);
        }


        SimpleAdapter adapter = new SimpleAdapter(mPtActivity, lists, R.layout.pt_category_dropdown,
                new String[]{"pt_select_item"}, new int[]{R.id.pt_select_item});

        mCategoryLv.setAdapter(adapter);

        mCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCategoryDropBox.setVisibility(View.GONE);
                mBottomFilter.setVisibility(View.GONE);
                // Picking an item closes the dropdown, retitles the bar with the category name,
                // stores its id as the filter and reloads from page 0; mPulling is cleared so the
                // refresh is not skipped by a load still in flight.
                PtItem item = mCategories.get(position);
                mPtActionBar.setTitle("接活-" + item.name);
                mCateId = item.id;
                mShowingDrop = false;
                mPulling = false;
                refresh();
            }
        });
    }

    /**
     * Handles the grab button on a bid row, whose tag is the PtBid. Only a logged-in user with a
     * profile that is not new may grab; others get a confirm dialog that switches the pager to
     * index 2.
     */
    View.OnClickListener mBidGetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PtUtil.addUmengEventForJiehuo("B_reply");
            if (PtUtil.currentUser != null
                    && PtUtil.profile != null
                    && !PtUtil.profile.isNew) {
                final PtBid ptBid = (PtBid) v.getTag();
                // The row is marked as pending and the button hidden before any reply arrives, so
                // the same bid cannot be tapped again.
                ptBid.tvState.setText("抢应中");
                v.setVisibility(View.INVISIBLE);
                showLoading();
                toastLong("请等待系统分配抢应请求，如果抢应5秒内没有完成，您也可以手动刷新");

                // Removing the pending runnable first means repeated grabs produce a single
                // refresh, five seconds after the latest tap. The scramble reply is only logged;
                // the list shows the outcome through that delayed refresh.
                mHandler.removeCallbacks(mRefreshRunnable);
                mHandler.postDelayed(mRefreshRunnable, 5000);
                PtServiceClient.getInstance().issueScrambleBid(mPtActivity, ptBid.needsId, PtUtil.userId(), new PtDataListener() {

                    @Override
                    public void onDataArrived(Object object) {
                        DLog.d(TAG, "bid result:" + object.toString());
                    }
                });

            } else {
                PtUtil.showConfirm(mPtActivity, "提示", "您尚未登陆注册基本信息\n请先进行基本信息注册",
                        new PtDataListener() {
                            @Override
                            public void onDataArrived(Object object) {
                                mViewPager.setCurrentItem(2);
                            }
                        });
            }
        }
    };
    /**
     * Delayed reload used after a grab; refresh itself still does nothing while another load is in
     * flight.
     */
    Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                refresh();
            }
        }
    };


    View.OnClickListener mBidDialClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dials the phone number of the bid stored in the row's tag.
            PtBid ptBid = (PtBid) v.getTag();
            PtHistoryFragment.dial(mPtActivity, ptBid.phone);
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with RE_FINISH_REG reloads; every other code, including
        // RE_VALIDATE, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RE_FINISH_REG:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }
}
