/*
 * Presents one list as header views, then data items, then footer views, translating each adapter
 * position into the matching region. Data rows are created and bound by a caller-supplied
 * ListItemCreator; header and footer views are returned as they were added. None of the add,
 * remove or clear methods notify observers, so callers call notifyDataSetChanged after changing
 * contents.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 对ListView的adapter的封装，用于简化添加data和headerView或footerView的复杂性
 * 
 */
public class BaseListAdapter extends BaseAdapter {

	public static final int ITEM_VIEW_TYPE_NORMAL = 0;
	/**
	 * Being negative, this type keeps a ListView from recycling header and footer views, so they
	 * are never passed back as convertView for a data row.
	 */
	public static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

	public interface ListItemCreator {
		// 生成View
		View onCreateItemView(int index, ViewGroup parent, LayoutInflater inflater);

		// 显示View
		void onBindItemView(int index, Object data, View itemView);

	}

	protected Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, so a change made on either side is seen by both.
	 */
	private List mData;
	// 显示内容对象
	protected ListItemCreator mListItemCreater;
	// 列表头部项集合
	protected ArrayList<View> mHeaderViews = new ArrayList<View>();
	// 列表底部项集合
	protected ArrayList<View> mFooterViews = new ArrayList<View>();

	public BaseListAdapter(Context context, List data, ListItemCreator listItemCreater) {
		mContext = context;
		mData = data;
		mListItemCreater = listItemCreater;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Ignores null, which the base class's observable would reject with an exception.
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}

	public int getCount() {
		// For example 2 headers, 3 items and 1 footer give 6: positions 0-1 are headers, 2-4 map
		// to data indexes 0-2, and 5 is the footer.
		return mData.size() + mHeaderViews.size() + mFooterViews.size();
	}

	public Object getItem(int position) {
		Object item = null;
		if (position >= mHeaderViews.size()) {
			if (position < mHeaderViews.size() + mData.size()) {
				// Headers and footers yield null.
				item = mData.get(position - mHeaderViews.size());
			}
		}
		return item;
	}

	public long getItemId(int position) {
		long itemId = -1;
		if (position >= mHeaderViews.size()) {
			if (position < mHeaderViews.size() + mData.size()) {
				// The id is the adapter position, not the data index; headers and footers get -1.
				itemId = position;
			}
		}
		return itemId;
	}

	@Override
	public int getViewTypeCount() {
		// One type is added to the base count for data rows.
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= mHeaderViews.size()) {
			if (position < mHeaderViews.size() + mData.size()) {
				return ITEM_VIEW_TYPE_NORMAL;
			} else {
				return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
		}
		return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
	}

	public void addItem(Object item) {
		mData.add(item);
	}

	public void addItems(List items) {
		mData.addAll(items);
	}

	public void clear() {
		mData.clear();
	}

	public List getData() {
		return mData;
	}

	public void addHeaderView(View headerView) {
		mHeaderViews.add(headerView);
	}

	public void removeHeaderView(View headerView) {
		mHeaderViews.remove(headerView);
	}

	public void addFooterView(View footerView) {
		mFooterViews.add(footerView);
	}

	public void removeFooterView(View footerView) {
		mFooterViews.remove(footerView);
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		// Header and footer views are returned from their lists without regard to convertView.
		if (position < mHeaderViews.size()) {
			// return headerView
			resultView = mHeaderViews.get(position);
		} else if (position >= mHeaderViews.size() + mData.size()) {
			// return footerView
			resultView = mFooterViews.get(position - mHeaderViews.size() - mData.size());
		} else {
			if (convertView == null) {
				// A row view is created only when none is offered for reuse; the creator receives
				// the adapter position counted with headers, not the data index.
				resultView = mListItemCreater.onCreateItemView(position, parent, mInflater);
			}
			mListItemCreater.onBindItemView(position, getItem(position), resultView);
		}
		return resultView;
	}
}
