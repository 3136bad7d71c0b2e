/*
 * Shows the image directories as a grid and returns the user's choice to the calling activity.
 * Views are looked up first, then the adapter is bound to the shared dataList, and only then is
 * the directory list loaded by GJImageDao on a background AsyncTask and copied into that same
 * list. Picking a directory or leaving both finish with RESULT_OK; the caller tells them apart by
 * the "func" extra, which is "update" with a "dirPath" or "cancel".
 */
package com.oblalor.android.album;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.widget.PtActionBar;

import java.util.ArrayList;
import java.util.List;

public class GJImgDirsActivity extends PtActivity {
    private List<GJImageDao.GJImgDir> dataList = new ArrayList<GJImageDao.GJImgDir>();
    private GridImgDirAdapter gridImageAdapter;
    private GridView gridView;
    private PtActionBar mPtActionBar;
    private int mRemainCount = 0;
    private int mCurrentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup when the inherited flag is set, so on that path no layout, views or
        // listeners exist.
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        setContentView(R.layout.activity_album_dir);
        mRemainCount = getIntent().getIntExtra("photoRemain",0);
        mCurrentCount = getIntent().getIntExtra("photoCount",0);
        // Order matters: init finds the views that initListener uses, and initListener creates the
        // adapter over dataList that refreshData later notifies.
        init();
        initListener();
        refreshData();
    }

    private void init() {
        gridView = (GridView) findViewById(R.id.myGrid);
        mPtActionBar = (PtActionBar) findViewById(R.id.pt_actionbar);
    }

    private void initListener() {
        mPtActionBar.setTitle("本地相册");
        mPtActionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myCancel();
            }
        });

        gridImageAdapter = new GridImgDirAdapter(this, dataList);
        gridView.setAdapter(gridImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The clicked row indexes dataList directly, the same list the adapter reads, so
                // positions match; an empty or null path is ignored and the screen stays open.
                String dirPath = dataList.get(position).dirPath;
                if (!TextUtils.isEmpty(dirPath)) {
                    Intent intent = new Intent();
                    intent.putExtra("func", "update");
                    intent.putExtra("dirPath", dirPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void refreshData() {
        AsyncTask<String, Void, List<GJImageDao.GJImgDir>> mDataAsyncTask;
        mDataAsyncTask = new AsyncTask<String, Void, List<GJImageDao.GJImgDir>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<GJImageDao.GJImgDir> doInBackground(String... arg0) {
                return GJImageDao.instance(GJImgDirsActivity.this).loadAllImgDirs();
            }

            @Override
            protected void onPostExecute(List<GJImageDao.GJImgDir> dirList) {
                // The load can finish after the activity was closed, and touching the list or
                // adapter is then skipped.
                if (isFinishing()) {
                    return;
                }
                // The list is cleared even when loading returned null, leaving an empty grid
                // rather than stale rows.
                dataList.clear();
                if (dirList != null) {
                    dataList.addAll(dirList);
                }
                gridImageAdapter.notifyDataSetChanged();
            }
        };
        mDataAsyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here so it sends a "cancel" result instead of closing with no
            // result set.
            myCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void myCancel() {
        Intent intent = new Intent();
        intent.putExtra("func", "cancel");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
