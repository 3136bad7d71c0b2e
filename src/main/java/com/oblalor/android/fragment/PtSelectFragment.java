/*
 * Shows a one-choice list whose adapter, title and tips arrive in a PtNaviBag built by getParam.
 * Tapping a row stores result code 1 and the tapped PtItem in the bag, then finishes. The back
 * button finishes through the bag without setting a result. The category tip is shown only when
 * the wrapper's flag is set.
 */
package com.oblalor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.widget.PtActionBar;

public class PtSelectFragment extends PtBaseFragment {
	public static final String TAG = "PtSelectFragment";

	private PtNaviBag<PtSelectWrapper, PtItem> mBag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pt_select, container, false);

		PtActionBar bar = (PtActionBar) view.findViewById(R.id.pt_actionbar);
		bar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBag.finish();
			}
		});
		
		TextView tvTips = (TextView) view.findViewById(R.id.pt_select_tips);

		// The bag must be read before any of its fields are used below.
		mBag = PtNavigation.getArgBag(this);

		tvTips.setText(mBag.inP.tips);
		bar.setTitle(mBag.inP.title);
		
		if (mBag.inP.showCateTips) {
			view.findViewById(R.id.pt_category_tips).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.pt_category_tips).setVisibility(View.GONE);
		}

		ListView lv = (ListView) view.findViewById(R.id.pt_select_lv);
		lv.setAdapter(mBag.inP.adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DLog.d(TAG, "clicked:" + position);
				mBag.setResultCode(1);
				// The row object is cast to PtItem, so the adapter must hand out PtItem rows.
				mBag.setResult((PtItem) parent.getItemAtPosition(position));

				mBag.finish();
			}
		});

		return view;
	}

	/**
	 * Packs the inputs into a PtSelectWrapper as the bag's input side. Callers then pass the bag
	 * through PtNavigation so this fragment can read it back in onCreateView.
	 */
	public static PtNaviBag<PtSelectWrapper, PtItem> getParam(String title, String tips,
			boolean showCategoryTips, PtSelectItemAdapter adapter) {
		PtSelectWrapper in = new PtSelectWrapper(title, tips, showCategoryTips, adapter);
		PtNaviBag<PtSelectWrapper, PtItem> p = new PtNaviBag<PtSelectWrapper, PtItem>(in);

		return p;
	}
}
