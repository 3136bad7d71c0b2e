/*
 * Holds one operations message parsed from a JSON object, and manages the list of such messages
 * stored as a JSON array in the file OperateMsg under the app-private "common" directory. Each
 * static helper reloads the whole array from that file, changes it in memory and writes the whole
 * array back through saveOperateMsgToFile, so no state is cached between calls. A missing or
 * unparseable file reads as an empty array, and failures during updates are swallowed silently.
 * Unread state lives in each object's "unread" key, which counts as true when the key is absent.
 */
package com.oblalor.android.data.datamode;

import android.content.Context;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateMsg {
	public int id;

    public int type;

    public String title;

    public String content;

    /**
     * Starts as true; the constructor then takes the JSON "unread" value, which also falls back to
     * true when missing.
     */
    public boolean unread = true;

    public String time;

    /**
     * Raw JSON text of the source object, kept alongside the parsed fields.
     */
    public String json;

    /**
     * Fields are read with opt calls, so missing keys give 0, an empty string or the stated
     * default instead of throwing; if an exception does occur, the fields not yet set keep their
     * defaults.
     */
    public OperateMsg(JSONObject o) {
        try {
            json = o.toString();

            id = o.optInt("id");
            type = o.optInt("type");
            title = o.optString("title");
            content = o.optString("content");

            // A missing receiveTime reads as 0, the epoch, which never matches today and so takes
            // the MM-dd branch.
            long receiveTime = o.optLong("receiveTime");
            unread = o.optBoolean("unread", true);

            // c2 is cloned from the current-time calendar so both share the same time zone before
            // c2 is moved to the receive time. Comparing year, month and day picks HH:mm for a
            // message received today (for example 09:05) and MM-dd for any other day.
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = (Calendar) c1.clone();
            c2.setTimeInMillis(receiveTime);

            if (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && c2.get(Calendar.MONTH) == c1.get(Calendar.MONTH) && c2.get(Calendar.DAY_OF_MONTH) == c1.get(Calendar.DAY_OF_MONTH)) {
                // 是今天收到的消息，显示时间
                time = new SimpleDateFormat("HH:mm").format(new Date(receiveTime));
            } else {
                // 显示日期
                time = new SimpleDateFormat("MM-dd").format(new Date(receiveTime));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the whole file through StreamUtil and parses it as a JSON array; any failure,
     * including a file that does not exist yet, yields a new empty array, so callers never receive
     * null.
     */
    public static JSONArray getOperateMsgFromFile() {
        final String operateMsgFileName = "OperateMsg";
        JSONArray array;
        try {
            File f = new File(GJApplication.getContext().getDir("common", Context.MODE_PRIVATE), operateMsgFileName);
            array = new JSONArray(StreamUtil.getStringFromInputStream(new FileInputStream(f)));
        } catch (Exception e) {
            array = new JSONArray();
        }
        return array;
    }

    /**
     * Marks only the first entry whose id matches and saves at once; if nothing matches, the file
     * is not rewritten.
     */
    public static void setRead(int id) {
        try {
            JSONArray array = OperateMsg.getOperateMsgFromFile();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o.optInt("id") == id) {
                    o.put("unread", false);

                    OperateMsg.saveOperateMsgToFile(array);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the array without every entry whose id matches, so all duplicates of that id are
     * removed; the file is rewritten even when nothing matched.
     */
    public static void deleteMsg(int id) {
        try {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();

            JSONArray array = OperateMsg.getOperateMsgFromFile();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o.optInt("id") != id) {
                    list.add(o);
                }
            }

            OperateMsg.saveOperateMsgToFile(new JSONArray(list));
        } catch (Exception e) {
        }
    }
    
    /**
     * Sets unread to false on every entry and writes the array back once, after the loop.
     */
    public  static void setAllRead(){
    	try {
            JSONArray array = OperateMsg.getOperateMsgFromFile();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);                
                    o.put("unread", false);
            }
            OperateMsg.saveOperateMsgToFile(array);
        } catch (Exception e) {
        }	
    }

    /**
     * Overwrites the same file that getOperateMsgFromFile reads, using the array's JSON text.
     */
    public static void saveOperateMsgToFile(JSONArray array) {
        final String operateMsgFileName = "OperateMsg";
        try {
            File f = new File(GJApplication.getContext().getDir("common", Context.MODE_PRIVATE), operateMsgFileName);
            StreamUtil.saveStringToFile(array.toString(), f.getAbsolutePath());
        } catch (Exception e) {
        }
    }

    /**
     * Counts entries whose unread key is true or missing, the same default the constructor uses; a
     * read failure gives 0.
     */
    public static int getUnreadOperateMsgCount() {
        int unreadCount = 0;
        try {
            JSONArray array = OperateMsg.getOperateMsgFromFile();

            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o.optBoolean("unread", true)) {
                    unreadCount++;
                }
            }
        } catch (Exception e) {
        }

        return unreadCount;
    }
}
