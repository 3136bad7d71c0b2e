package com.oblalor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.widget.PtActionBar;

public class PtUserTypeFragment extends PtBaseFragment {

    public static final String TAG = "PtUserTypeFragment";

    protected LinearLayout mPersonel;
    protected LinearLayout mShop;
    protected PtActionBar mPtActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pt_user_type, container, false);

        mPtActionBar = (PtActionBar) rootView.findViewById(R.id.pt_actionbar);
        final PtNaviBag bag = PtNavigation.getArgBag(PtUserTypeFragment.this);
        mPtActionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bag.finish();
            }
        });
        mPtActionBar.setTitle("您要开通");

        mShop = (LinearLayout) rootView.findViewById(R.id.pt_shop_btn);
        mPersonel = (LinearLayout) rootView.findViewById(R.id.pt_personal_btn);
        // result code 2: shop, 1: personal
        mShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bag.setResultCode(2);
                bag.finish();
            }
        });
        mPersonel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bag.setResultCode(1);
                bag.finish();
            }
        });
        return rootView;
    }
}
