/*
 * Summarises posting counts for one major category on the home page, with an optional
 * per-subcategory breakdown. It can be built from plain values or from a JSON object whose keys
 * CategoryID, MajorCategoryScriptIndex, Size and CateName give the id, index, post count and name.
 * Each MajorCountList entry reuses the same key names, with MajorCategoryScriptIndex read as the
 * subcategory id and Size as the count.
 */
package com.oblalor.android.data.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页发布信息包含大分类的id和post
 * 
 */
public final class GJCategorySummary {

    private static final String KEY_CATEGORYID = "CategoryID";

    private static final String KEY_MAJORCATEGORYSCRIPTINDEX = "MajorCategoryScriptIndex";

    private static final String KEY_SIZE = "Size";

    private static final String KEY_CATENAME = "CateName";

    private int categoryId;

    private int majorCategoryScriptIndex;

    private int postAmount;

    private String name;


    /**
     * 子类发布信息数据
     */
    public static class SubCategorySummary {
        /**
         * 主类id
         */
        public int categoryId;

        /**
         * 小类id
         */
        public int subcategoryId;

        /**
         * 子类发布件数
         */
        public int count;
        
        /**
         * 子类名称
         */
        public String subcategoryName;
    }

    /**
     * 子类发布信息集合
     */
    public ArrayList<SubCategorySummary> subCountList;

    /**
     * Read only inside MajorCountList entries, where it gives the subcategory name.
     */
    private static final String KEY_MAJORCATEGORYNAME = "MajorCategoryName";

    /**
     * @param categoryId 大类id
     * @param majorCategoryScriptIndex 小类索引
     * @param postAmount 大类发布信息件数
     * @param name 大类名
     */
    public GJCategorySummary(int categoryId, int majorCategoryScriptIndex, int postAmount, String name) {
        // subCountList stays null here, since this constructor receives no breakdown.
        this.categoryId = categoryId;
        this.majorCategoryScriptIndex = majorCategoryScriptIndex;
        this.postAmount = postAmount;
        this.name = name;
    }


    /**
     * @param jo json数据
     */
    public GJCategorySummary(JSONObject jo) {
        // jo must not be null; missing keys give 0 or an empty string.
        categoryId = jo.optInt(KEY_CATEGORYID);
        majorCategoryScriptIndex = jo.optInt(KEY_MAJORCATEGORYSCRIPTINDEX);
        postAmount = jo.optInt(KEY_SIZE);
        name = jo.optString(KEY_CATENAME);
        JSONArray childArray = jo.optJSONArray("MajorCountList");
        // subCountList stays null when MajorCountList is absent and is empty when the array is
        // empty; entries that are not objects are skipped, so the list can be shorter than the
        // array.
        if (null != childArray) {
            subCountList = new ArrayList<SubCategorySummary>();
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject childJO = childArray.optJSONObject(i);
                if (null != childJO) {
                    SubCategorySummary item = new SubCategorySummary();
                    item.count = childJO.optInt(KEY_SIZE);
                    item.categoryId = childJO.optInt(KEY_CATEGORYID);
                    item.subcategoryId = childJO.optInt(KEY_MAJORCATEGORYSCRIPTINDEX);
                    item.subcategoryName = childJO.optString(KEY_MAJORCATEGORYNAME);
                    subCountList.add(item);
                }
            }
        }

    }


    /**
     * @return categoryId
     */
    public int getCategoryId() {
        return categoryId;
    }


    /**
     * @return majorCategoryScriptIndex
     */
    public int getMajorCategoryScriptIndex() {
        return majorCategoryScriptIndex;
    }


    /**
     * @return postAmount
     */
    public int getPostAmount() {
        return postAmount;
    }


    /**
     * @return name
     */
    public String getName() {
        return name;
    }


}
