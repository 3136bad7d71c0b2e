/*
 * Models one drop-down filter: a label, the URL field name it sets and a list of FilterItem
 * options that may nest into a tree. parseFrom builds it from a compact JSON object (keys n, f and
 * vs), hands each option to FilterItem.parseFrom, links it back to the filter as its parent, and
 * then applies category-specific adjustments. As a TreeNode it acts as a root: it has no parent,
 * its options are its children and its data is itself.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import com.oblalor.android.lib.ui.TreeListAdapter.TreeNode;
import com.oblalor.android.lib.util.DLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手车、租房等下拉筛选列表的文字标签、URL参数名和数据部分
 */
public class Filter implements Serializable, TreeNode {
	private static final long serialVersionUID = 4542784742710388378L;

	/**
	 * 下拉筛选列表的文字标签
	 */
	public String label;

	/**
	 * getFilterData URL中当前选中项对应的变量名
	 */
	public String fieldName;

	/**
	 * 下拉筛选列表中供选中的项
	 */
	public ArrayList<FilterItem> filterItems;

	/**
	 * 在树形筛选项配置中根据value查找筛选项
	 */
	public FilterItem findItemByValue(String value) {
		// Searches each top-level option depth-first through FilterItem.findFilterItemByValue and
		// returns the first match in list order, or null.
		if (filterItems == null) {
			return null;
		} else {
			for (FilterItem item : filterItems) {
				FilterItem found = item.findFilterItemByValue(value);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/**
	 * Collects only the texts of the top-level options, not of nested children; the list is empty
	 * when there are no options.
	 */
	public ArrayList<String> getPlainItemTexts() {
		ArrayList<String> strs = new ArrayList<String>();
		if (filterItems != null) {
			for (FilterItem item : filterItems) {
				strs.add(item.text);
			}
		}
		return strs;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on fieldName, so filters with different labels or options are
		// equal when they set the same field.
		return (o instanceof com.oblalor.android.data.datamodel.Filter) && (((com.oblalor.android.data.datamodel.Filter) o).fieldName.equals(this.fieldName));
	}

	@Override
	public String getText() {
		return label;
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public ArrayList<TreeNode> getChildren() {
		// Builds a new list on each call, so adding to it does not change filterItems; it returns
		// null rather than an empty list when there are no options.
		if (filterItems != null) {
			ArrayList<TreeNode> children = new ArrayList<TreeNode>();
			for (int i = 0; i < filterItems.size(); i++) {
				children.add(filterItems.get(i));
			}
			return children;
		}

		return null;
	}

	@Override
    public Object getData() {
		return this;
	}

	/**
	 * Any parsing error, such as a missing n or f key, is logged and makes this return null.
	 */
	public static Filter parseFrom(JSONObject filterObj, VersionedFilter info) {
		try {
			Filter filter = new Filter();
			filter.label = filterObj.getString("n");
			filter.fieldName = filterObj.getString("f");

			JSONArray jsonFilterItems = filterObj.optJSONArray("vs");
			if (jsonFilterItems != null) {
				filter.filterItems = new ArrayList<FilterItem>();

				for (int i = 0; i < jsonFilterItems.length(); i++) {
					JSONObject jsonFilterItem = jsonFilterItems.getJSONObject(i);
					FilterItem tmpItem = FilterItem.parseFrom(jsonFilterItem, filter, info);
					tmpItem.parent = filter;
					filter.filterItems.add(tmpItem);
				}
			}

			// For category 14 and field base_tag, an option labelled 全部 plus the filter label is
			// inserted first; its value is info.tagUrl, or -1 when that is empty.
			if (info != null && info.categoryId == 14 && filter.fieldName.equals("base_tag")) {
				// 在二手市场标签里添加“全部”选项
				FilterItem filterItem = new FilterItem("全部" + filter.label, TextUtils.isEmpty(info.tagUrl) ? "-1" : info.tagUrl, filter.fieldName);
				filterItem.parent = filter;
				filter.filterItems.add(0, filterItem);
			}

			// For category 6, subcategory 1 and field minor_category, the first option whose value
			// is -1 is removed; the loop breaks right after removing it, so the fixed size taken
			// before the loop is never used to index the shortened list.
			if (info != null && info.categoryId == 6 && info.subCategoryId == 1 && filter.fieldName.equals("minor_category") && filter.filterItems != null) {
				// 与上面的二手市场标签正好相反，在二手车出售品牌系列里删除“全部”选项
				int size = filter.filterItems.size();
				for (int i = 0; i < size; i++) {
					String tag = filter.filterItems.get(i).value;
					if (tag.equals("-1")) {
						filter.filterItems.remove(i);
						break;
					}
				}
			}

			return filter;
		} catch (Exception e) {
			DLog.e("Filter", e);
		}
		return null;
	}
}
