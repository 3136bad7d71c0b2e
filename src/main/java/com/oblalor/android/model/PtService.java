/*
 * Turns server JSON into PtService objects that describe one service category's price items and
 * skill tags, then overlays a saved selection onto them. parseCategoryJSON and parseJSON unwrap
 * the "data" member and hand each object to parseServiceJSON, which builds the PtServicePrice and
 * PtServiceSkill lists. parseMyJSON runs afterwards on the same instance: it matches saved tag and
 * item ids against those lists, marks matches checked, pushes that state into attached widgets,
 * and copies vehicle, work-year and first service-area fields. Most int fields start at -1, but
 * optInt calls without a fallback store 0 for a missing key.
 */
package com.oblalor.android.model;

import com.oblalor.android.lib.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtService {
    /**
     * Log tag passed to DLog.d for the raw JSON dumps in the parse methods.
     */
    public static final String TAG = "PtService";

    public int mainCategory = -1;
    public int subCategory = -1;
    public String cateName; //品类名称
    public int mainServiceArea = -1;
    public int subServiceArea = -1;
    public int carBrand = -1;
    public String carBrandName;
    public int carSeries = -1;
    public String carSeriesName;
    public String carFullName;
    public int workingLife = -1;
    public int drivingYear = -1;
    public String docket;
    public String description;
    /**
     * Both lists start empty and only parseServiceJSON appends to them; parseMyJSON adds nothing
     * and only flags entries whose id matches, so a saved id with no matching entry is dropped.
     */
    public List<PtServiceSkill> skills = new ArrayList<PtServiceSkill>();
    public List<PtServicePrice> prices = new ArrayList<PtServicePrice>();

    public int cityId = -1;
    public String city_name;
    public String district_name;
    public String street_name;
    public String full_name;

    public int haveChe = -1;
    public List<PtItem> brands;//车型

    public String shopGeoLocation;
    public String shopAddress;
    public String shopName;

    /**
     * Starts at 0; parseServiceJSON sets it to 1 when there are no service items, then lets a
     * present haveService value replace it.
     */
    public int hidePrices = 0;
    public String priceMsg;
    public String service_work_year_title;
    public String work_year_name;

    /**
     * Returns one PtService per element of root.data, in order, each logged and then parsed by
     * parseServiceJSON; none of the saved-selection fields from parseMyJSON are filled. An empty
     * array gives an empty list.
     */
    public static List<PtService> parseCategoryJSON(JSONObject root) {
        List<PtService> ret = new ArrayList<PtService>();
        JSONArray jsonArray = root.optJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            DLog.d(TAG, jsonArray.optJSONObject(i).toString());
            ret.add(PtService.parseServiceJSON(jsonArray.optJSONObject(i)));
        }

        return ret;
    }

    /**
     * Logs the whole response, then parses root.data as a single object with parseServiceJSON.
     */
    public static PtService parseJSON(JSONObject root) {
        PtService serv = new PtService();
        DLog.d(TAG, root.toString());
        JSONObject data = root.optJSONObject("data");
        return PtService.parseServiceJSON(data);
    }

    /**
     * Builds a fresh PtService from one category object; missing keys take org.json defaults, so
     * optInt gives 0 and optString an empty string, making subCategory 0 when category_id is
     * absent.
     */
    public static PtService parseServiceJSON(JSONObject data) {
        PtService serv = new PtService();
        serv.subCategory = data.optInt("category_id");
        serv.cateName = data.optString("category_name");
        serv.priceMsg = data.optString("category_price_msg");

        // Accepts either the singular or the plural key; optJSONArray returns null when the key is
        // absent or not an array, which lets the fallback run.
        JSONArray serv_items = data.optJSONArray("service_item");
        if (serv_items == null) {
            serv_items = data.optJSONArray("service_items");
        }
        JSONArray tags = data.optJSONArray("tag");

        if (serv_items != null && serv_items.length() > 0) {
            for (int i = 0; i < serv_items.length(); i++) {
                // Each entry has its own try, so one bad entry is skipped and the rest are still
                // added.
                try {
                    JSONObject obj = serv_items.getJSONObject(i);
                    PtServicePrice item = new PtServicePrice();
                    item.id = obj.optInt("id", 0);
                    item.name = obj.optString("description");
                    // An entry without a unit object makes optJSONObject return null, the next
                    // call throws, and that entry is not added.
                    item.unitName = obj.optJSONObject("unit").optString("description");
                    item.unitId = obj.optJSONObject("unit").optInt("id");
                    // A missing price bound stays -1, matching the PtServicePrice default.
                    item.lowPrice = obj.optInt("low_price", -1);
                    item.highPrice = obj.optInt("high_price", -1);
                    item.tips = obj.optString("tips");
                    serv.prices.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {//不再使用serv_items 用hidePrices控制
            serv.hidePrices = 1;
        }

        // Example: no service items and no haveService gives hidePrices 1; items present with
        // haveService 0 gives 0; items present and no haveService leaves the initial 0.
        int haveService = data.optInt("haveService", -1);
        if (haveService != -1) {
            serv.hidePrices = haveService;
        }

        // Skills are created unchecked with row and idxInRow at their defaults; parseMyJSON calls
        // row.check on matched skills, so row has to be assigned in between.
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                try {
                    JSONObject obj = tags.getJSONObject(i);
                    PtServiceSkill skill = new PtServiceSkill();
                    skill.id = obj.optInt("id");
                    skill.name = obj.optString("name");
                    serv.skills.add(skill);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reads the same service_work_year_name key that parseMyJSON stores in work_year_name.
        serv.service_work_year_title = data.optString("service_work_year_name");
        serv.haveChe = data.optInt("have_che", -1);
        serv.docket = data.optString("docket");
        serv.description = data.optString("description");

        return serv;
    }

    /**
     * Expects ret to already hold the lists from parseServiceJSON, since matching is by id;
     * returns without changes when there is no "data" object. data.tags and data.service_items
     * have to be arrays, as their lengths are read directly.
     */
    public static void parseMyJSON(JSONObject data, PtService ret) {
        JSONObject root = data.optJSONObject("data");
        if (root == null) {
            return;
        }
        JSONArray tags = root.optJSONArray("tags");
        JSONArray items = root.optJSONArray("service_items");
        ret.description = root.optString("description");

        // Vehicle ids fall back to -1, while workingLife uses optInt without a fallback and
        // becomes 0.
        ret.carBrand = root.optInt("vehicle_make_id", -1);
        ret.carBrandName = root.optString("vehicle_make");
        ret.carSeries = root.optInt("vehicle_line_id", -1);
        ret.carSeriesName = root.optString("vehicle_line");
        ret.carFullName = root.optString("full_vehicle_name");
        ret.workingLife = root.optInt("service_work_year");
        ret.work_year_name = root.optString("service_work_year_name");

        //设置选中的服务技能
        for (int i = 0; i < tags.length(); i++) {
            // Every skill whose id equals the saved tag_id is flagged and its row checks position
            // idxInRow.
            int tagId = tags.optJSONObject(i).optInt("tag_id");
            for (PtServiceSkill skill : ret.skills) {
                if (skill.id == tagId) {
                    skill.checked = true;
                    skill.row.check(skill.idxInRow);
                }
            }
        }

        //设置商家报价
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            int servItemId = item.optInt("service_item_id");
            String servPrice = item.optString("service_price");
            for (PtServicePrice servInfo : ret.prices) {
                // An empty service_price leaves the item untouched; otherwise the float is cast to
                // int, which truncates, so "88.50" becomes 88. Items without a widget only get
                // their model fields set.
                if (servInfo.id == servItemId && servPrice.length() > 0) {
                    servInfo.checked = true;
                    servInfo.value = (int) (Float.parseFloat(servPrice));
                    if (servInfo.widget != null) {
                        servInfo.widget.check();
                        servInfo.widget.setValue(servInfo.value);
                    }
                }
            }
        }

        JSONArray serviceAreas = root.optJSONArray("service_areas");
        // Only the first service area is read; an absent or empty array leaves shop and area
        // fields unchanged.
        if (serviceAreas != null && serviceAreas.length() > 0) {
            JSONObject serviceAreaItem = serviceAreas.optJSONObject(0);
            ret.shopAddress = serviceAreaItem.optString("address");
            ret.shopGeoLocation = serviceAreaItem.optString("latlng");
            ret.shopName = serviceAreaItem.optString("store_name");

            // district_id falls back to -1, while street_id and city_id become 0 when missing.
            ret.mainServiceArea = serviceAreaItem.optInt("district_id", -1);
            ret.subServiceArea = serviceAreaItem.optInt("street_id");

            ret.cityId = serviceAreaItem.optInt("city_id");
            ret.city_name = serviceAreaItem.optString("city_name");
            ret.district_name = serviceAreaItem.optString("district_name");
            ret.street_name = serviceAreaItem.optString("street_name");
            ret.full_name = serviceAreaItem.optString("full_name");
        }

    }
}
