/*
 * Turns server JSON responses into the app's model objects: categories, employees with their
 * evaluations, service areas and items, employee comments, form modes, users, bookings with their
 * orders, and notice messages. Each stream entry point reads the whole stream into a string with
 * StreamUtil and builds a JSONObject. It treats a "status" of 0 as success, which is also what
 * optInt gives when the key is missing, and then hands "data" to private list and item parsers.
 * Several item parsers rethrow failures with the offending JSON text appended. List parsers and
 * entry points print exceptions and swallow them, so callers get partial lists, an empty wrapper
 * or null instead of an exception. Most SLData entry points return null on a non-zero status, but
 * parseNoticeMessages returns the wrapper holding the status and error text.
 */
package com.oblalor.android.utils;

import android.text.TextUtils;

import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLBooking;
import com.oblalor.android.model.SLBookingOrder;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLEmployee;
import com.oblalor.android.model.SLEmployeeComment;
import com.oblalor.android.model.SLEmployeeEval;
import com.oblalor.android.model.SLMode;
import com.oblalor.android.model.SLModeReferData;
import com.oblalor.android.model.SLModeValidateRule;
import com.oblalor.android.model.SLNoticeExt;
import com.oblalor.android.model.SLNoticeInfo;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.model.SLServiceArea;
import com.oblalor.android.model.SLServiceItem;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.model.SLUserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing methods and no per-call state, so the methods can be called in any
 * order from any caller.
 */
public class GJJsonParser {
    /**
     * Log tag passed to DLog when the notice parser logs ext_info and the begin and end times.
     */
    public static final String TAG = "GJJsonParser";

    /**
     * Returns null when the stream text is empty, when status is non-zero, or when anything throws
     * and is caught below. A missing "data" object causes a NullPointerException that the second
     * catch absorbs. A non-numeric category id raises NumberFormatException from parseGJCategory,
     * which reaches the second catch and discards every category parsed so far.
     */
    public static ArrayList<SLCategory> parserGJCategories(InputStream jsonStream) {
        ArrayList<SLCategory> list = null;
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr))
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                if (jsonObject.optInt("status") == 0) {
                    list = parseGJCategories(jsonObject.optJSONObject("data").optJSONArray("info"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return list;
    }

    /**
     * Only JSONException is caught here. If element 3 is not an object, elements 0 to 2 are
     * returned. A NumberFormatException or a null array escapes to the caller instead.
     */
    private static ArrayList<SLCategory> parseGJCategories(JSONArray ary) throws Exception {
        ArrayList<SLCategory> list = new ArrayList<SLCategory>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++)
                list.add(parseGJCategory(ary.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Top-level categories are always marked as parents and, unlike children, are not filtered by
     * isShow. The id must be a decimal integer string because of Integer.parseInt; a missing id
     * becomes "" and throws. A missing "categoryList" makes getJSONArray throw JSONException,
     * which ends the enclosing list loop.
     */
    public static SLCategory parseGJCategory(JSONObject jobj) throws Exception {
        SLCategory data = new SLCategory();
        data.id = jobj.optString("livesCategoryId");
        data.title = jobj.optString("livesCategoryName");
        data.isParent = 1;
        // isShowIndex defaults to 1 when absent, so a category is shown unless the server sends
        // another value.
        data.isShow = jobj.optInt("isShowIndex", 1);
        PtUtil.setmUmengNames(Integer.parseInt(data.id), jobj.optString("statSign"));
        data.items = parseGJCategoryItems(jobj.getJSONArray("categoryList"));
        return data;
    }

    /**
     * Keeps only children whose isShow is 1. A child with isShowIndex 0 is dropped, and one
     * without the key is kept because of the default of 1.
     */
    private static List<SLCategory> parseGJCategoryItems(JSONArray ary) throws Exception {
        List<SLCategory> list = new ArrayList<SLCategory>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++) {
                SLCategory temp = parseGJCategoryItem(ary.getJSONObject(i));
                // parseGJCategoryItem returns null only for a null argument, and getJSONObject
                // never yields null, so temp is non-null here.
                if (temp.isShow == 1)
                    list.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Any failure, including a non-integer id, is rethrown as a plain Exception carrying the JSON
     * text. Because it is not a JSONException, the catch in parseGJCategoryItems does not absorb
     * it, and the whole category fails.
     */
    public static SLCategory parseGJCategoryItem(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLCategory data = new SLCategory();
        try {
            data.id = jobj.optString("livesCategoryId");
            data.title = jobj.optString("livesCategoryName");
            data.isHot = jobj.optInt("isHot");
            data.isShow = jobj.optInt("isShowIndex", 1);
            PtUtil.setmUmengNames(Integer.parseInt(data.id), jobj.optString("statSign"));
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

    /**
     * Collects the array's values as strings. A JSONException at some index stops the loop and
     * keeps the values read before it.
     */
    private static ArrayList<String> parseTags(JSONArray ary) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++) {
                list.add(ary.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps one employee object. Keys read with optString fall back to "", and keys read with
     * optInt fall back to 0. Keys guarded by has() leave the field untouched when absent. "tags"
     * feeds both skills (always) and tags (only when present). Every failure inside is rethrown
     * with the JSON text appended, so one bad nested value fails the whole employee.
     */
    public static SLEmployee parseEmployee(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLEmployee data = new SLEmployee();
        try {
            data.id = jobj.optString("id");
            data.userid = jobj.optString("user_id");
            data.puid = jobj.optString("puid");
            data.cityId = jobj.optString("city_id");
            data.city = jobj.optString("city");
            data.categoryId = jobj.optString("lives_category_id");
            data.name = jobj.optString("name");
            data.avatar_photo = jobj.optString("avatar_photo");
            data.phonenumber = jobj.optString("phone");
            data.age = jobj.optString("age");
            data.hometown = jobj.optString("native");
            data.educationBackground = jobj.optString("academic");
            data.priceLabel = jobj.optString("service_price");
            data.unit = jobj.optString("unit");
            data.marriage = jobj.optString("marriage");
            data.experience = jobj.optString("work_year");
            data.bidNum = jobj.optInt("bidNum");
            data.skills = jobj.optString("tags");
            data.rating = jobj.optInt("star");
            data.distance = jobj.optString("distance");
            data.refreshTime = jobj.optString("refreshTime");
            data.lineText1 = jobj.optString("lineText1");
            data.lineText2 = jobj.optString("lineText2");
            if (jobj.has("lineText3")) {
                data.lineText3 = jobj.optString("lineText3");
            }
            if (jobj.has("lineText4")) {
                data.lineText4 = jobj.optString("lineText4");
            }
            if (jobj.has("description")) {
                data.description = jobj.optString("description");
            }
            if (jobj.has("serviceItemRemark")) {
                data.serviceItemRemark = jobj.optString("serviceItemRemark");
            }
            if (jobj.has("tags")) {
                data.tags = jobj.optString("tags");
            }
            if (jobj.has("serviceArea")) {
                data.serviceArea = jobj.optString("serviceArea");
            }
            if (jobj.has("IdAuthDesc")) {
                // Unlike its neighbours this uses getString, so a value that getString cannot
                // return as a string throws and fails the employee.
                data.idAuthDesc = jobj.getString("IdAuthDesc");
            }
            // 经纬度坐标
            try {
                if (jobj.has("latlng")) {
                    String latlng = jobj.optString("latlng");
                    if (!TextUtils.isEmpty(latlng)) {
                        // Expects "lat,lng". For example, "39.9,116.4" gives lat 39.9 and llong
                        // 116.4. Only NumberFormatException is caught here. A value without a
                        // comma throws ArrayIndexOutOfBoundsException, which the outer catch
                        // rethrows and which fails the employee.
                        String latlngs[] = latlng.split(",");
                        data.lat = Double.valueOf(latlngs[0]);
                        data.llong = Double.valueOf(latlngs[1]);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (jobj.has("tagList")) {
                data.tagList = parseTags(jobj.getJSONArray("tagList"));
            }
            if (jobj.has("commentInfo")) {
                // getJSONObject throws if commentInfo is not an object, and parseEmployeeEval
                // throws if one of its required counters is missing. Either case fails the whole
                // employee.
                data.employeeEval = parseEmployeeEval(jobj.getJSONObject("commentInfo"));
            }
            if (jobj.has("serviceItemList")) {
                data.serviceItems = parseServiceItems(jobj.getJSONArray("serviceItemList"));
            }
            if (jobj.has("serviceAreaList")) {
                data.serviceAreas = parseServiceAreas(jobj.getJSONArray("serviceAreaList"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

    /**
     * commentTotal is optional and defaults to 0, but praiseRate, goodNum, secondaryNum and badNum
     * use getters that throw JSONException when missing. Callers wrap that into their own failure.
     */
    private static SLEmployeeEval parseEmployeeEval(JSONObject jsonObject) throws JSONException {
        SLEmployeeEval evalList = new SLEmployeeEval();
        evalList.allCount = jsonObject.optInt("commentTotal");
        evalList.praiseRate = jsonObject.getString("praiseRate");
        evalList.good = jsonObject.getInt("goodNum");
        evalList.secondary = jsonObject.getInt("secondaryNum");
        evalList.bad = jsonObject.getInt("badNum");
        return evalList;
    }

    /**
     * Declares Exception but catches everything, so it never throws. An empty stream gives an
     * empty SLData, a non-zero status gives null, and a missing "data" object leaves mData null
     * because the JSONObject overload returns null for null input.
     */
    public static SLData<SLEmployee> parseEmployee(InputStream jsonStream) throws Exception {
        SLData<SLEmployee> data = new SLData<SLEmployee>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr))
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("status") == 0) {
                    data.mData = parseEmployee(jsonObject.optJSONObject("data"));
                } else {
                    data.errorCode = jsonObject.optInt("status");
                    data.errorMsg = jsonObject.optString("errMessage");
                    data.errorDetail = jsonObject.optString("errDetail");
                    data = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return data;
    }

    /**
     * Only city_id is optional. The getters stop at the first missing key, and the area is still
     * returned with the fields after that key unset. For example, without district_id, cityName is
     * set and the district and street fields keep their defaults.
     */
    private static SLServiceArea parseServiceArea(JSONObject jsonObject) {
        SLServiceArea area = new SLServiceArea();
        try {
            area.cityId = jsonObject.optString("city_id");
            area.cityName = jsonObject.getString("city_name");
            area.districtId = jsonObject.getString("district_id");
            area.districtName = jsonObject.getString("district_name");
            area.streetId = jsonObject.getString("street_id");
            area.streetName = jsonObject.getString("street_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return area;
    }

    private static ArrayList<SLServiceArea> parseServiceAreas(JSONArray ary) throws Exception {
        ArrayList<SLServiceArea> list = new ArrayList<SLServiceArea>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++)
                list.add(parseServiceArea(ary.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same partial-fill behaviour as parseServiceArea: a missing unit still yields an item with
     * name and price set.
     */
    private static SLServiceItem parseServiceItem(JSONObject jsonObject) {
        SLServiceItem item = new SLServiceItem();
        try {
            item.serviceName = jsonObject.getString("service_name");
            item.servicePrice = jsonObject.getString("service_price");
            item.unit = jsonObject.getString("unit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private static ArrayList<SLServiceItem> parseServiceItems(JSONArray ary) throws Exception {
        ArrayList<SLServiceItem> list = new ArrayList<SLServiceItem>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++)
                list.add(parseServiceItem(ary.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A failing employee throws a wrapped Exception that is not a JSONException, so it escapes
     * this loop and the caller loses the whole list. A non-object element throws JSONException
     * instead and returns the employees read before it.
     */
    private static ArrayList<SLEmployee> parseEmployees(JSONArray ary) throws Exception {
        ArrayList<SLEmployee> list = new ArrayList<SLEmployee>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++)
                list.add(parseEmployee(ary.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Deprecated
    public static ArrayList<SLEmployee> parseEmployees(String result) {
        ArrayList<SLEmployee> list = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 0) {
                    list = parseEmployees(jsonObject.optJSONObject("data").optJSONArray("list"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The list is parsed before the total. If the list parse throws, the total is skipped too and
     * both fields keep their defaults, while the non-null wrapper is still returned.
     */
    public static SLData<SLEmployee> parseEmployees(InputStream jsonStream) {
        SLData<SLEmployee> data = new SLData<SLEmployee>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("status") == 0) {
                    data.mDataList = parseEmployees(jsonObject.optJSONObject("data")
                            .optJSONArray("list"));
                    data.total_number = jsonObject.optJSONObject("data").optInt("total");
                } else {
                    data.errorCode = jsonObject.optInt("status");
                    data.errorMsg = jsonObject.optString("errMessage");
                    data.errorDetail = jsonObject.optString("errDetail");
                    data = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Reads commentList and total from the "data" object. next_cursor takes the data-level
     * comment_type only when that key exists; otherwise it keeps its default.
     */
    public static SLData<SLEmployeeComment> parseEmployeeComments(InputStream jsonStream) {
        SLData<SLEmployeeComment> data = new SLData<SLEmployeeComment>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("status") == 0) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    data.mDataList = parseEmployeeComments(dataObj.optJSONArray("commentList"));
                    data.total_number = dataObj.optInt("total");
                    if (dataObj.has("comment_type")) {
                        data.next_cursor = dataObj.getInt("comment_type");
                    }
                } else {
                    data.errorCode = jsonObject.optInt("status");
                    data.errorMsg = jsonObject.optString("errMessage");
                    data.errorDetail = jsonObject.optString("errDetail");
                    data = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * All reads use opt getters, so in practice this only returns null for null input. commentType
     * falls back to 0 and the strings fall back to "".
     */
    public static SLEmployeeComment parseEmployeeComment(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLEmployeeComment data = new SLEmployeeComment();
        try {
            data.commentUserId = jobj.optString("comment_user_id");
            data.phonenumber = jobj.optString("phone");
            data.content = jobj.optString("content");
            data.commentType = jobj.optInt("comment_type");
            data.createAt = jobj.optString("comment_at");
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }

        return data;
    }

    private static ArrayList<SLEmployeeComment> parseEmployeeComments(JSONArray ary)
            throws Exception {
        ArrayList<SLEmployeeComment> list = new ArrayList<SLEmployeeComment>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++)
                list.add(parseEmployeeComment(ary.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Here "data" is an array of mode descriptors rather than an object.
     */
    public static SLData<SLMode> parseModes(InputStream jsonStream) {
        SLData<SLMode> data = new SLData<SLMode>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("status") == 0) {
                    data.mDataList = parseSLModes(jsonObject.optJSONArray("data"));
                } else {
                    data.errorCode = jsonObject.optInt("status");
                    data.errorMsg = jsonObject.optString("errMessage");
                    data.errorDetail = jsonObject.optString("errDetail");
                    data = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Each mode is added to the list before parseExtra runs, so a mode whose extra data fails to
     * parse still appears, just without a validate rule or reference data. required defaults to
     * false when absent.
     */
    private static ArrayList<SLMode> parseSLModes(JSONArray ary) throws Exception {
        ArrayList<SLMode> list = new ArrayList<SLMode>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++) {
                JSONObject obj = ary.getJSONObject(i);
                SLMode data = new SLMode();
                data.mode = obj.optString("mode");
                data.fieldName = obj.optString("fieldName");
                data.title = obj.optString("title");
                data.controlType = obj.optString("controlType");
                data.dataType = obj.optString("dataType");
                data.required = obj.optBoolean("required");
                list.add(data);
                parseExtra(obj.optJSONObject("extra"), data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Swallows every exception. With no "extra" object, or no "validateRule" inside it, a
     * NullPointerException occurs before anything is assigned, so the rule and the reference data
     * are both skipped. The reference list is attached before it is filled, so a bad entry at
     * index 2 leaves entries 0 and 1 in place.
     */
    private static void parseExtra(JSONObject obj, SLMode data) {
        try {
            SLModeValidateRule mValidateRule = new SLModeValidateRule();
            JSONObject validateRuleObj = obj.optJSONObject("validateRule");
            mValidateRule.name = validateRuleObj.optString("name");
            mValidateRule.rule = validateRuleObj.optString("rule");
            data.mValidateRule = mValidateRule;
            if (obj.has("referData")) {
                JSONArray ary = obj.getJSONArray("referData");
                ArrayList<SLModeReferData> referDataList = new ArrayList<SLModeReferData>();
                data.mReferDataList = referDataList;
                for (int i = 0, size = ary.length(); i < size; i++) {
                    JSONObject refer = ary.getJSONObject(i);
                    SLModeReferData r = new SLModeReferData();
                    r.text = refer.optString("text");
                    r.value = refer.optString("value");
                    referDataList.add(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null and does not check status. The top-level object itself is read as the
     * user, and an empty stream or a parse error returns an SLUser with default fields.
     */
    public static SLUser parseUser(InputStream jsonStream) {
        SLUser data = new SLUser();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                parseSLUser(data, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Only the optional extUserInfo block can throw: getJSONObject fails if extUserInfo or bizInfo
     * is not an object. Because interviewUnreadCount is read last, a bad bizInfo also leaves it
     * unset.
     */
    private static void parseSLUser(SLUser data, JSONObject obj) throws JSONException {
        data.loginId = obj.optString("LoginId");
        data.loginName = obj.optString("LoginName");
        data.isPhone = obj.optString("IsPhone");
        data.wapSessionId = obj.optString("wapSessionId");
        data.credit = obj.optString("Credit");
        if (obj.has("extUserInfo")) {
            JSONObject extUserInfo = obj.getJSONObject("extUserInfo");
            SLUserInfo userInfo = new SLUserInfo();
            data.userInfo = userInfo;
            userInfo.account = extUserInfo.optInt("account");
            userInfo.postNum = extUserInfo.optInt("postNum");
            userInfo.favoriteNum = extUserInfo.optInt("favoriteNum");
            userInfo.remainResumeNum = extUserInfo.optInt("remainResumeNum");
            if(extUserInfo.has("bizInfo")){
                userInfo.housingBack=extUserInfo.getJSONObject("bizInfo").optInt("housingBack");
                userInfo.fuwuDian=extUserInfo.getJSONObject("bizInfo").optInt("fuwuDian");
            }
            userInfo.interviewUnreadCount = extUserInfo.optInt("interviewUnreadCount");
        }
    }

    /**
     * The status is copied into errorCode before branching, so a successful result carries
     * errorCode 0. Without a "data" object, parseSLUser hits a NullPointerException that is
     * caught, and mData stays unset in the returned wrapper.
     */
    public static SLData<SLUser> parsePublish(InputStream jsonStream) {
        SLData<SLUser> data = new SLData<SLUser>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                data.errorCode = jsonObject.optInt("status");
                if (jsonObject.optInt("status") == 0) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    SLUser user = new SLUser();
                    parseSLUser(user, dataObj);
                    data.mData = user;
                } else {
                    data.errorMsg = jsonObject.optString("errMessage");
                    data.errorDetail = jsonObject.optString("errDetail");
                    data = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Reads total before postList, so the total survives even when every booking fails to parse.
     */
    public static SLData<SLBooking> parseBookings(InputStream jsonStream) {
        SLData<SLBooking> data = new SLData<SLBooking>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                data.errorCode = jsonObject.optInt("status");
                if (jsonObject.optInt("status") == 0) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    data.total_number = dataObj.optInt("total");
                    data.mDataList = parseSLBookings(dataObj.optJSONArray("postList"));
                } else {
                    data.errorMsg = jsonObject.optString("errMessage");
                    data.errorDetail = jsonObject.optString("errDetail");
                    data = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Catches every exception, so a booking that throws ends the loop and keeps only the bookings
     * before it.
     */
    private static ArrayList<SLBooking> parseSLBookings(JSONArray ary) {
        ArrayList<SLBooking> list = new ArrayList<SLBooking>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++) {
                SLBooking needs = parseBooking(ary.getJSONObject(i));
                list.add(needs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Status fields fall back to 0 and strings to "". orderList is optional, and its parser
     * swallows its own errors, so a bad order shortens that list without failing the booking.
     */
    private static SLBooking parseBooking(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLBooking data = new SLBooking();
        try {
            data.needsId = jobj.optString("needs_id");
            data.subCategoryId = jobj.optString("lives_category_id");
            data.subCategoryName = jobj.optString("lives_category_name");
            data.needsStatus = jobj.optInt("needs_status");
            data.needsStatusText = jobj.optString("needsStatusText");
            data.as_status = jobj.optInt("as_status");
            data.as_reason = jobj.optString("as_reason");
            data.createAt = jobj.optString("created_time");
            data.serviceAt = jobj.optString("service_time");
            if (jobj.has("orderList")) {
                data.bookingOrders = parseBookingOrders(jobj.optJSONArray("orderList"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

    /**
     * Catches every exception, so the first failing order ends the list, which then holds the
     * orders parsed before it.
     */
    private static ArrayList<SLBookingOrder> parseBookingOrders(JSONArray ary) {
        ArrayList<SLBookingOrder> list = new ArrayList<SLBookingOrder>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++) {
                SLBookingOrder temp = parseBookingOrder(ary.getJSONObject(i));
                list.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * optJSONObject returns null when commentInfo is not an object, and parseEmployeeEval then
     * throws. This is rethrown here and stops the order list in parseBookingOrders.
     */
    private static SLBookingOrder parseBookingOrder(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLBookingOrder data = new SLBookingOrder();
        try {
            data.orderId = jobj.optString("order_id");
            data.subCategoryId = jobj.optString("lives_category_id");
            data.subCategoryName = jobj.optString("lives_category_name");
            data.name = jobj.optString("name");
            data.servicePrice = jobj.optString("service_price");
            data.unit = jobj.optString("unit");
            data.phone = jobj.optString("phone");
            if (jobj.has("commentStatus")) {
                data.commentStatus = jobj.optInt("commentStatus");
            }
            if (jobj.has("commentInfo")) {
                data.employeeEval = parseEmployeeEval(jobj.optJSONObject("commentInfo"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

    //获取消息结果
    public static SLData<SLNoticeMessage> parseNoticeMessages(InputStream jsonStream) {
        // Unlike the other SLData entry points, this copies the status and error text on every
        // response and never returns null, so callers decide success from errorCode. A missing
        // status reads as 0.
        SLData<SLNoticeMessage> data = new SLData<SLNoticeMessage>();
        String jsonStr = StreamUtil.getStringFromInputStream(jsonStream);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                data.errorCode = jsonObject.optInt("status");
                data.errorMsg = jsonObject.optString("errMessage");
                data.errorDetail = jsonObject.optString("errDetail");
                if (jsonObject.optInt("status") == 0) {
                    data.mDataList = parseNoticeMessages(jsonObject.optJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Catches every exception, so the first message that fails to parse ends the list and the
     * earlier messages are kept.
     */
    private static ArrayList<SLNoticeMessage> parseNoticeMessages(JSONArray ary) {
        ArrayList<SLNoticeMessage> list = new ArrayList<SLNoticeMessage>();
        try {
            for (int i = 0, size = ary.length(); i < size; i++) {
                SLNoticeMessage message = parseNoticeMessage(ary.getJSONObject(i));
                list.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * operation_info is optional. A failure in it is printed, then rethrown with the JSON text,
     * which stops the message list.
     */
    private static SLNoticeMessage parseNoticeMessage(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLNoticeMessage data = new SLNoticeMessage();
        try {
            data.id = jobj.optString("id");
            data.title = jobj.optString("title");
            data.content = jobj.optString("content");
            if (jobj.has("operation_info")) {
                data.mNoticeInfo = parseNoticeInfo(jobj.optJSONObject("operation_info"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

    /**
     * Reads one operation block. A failure anywhere, including malformed ext_info text, is printed
     * and rethrown with the JSON text appended.
     */
    private static SLNoticeInfo parseNoticeInfo(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLNoticeInfo data = new SLNoticeInfo();
        try {
            data.id = jobj.optString("id");
            data.adverid = jobj.optString("adverid");
            data.url = jobj.optString("url");
            data.type = jobj.optInt("type");
            data.sign = jobj.optString("sign");
            data.title = jobj.optString("title");
            if (jobj.has("ext_info")) {
                // optString returns a nested object as its JSON text, so ext_info may arrive
                // either as an object or as a string holding JSON. An empty value is skipped.
                String ext_str = jobj.optString("ext_info");
                if (ext_str != null && ext_str.length() > 0) {
                    DLog.d(TAG, "ext_str: " + ext_str);
                    data.ext_info = parseNoticeExt(new JSONObject(ext_str));
                }
            }
            // optString gives "" when a time is absent, so the length checks below never see null,
            // and an empty value stays empty.
            data.begin_time = jobj.optString("begin_time");
            data.end_time = jobj.optString("end_time");
            DLog.d(TAG, "begin_time: " + data.begin_time);
            DLog.d(TAG, "end_time: " + data.end_time);
            data.wap_login = jobj.optString("wap_login");
            data.filter_param = jobj.optString("filter_param");
            data.show_type = jobj.optString("show_type");
            data.topic = jobj.optString("topic");
            data.tool_id = jobj.optString("tool_id");
            data.virture_id = jobj.optString("virture_id");
            //获取的时间是10位，系统默认为13位，统一处理为13位毫秒值
            if (data.begin_time.length() == 10) {
                data.begin_time += "000";
            }
            if (data.end_time.length() == 10) {
                data.end_time += "000";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

    /**
     * Only aid is always assigned. Every other field is set only when its key exists and otherwise
     * keeps the SLNoticeExt default.
     */
    private static SLNoticeExt parseNoticeExt(JSONObject jobj) throws Exception {
        if (jobj == null)
            return null;
        SLNoticeExt data = new SLNoticeExt();
        try {
            data.aid = jobj.optString("aid");
            if (jobj.has("title")) {
                data.title = jobj.optString("title");
            }
            if (jobj.has("firstCategoryId")) {
                // Uses getString while the neighbouring fields use optString, so a value that
                // getString cannot return as a string throws and fails the whole notice.
                data.firstCategoryId = jobj.getString("firstCategoryId");
            }
            if (jobj.has("firstCategoryName")) {
                data.firstCategoryName = jobj.optString("firstCategoryName");
            }
            if (jobj.has("secondCategoryId")) {
                data.secondCategoryId = jobj.optString("secondCategoryId");
            }
            if (jobj.has("secondCategoryName")) {
                data.secondCategoryName = jobj.optString("secondCategoryName");
            }
            if (jobj.has("employeeId")) {
                data.employeeId = jobj.optString("employeeId");
            }
            if (jobj.has("employeePuid")) {
                data.employeePuid = jobj.optString("employeePuid");
            }
            if (jobj.has("url")) {
                data.url = jobj.optString("url");
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jobj, e);
        }
        return data;
    }

}
