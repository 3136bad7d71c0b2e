/*
 * Holds four counters for new and total messages and talks, read from a server JSON object.
 * parseIMNewCountByJSON returns null for a null object. Otherwise it fills each counter with
 * optInt, so a missing or non-numeric key leaves that counter at 0.
 */
package com.oblalor.android.exwebim.data;

import org.json.JSONObject;

public class IMNewCount {

    public int msgTotalNewCount = 0;

    public int talkNewCount = 0;

    public int talkCount = 0;

    public int msgTotalCount = 0;

    public static final String KEY_MSGTOTALNEWCOUNT = "msgTotalNewCount";

    public static final String KEY_TALKNEWCOUNT = "talkNewCount";

    public static final String KEY_TALKCOUNT = "talkCount";

    public static final String KEY_MSGTOTALCOUNT = "msgTotalCount";

    public static IMNewCount parseIMNewCountByJSON(JSONObject jsonObject) {
        IMNewCount imNewCount = null;
        if (null == jsonObject) {
            return imNewCount;
        }
        imNewCount = new IMNewCount();
        imNewCount.msgTotalNewCount = jsonObject
                .optInt(KEY_MSGTOTALNEWCOUNT);
        imNewCount.msgTotalCount = jsonObject.optInt(KEY_MSGTOTALCOUNT);
        imNewCount.talkCount = jsonObject.optInt(KEY_TALKCOUNT);
        imNewCount.talkNewCount = jsonObject
                .optInt(KEY_TALKNEWCOUNT);
        return imNewCount;
    }

    @Override
    public String toString() {
        return "msgTotalNewCount = " + msgTotalNewCount + " talkNewCount = "
                + talkNewCount + "talkCount = " + talkCount + "msgTotalCount = "
                + msgTotalCount;
    }
}
