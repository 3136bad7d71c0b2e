/*
 * Two-level cache for categories, the signed-in user and notice messages. A static in-memory map
 * sits in front of Java-serialized files in the app's private storage, which are read and written
 * through Utils. Each getter checks the map first, then the file, and stores a successful file
 * read in the map. A file that deserializes to null, or for list data to an empty list, is
 * deleted. Each saver updates the map before writing the file, and saveSLUser also passes the
 * login fields to LoginHelper.
 */
package com.oblalor.android.cache;

import android.content.Context;
import android.util.Log;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLUser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SLDataCore {
    private static final String TAG = "SLDataCore";
    /**
     * Memory layer shared by every getter and saver for the life of the process; no method here
     * removes entries.
     */
    public static Map<String, Object> mObjectMap = new HashMap<>();
    public static final String KEY_SL_CATEGORIES = "sl_categories";
    public static final String KEY_SL_COMMENT = "sl_comment";
    public static final String KEY_SL_NOTICE_MESSAGE = "sl_notice_message";
    public static final String KEY_SLUSER_INFO = "sluser_info";

    /**
     * 通过分类ID从内存缓存或文件获取分类数据
     */
    public static SLData getGJCategoriesFromCacheOrFile(int categoryId) {
        SLData data = null;
        // Each category has its own key, so category 12 is cached under "sl_categories12".
        if (SLDataCore.get(KEY_SL_CATEGORIES + categoryId) != null) {
            data = (SLData) SLDataCore.get(KEY_SL_CATEGORIES + categoryId);
            return data;
        }
        // 内存缓存中获取不到，尝试读文件
        Context context = GJApplication.getContext();
        File pagesDir = context.getDir(SLDevConfig.DIR_SL_CATEGORIES_NAME, Context.MODE_PRIVATE);
        // Files live in the private directory that getDir creates for "sl_categories", named the
        // same prefix plus the id, so category 12 is stored as sl_categories12.
        File categoriesFile = new File(pagesDir.getAbsolutePath() + File.separator + SLDevConfig.DIR_SL_CATEGORIES_NAME + categoryId);
        if (categoriesFile.exists()) {
            data = (SLData) Utils.deserializeObject(categoriesFile.getAbsolutePath());
            // Null or empty data removes the file but is still returned as read, so a caller can
            // receive an SLData whose list is null or empty.
            if (data == null || data.mDataList == null || data.mDataList.size() <= 0) {
                // 文件数据反序列化失败
                categoriesFile.delete();
            } else {
                SLDataCore.put(KEY_SL_CATEGORIES + categoryId, data);
            }
        }
        return data;
    }

    /**
     * 通过KEY值从内存缓存中获取数据
     */
    public static Object get(String key) {
        return mObjectMap.get(key);
    }

    /**
     * 将数据放入内存缓存中
     */
    public static void put(String key, Object value) {
        mObjectMap.put(key, value);
    }

    /**
     * 存储赶集分类数据
     */
    public static void saveGJCategories(SLData data, int categoryId) {
        // Null is neither cached nor written, so an earlier file for this id is left as it was.
        if (data == null) {
            DLog.w(TAG, "saveGJCategories error, data is null.");
            return;
        }
        SLDataCore.put(KEY_SL_CATEGORIES + categoryId, data);
        // 保存至文件
        Context context = GJApplication.getContext();
        File pagesDir = context.getDir(SLDevConfig.DIR_SL_CATEGORIES_NAME, Context.MODE_PRIVATE);
        File categoriesFile = new File(pagesDir.getAbsolutePath() + File.separator + SLDevConfig.DIR_SL_CATEGORIES_NAME + categoryId);

        Utils.serializeObject(data, categoriesFile.getAbsolutePath());
    }

    /**
     * Stores the user in memory and in the files directory, then passes the login id, name,
     * session ids and token to LoginHelper.
     */
    public static void saveSLUser(SLUser userInfo) {
        if (userInfo == null) {
            DLog.w(TAG, "saveSLUser error, data is null.");
            return;
        }
        SLDataCore.put(KEY_SLUSER_INFO, userInfo);
        // 保存至文件
        Context context = GJApplication.getContext();
        File userFile = new File(context.getFilesDir().getPath() + File.separator + KEY_SLUSER_INFO);
        Log.d(TAG, "saveSLUser:" + userFile.getAbsolutePath() + " user:" + userInfo);
        Utils.serializeObject(userInfo, userFile.getAbsolutePath());
        LoginHelper.saveLoginValue2(ClientApplication.getContext(), userInfo.loginId, userInfo.loginName, userInfo.sessionId, userInfo.token, userInfo.wapSessionId);
    }
    public static SLUser getSLUser() {
        SLUser userInfo = null;
        if (SLDataCore.get(KEY_SLUSER_INFO) != null) {
            userInfo = (SLUser) SLDataCore.get(KEY_SLUSER_INFO);
            return userInfo;
        }
        // 内存缓存中获取不到，尝试读文件
        Context context = GJApplication.getContext();
        File userFile = new File(context.getFilesDir().getPath() + File.separator + KEY_SLUSER_INFO);
        if (userFile.exists()) {
            userInfo = (SLUser) Utils.deserializeObject(userFile.getAbsolutePath());
            // Unlike the list-based getters, only a null result counts as a failed read here.
            if (userInfo == null) {
                // 文件数据反序列化失败
                userFile.delete();
            } else {
                SLDataCore.put(KEY_SLUSER_INFO,userInfo);
            }
        }
        return userInfo;
    }

    public static SLData getNoticeMessages() {
        SLData data = null;
        // A single fixed key is used, so at most one set of notice messages is cached.
        if (SLDataCore.get(KEY_SL_NOTICE_MESSAGE) != null) {
            data = (SLData) SLDataCore.get(KEY_SL_NOTICE_MESSAGE);
            DLog.v(TAG, "mem cache:" + data);
            return data;
        }
        // 内存缓存中获取不到，尝试读文件
        Context context = GJApplication.getContext();
        File pagesFile = new File(context.getFilesDir().getPath() + File.separator + KEY_SL_NOTICE_MESSAGE);
        DLog.d(TAG, "getNoticeMessages:" + pagesFile.getAbsolutePath());
        if (pagesFile.exists()) {
            data = (SLData) Utils.deserializeObject(pagesFile.getAbsolutePath());
            if (data == null || data.mDataList == null || data.mDataList.size() <= 0) {
                // 文件数据反序列化失败
                pagesFile.delete();
            } else {
                SLDataCore.put(KEY_SL_NOTICE_MESSAGE, data);
            }
        }
        return data;
    }

    /**
     * Same write order as saveGJCategories: memory first, then a serialized file in the files
     * directory.
     */
    public static void saveNoticeMessages(SLData data) {
        if (data == null) {
            DLog.w(TAG, "saveNoticeMessages error, data is null.");
            return;
        }
        SLDataCore.put(KEY_SL_NOTICE_MESSAGE, data);
        // 保存至文件
        Context context = GJApplication.getContext();
        File pagesFile = new File(context.getFilesDir().getPath() + File.separator + KEY_SL_NOTICE_MESSAGE);
        DLog.d(TAG, "saveNoticeMessages:" + pagesFile.getAbsolutePath() + " data:" + data);
        Utils.serializeObject(data, pagesFile.getAbsolutePath());
    }
}
