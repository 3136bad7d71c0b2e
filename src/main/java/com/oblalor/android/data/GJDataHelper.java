/*
 * Holds app-wide state in two layers: a static Hashtable that callers share as an in-memory
 * key/value store, and several SharedPreferences files that persist the user id, located city,
 * schedule, update, shortcut and report settings. Several getters read a static cache or the store
 * first and fall back to preferences. The network helpers build a parameter map, have
 * ServiceProtocolBasic wrap it into an HttpUriRequest, and queue it as a RequestEntry on the
 * shared ServiceClient. The geography response is parsed, written to a per-city file and later
 * merged back into a Cityinfor by readCityInfoFromFile. initDataBasic empties the store, so only
 * what it re-puts (loginId) survives.
 */
package com.oblalor.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.data.datamode.GJCity;
import com.oblalor.android.data.datamode.GJSetTimeInfo;
import com.oblalor.android.data.datamode.GJUpdateInfo;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DBManagerBasic;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.OnSaveListener;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

public class GJDataHelper {

    public static final String KEY_CAR_BRAND_DATA_FOR_FILTER = "car_brand_data_for_filter";

    public static final String KEY_CAR_BRAND_DATA_FOR_PUBLISH = "car_brand_data_for_publish";

    public static final String KEY_HOUSE_AGENT_AUTHORITY = "house_agent_authority";

    public static final String KEY_HOUSE_AGENT_XIAOQU = "house_agent_xiaoqu";

    /**
     * Running total behind creatKey: each call adds the current time in milliseconds, so two calls
     * at times T1 and T2 yield T1 and then T1+T2.
     */
    private static long key = 0l;

    /**
     * Set through setNearCityInfor and reset to null by initDataBasic.
     */
    protected static Cityinfor nearCityInfor;

    /**
     * Cached user id, null until getUUID, refreshUUID or saveUUID fills it; once set, getUUID no
     * longer reads preferences.
     */
    private static String uuid;

    /**
     * Shared by every caller of put, get and the other store methods; it holds entries such as
     * "userId", "loginId", "gJUpdateInfo", the vendor fields and the values stored by putTempData
     * under generated keys.
     */
    public static Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

    public static boolean isGanjiClientRun = false;

    public static boolean isFriendsHomeManager = false;


    /**
     * Null or empty ids are ignored. A valid id updates three places at once: the static cache,
     * the store under "userId", and the "uuid" preferences file, which commit writes
     * synchronously.
     */
    public static synchronized void saveUUID(String uuid, Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            GJDataHelper.uuid = uuid;
            put("userId", GJDataHelper.uuid);
            SharedPreferences sp = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("uuid", GJDataHelper.uuid);
            edit.commit();
        }
    }

    /**
     * Loads lazily: preferences are read only while the cache is null, so a later change to the
     * preferences file is not seen here until refreshUUID runs. An empty stored value falls back
     * to DevConfigLib.DEFAULT_UUID.
     */
    public static String getUUID(Context context) {
        if (uuid == null) {
            String u = context.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
            if (u.length() > 0)
                uuid = u;
            else
                uuid = DevConfigLib.DEFAULT_UUID;
        }
        return uuid;
    }

    /**
     * Same lookup as getUUID but always rereads preferences and overwrites the cache, even when
     * one is already set.
     */
    public static String refreshUUID(Context context) {
        String u = context.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
        if (u.length() > 0)
            uuid = u;
        else
            uuid = DevConfigLib.DEFAULT_UUID;
        return uuid;
    }

    /**
     * Each call adds a positive millisecond value to the total, so successive calls return
     * increasing, distinct strings.
     */
    public static String creatKey() {
        key += System.currentTimeMillis();
        return String.valueOf(key);
    }

    /**
     * A null key throws only when DLog.debuggable is set; in other builds it is silently ignored.
     */
    public static void deleteObjectByKey(String key) {
        if (key == null) {
            if (DLog.debuggable) {
                throw new RuntimeException("key can't be null!");
            }
        } else {
            hashtable.remove(key);
        }
    }

    /**
     * With isDeleteObject true the value is removed after it is read, so a second read returns
     * null. A null key returns null here without the debug exception thrown by put.
     */
    public static Object get(String key, boolean isDeleteObject) {
        Object object = null;
        if (key != null) {
            object = hashtable.get(key);

            if (isDeleteObject) {
                hashtable.remove(key);
            }
        }
        return object;
    }

    /**
     * Same debug-only null check as put; a null key in other builds answers false.
     */
    public static boolean isContainsKey(String key) {
        boolean bValue = false;
        if (key == null) {
            if (DLog.debuggable) {
                throw new RuntimeException("key can't be null!");
            }
        } else {
            bValue = hashtable.containsKey(key);
        }

        return bValue;
    }

    /**
     * Hashtable rejects null keys and values with a NullPointerException, so both are checked
     * first: debug builds throw, other builds drop the call without storing anything.
     */
    public static void put(String key, Object value) {
        if (key == null) {
            if (DLog.debuggable) {
                throw new RuntimeException("key can't be null!");
            }
        } else if (value == null) {
            if (DLog.debuggable) {
                throw new RuntimeException("value can't be null!");
            }
        } else {
            hashtable.put(key, value);
        }
    }

    /**
     * The generated key is the only handle to the stored value; reading it with get(key, true)
     * removes it again.
     */
    public static String putTempData(Object data) {
        String key = creatKey();
        put(key, data);
        return key;
    }

    public static void removeAll() {
        if (hashtable != null) {
            hashtable.clear();
        }
    }

    public static Cityinfor getNearCityInfor() {
        return nearCityInfor;
    }

    public static void setNearCityInfor(Cityinfor cityInfor) {
        nearCityInfor = cityInfor;
    }

    /**
     * A null timeInfo writes nothing. The three longs are stored under the same names that
     * getSetTimeInfo reads back.
     */
    public static void saveSetTimeInfo(Context context, GJSetTimeInfo timeInfo) {
        if (timeInfo != null) {
            SharedPreferences sp = context.getSharedPreferences("GJSetTimeInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putLong("updateTime", timeInfo.updateTime);
            spEdit.putLong("startTimeSlot", timeInfo.startTimeSlot);
            spEdit.putLong("endTimeSlot", timeInfo.endTimeSlot);
            spEdit.commit();
        }
    }

    private static final String SHORTCUT_DIR = "/ganji/shortcut";
    private static final String PREF_GENERAL_ATTR_SHORTCUTS_STATE = "shortcutsState";

    /**
     * The marker directory lives on external storage, so this answers false whenever the card is
     * unavailable, even if a shortcut was created earlier.
     */
    public static boolean shortcutExists() {
        boolean r = false;
        if (FileUtil.sdcardAvailable()) {
            File sd = new File(Environment.getExternalStorageDirectory().getPath() + SHORTCUT_DIR);
            r = sd.exists();
        }
        return r;
    }

    /**
     * Creation failures are swallowed, so after a failed write shortcutExists simply keeps
     * returning false.
     */
    public static void setShortcutCreated() {
        if (FileUtil.sdcardAvailable()) {
            File sd = new File(Environment.getExternalStorageDirectory().getPath() + SHORTCUT_DIR);
            try {
                FileUtil.createFile(sd);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stored in the "general" file that also holds the SMS prefix, message phone and
     * recommend-apps flag.
     */
    public static void setShortcutsState(Context context, boolean hasShareCut) {
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putBoolean(PREF_GENERAL_ATTR_SHORTCUTS_STATE, hasShareCut);
        spEdit.commit();
    }

    /**
     * Defaults to true when nothing has been saved yet.
     */
    public static boolean getShortcutsState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_GENERAL_ATTR_SHORTCUTS_STATE, true);
    }

    // 获取信息定时任务设置
    public static GJSetTimeInfo getSetTimeInfo(Context context) {

        // Always returns a new object; keys that were never saved take the GJSetTimeInfo default
        // constants.
        GJSetTimeInfo timeInfo;
        SharedPreferences sp = context.getSharedPreferences("GJSetTimeInfo", Context.MODE_PRIVATE);

        timeInfo = new GJSetTimeInfo();
        timeInfo.updateTime = sp.getLong("updateTime", GJSetTimeInfo.LABEL_DEF_UPDATE_TIME);
        timeInfo.startTimeSlot = sp.getLong("startTimeSlot", GJSetTimeInfo.LABEL_DEF_START_TIME_SLOT); // 早上9
        // 点
        timeInfo.endTimeSlot = sp.getLong("endTimeSlot", GJSetTimeInfo.LABEL_DEF_END_TIME_SLOT); // 晚上10
        // 点
        return timeInfo;
    }

    public static Toast toast;

    public static void toast(final Context context, final String notice) {
        toast(context, notice, Toast.LENGTH_SHORT);
    }

    /**
     * Null or empty notices are dropped. The work is posted through GJApplication.runOnUiThread,
     * so any thread may call this; any exception, including a failed cast of the application
     * context, is swallowed and nothing is shown.
     */
    public static void toast(final Context context, final String notice, final int type) {
        if (notice != null && notice.length() > 0) {
            try {
                ((GJApplication) context.getApplicationContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One Toast is shared across calls: the first call inflates the custom
                        // layout with its own context, and later calls only swap the text and
                        // duration on that view. A new notice therefore replaces the visible text
                        // instead of stacking another toast.
                        if (toast == null) {
                            toast = new Toast(context);
                            LinearLayout flatLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_toast_view, null);
                            TextView textView = (TextView) flatLayout.findViewById(R.id.toast_textview);
                            textView.setText(notice);
                            toast.setView(flatLayout);
                            toast.setDuration(type);
                        }
                        else {
                            TextView textView = (TextView) toast.getView().findViewById(R.id.toast_textview);
                            textView.setText(notice);
                            toast.setDuration(type);
                        }
                        toast.show();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null is ignored, so the stored versions string can only be replaced, never cleared, through
     * this method.
     */
    public static void saveResumeVersions(Context context, String versions) {
        if (versions != null) {
            SharedPreferences sp = context.getSharedPreferences("pullResume", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putString("pullResumeVersions", versions);
            spEdit.commit();
        }
    }

    /**
     * Returns an empty string when nothing was saved.
     */
    public static String getResumeVersions(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pullResume", Context.MODE_PRIVATE);
        return sp.getString("pullResumeVersions", "");
    }

    // 保存定位城市信息
    public static void saveCurrentCityInfo(Context context, Cityinfor info) {
        // Null is ignored. The cache is updated before preferences, so getCurrentCityInfo returns
        // the new city at once. Note the key mapping: "cityId" holds info.id while "city_id" holds
        // info.cityId, and getCurrentCityInfo reads them back the same way.
        if (info != null) {
            currentCityInfo = info;
            SharedPreferences sp = context.getSharedPreferences("cityInfor", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putInt("provinceId", info.provinceId);
            spEdit.putInt("provinceId", info.provinceId);
            spEdit.putString("cityId", info.id);
            spEdit.putString("city_id", info.cityId);
            spEdit.putInt("script_index", info.scriptIndex);
            spEdit.putInt("province_script_index", info.provinceScriptIndex);
            spEdit.putInt("currentDistrictIndex", info.currentDistrictIndex);
            spEdit.putInt("currentStreetIndex", info.currentStreetIndex);
            spEdit.putString("cityName", info.cityName);
            spEdit.commit();
            
        }

    }

    /**
     * Shared by saveCurrentCityInfo and getCurrentCityInfo; once it is non-null, preferences are
     * not read again.
     */
    private static Cityinfor currentCityInfo = null;

    // 获取定位城市信息
    public static Cityinfor getCurrentCityInfo(Context context) {
        // Fills the cache from preferences only on the first call after the cache has been
        // emptied.
        if (currentCityInfo == null) {
            currentCityInfo = new Cityinfor();
            SharedPreferences sp = context.getSharedPreferences("cityInfor", Context.MODE_PRIVATE);
            currentCityInfo.provinceId = sp.getInt("provinceId", -1);
            // provinceId -1 marks that no city was saved. The nearly empty object is already in
            // the cache, so later calls keep returning it until saveCurrentCityInfo replaces it.
            if (currentCityInfo.provinceId == -1)
                return currentCityInfo;
            currentCityInfo.id = sp.getString("cityId", "");
            currentCityInfo.cityId = sp.getString("city_id", "");
            currentCityInfo.scriptIndex = sp.getInt("script_index", -1);
            currentCityInfo.provinceScriptIndex = sp.getInt("province_script_index", -1);
            currentCityInfo.cityName = sp.getString("cityName", "");
            currentCityInfo.currentDistrictIndex = sp.getInt("currentDistrictIndex", -1);
            // A street index only counts with a district: when the district is -1, the street is
            // forced to -1 whatever value is stored.
            if (currentCityInfo.currentDistrictIndex != -1)
                currentCityInfo.currentStreetIndex = sp.getInt("currentStreetIndex", -1);
            else
                currentCityInfo.currentStreetIndex = -1;
            // Merges the cached per-city geography file into the loaded info; the boolean result
            // is ignored, so a missing file leaves the fields read from preferences as they are.
            readCityInfoFromFile(context, currentCityInfo);
        }
        return currentCityInfo;
    }
    
    /**
     * Reads "<app dir cityInfor>/<id>_cityInfor_data", the same path getLastGeographyFromNetwork
     * writes. cloneCityVersion runs, and true is returned, only when parsing yields a city with a
     * non-null district vector. A missing file or parse error returns false and leaves infor
     * unchanged.
     */
    public static boolean readCityInfoFromFile(Context context,Cityinfor infor) {
        boolean success=false;
        try {
            String path=context.getDir("cityInfor", Context.MODE_PRIVATE).getAbsolutePath()+ File.separator + infor.id+"_"+"cityInfor_data";
            InputStream stream=StreamUtil.loadStreamFromFile(path);
            GJCity city=GJCity.parseGJCity(stream);
            if (city!=null&&city.getDistrictVector()!=null) {
                infor.cloneCityVersion(city);
                success=true;
            }
        } catch (FileNotFoundException e) {
            
        } catch (Exception e) {
        
        }
        return success;
    }

    public static boolean isChangCity = false;// 变更城市标记

    // 清空用户所有数据
    public static void initDataBasic(Activity context) {

        // Clears the whole store, including userId, vendor fields and any cached gJUpdateInfo, so
        // those must be put again afterwards.
        hashtable.clear();
        // 清除定位城市信息
        setNearCityInfor(null);
        DBManagerBasic.saveDB(context.getBaseContext());

        // The login id is read from LoginHelper after the clear and put back, but only when it is
        // non-empty.
        String loginId = LoginHelper.getLoginId(context);
        if (loginId != null && loginId.length() > 0) {
            deleteObjectByKey("loginId");
            put("loginId", loginId);
        }

    }

    // 普通config
    private static final String PREF_KEY_GENERAL_SHOW_RECOMMEND_APPS = "ShowRecommendApps";

    private static final String PREF_GENERAL_ATTR_DELETE_SMS_PREFIX = "deleteSmsPrefix";

    private static final String PREF_GENERAL_ATTR_DELETE_MESSAGE_PHONE = "message";

    /**
     * info must be non-null. The result is true only when the info carries a non-empty message
     * phone, which is also the only case in which the object is cached in the store, where
     * getMessagePhone and getDeleteSMSPrefix read it before preferences.
     */
    public static boolean saveUpdateInfo(Context context, GJUpdateInfo info) {

        boolean flagUpdate = false;

        // 删除短信前缀
        String phone = info.getMessagePhone();
        if (null != phone && phone.length() > 0) {
            flagUpdate = true;
            put("gJUpdateInfo", info);
        }

        String deleteprefix = info.getPrefix();
        if (null != deleteprefix && deleteprefix.length() > 0) {
            saveDeleteSMSPrefix(context, deleteprefix);
        }

        String messagePhone = info.getMessagePhone();
        if (null != messagePhone && messagePhone.length() > 0) {
            saveMessagePhone(context, messagePhone);
        }

        // 新版本
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        // Written on every call, whether or not any other field is present.
        sp.edit().putBoolean(PREF_KEY_GENERAL_SHOW_RECOMMEND_APPS, info.showRecommendApps).commit();

        // The stored version defaults to an empty string, so this value is never null.
        String lastNewVersion = GJDataHelper.getLastGJUpdateInfoFromLocal(context).getNewVersion();
        String latestNewVersion = info.getNewVersion();

        if (null != latestNewVersion && latestNewVersion.length() > 0) {

            // For example, a stored "" and an incoming "5.1" give "".endsWith("5.1") false, so the
            // info is saved; a stored "5.1" and an incoming "5.1" skip the save, which keeps the
            // stored LastNotifyTime.
            if (!lastNewVersion.endsWith(latestNewVersion)) {
                saveGJUpdateInfoToLocal(context, info);
            }
        }

        return flagUpdate;
    }

    /**
     * Persists the three fields that getLastGeographyFromNetwork... rather, that
     * getLastGJUpdateInfoFromLocal reads back; commit writes them synchronously.
     */
    public static void saveGJUpdateInfoToLocal(Context context, GJUpdateInfo info) {

        SharedPreferences sp = context.getSharedPreferences("GJUpdateInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString("NewVersion", info.getNewVersion());
        spEdit.putLong("UpdateTimeSection", info.getUpdateTimeSection());
        spEdit.putLong("LastNotifyTime", info.getmLastNotifyTime());
        spEdit.commit();
    }

    /**
     * Never-saved fields come back as an empty string and zeros, on a newly built object.
     */
    public static GJUpdateInfo getLastGJUpdateInfoFromLocal(Context context) {

        SharedPreferences sp = context.getSharedPreferences("GJUpdateInfo", Context.MODE_PRIVATE);

        String newVersion = sp.getString("NewVersion", "");
        long updateTimeSection = sp.getLong("UpdateTimeSection", 0);
        long lastNotifyTime = sp.getLong("LastNotifyTime", 0);

        GJUpdateInfo updateInfo = new GJUpdateInfo();
        updateInfo.setNewVersion(newVersion);
        updateInfo.setUpdateTimeSection(updateTimeSection);
        updateInfo.setmLastNotifyTime(lastNotifyTime);

        return updateInfo;
    }

    /**
     * A cached update info wins over preferences; after initDataBasic clears the store, the saved
     * preference value is returned instead.
     */
    public static String getMessagePhone(Context context) {
        String ret = "";

        GJUpdateInfo info = (GJUpdateInfo) GJDataHelper.get("gJUpdateInfo", false);
        if (info == null) {
            SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
            ret = sp.getString(PREF_GENERAL_ATTR_DELETE_MESSAGE_PHONE, "");
        } else {
            ret = info.getMessagePhone();
        }

        return ret;
    }

    public static void saveMessagePhone(Context context, String message) {
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString(PREF_GENERAL_ATTR_DELETE_MESSAGE_PHONE, message);
        spEdit.commit();
    }

    /**
     * Called from saveUpdateInfo whenever the update carries a non-empty prefix.
     */
    public static void saveDeleteSMSPrefix(Context context, String prefix) {
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString(PREF_GENERAL_ATTR_DELETE_SMS_PREFIX, prefix);
        spEdit.commit();
    }

    /**
     * When an update info is cached, the prefix comes only from that object, even if it is empty
     * and preferences hold a value.
     */
    public static String getDeleteSMSPrefix(Context context) {
        String ret = "";
        GJUpdateInfo info = (GJUpdateInfo) GJDataHelper.get("gJUpdateInfo", false);
        if (info == null) {
            SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
            ret = sp.getString(PREF_GENERAL_ATTR_DELETE_SMS_PREFIX, "");
        } else {
            ret = info.getPrefix();
        }

        return ret;
    }

    /**
     * Defaults to false until saveUpdateInfo or saveShowRecommendAppsFlag writes it.
     */
    public static boolean isShowRecommendApps(Context context) {
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_GENERAL_SHOW_RECOMMEND_APPS, false);
    }

    public static void saveShowRecommendAppsFlag(Context context, boolean showRecommendApps) {
        SharedPreferences sp = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_KEY_GENERAL_SHOW_RECOMMEND_APPS, showRecommendApps).commit();
    }

    /**
     * The key names the preferences file, so each report kind keeps its own phone/content pair.
     * The result is always a two-element array {phone, content}, with empty strings for unsaved
     * values; the application context is used, so no Context argument is needed.
     */
    public static String[] getReportInfo(String key) {
        SharedPreferences sp = GJApplication.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        String[] ret = new String[] {
                sp.getString("phone", ""), sp.getString("content", "")
        };
        return ret;
    }

    /**
     * Writes the pair that getReportInfo reads for the same key.
     */
    public static void saveReportInfo(String phone, String content, String key) {
        SharedPreferences sp = GJApplication.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString("phone", phone);
        spEdit.putString("content", content);
        spEdit.commit();
    }

    // 初始化厂商设置
    public static void initVendorInfo(Context context) {
        // 是否测试
        put("clientTest", context.getResources().getString(R.string.clientTest));
        // 厂商id
        put("customerId", context.getResources().getString(R.string.customerId));
        // 手机型号（具体到哪个手机）
        String clientAgent = android.os.Build.MODEL + "#" + GJApplication.getWidth() + "*" + GJApplication.getHeight();
        if (clientAgent == null || clientAgent.length() == 0) {
            clientAgent = context.getResources().getString(R.string.clientAgent);
        }
        // The agent is the device model plus screen size; for example, model "X" at 1080 by 1920
        // gives "X#1080*1920".
        put("clientAgent", clientAgent);
        // 版本号
        put("versionId", context.getResources().getString(R.string.versionId));
        // 设备名（厂商名/设备名）
        String model = context.getResources().getString(R.string.model);
        // The model resource is used when set; only an empty resource falls back to
        // manufacturer/model built from DeviceUtil and Build.MODEL.
        if (model == null || model.length() == 0) {
            model = DeviceUtil.getManufacturerInfo() + "/" + android.os.Build.MODEL;
        }
        put("model", model);
        // getUUID also fills the static cache, so the stored userId matches later getUUID calls.
        if (GJDataHelper.getUUID(context) != null) {
            put("userId", GJDataHelper.getUUID(context));
        } else {
            put("userId", "123456");
        }
        // A null agency id is stored as the fixed placeholder, so the "agency" entry is always
        // present after this call.
        String agency = GJApplication.getAgencyID();
        if (agency != null) {
            put("agency", agency);
        } else {
            put("agency", "agencydefaultid");
        }
    }

    // Get attributes with service

    public static void getLastGeographyFromNetwork(final Context context, final Cityinfor info, boolean sendVersion, final OnSaveListener saveListener) {
        // Runs when the request finishes and decides success; only a complete parse, file save and
        // optional DB update count as success.
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
                boolean success = false;
                // A status code of 0 with a response body in userData is the only case treated as
                // a result.
                if (requestEntry != null && requestEntry.statusCode == 0 && requestEntry.userData != null) {
                    try {
                        // The body is copied into an in-memory stream so it can be read twice:
                        // once to parse and once to save the raw bytes.
                        ByteArrayInputStream bis=StreamUtil.flushInputStream((InputStream) requestEntry.userData); 
                        if (bis.markSupported()) {
                            // On a ByteArrayInputStream the read limit is ignored and reset
                            // returns to the marked start, so mark(0) still allows a full rewind.
                            bis.mark(0);
                            GJCity gjCity=GJCity.parseGJCity(bis);
                            if (gjCity!=null&& gjCity.getDistrictVector()!=null) {
                                // Rewinding before the save writes the whole response to the file
                                // instead of only the bytes left after parsing.
                                bis.reset();
                                // Same per-city path that readCityInfoFromFile reads, keyed by
                                // info.id.
                                String path=context.getDir("cityInfor", Context.MODE_PRIVATE).getAbsolutePath()+ File.separator + info.id+"_"+"cityInfor_data";
                                StreamUtil.saveStreamToFile(bis, path);
                                
                                // The DB row is rewritten only when the server version differs;
                                // the new record copies the listed fields from info, and all other
                                // fields keep their Cityinfor defaults.
                                if (!gjCity.versionId.equals(info.verison)) {
                                    
                                    Cityinfor cityinfor = new Cityinfor();
                                    cityinfor.id = info.id;
                                    cityinfor.cityId = info.cityId;
                                    cityinfor.cityName = info.cityName;
                                    cityinfor.scriptIndex = info.scriptIndex;
                                    cityinfor.displayOrder = info.displayOrder;
                                    cityinfor.verison = gjCity.versionId;
                                    DBManagerBasic.updateCityInfor(context.getContentResolver(), cityinfor);
                                }
                                success=true;
                            }
                        }

                    } catch (Exception e) {
                    }
                }
                // The listener is called on every outcome, including a null entry or an exception,
                // with success false in those cases.
                if (saveListener != null) {
                    saveListener.onSaveCompleted(success, requestEntry);
                }
            }
        };
        issueGetLastGeographyRequest(context, requestListener, info, sendVersion);
    }

    public static void issueGetLastGeographyRequest(Context context, RequestListener requestListener, Cityinfor info, boolean sendVersion) {
        Map<String, String> entities = new HashMap<String, String>();
        // Province and city indexes are packed into one number: provinceScriptIndex 3 and
        // scriptIndex 12 give 3*100+12 = 312.
        entities.put("cityScriptIndex", URLEncoder.encode(String.valueOf(info.provinceScriptIndex * 100 + info.scriptIndex)));
        // The version is sent only when sendVersion is set; info.verison must then be non-null for
        // the encoding step.
        if (sendVersion) {
            entities.put("version", URLEncoder.encode((info.verison)));
        }
        HttpUriRequest request = ServiceProtocolBasic.getHttpRequestWithHeader2(context, entities, "json2", "GetLastGeography", true);
        // Asks the server to send the body gzip-compressed.
        request.setHeader("Accept-Encoding", "gzip");
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public static void issuegetUserRegisterRequest(Context context, RequestListener requestListener) {
        // No parameter map is passed, so the request carries only the headers set here and those
        // from ServiceProtocolBasic.
        HttpUriRequest request = ServiceProtocolBasic.getHttpRequestWithHeader2(context, null, "json2", "userRegister", false);
        request.addHeader("ReferUIID", "22");
        request.addHeader("UIID", "20");
        // 设备IMEI
        String imei = DeviceUtil.getDeviceImei(context);
        // The imei header is added only when the device id is non-empty.
        if (!TextUtils.isEmpty(imei)) {
            request.addHeader("imei", imei);
        }
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    // Check version related

    public static void startUpdateCityVersion(Context context, Cityinfor cityinfor) {
        // Sends the stored version and passes no listener, so the outcome shows only in the saved
        // city file and the DB row.
        getLastGeographyFromNetwork(context, cityinfor, true, null);
    }

    public static void issueUserCheckVersionRequest(Context context, RequestListener requestListener, int versionUpdateType, boolean hasAsk) {
        Map<String, String> entities = new HashMap<String, String>();
        // hasAsk selects the entry: "upgradeMode" set to "1" when true, otherwise "UpgradeMode"
        // set to "2".
        if (hasAsk) {
            entities.put("upgradeMode", "1");
        } else {
            entities.put("UpgradeMode", "2");
        }
        
        entities.put("width",String.valueOf(GJApplication.getWidth()));
        entities.put("cityScriptIndex", "0");

        // On WiFi the access mode is "wifi"; otherwise it is the active network's extra info, and
        // the parameter is left out when there is none.
        if (NetworkUtil.getNetworkConnectType(context) == NetworkUtil.NetworkConnectType.WIFI) {
            entities.put("accessMode", "wifi");
        } else {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().length() > 0) {
                entities.put("accessMode", URLEncoder.encode(networkInfo.getExtraInfo()));
            }
        }

        HttpUriRequest request = ServiceProtocolBasic.getHttpRequestWithHeader2(context, entities, "json2", "CheckVersion", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        // The tag carries versionUpdateType through to the listener, so one listener can tell
        // apart requests of different types.
        requestEntry.tag = versionUpdateType;
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    // About

    public static void issueUserOpinionRequest(Context context, RequestListener requestListener, String sugContent, String phoneNo) {

        Map<String, String> entities = new HashMap<String, String>();
        // sugContent must be non-null, because URLEncoder.encode throws on null; the phone is sent
        // only when non-empty.
        entities.put("contents", URLEncoder.encode(sugContent));

        if (phoneNo != null && phoneNo.length() > 0) {
            entities.put("phone", URLEncoder.encode((phoneNo)));
        }

        // Unlike the other requests, this one uses getHttpRequestWithHeader with NEW_BASE_URL and
        // the "bin" format rather than "json2".
        HttpUriRequest request = ServiceProtocolBasic.getHttpRequestWithHeader(context, ServiceProtocolBasic.NEW_BASE_URL, entities,
                "bin", "YJJY", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(requestListener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

}
