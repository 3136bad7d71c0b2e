/*
 * Converts server responses into model objects, from a string or from an InputStream first read
 * into a string by StreamUtil. Most parsers check for empty text, build org.json objects and
 * return null when the text is empty or a parse exception is caught, so callers must handle null.
 * List parsers skip array entries that are not JSON objects. parseWebSearchQueryIRResponse uses
 * the jump flag to choose between filling the jump target fields and parsing a category-count list
 * through parseGJCategorySummary.
 */
package com.oblalor.android.serviceclient;

import android.text.TextUtils;

import com.oblalor.android.data.datamodel.GJCategorySummary;
import com.oblalor.android.data.datamodel.GJCategroyVersion;
import com.oblalor.android.data.datamodel.GJFilterVersion;
import com.oblalor.android.data.datamodel.GJPostFilterVersion;
import com.oblalor.android.data.datamodel.GJPostsInfo;
import com.oblalor.android.data.datamodel.GJResumePositionConfig;
import com.oblalor.android.data.datamodel.GJResumePositionConfigFirst;
import com.oblalor.android.data.datamodel.GJStartAdver;
import com.oblalor.android.data.datamodel.WebSearchQueryIRResponse;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析返回值
 */
public class GJParser4Json {

    public final static String TAG = "GJParser4Json";

    /**
     * Returns null for empty text, an empty array or a JSONException; otherwise a Vector holding
     * each entry for which the factory returns non-null, so it may end up empty even when the
     * array is not.
     */
    public final static Vector<GJCategroyVersion> parseCategory(String serviceResponse) {
        Vector<GJCategroyVersion> categoryList = null;
        if (!TextUtils.isEmpty(serviceResponse)) {
            try {
                JSONArray categoryListJson = new JSONArray(serviceResponse);
                if (categoryListJson != null && categoryListJson.length() > 0) {
                    categoryList = new Vector<GJCategroyVersion>(0);
                    int categorySize = categoryListJson.length();
                    for (int index = 0; index < categorySize; index++) {
                        JSONObject categoryJson = categoryListJson.optJSONObject(index);
                        if (categoryJson != null) {
                            GJCategroyVersion category = GJCategroyVersion.createGJCategroyVersionFromJSON(categoryJson);
                            if (category != null) {
                                categoryList.add(category);
                            }
                        }

                    }

                }

            } catch (JSONException e) {
                // A malformed array is only printed; the method then returns whatever categoryList
                // holds, which is null if the JSONArray constructor failed.
                e.printStackTrace();
            }
        }

        return categoryList;
    }

    /**
     * 解析简历配置
     *
     * @param serviceResponse
     */
    public static GJResumePositionConfig parseGJResumePositionConfig(String serviceResponse) {
        // Stays null for empty input or when the text is not a JSON object; otherwise the config
        // object is built from the parsed JSON.
        GJResumePositionConfig response = null;
        if (!TextUtils.isEmpty(serviceResponse)) {
            try {
                JSONObject responseJson = new JSONObject(serviceResponse);
                if (responseJson != null) {
                    response = new GJResumePositionConfig(responseJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;

    }

    /**
     * 解析新简历配置
     *
     * @param in
     */
    public static GJResumePositionConfigFirst parseGJResumePositionConfigNew(InputStream in) {
        // Reads the whole stream into a string first, then shares the string-based parsing path.
        String serviceResponse = StreamUtil.getStringFromInputStream(in);
        return parseGJResumePositionConfigNew(serviceResponse);
    }

    public static GJResumePositionConfigFirst parseGJResumePositionConfigNew(String serviceResponse) {
        GJResumePositionConfigFirst response = null;
        if (!TextUtils.isEmpty(serviceResponse)) {
            try {
                // Unlike parseGJResumePositionConfig, the new format is a top-level JSON array, so
                // an object-shaped response fails here and yields null.
                JSONArray responseJson = new JSONArray(serviceResponse);
                if (responseJson != null) {
                    response = new GJResumePositionConfigFirst(responseJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;

    }

    public static GJResumePositionConfig parseGJResumePositionConfig(InputStream in) {
        String serviceResponse = StreamUtil.getStringFromInputStream(in);
        return parseGJResumePositionConfig(serviceResponse);
    }

    /**
     * 解析过滤条件版本号
     */
    public static GJFilterVersion parseGJFilterVersion(String postReturnValue) {
        // Null for empty text or when the text is not a JSON object.
        GJFilterVersion response = null;
        if (!TextUtils.isEmpty(postReturnValue)) {
            try {
                JSONObject responseJson = new JSONObject(postReturnValue);
                if (responseJson != null) {
                    response = new GJFilterVersion(responseJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * 解析过滤条件版本号
     *
     * @param in
     */
    public static GJFilterVersion parseGJFilterVersion(InputStream in) {
        String serviceResponse = StreamUtil.getStringFromInputStream(in);
        return parseGJFilterVersion(serviceResponse);
    }

    public static GJPostsInfo parseGJPostInfo(InputStream in) {
        String serviceResponse = StreamUtil.getStringFromInputStream(in);
        return parseGJPostInfo(serviceResponse);
    }

    public static GJPostsInfo parseGJPostInfo(String postReturnValue) {
        GJPostsInfo response = null;
        return response;
    }

    public static GJPostFilterVersion parseGJPostFilterVersion(InputStream in) {
        String serviceResponse = StreamUtil.getStringFromInputStream(in);
        // The raw text, even if empty, goes straight to the constructor; no emptiness check or
        // JSON parsing happens here.
        GJPostFilterVersion response = new GJPostFilterVersion(serviceResponse);
        return response;
    }

    /**
     * 获取启动服务图片
     *
     * @param in
     */
    public static GJStartAdver parseGetStartAdver(InputStream in) {
        String serviceResponse = StreamUtil.getStringFromInputStream(in);
        GJStartAdver startAdver = null;
        if (!TextUtils.isEmpty(serviceResponse)) {
            try {
                // Created before parsing, so if a later step throws, the caller receives a partly
                // filled object rather than null; for example, with imgUrl and expire present but
                // start missing, only start keeps its default.
                startAdver = new GJStartAdver();
                JSONObject responseJson = new JSONObject(serviceResponse);
                // getJSONObject and getString throw on missing keys, which the broad catch below
                // absorbs.
                JSONObject data = responseJson.getJSONObject("params")
                        .getJSONObject("data");
                // 图片地址
                startAdver.imgUrl = data.getString("imgUrl");
                // 图片失效时间
                startAdver.expire = data.getString("expire");
                // 图片开始时间
                startAdver.start = data.getString("start");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return startAdver;
    }

    public static Vector<GJCategorySummary> parseGJCategorySummary(String serviceResponse) {
        if (!TextUtils.isEmpty(serviceResponse)) {
            try {
                // Any JSONException from parsing is swallowed and the method falls through to
                // return null.
                return parseGJCategorySummary(new JSONArray(serviceResponse));
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty array or on any exception; non-object entries are skipped,
     * so the result may be shorter than the array.
     */
    public static Vector<GJCategorySummary> parseGJCategorySummary(JSONArray categoryListJson) {
        try {
            if (categoryListJson != null && categoryListJson.length() > 0) {
                int categorySize = categoryListJson.length();
                // Capacity is set to the array length since at most that many summaries are added.
                Vector<GJCategorySummary> categoryList = new Vector<GJCategorySummary>(categoryListJson.length());
                for (int index = 0; index < categorySize; index++) {
                    JSONObject categoryJson = categoryListJson.optJSONObject(index);
                    if (categoryJson != null) {
                        GJCategorySummary category = new GJCategorySummary(categoryJson);
                        categoryList.add(category);
                    }
                }

                return categoryList;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static WebSearchQueryIRResponse parseWebSearchQueryIRResponse(String serviceResponse) {
        if (!TextUtils.isEmpty(serviceResponse)) {
            try {
                WebSearchQueryIRResponse response = new WebSearchQueryIRResponse();
                JSONObject responseJson = new JSONObject(serviceResponse);
                // optBoolean yields false when the key is missing or not a boolean, which sends
                // parsing into the category-count branch.
                response.jump = responseJson.optBoolean("jump");
                if (response.jump) {
                    JSONObject jumpInfoJson = responseJson.optJSONObject("jumpInfo");
                    if (jumpInfoJson != null) {
                        JSONObject categoryJson = jumpInfoJson.optJSONObject("category");
                        if (categoryJson != null) {
                            // Missing ids default to 0; the subcategory id is taken from
                            // script_index, not from an id field.
                            response.jumpCategoryId = categoryJson.optInt("id", 0);
                            response.jumpCategoryName = categoryJson.optString("name");
                        }

                        JSONObject subCategoryJson = jumpInfoJson.optJSONObject("major_category");
                        if (subCategoryJson != null) {
                            response.jumpSubcategoryId = subCategoryJson.optInt("script_index", 0);
                            response.jumpSubcategoryName = subCategoryJson.optString("name");
                        }

                        JSONObject tagCategoryJson = jumpInfoJson.optJSONObject("tag_category");
                        if (tagCategoryJson != null) {
                            response.tagUrl = tagCategoryJson.optString("url");
                            response.tagName = tagCategoryJson.optString("name");
                        }
                    }

                } else {
                    // If webSearchCount is missing, optJSONArray returns null and
                    // parseGJCategorySummary then returns null, so webSearchCounts can be null
                    // even on success.
                    response.webSearchCounts = GJParser4Json.parseGJCategorySummary(responseJson
                            .optJSONArray("webSearchCount"));

                }
                return response;

            } catch (Exception e) {
            }
        }
        // Reached for empty input or after any exception, so malformed JSON yields null rather
        // than a partial response.
        return null;
    }
}
