/*
 * Screen that shows the pt_msg layout under an action bar whose back button closes it, titled 通知;
 * it exits at once when PtUtil.beforeStarting is set.
 */
package com.oblalor.android.activities;

import android.os.Bundle;
import android.view.View;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

public class PtMsgActivity extends PtActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate so the activity is created before finish(); returning here
        // skips setContentView and the action bar lookup.
        if (PtUtil.beforeStarting) {
            finish();
            return;
        }

        setContentView(R.layout.pt_msg);

        PtActionBar actionBar = (PtActionBar) findViewById(R.id.pt_actionbar);

        actionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle("通知");


        actionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
