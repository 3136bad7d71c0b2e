/*
 * Models the filter set for one category and subcategory: the filters parsed from a server JSON
 * object, a per-field map of selected indexes, and an applied state held either in the nested
 * Applied holder or in a second GJFilterVersion. Callers build filter lists from getFilters plus
 * synthetic distance and keyword filters, and getSelectedIndex turns the stored index map into the
 * string each widget type needs. createSelectedIndexes works only after both this object's filters
 * and appliedFilterVersion are set, since it maps the applied values onto positions in this
 * object's filters. Instances are written and read per city, category and subcategory through
 * saveToFile and read.
 */
package com.oblalor.android.data.datamodel;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.datamode.Serialized;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.lib.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJFilterVersion implements Serialized, Serializable {

    private static final long serialVersionUID = -2770698747415218213L;

    /**
     * Filters in server order; addFilter recreates the vector if setFilters left it null.
     */
    private Vector<GJFilter> filters = new Vector<GJFilter>();

    /**
     * Stays -1 until the JSON constructor or readObject sets it; saveToFile falls back to this
     * value only when both of its arguments are -1.
     */
    public int categoryId = -1;

    public int subCategoryId = -1;

    public String baseTagForSecondHand = "-1";

    public String keyword;

    public Applied applied;

    /**
     * Holder for an applied keyword, filter list and index map; clear empties the existing
     * collections in place rather than replacing them, so anyone holding those collections sees
     * them empty.
     */
    public static class Applied {
        public String keyword;
        public Vector<GJFilter> filters = new Vector<GJFilter>();
        public HashMap<String, String> currentSelectedIndexes = new HashMap<String, String>();

        public void clear() {
            keyword = null;
            filters.clear();
            currentSelectedIndexes.clear();
        }
    }

    /**
     * Widget types passed to getSelectedIndex: district and street pick fixed keys for the
     * district_id filter, the other spinner type reads the field's own key, and the edit-text type
     * returns raw text rather than a number.
     */
    public static final int TYPE_STREET = 1;

    public static final int TYPE_DISTRICT = 0;

    public static final int TYPE_EDIT_TEXT = 3;

    public static final int TYPE_SPINEER_OTHER = 2;

    /**
     * Linear scan returning the first filter whose field name matches, or null when none matches
     * or the list is null.
     */
    public static GJFilter findFilter(String fieldName, Vector<GJFilter> filters) {
        if (filters != null) {
            Iterator<GJFilter> it = filters.iterator();
            while (it.hasNext()) {
                GJFilter filter = it.next();
                if (filter.getFieldName().equals(fieldName)) {
                    return filter;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first match; breaking straight after remove keeps the cached size n from
     * running past the shrunken list.
     */
    public static void removeFilter(String fieldName, Vector<GJFilter> filters) {
        if (filters != null) {
            for (int i = 0, n = filters.size(); i < n; ++i) {
                if (filters.get(i).getFieldName().equals(fieldName)) {
                    filters.remove(i);
                    break;
                }
            }
        }
    }

    public String versionId;

    public GJFilterVersion appliedFilterVersion;

    /**
     * Keys are field names, or "district" and "street" for the district_id filter; values are item
     * positions as strings, or raw text for edit-text fields.
     */
    public HashMap<String, String> currentSelectedIndexes = new HashMap<String, String>();

    public boolean isAddRssSecondCategory;

    public GJFilterVersion() {

    }

    /**
     * Returns the item names in list order, one array slot per item.
     */
    public static String[] getFilterItemStrList(GJFilter filter) {
        Vector<GJFilterItem> filterItems = filter.getFilterItems();
        String[] filterItemStrList = new String[filterItems.size()];
        Iterator<GJFilterItem> it = filterItems.iterator();
        int i = 0;
        while (it.hasNext()) {
            String name = it.next().getName();
            filterItemStrList[i] = name;
            i++;
        }
        return filterItemStrList;
    }

    /**
     * Numeric cases go through StringUtil.parseInt with -1 as the fallback, and edit-text cases
     * fall back to an empty string; with no version at all, edit text gives "" and every other
     * type gives "-1".
     */
    public static String getSelectedIndex(GJFilter filter, GJFilterVersion filterVersion, int type) {
        String selectedIndex = null;
        if (filterVersion == null) {
            if (type == TYPE_EDIT_TEXT) {
                selectedIndex = "";
            } else {
                selectedIndex = String.valueOf(-1);
            }
        } else if (filterVersion.currentSelectedIndexes.isEmpty() && type != TYPE_EDIT_TEXT) {
            selectedIndex = String.valueOf(filter.getDefaultFilterItemIndex());
        } else {
            // The district filter stores two levels under fixed keys rather than its field name;
            // for example a map {district=3, street=7} gives "3" for TYPE_DISTRICT and "7" for
            // TYPE_STREET.
            if (filter.getFieldName().equals("district_id")) {
                if (type == TYPE_DISTRICT) {
                    selectedIndex = String.valueOf(StringUtil.parseInt(
                            filterVersion.currentSelectedIndexes.get("district"), -1));
                } else if (type == TYPE_STREET) {
                    selectedIndex = String.valueOf(StringUtil.parseInt(
                            filterVersion.currentSelectedIndexes.get("street"), -1));
                } else {
                    selectedIndex = String.valueOf(-1);
                }
            } else {
                if (type == TYPE_SPINEER_OTHER) {
                    selectedIndex = String.valueOf(StringUtil.parseInt(
                            filterVersion.currentSelectedIndexes.get(filter.getFieldName()), -1));
                } else if (type == TYPE_EDIT_TEXT) {
                    selectedIndex = filterVersion.currentSelectedIndexes.get(filter.getFieldName());
                    if (selectedIndex == null) {
                        selectedIndex = "";
                    }
                } else {
                    selectedIndex = String.valueOf(-1);
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Recreates the vector if setFilters set it to null, then appends without checking for
     * duplicate field names.
     */
    public void addFilter(GJFilter filter) {
        if (filters == null) {
            filters = new Vector<GJFilter>();
        }
        filters.addElement(filter);
    }

    public Vector<GJFilter> getFilters() {
        return filters;
    }

    /**
     * Builds a new vector holding this version's filters followed by a synthetic searchKeyWord
     * text filter; the member list itself is not changed.
     */
    public Vector<GJFilter> getfiltersWithAndSearchKeyWord() {
        Vector<GJFilter> filtersWithNearDistance = new Vector<GJFilter>();
        if(filters!=null){
            for (GJFilter gjFilter : filters) {
                filtersWithNearDistance.add(gjFilter);
            }
        }

        GJFilter editFilter = new GJFilter();
        editFilter.setFieldName("searchKeyWord");
        editFilter.setDisplayName("搜索");
        // TYPE_INPUT makes the keyword entry free text.
        editFilter.setValueType(GJFilter.TYPE_INPUT);
        filtersWithNearDistance.add(editFilter);
        return filtersWithNearDistance;
    }

    /**
     * Builds a latlng filter with four radius items whose values append the metres to the given
     * point, e.g. "30.5,114.3" becomes "30.5,114.3,1000" for the 1 km item. Index 2, the 3 km
     * item, is the default, replaced by the applied version's index only when that version's first
     * filter is a latlng filter.
     */
    public GJFilter getLatlngFilter(String latlng) {

        Vector<GJFilterItem> nearbyDistanceFilterItems = new Vector<GJFilterItem>();
        GJFilterItem md = new GJFilterItem();
        md.setValue(latlng + "," + 500);
        md.setName("附近500m");
        nearbyDistanceFilterItems.add(md);
        md = new GJFilterItem();
        md.setValue(latlng + "," + 1000);
        md.setName("附近1km");
        nearbyDistanceFilterItems.add(md);
        md = new GJFilterItem();
        md.setValue(latlng + "," + 3000);
        md.setName("附近3km");
        nearbyDistanceFilterItems.add(md);
        md = new GJFilterItem();
        md.setValue(latlng + "," + 5000);
        md.setName("附近5km");
        nearbyDistanceFilterItems.add(md);

        GJFilter nearbyDistanceFilters = new GJFilter();
        nearbyDistanceFilters.setFieldName("latlng");
        nearbyDistanceFilters.setDisplayName("范围");
        nearbyDistanceFilters.setFilterItems(nearbyDistanceFilterItems);
        nearbyDistanceFilters.setCurrentIndex(2);
        if (appliedFilterVersion != null && appliedFilterVersion.getFilters() != null
                && appliedFilterVersion.getFilters().size() > 0) {
            GJFilter firstGJFilter = appliedFilterVersion.getFilters().get(0);
            if (firstGJFilter.getFieldName().equals("latlng")) {
                nearbyDistanceFilters.setCurrentIndex(firstGJFilter.getCurrentIndex());
            }
        }
        return nearbyDistanceFilters;
    }

    /**
     * Same as getfiltersWithAndSearchKeyWord but with the distance filter first, so the order is
     * latlng, this version's filters, then searchKeyWord.
     */
    public Vector<GJFilter> getFiltersWithNearDistanceVector(String latlng) {
        Vector<GJFilter> filtersWithNearDistance = new Vector<GJFilter>();
        filtersWithNearDistance.add(getLatlngFilter(latlng));

        if(filters!=null){
            for (GJFilter gjFilter : filters) {
                filtersWithNearDistance.add(gjFilter);
            }
        }

        GJFilter editFilter = new GJFilter();
        editFilter.setFieldName("searchKeyWord");
        editFilter.setDisplayName("搜索");
        editFilter.setValueType(GJFilter.TYPE_INPUT);
        filtersWithNearDistance.add(editFilter);
        return filtersWithNearDistance;
    }

    /**
     * Stores the given raw vector by reference, so later edits through either reference affect
     * both; null is accepted and addFilter recreates the list.
     */
    public void setFilters(Vector filters) {
        this.filters = filters;
    }

    /**
     * 解析服务器返回的json
     * 
     * @param versionInfo
     */
    public GJFilterVersion(JSONObject versionInfo) {
        // Fields are filled only when "v" is present and non-empty; otherwise the object keeps its
        // defaults, such as categoryId -1 and a null versionId.
        if (versionInfo != null) {
            String v = versionInfo.optString("v");
            if (!TextUtils.isEmpty(v)) {
                this.versionId = v;
                // optInt gives 0 when "cid" is absent, unlike "msi", which defaults to -1 here.
                this.categoryId = versionInfo.optInt("cid");
                this.subCategoryId = versionInfo.optInt("msi", -1);
                JSONArray filterList = versionInfo.optJSONArray("fs");
                if (filterList != null && filterList.length() > 0) {
                    int l = filterList.length();
                    for (int i = 0; i < l; ++i) {
                        JSONObject obj = filterList.optJSONObject(i);
                        // Non-object entries in "fs" are skipped; the rest become filters in array
                        // order.
                        if (obj != null) {
                            GJFilter filter = new GJFilter(obj);
                            if (filter != null) {
                                this.addFilter(filter);
                            }
                        }
                    }
                }
            }
        }

    }

    // 从输入流中反序列化对象
    @Override
    public void readObject(DataInputStream in) throws IOException {

        // Reads in a fixed order: a discarded int, category id, subcategory id, another discarded
        // int, keyword, a filter count with each filter, then an index count with key/value pairs.
        in.readInt();

        categoryId = in.readInt();
        subCategoryId = in.readInt();
        in.readInt();

        this.keyword = in.readUTF();

        // read filters
        int filtersCount = in.readInt();
        // Filters are appended to any already held, whereas the index map below is cleared first.
        for (int i = 0; i < filtersCount; ++i) {
            GJFilter f = new GJFilter();
            f.readObject(in);
            addFilter(f);
        }

        // read currentSelectedIndices
        int indexCount = in.readInt();
        currentSelectedIndexes.clear();
        for (int i = 0; i < indexCount; ++i) {
            String key = in.readUTF();
            String value = in.readUTF();
            currentSelectedIndexes.put(key, value);
        }
    }

    @Override
    public void writeObject(DataOutputStream out) throws IOException {

    }

    /**
     * Writes to filterVersion/<current city id>/<category>_<subcategory> under the app's private
     * directory; e.g. arguments -1 and -1 with categoryId 7 and subCategoryId 2 give the file name
     * "7_2".
     */
    public void saveToFile(Context context, int categoryId_, int subCategoryId_) {
        String dirStr = context.getDir("filterVersion", Context.MODE_PRIVATE).getAbsolutePath();
        String cityIdDirPath = dirStr + File.separator + GJDataHelper.getCurrentCityInfo(context).id;
        File cityIdDir = new File(cityIdDirPath);
        if (!cityIdDir.exists()) {
            cityIdDir.mkdirs();
        }
        // Only the pair -1,-1 triggers the fallback; a single -1 is used as given.
        if (categoryId_ == -1 && subCategoryId_ == -1) {
            categoryId_ = this.categoryId;
            subCategoryId_ = this.subCategoryId;
        }
        File f = new File(new StringBuilder(cityIdDirPath).append(File.separator)
                .append(categoryId_).append("_").append(subCategoryId_).toString());
        Utils.serializeObject(this, f.getAbsolutePath());
    }

    /**
     * Builds the same path saveToFile uses for the current city and the given ids, with no -1
     * fallback, and casts whatever Utils.deserializeObject returns.
     */
    public static GJFilterVersion read(Context context, int categoryId_, int subCategoryId_) {
        String dirStr = context.getDir("filterVersion", Context.MODE_PRIVATE).getAbsolutePath();
        String cityIdDirPath = dirStr + File.separator + GJDataHelper.getCurrentCityInfo(context).id;
        File cityIdDir = new File(cityIdDirPath);
        if (!cityIdDir.exists()) {
            cityIdDir.mkdirs();
        }

        File f = new File(new StringBuilder(cityIdDirPath).append(File.separator)
                .append(categoryId_).append("_").append(subCategoryId_).toString());
        return (GJFilterVersion) Utils.deserializeObject(f.getAbsolutePath());
    }

    /**
     * For each applied filter that has a current value and a same-named filter here, stores the
     * position of that value's name within this version's filter; negative positions leave
     * existing entries untouched. Results go into appliedFilterVersion's map, not this object's.
     */
    public void createSelectedIndexes() {
        if ((filters != null) && (appliedFilterVersion != null)
                && (appliedFilterVersion.filters != null)) {
            Vector<GJFilter> filters_ = appliedFilterVersion.filters;
            for (GJFilter f : filters_) {
                GJFilter gjF = findFilter(f.getFieldName(), filters);
                if (gjF != null) {
                    if (f.getCurValue() != null) {
                        int i = gjF.indexOf(f.getCurValue().getName());
                        if (i >= 0) {
                            appliedFilterVersion.currentSelectedIndexes.put(f.getFieldName(), String
                                    .valueOf(i));
                        }
                    }
                }
            }
        }
    }
}
