/*
 * One section of the category home page: an id, a title, an integer mode and an ordered vector of
 * GJCategorySectionItem entries. The JSON constructor reads id, title and mode with opt calls and
 * builds each itemList entry through GJCategorySectionItem.createGJCategorySectionItem, skipping
 * null results. The no-argument constructor together with the setters lets a section be assembled
 * by hand instead.
 */
package com.oblalor.android.data.datamodel;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GJCategorySection
 *
 */
public class GJCategorySection implements Serializable {


    private static final String KEY_ITEMLIST = "itemList";

    private static final String KEY_TITLE = "title";

    private static final String KEY_ID = "id";

    private static final String KEY_MODE = "mode";

    // 扩展字段
    private static final String KEY_EXT = "ext";


    private String id;
    
    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @return mode
     */
    public int getMode() {
        return mode;
    }
    
    /**
     * @param mode the mode to set
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    private String title;

    private int mode;

    private Vector<GJCategorySectionItem> items;

    /**
     * Leaves every field at its default: id, title and items null, mode 0.
     */
    public GJCategorySection() {
        // no-op
    }

    /**
     * @param jo json数据
     */
    public GJCategorySection(JSONObject jo) {

        // A null object yields a section with default fields; missing id or title keys give empty
        // strings and a missing mode gives 0.
        if (null != jo) {
            id = jo.optString(KEY_ID);
            title = jo.optString(KEY_TITLE);
            mode = jo.optInt(KEY_MODE);

            JSONArray itemStatusArray = jo.optJSONArray(KEY_ITEMLIST);
            for (int i = 0; i < itemStatusArray.length(); i++) {
                JSONObject joItem = itemStatusArray.optJSONObject(i);
                GJCategorySectionItem item = GJCategorySectionItem.createGJCategorySectionItem(joItem);
                if (null != item) {
                    addSectionItems(item);
                }
            }

        }
    }

    /**
     * @param items 分区数据集合
     */
    private void addSectionItems(final GJCategorySectionItem items) {
        // Because the vector is created lazily, getItems returns null until an item is added or
        // setItems is called.
        if (null == this.items) {
            this.items = new Vector<GJCategorySectionItem>();
        }
        this.items.add(items);
    }

    /**
     * @param items the items to set
     */
    public void setItems(Vector<GJCategorySectionItem> items) {
        // Stores the given vector itself, so later changes to it show through getItems and replace
        // anything added earlier.
        this.items = items;
    }

    /**
     * @return items
     */
    public Vector<GJCategorySectionItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // The items vector prints through each item's own toString.
        return "GJCategorySection{" + "id='" + this.id + '\'' + ", title='" + this.title + '\'' + ", mode=" + this.mode + ", items=" + this.items + "}";
    }
}
