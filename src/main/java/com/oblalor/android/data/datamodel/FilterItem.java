/*
 * One selectable option in a filter drop-down: the display text, the URL value and the field name
 * it is sent under, plus parent and child links that turn options into a tree. parseFrom builds
 * the tree recursively from the JSON keys n, v and c, and creates a CarBrandFilterItem with an
 * image for the car-brand case. findFilterItemByValue searches the tree depth-first.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.ui.TreeListAdapter.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItem implements Serializable, TreeNode {
	private static final long serialVersionUID = -7295264112640114873L;

	/**
	 * 下拉筛选列表中项要显示的文字
	 */
	public String text;

	/**
	 * getFilterData URL中当前选中项对应的变量值
	 */
	public String value;

	/**
	 * getFilterData URL中的变量名
	 */
	public String fieldName;

	/**
	 * 在树形筛选项配置时使用
	 */
	public TreeNode parent;

	/**
	 * 在树形筛选项配置时使用
	 */
	public ArrayList<TreeNode> children;

	/**
	 * @param text
	 *            下拉筛选列表中显示的文字
	 * @param value
	 *            getFilterData URL中的变量值
	 * @param fieldName
	 *            getFilterData URL中的变量名
	 */
	public FilterItem(String text, String value, String fieldName) {
		this.text = text;
		this.value = value;
		this.fieldName = fieldName;
	}

	/**
	 * 在树形筛选项配置中根据value查找筛选项
	 */
	public FilterItem findFilterItemByValue(String value) {
		// The argument is dereferenced here, so it must not be null; this node is checked before
		// its children, so a parent wins over a prepended 全部 child that carries the same value.
		if (value.equals(this.value)) {
			return this;
		}

		if (children != null) {
			for (TreeNode node : children) {
				// The cast expects every child to be a FilterItem, which holds for trees built by
				// parseFrom.
				FilterItem found = ((FilterItem) node).findFilterItemByValue(value);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public ArrayList<TreeNode> getChildren() {
		return children;
	}

	@Override
    public Object getData() {
		return this;
	}

	/**
	 * Every item in the subtree takes the filter's fieldName; a missing n or v key throws
	 * JSONException to the caller.
	 */
	public static FilterItem parseFrom(JSONObject filterItemObj, Filter filter, VersionedFilter info) throws JSONException {
		String text = filterItemObj.getString("n");
		String value = filterItemObj.getString("v");

		FilterItem item = null;
		// 二手车出售的品牌系列带图片
		if (info != null && info.categoryId == 6 && info.subCategoryId == 1 && filter.fieldName.equals("minor_category")) {
			CarBrandFilterItem carBrandItem = new CarBrandFilterItem(text, value, filter.fieldName);
			item = carBrandItem;
			carBrandItem.image = filterItemObj.optString("image");
		} else {
			item = new FilterItem(text, value, filter.fieldName);
		}

		JSONArray jsonChildren = filterItemObj.optJSONArray("c");
		if (jsonChildren != null) {
			item.children = new ArrayList<TreeNode>();
			for (int i = 0; i < jsonChildren.length(); i++) {
				JSONObject jsonChild = jsonChildren.getJSONObject(i);
				FilterItem tmpItem = FilterItem.parseFrom(jsonChild, filter, info);
				tmpItem.parent = item;
				item.children.add(tmpItem);	
			}
			
			// When the item has children, a first child labelled 全部 plus the item's text is
			// prepended with the parent's own value; for example, an item X with value 5 gets
			// children [全部X (5), ...].
			FilterItem mItem = new FilterItem("全部" + item.text, item.value, item.fieldName);
			mItem.parent = item;
			item.children.add(0, mItem);
		}

		return item;
	}
}
