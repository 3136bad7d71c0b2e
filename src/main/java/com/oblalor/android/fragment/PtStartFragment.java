package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.LazyViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.utils.PtUtil;
import com.viewpagerindicator.HomeTabPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PtStartFragment extends PtBaseFragment {
    public static final String TAG = "PtStartFragment";

    protected LazyViewPager mViewPager;
    PageIndicator indicator;
    protected ActionTabsAdapter mTabsAdapter;
    MsgBroadcastReceiver receiver = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.pt_start_frag, container, false);
        mViewPager = (LazyViewPager) rootView.findViewById(R.id.pager);
        indicator = (PageIndicator) rootView.findViewById(R.id.indicator);

        mViewPager.setOffscreenPageLimit(0);
        mTabsAdapter = new ActionTabsAdapter(mPtActivity.getSupportFragmentManager(), mPtActivity);
        mViewPager.setAdapter(mTabsAdapter);
        mViewPager.setTouchEnable(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addTab();
        indicator.setOnPageChangeListener(mTabsAdapter);
        indicator.setViewPager(mViewPager);
    }

    protected void addTab() {
        mTabsAdapter.addTab(PtBidFragment.class, null, "接活", R.drawable.pt_bid);
        mTabsAdapter.addTab(PtHistoryFragment.class, null, "抢应记录", R.drawable.pt_history);
        // user type 2 is a shop account
        if (PtUtil.profile != null && PtUtil.profile.userType == 2) {
            mTabsAdapter.addTab(PtProfileFragment.class, null, "店铺管理", R.drawable.pt_profile);
        }else{
            mTabsAdapter.addTab(PtProfileFragment.class, null, "个人资料", R.drawable.pt_profile);
        }
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentItem(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    public void updateTab(int index, String text, int resid) {
        mTabsAdapter.setTab(index, text, resid);
    }

    public void updateTabNotice() {

        if (mTabsAdapter.mSelectedIdx == 2){
            hideTabNotice();
            Fragment f = mTabsAdapter.getItem(2);
            if (f != null && f instanceof PtProfileFragment){
                ((PtProfileFragment)f).setMsgCount(false);
            }
            return;
        }

        if (indicator != null) {
            ((HomeTabPageIndicator) indicator).updateMsg(PtUtil.getUnreadMsgCount(), 2);
        }
    }

    public void hideTabNotice() {
        if (indicator != null) {
            ((HomeTabPageIndicator) indicator).updateMsg(0, 2);
        }
    }

    @Override
    public void onResume(){
        DLog.d(TAG, "onResume");
        super.onResume();
        if (receiver == null) {
            receiver = new MsgBroadcastReceiver();
        }
        mPtActivity.registerReceiver(receiver, new IntentFilter(""));

        DLog.d(TAG,"selectedIdx: " + mTabsAdapter.mSelectedIdx);
        if (mTabsAdapter.mSelectedIdx != 2){
            updateTabNotice();
        }

    }

    @Override
    public void onPause(){
        DLog.d(TAG, "onPause");
        super.onPause();
        if (receiver != null){
            mPtActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDetach() {
        DLog.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DLog.d(TAG, "onAttach");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        DLog.d(TAG, "onViewStateRestored");
    }

    public class ActionTabsAdapter extends FragmentStatePagerAdapter implements
            LazyViewPager.OnPageChangeListener, IconPagerAdapter {
        private final Context mContext;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final SparseArray<WeakReference<Fragment>> mFragmentArray = new SparseArray<WeakReference<Fragment>>();
        private int mSelectedIdx = 0;

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;
            private String tag;
            private int resId;

            TabInfo(String title, Class<?> _class, Bundle _args, int resid) {
                tag = title;
                clss = _class;
                args = _args;
                resId = resid;
            }
        }

        public TabInfo getTabInfo(int index) {
            return mTabs.get(index);
        }

        public ActionTabsAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        public void addTab(Class<?> fragmentClass, Bundle args, String title, int resid) {
            TabInfo tabInfo = new TabInfo(title, fragmentClass, args, resid);
            mTabs.add(tabInfo);
        }

        public void setTab(int index, String tag, int resid) {
            TabInfo tabInfo = mTabs.get(index);
            tabInfo.tag = tag;
            tabInfo.resId = resid;
        }

        @Override
        public int getIconResId(int index) {
            return getTabInfo(index).resId;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            DLog.v(TAG, "getItem:" + position);
            Fragment fragment = null;
            WeakReference<Fragment> wr = mFragmentArray.get(position);
            if (wr != null && wr.get() != null) {
                fragment = wr.get();
            }
            if (fragment == null) {
                TabInfo info = mTabs.get(position);
                fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DLog.v(TAG, "instantiateItem:" + position);
            Fragment fragment = null;
            WeakReference<Fragment> wr = mFragmentArray.get(position);
            if (wr != null && wr.get() != null) {
                fragment = wr.get();
            }
            if (fragment == null) {
                fragment = (Fragment) super.instantiateItem(container, position);
                mFragmentArray.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = mFragmentArray.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            DLog.d(TAG, "onPageSelected:" + position);
            mSelectedIdx = position;
            updateTabNotice();
            WeakReference<Fragment> wr = mFragmentArray.get(position);
            if (wr != null && wr.get() != null) {
                Fragment fragment = wr.get();
                if (fragment instanceof PtBaseFragment) {
                    PtBaseFragment zjFragment = (PtBaseFragment) fragment;
                    zjFragment.onSelected();
                }
            } else {
                DLog.d(TAG, "page disposed");
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).tag;
        }
    }

    class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("".equals(action)) {
                updateTabNotice();
            }
        }
    }
}
