/*
 * Shows SLCategory titles, one per row, in a layout chosen by the caller. The layout given to the
 * constructor must contain a txt_category TextView, since getView reads only that view. Rows are
 * reused through a ViewHolder kept in the view tag.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.SLCategory;

import java.util.ArrayList;
import java.util.List;

public class SLHomeCategoryAdapter extends BaseAdapter {
    List<SLCategory> mGJCategoryList = new ArrayList<SLCategory>();
    private LayoutInflater mInflater;
    /**
     * The constructor always overwrites this default with its layoutId.
     */
    private int mLayoutId = R.layout.sl_select_category_list_item;

    public SLHomeCategoryAdapter(Context context, int layoutId) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = layoutId;
    }

    /**
     * Takes the list by reference and does not notify; the caller refreshes the view afterwards.
     */
    public void setGJCategories(List<SLCategory> GJCategoryList) {
        mGJCategoryList = GJCategoryList;
    }

    @Override
    public int getCount() {
        return mGJCategoryList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mGJCategoryList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);
            holder = new ViewHolder();
            holder.mCategory = (TextView) convertView.findViewById(R.id.txt_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SLCategory category = (SLCategory) getItem(position);
        // Only the title is bound, so a recycled row shows just the new category's title.
        holder.mCategory.setText(category.title);

        return convertView;
    }

    private final class ViewHolder {
        TextView mCategory;
    }
}
