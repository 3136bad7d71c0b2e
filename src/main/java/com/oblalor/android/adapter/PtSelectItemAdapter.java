/*
 * Adapts a list of PtItem objects to single-text rows, using each item's toString() as the label.
 * The list is passed in directly or built by PtUtil.parseEntries from an entries resource id. The
 * caller picks the row layout, which has to contain a TextView with id pt_select_item.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.utils.PtUtil;

import java.util.List;

public class PtSelectItemAdapter extends BaseAdapter implements ListAdapter {
    private int mLayoutId = R.layout.pt_select_item;

    private LayoutInflater mInflater;

    List<PtItem> mPtSelectItemList;

    public PtSelectItemAdapter(Context context,
                               List<PtItem> ptSelectItemList, int layoutId) {
        super();

        // A null list only prints the current stack trace; construction continues and the null is
        // stored.
        if (ptSelectItemList == null) {
            Thread.dumpStack();
        }

        mPtSelectItemList = ptSelectItemList;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayoutId = layoutId;
    }

    public PtSelectItemAdapter(Context context, int entries, int layoutId) {

        // Builds the list with PtUtil.parseEntries from the given entries resource, then hands it
        // to the list constructor.
        this(context, PtUtil.parseEntries(context, entries), layoutId);
    }

    @Override
    public int getCount() {
        return mPtSelectItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPtSelectItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.mSelectItem = (TextView) convertView
                    .findViewById(R.id.pt_select_item);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        // getItem returns the PtItem at this position, so the row shows whatever PtItem's
        // toString() returns.
        Object itemObj = getItem(position);

        String item = (itemObj.toString());

        itemViewHolder.mSelectItem.setText(item);

        return convertView;
    }

    private final class ItemViewHolder {
        TextView mSelectItem;
    }
}
