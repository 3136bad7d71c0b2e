/*
 * Records user activity as comma-separated trace lines and hands them to one background worker
 * thread, which stores each through UserTraceDatabaseHelper. The public add methods first check an
 * application client flag, then build a line that starts with a tag or action id and a timestamp,
 * and queue it with a table name and a target URL. The worker takes items in arrival order and
 * calls syncAddLog, which persists the entity and passes this object as the UserTraceListener.
 * onAddComplete and onReportComplete compare the unreported row count with the threshold from
 * getMaxRecordCount and ask the helper to report. For "userTraces" rows it also keeps a running
 * counter in the "general" preferences.
 */
package com.oblalor.android.usertrace;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.util.TimeUtil;

import java.util.ArrayList;

public class UserTracer implements UserTraceListener {
    // activityklog参数
    public static String HTTP_URL = "";

    public static String ACTION_HTTP_URL = "";

    public static final String PREFERENCE_NAME = "UserTracer";

    public static String PARAM_UID = "uid";

    public static String PARAM_CUSTOM_ID = "customerId";

    public static String PARAM_AGENCY_ID = "clientAgent";

    public static String PARAM_VERSION_ID = "versionId";

    public static String PARAM_LOG = "Log";

    public static String ACTION_PARAM_LOG = "log";

    public static String MARK_LOG_SEPARATOR = "|";

    /**
     * Key under PREFERENCE_NAME where setMaxRecordCount persists the tag-trace threshold.
     */
    public static final String KEY_MAX_RECORD_NUMBER = "MAX_RECORD_NUMBER";

    /**
     * Threshold for HTTP_URL rows when neither maxCount nor the stored preference is set.
     */
    public static final int DEFAULT_RECORD_NUMBER = 30;

    /**
     * Threshold for ACTION_HTTP_URL rows and for any entity whose url is null or matches neither
     * URL.
     */
    public static final int ACTION_DEFAULT_RECORD_NUMBER = 5;

    private static UserTracer instance = null;

    private final Context mContext;

    /**
     * Started in the constructor and loops forever, so exactly one worker exists per instance.
     */
    private AddLogThread mAddLogThread;

    private UserTraceDatabaseHelper databaseHelper;

    public static boolean onceUpdate = false;

    /**
     * Zero means no threshold set in this process yet, so getMaxRecordCount falls back to the
     * stored preference.
     */
    private int maxCount = 0;

    private UserTracer(Context context) {
        mContext = context;
        databaseHelper = new UserTraceDatabaseHelper(mContext);
        mAddLogThread = new AddLogThread();
        mAddLogThread.start();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances and two worker threads;
     * the context from the first call is kept and later ones are ignored.
     */
    public static synchronized UserTracer getInstance(Context context) {
        if (instance == null) {
            instance = new UserTracer(context);
        }
        return instance;
    }

    /**
     * LazyHouse客户端activity tag
     * 
     * @param tag
     */
    public void addLazyHouseClient(int tag) {
        // When the flag is false the trace is dropped without being queued.
        if (GJApplication.isLazyHouseClient) {
            // Builds "tag,timestamp"; tag 12 gives "12," followed by the value of
            // TimeUtil.getTimeStamp().
            StringBuffer tempUserTrace = new StringBuffer();
            tempUserTrace.append(tag);
            tempUserTrace.append(",");
            tempUserTrace.append(TimeUtil.getTimeStamp());
            mAddLogThread.addLog(tempUserTrace.toString(), "userTraces", HTTP_URL);
        }
    }

    /**
     * LazyHouse客户端activity tag
     * 
     * @param tag
     */
    public void addLazyHouseClient(int tag, String param) {
        if (GJApplication.isLazyHouseClient) {
            StringBuffer tempUserTrace = new StringBuffer();
            tempUserTrace.append(tag);
            tempUserTrace.append(",");
            tempUserTrace.append(TimeUtil.getTimeStamp());
            tempUserTrace.append(",");
            // Adds a third field; a null param is appended by StringBuffer as the text "null".
            tempUserTrace.append(param);
            mAddLogThread.addLog(tempUserTrace.toString(), "userTraces", HTTP_URL);
        }
    }

    /**
     * 房屋经济人平台activity tag
     * 
     * @param tag
     */
    public void addHouseBrokerClient(int tag) {
        if (GJApplication.isHouseBrokerClient) {
            StringBuffer tempUserTrace = new StringBuffer();
            tempUserTrace.append(tag);
            tempUserTrace.append(",");
            tempUserTrace.append(TimeUtil.getTimeStamp());
            mAddLogThread.addLog(tempUserTrace.toString(), "userTraces", HTTP_URL);
        }
    }

    /**
     * 房屋经济人平台activity tag
     *
     * @param tag
     */
    public void addHouseBrokerClient(int tag, String string) {
        if (GJApplication.isHouseBrokerClient) {
            StringBuffer tempUserTrace = new StringBuffer();
            tempUserTrace.append(tag);
            tempUserTrace.append(",");
            tempUserTrace.append(TimeUtil.getTimeStamp());
            tempUserTrace.append(",");
            tempUserTrace.append(string);
            mAddLogThread.addLog(tempUserTrace.toString(), "userTraces", HTTP_URL);
        }
    }

    public void add(int tag) {
        // Same "tag,timestamp" line as the tag methods above, but gated by the isGanjiClient flag
        // instead.
        if (GJApplication.isGanjiClient) {
            StringBuffer temp = new StringBuffer();
            temp.append(tag);
            temp.append(",");
            temp.append(TimeUtil.getTimeStamp());
            mAddLogThread.addLog(temp.toString(), "userTraces", HTTP_URL);
        }
    }

    public void add(int tag, String param) {
        if (GJApplication.isGanjiClient) {
            StringBuffer temp = new StringBuffer();
            temp.append(tag);
            temp.append(",");
            temp.append(TimeUtil.getTimeStamp());
            temp.append(",");
            temp.append(param);
            mAddLogThread.addLog(temp.toString(), "userTraces", HTTP_URL);
        }
    }

    /**
     * Builds a nine-field action line
     * "actionId,timestamp,itemInfo,model,who,price,cityId,categoryId,categoryType" and queues it
     * for the action table.
     */
    public void add(String actionId, int model, int who, int price, String cityId, String categoryId,
            String categoryType) {
        // 通用行为用户日志添加
        if (GJApplication.isGanjiClient) {
            Cityinfor mCityinfor = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());
            // Packs the current city's two indexes into one number: provinceScriptIndex 3 and
            // scriptIndex 7 give 3*100+7 = 307.
            int itemInfo = mCityinfor.provinceScriptIndex * 100 + mCityinfor.scriptIndex;
            String mModel = "";
            // Negative int arguments leave their field empty, keeping the field count fixed; model
            // -1 with who 2 gives ",,2" in those positions.
            if (model > -1) {
                mModel = new Integer(model).toString();
            }

            String wWho = "";
            if (who > -1) {
                wWho = new Integer(who).toString();
            }

            String wPrice = "";
            if (price > -1) {
                wPrice = new Integer(price).toString();
            }

            // Null strings become empty fields rather than the text "null".
            if (cityId == null) {
                cityId = "";
            }
            if (categoryId == null) {
                categoryId = "";
            }
            if (categoryType == null) {
                categoryType = "";
            }
            StringBuffer temp = new StringBuffer();
            temp.append(actionId);
            temp.append(",");
            temp.append(TimeUtil.getTimeStamp());
            temp.append(",");
            temp.append(itemInfo);
            temp.append(",");
            temp.append(mModel);
            temp.append(",");
            temp.append(wWho);
            temp.append(",");
            temp.append(wPrice);
            temp.append(",");
            temp.append(cityId);
            temp.append(",");
            temp.append(categoryId);
            temp.append(",");
            temp.append(categoryType);
            mAddLogThread.addLog(temp.toString(), "actionUserTraces", ACTION_HTTP_URL);
        }
    }

    /**
     * One queued trace, kept until the worker passes its fields to syncAddLog.
     */
    private class LogItem {
        String userTrace;

        String tableName;

        String url;
    }

    /**
     * Single-consumer queue: callers enqueue under the thread's monitor and the worker drains it
     * one item at a time.
     */
    private class AddLogThread extends Thread {
        private ArrayList<LogItem> mLogItems = new ArrayList<LogItem>();

        /**
         * Synchronized on the thread object, the same lock run uses, so adding and removing never
         * interleave; notify wakes the worker if it is waiting.
         */
        public synchronized void addLog(String userTrace, String tableName, String url) {
            LogItem item = new LogItem();
            item.userTrace = userTrace;
            item.tableName = tableName;
            item.url = url;
            mLogItems.add(item);
            notify();
        }

        @Override
        public void run() {

            while (true) {
                LogItem item;
                synchronized (this) {
                    // Rechecks emptiness after each wake, because wait can return without a new
                    // item.
                    while (mLogItems.isEmpty()) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    // Removing from index 0 makes processing first-in, first-out.
                    item = mLogItems.remove(0);
                }
                // Runs outside the lock so callers can keep enqueuing while the database write is
                // in progress.
                syncAddLog(item.userTrace, item.tableName, item.url);
            }
        }
    }

    /**
     * Normally called on the worker thread; only "userTraces" rows advance the preference counter
     * before the entity is stored.
     */
    public void syncAddLog(String userTrace, String tableName, String url) {

        if (tableName.equals("userTraces")) {
            addUserTraceCount(getUserTraceCount(mContext) + 1);
        }

        UserTraceEntity entity = new UserTraceEntity();
        entity.userTrace = userTrace;
        // The stored time is when the worker persists the row, not when add was called.
        entity.addTime = System.currentTimeMillis();
        entity.table = tableName;
        entity.url = url;
        databaseHelper.add(entity, this);

    }

    @Override
    public void onAddComplete(UserTraceEntity entity) {
        if (entity != null) {
            int totalCount = databaseHelper.getTotalCount(entity, UserTraceEntity.UN_REPORT);
            // With the default of 30 for tag traces, the 30th unreported row starts a report.
            if (totalCount >= getMaxRecordCount(entity)) {
                databaseHelper.report(entity, this);
            }
        }
    }

    @Override
    public void onReportComplete(UserTraceEntity entity) {
        if (entity != null) {
            // Deletes the reported rows, then requests another report while the remaining
            // unreported rows still reach the threshold.
            databaseHelper.detele(entity);
            int totalCount = databaseHelper.getTotalCount(entity, UserTraceEntity.UN_REPORT);

            if (totalCount >= getMaxRecordCount(entity)) {
                databaseHelper.report(entity, this);
            }
        }
    }

    public void setMaxRecordCount(int count) {
        // Zero or negative counts are ignored; a valid count is cached in maxCount and persisted
        // so later processes can read it.
        if (count > 0) {
            maxCount = count;
            SharedPreferences p = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            e.putInt(KEY_MAX_RECORD_NUMBER, count);
            e.commit();
        }
    }

    /**
     * Chooses the threshold from the entity's url; null entity, null url or an unknown url all
     * give 5.
     */
    public int getMaxRecordCount(UserTraceEntity entity) {
        int count = ACTION_DEFAULT_RECORD_NUMBER;
        if (entity != null) {
            if (entity.url != null) {
                if (entity.url.equals(HTTP_URL)) {

                    // Without a cached value, reads the stored preference, defaulting to 30 when
                    // it was never saved.
                    if (maxCount <= 0) {
                        SharedPreferences p = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                        count = p.getInt(KEY_MAX_RECORD_NUMBER, DEFAULT_RECORD_NUMBER);
                    } else {
                        count = maxCount;
                    }

                } else if (entity.url.equals(ACTION_HTTP_URL)) {
                    count = ACTION_DEFAULT_RECORD_NUMBER;
                }
            }
        }
        return count;
    }

    /**
     * Reads the running count of "userTraces" rows from the "general" preferences, 0 if absent.
     */
    private int getUserTraceCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("general",
                android.app.Activity.MODE_PRIVATE);
        return pref.getInt("actionTims", 0);
    }

    /**
     * Saves the new count; only at exactly 200, 600 or 1000 is isShowMarket set true, so 201
     * changes nothing else.
     */
    private void addUserTraceCount(int count) {

        saveUserTraceCount(mContext, count);
        switch (count) {
            case 200:
            case 600:
            case 1000: {
                SharedPreferences pref = mContext.getSharedPreferences("general",
                        android.app.Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isShowMarket", true);
                editor.commit();
            }
                break;
            default:
                break;
        }
    }

    private void saveUserTraceCount(Context context, int count) {
        SharedPreferences pref = context.getSharedPreferences("general",
                android.app.Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("actionTims", count);
        editor.commit();
    }
}
