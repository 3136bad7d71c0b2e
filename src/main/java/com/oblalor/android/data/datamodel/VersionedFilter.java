/*
 * Parses a versioned filter list from JSON and rewrites some category filters on the way in.
 * parseFrom reads the version, the ids and the "fs" array, and hands each entry to
 * Filter.parseFrom with the new parent. It refills an empty majorScriptIndex filter with industry
 * items built by createFilterItemsForCategoryFilter from the latest category data. In categories 2
 * and 3 it turns a sub_category filter into one of these refilled majorScriptIndex filters.
 * findFilterByFieldName then looks filters up by field name.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import com.oblalor.android.DataCore;
import com.oblalor.android.lib.util.DLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于网络脚本版本的过滤器列表
 */
public class VersionedFilter implements Serializable {
	/**
	 * 过滤器所处的分类
	 */
	public int categoryId;

	public int subCategoryId;

	public String tagUrl;

	/**
	 * 版本
	 */
	public String versionId;

	/**
	 * 这个版本的过滤器列表
	 */
	public ArrayList<Filter> filters = new ArrayList<Filter>();

	private static final long serialVersionUID = 1004800896994152443L;

	/**
	 * Returns null only when something throws. JSON without a non-empty "v" still yields an
	 * object, with default ids and an empty filter list.
	 */
	public static VersionedFilter parseFrom(String json) {
		try {
			VersionedFilter versionedFilter = new VersionedFilter();

			JSONObject jsonObject = new JSONObject(json);
			String versionId = jsonObject.optString("v");
			// 判断在数据中是否包含版本号
			if (!TextUtils.isEmpty(versionId)) {
				versionedFilter.versionId = versionId;
				versionedFilter.categoryId = jsonObject.optInt("cid");
				// A missing "msi" gives -1, while a missing "cid" gives 0.
				versionedFilter.subCategoryId = jsonObject.optInt("msi", -1);
				versionedFilter.tagUrl = jsonObject.optString("u");
				JSONArray filters = jsonObject.optJSONArray("fs");
				if (filters != null && filters.length() > 0) {
					versionedFilter.filters = new ArrayList<Filter>();
					Filter filter;
					int size = filters.length();
					for (int index = 0; index < size; index++) {
						filter = Filter.parseFrom(filters.optJSONObject(index),
								versionedFilter);
						// Entries for which Filter.parseFrom returns null are dropped. A parsed
						// filter with a null fieldName throws on the next line, and the catch then
						// makes the whole parse return null.
						if (null != filter) {
							// 加入了特殊处理，如果fieldName = majorScriptIndex
							// 并且filter中的该值为空，重新写入值
							if (filter.fieldName.equals("majorScriptIndex")
									&& (filter.filterItems == null || filter.filterItems
											.size() == 0)) {
								filter.filterItems = createFilterItemsForCategoryFilter(versionedFilter.categoryId);
							} else {
								if (versionedFilter.categoryId == 2
										|| versionedFilter.categoryId == 3) {
									// 动态工作特殊处理，不需要显示“行业”name="sub_category"的筛选条件,改成"majorScriptIndex"
									if (filter.fieldName.equals("sub_category")) {
										filter.fieldName = "majorScriptIndex";
										filter.filterItems = createFilterItemsForCategoryFilter(versionedFilter.categoryId);
									}
								}
							}
							versionedFilter.filters.add(filter);
						}
					}
				}
			}

			return versionedFilter;
		} catch (Exception e) {
			DLog.e("VersionedFilter", e);
		}
		return null;
	}

	/**
	 * Returns the first filter whose fieldName matches, or null. Every stored filter needs a
	 * non-null fieldName for the equals call.
	 */
	public Filter findFilterByFieldName(String fieldName) {
		for (Filter filter : filters) {
			if (filter.fieldName.equals(fieldName)) {
				return filter;
			}
		}
		return null;
	}

	/**
	 * 针对动态工作过滤器出现行业选项没有数据的状况，主动添加行业数据
	 */
	public static ArrayList<FilterItem> createFilterItemsForCategoryFilter(
			int categoryId) {
		// Returns an empty list when the category is not found. Otherwise it returns a leading
		// "不限" item with value "-1", then one item per subcategory in vector order, all tagged
		// majorScriptIndex; two subcategories give three items.
		ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
		GJCategroyVersion categroyVersion = DataCore
				.getCategoryById(DataCore.getLastCategoriesVersion(),
						categoryId);
		if (null != categroyVersion) {
			FilterItem item = null;
			Vector<GJCategroyVersion> subCategories = categroyVersion
					.getSubCatagroyVector();
			filterItems.add(new FilterItem("不限", "-1", "majorScriptIndex"));

			for (int index = 0; index < subCategories.size(); index++) {
				categroyVersion = subCategories.get(index);
				item = new FilterItem(categroyVersion.getCatagroyName(),
						String.valueOf(categroyVersion.getCatagroyId()),
						"majorScriptIndex");
				filterItems.add(item);
			}
			return filterItems;
		} else {
			return filterItems;
		}

	}
}
