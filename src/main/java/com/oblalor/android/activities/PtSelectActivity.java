/*
 * A shared pick-one-item screen. The caller stores a ListAdapter in PtUtil.globalData under ITEMS
 * and starts this activity with an intent from getIntent. A tap stores the tapped item under
 * RESULT in globalData, sets RESULT_OK and closes. The title and tips come from extras and fall
 * back to a default prompt. The SHOWTEXT extra shows or hides the category tips view.
 */
package com.oblalor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

/**
 * 通用选择列表界面
 * 
 */
public class PtSelectActivity extends PtActivity {
    /**
     * Keys used both for intent extras and for globalData entries.
     */
    public static final String ITEMS = "PtSelectActivity.Items";
    public static final String RESULT = "PtSelectActivity.SelectedItem";
    public static final String SHOWTEXT = "PtSelectActivity.ShowCategoryTips";
    public final static String TAG = "PtSelectActivity";
    public static final String TIPS = "PtSelectActivity.tips";
    public final static String TITLE = "PtSelectActivity.Titile";

    /**
     * The list's adapter, taken from globalData rather than built here.
     */
    public ListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PtUtil.beforeStarting) {
            finish();
            return;
        }
        setContentView(R.layout.pt_select);

        final PtActionBar bar = (PtActionBar) findViewById(R.id.pt_actionbar);
        bar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defaults used when there is no intent or an extra is absent.
        String tempTitle = "请选择";
        String tips = "请选择";
        final Intent intent = getIntent();
        if (intent != null) {
            tempTitle = intent.getStringExtra(TITLE);
            if (tempTitle == null) {
                tempTitle = "请选择";
            }
            tips = intent.getStringExtra(TIPS);
            if (tips == null) {
                tips = "请选择";
            }
            boolean isShow = intent.getBooleanExtra(SHOWTEXT, false);
            if (isShow) {
                findViewById(R.id.pt_category_tips).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pt_category_tips).setVisibility(View.GONE);
            }
        }
        final TextView tipsView = (TextView) findViewById(R.id.pt_select_tips);
        tipsView.setText(tips);

        final String title = tempTitle;
        bar.setTitle(title);
        bar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // get adapter
        PtUtil.globalData.remove(RESULT);
        // RESULT was removed just before, so a caller that reads it after a back press finds no
        // earlier selection. ITEMS is read but left in globalData.
        mAdapter = (ListAdapter) PtUtil.globalData.get(ITEMS);
        // With no adapter provided, the screen closes without setting a result.
        if (mAdapter == null) {
            finish();
            return;
        } else {
            final ListView listView = (ListView) findViewById(R.id.pt_select_lv);

            listView.setAdapter(mAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DLog.d(TAG, "clicked:" + position);
                    // Stores the adapter's item object itself, whatever type the caller's adapter
                    // returns.
                    PtUtil.globalData.put(RESULT, parent.getItemAtPosition(position));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Same as the four-argument version, with the category tips hidden.
     */
    public static Intent getIntent(Activity activity, String title, String tips) {
        return getIntent(activity, title, tips, false);
    }

    /**
     * 
     * @param showCategoryTips 是否显示tips提示
     * @return intent
     */
    public static Intent getIntent(Activity activity, String title, String tips, boolean showCategoryTips) {

        // The caller must still put the adapter in globalData under ITEMS before starting this
        // intent. The extra under "extra_open_anim_in" carries the enter animation resource id.
        Intent intent = new Intent(activity, PtSelectActivity.class);

        intent.putExtra(TITLE, title);
        intent.putExtra(TIPS, tips);
        intent.putExtra(SHOWTEXT, showCategoryTips);
        intent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);

        return intent;
    }
}
