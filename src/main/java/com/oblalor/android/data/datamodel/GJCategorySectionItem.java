/*
 * One entry in a category section, built from JSON by createGJCategorySectionItem. The common
 * fields come from the top-level object, while the dataParams object is read differently for each
 * dataSource. Source 1 gives a nested list of sub-items built recursively, source 2 gives filter
 * and query parameters plus an optional base_tag taken from filterParams, and source 3 gives a wap
 * URL. Fields that belong to the other sources keep their defaults, so callers should check
 * getDataSource before reading the type-specific getters.
 */
package com.oblalor.android.data.datamodel;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GJCategorySectionItem
 *
 */
public class GJCategorySectionItem implements Serializable {

    private static final String KEY_DATASOURCE = "dataSource";

    private static final String KEY_DATAPARAMS = "dataParams";

    private static final String KEY_ITEMLIST = "itemList";

    private static final String KEY_TITLE = "title";

    private static final String KEY_SHORT_TITLE = "shortTitle";

    private static final String KEY_ID = "id";

    private static final String KEY_IMGURL = "imgUrl";

    private static final String KEY_BASE_TAG = "base_tag";

    private String id;

    private String title;

    private String shortTitle;

    private String imgUrl;

    /**
     * Selects how dataParams is read in createGJCategorySectionItem.
     */
    private int dataSource;

    /**
     * Set only for data source 2 when filterParams holds a SecondmarketFilter object with a
     * non-null base_tag; null otherwise.
     */
    private String base_tag;

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param tag To set
     */
    public void setBase_tag(String tag) {
        this.base_tag = tag;
    }
    
    public String getBase_tag() {
        return base_tag;
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return 短标题
     */
    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * @return 图片地址
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * @return 数据来源
     */
    public int getDataSource() {
        return dataSource;
    }


    // dataSource=3专用， 对应wapurl
    private static final String KEY_WAPURL = "wapurl";

    /**
     * Filled only for data source 3; null otherwise.
     */
    private String wapUrl;


    /**
     * @return wapUrl
     */
    public String getWapUrl() {
        return wapUrl;
    }


    /**
     * 是否支持查询
     */
    private static final String KEY_SUPPORTFILTER = "supportFilter";

    /**
     * 列表显示类型
     */
    private static final String KEY_SHOWTYPE = "showType";

    /**
     * 查询参数
     */
    private static final String KEY_FILTERPARAMS = "filterParams";

    /**
     * 查询条件参数
     */
    private static final String KEY_QUERYPARAMS = "queryParams";


    /**
     * This field and the next three are filled only for data source 2 and stay 0 or null
     * otherwise.
     */
    private int supportFilter;

    /**
     * @return supportFilter
     */
    public int getSupportFilter() {
        return supportFilter;
    }

    private int showType;

    /**
     * @return showType
     */
    public int getShowType() {
        return showType;
    }


    private String filterParams;

    /**
     * @return filterParams
     */
    public String getFilterParams() {
        return filterParams;
    }

    private String queryParams;

    /**
     * @return queryParams
     */
    public String getQueryParams() {
        return queryParams;
    }

    /**
     * @param supportFilter
     */
    public void setSupportFilter(int supportFilter) {
        this.supportFilter = supportFilter;
    }

    /**
     * @param showType
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * @param filterParams
     */
    public void setFilterParams(String filterParams) {
        this.filterParams = filterParams;
    }

    /**
     * @param queryParams
     */
    public void setQueryParams(String queryParams) {
        this.queryParams = queryParams;
    }


    /**
     * @param wapUrl
     */
    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    /**
     * @param id id
     * @param title 标题
     * @param shortTitle 短标题
     * @param imgUrl 图片地址
     * @param dataSource 数据来源
     */
    public GJCategorySectionItem(final String id, final String title, final String shortTitle, final String imgUrl, final int dataSource) {
        // Leaves the type-specific fields at their defaults; createGJCategorySectionItem fills
        // them afterwards according to dataSource.
        this.id = id;
        this.title = title;
        this.shortTitle = shortTitle;
        this.imgUrl = imgUrl;
        this.dataSource = dataSource;
    }

    /**
     * @param categoryPopItem json数据
     * @return GJCategorySectionItem
     */
    public static final GJCategorySectionItem createGJCategorySectionItem(JSONObject categoryPopItem) {

        // Returns null only for a null input; any non-null object yields an item, with missing
        // keys giving empty strings or 0.
        GJCategorySectionItem item = null;
        if (null != categoryPopItem) {
            String id = categoryPopItem.optString(KEY_ID);
            String title = categoryPopItem.optString(KEY_TITLE);
            String shortTitle = categoryPopItem.optString(KEY_SHORT_TITLE);
            String imgUrl = categoryPopItem.optString(KEY_IMGURL);
            int dataSource = categoryPopItem.optInt(KEY_DATASOURCE);
            item = new GJCategorySectionItem(id, title, shortTitle, imgUrl, dataSource);
            //TODO Debug use
            item.rawDataForDebug = categoryPopItem;

            // Cases 1 to 3 read from this object directly, so an item with one of those data
            // sources expects a dataParams object to be present.
            JSONObject dateParams = categoryPopItem.optJSONObject(KEY_DATAPARAMS);
            switch (dataSource) {
                case 1:
                    // An untyped Vector is used, and it is filled only with GJCategorySectionItem
                    // objects, so getItems can return it as a typed vector.
                    Vector subCategroyVector = new Vector(0);
                    JSONArray itemArray = dateParams.optJSONArray(KEY_ITEMLIST);
                    // Without an itemList array the sub-item vector is never set and getItems
                    // returns null; an empty array gives an empty vector.
                    if (null != itemArray) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject jo4GJCatagoryObj = itemArray.optJSONObject(i);
                            // Recursion lets sub-items carry their own dataSource and nested lists
                            // to any depth.
                            GJCategorySectionItem subItem = GJCategorySectionItem.createGJCategorySectionItem(jo4GJCatagoryObj);
                            if (null != subItem) {
                                subCategroyVector.add(subItem);
                            }
                        }
                        item.setSubCatagroyVector(subCategroyVector);
                    }
                    break;
                case 2:
                    item.setSupportFilter(dateParams.optInt(KEY_SUPPORTFILTER));
                    item.setShowType(dateParams.optInt(KEY_SHOWTYPE));
                    // filterParams is JSON text in its own right; it is stored as text and also
                    // parsed below only to look for base_tag. For example,
                    // {"SecondmarketFilter":{"base_tag":"x"}} sets base_tag to x.
                    String filterParams = dateParams.optString(KEY_FILTERPARAMS);
                    item.setFilterParams(filterParams);
                    item.setQueryParams(dateParams.optString(KEY_QUERYPARAMS));
                    try {
                        // An empty or malformed filterParams string throws JSONException, which is
                        // printed and ignored; base_tag then stays null while the other parameters
                        // remain set.
                        JSONObject obj = new JSONObject(filterParams);
                        if (obj != null) {
                            JSONObject secondMarketObj = obj.optJSONObject("SecondmarketFilter");
                            if (secondMarketObj != null && !secondMarketObj.isNull("base_tag")) {
                                item.setBase_tag(secondMarketObj.optString("base_tag"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    break;
                case 3: {
                    // dataSource=3专用， 对应wapurl
                    item.setWapUrl(dateParams.optString(KEY_WAPURL));
                }
                    break;
                // Any other data source, including 0 from a missing key, keeps only the common
                // fields.
                default:
                    break;
            }
        }

        return item;
    }


    /**
     * @param subCategroyVector the subCategroyVector to set
     */
    public void setSubCatagroyVector(Vector subCategroyVector) {
        // Takes an untyped vector, which getItems later returns as Vector<GJCategorySectionItem>
        // without a check, so it should hold only items of this class.
        this.subCategroyVector = subCategroyVector;
    }

    private Vector subCategroyVector;

    /**
     * @return items
     */
    public Vector<GJCategorySectionItem> getItems() {
        return this.subCategroyVector;
    }

    @Override
    public String toString() {
        // Prints only id, base_tag, title and shortTitle.
        return "GJCategorySectionItem{" + "id='" + this.id + '\'' + ", base_tag='" + base_tag + '\'' + ", title='" + this.title + '\'' + ", shortTitle='" + this.shortTitle + '\'' + '}';
    }

    //TODO Debug use
    @Deprecated
    public transient JSONObject rawDataForDebug;
    
    /**
     * Not read from JSON; it stays 0 until setParentMode is called.
     */
    private int mParentMode;

    /**
     * @param parentMode to set
     */
    public void setParentMode(int parentMode) {
        this.mParentMode = parentMode;
    }
    
   /**
    * @return mode
    */
   public int getmParentMode() {
       return mParentMode;
   }
}
