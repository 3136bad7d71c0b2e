/*
 * Shows PtServiceArea entries by name in single-text rows of a caller-chosen layout, which has to
 * contain a TextView with id pt_sss_district_item. The list starts empty and is replaced wholesale
 * by setServiceAreaCategories, and each row is reused through a ViewHolder in its tag.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.PtServiceArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务区域适配器
 */
public class PtServiceAreaAdapter extends BaseAdapter {
    private int mLayoutId = R.layout.sl_select_category_list_item;

    private LayoutInflater mInflater;

    /**
     * Starts as an empty list, so getCount returns 0 until areas are set.
     */
    List<PtServiceArea> mPtServiceAreaList = new ArrayList<PtServiceArea>();

    public PtServiceAreaAdapter(Context context, int layoutId) {
        super();

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayoutId = layoutId;
    }

    /**
     * Stores the given list as is without notifying; call notifyDataSetChanged afterward so the
     * list redraws.
     */
    public void setServiceAreaCategories(List<PtServiceArea> pscl) {
        mPtServiceAreaList = pscl;
    }

    @Override
    public int getCount() {
        return mPtServiceAreaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPtServiceAreaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);

            holder = new ViewHolder();

            holder.mServiceArea = (TextView) convertView
                    .findViewById(R.id.pt_sss_district_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast holds because getItem reads from the PtServiceArea list.
        PtServiceArea serviceArea = (PtServiceArea) getItem(position);

        holder.mServiceArea.setText(serviceArea.name);

        return convertView;
    }

    private final class ViewHolder {
        TextView mServiceArea;
    }
}
