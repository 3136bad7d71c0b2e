package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * Adapter over a Vector of items; subclasses build the item views from mContent.
 */
public abstract class AbsAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Null until contents are given; a null Vector counts as empty.
     */
    protected Vector mContent;

    public AbsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The Vector is kept by reference, so later changes to it show after notifyDataSetChanged().
     */
    public AbsAdapter(Context context, Vector<?> contents) {
        this(context);
        mContent = contents;
    }

    /**
     * Replaces the items and refreshes the views that show them.
     */
    public void setContents(Vector<?> contents) {
        mContent = contents;
        notifyDataSetChanged();
    }

    public Vector<?> getContents() {
        return mContent;
    }

    @Override
    public int getCount() {
        return mContent == null ? 0 : mContent.size();
    }

    @Override
    public Object getItem(int position) {
        // position must be below getCount(); a null or empty Vector has no valid position.
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when items are added or removed; they are not stable
        // ids.
        return position;
    }
}
