package com.oblalor.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.oblalor.android.common.GJFragment;
import com.oblalor.android.widget.PtActionBar;

/**
 * Base of the app's fragments: the title bar and its back button.
 */
public class AbstractBaseFragment extends GJFragment {

    protected PtActionBar mPtActionBar;

    /**
     * Given to the title bar's back button; forwards the click to onBackClick.
     */
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Subclasses change what the title bar's back button does by overriding onBackClick.
            onBackClick(v);
        }
    };

    /**
     * Closes the hosting activity by default.
     */
    protected void onBackClick(View view) {
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The hook runs after super, so the activity and the fragment's views already exist when
        // subclasses react.
        super.onActivityCreated(savedInstanceState);
        // The support library in use never calls onViewStateRestored, so it is called here.
        onViewStateRestored(savedInstanceState);
    }

    /**
     * Called after onActivityCreated, with the same saved state. Subclasses override it to react
     * to a restored state.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Nothing of its own to restore at this level.
    }
}
