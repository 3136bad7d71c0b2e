/*
 * Wraps a poll reply that carries only new-message counts: when data is a JSON object it is handed
 * to IMNewCount, and then the raw data is cleared and the reply kept in imResult. For any other
 * data type imNewCount stays null.
 */
package com.oblalor.android.webim.data;

import org.json.JSONObject;

/**
 * 新消息数
 *
 */
public class IMPollNewMsgCount {

    public IMPollMessage imResult = null;

    public IMNewCount imNewCount = null;


    public IMPollNewMsgCount(IMPollMessage inIMPollMessage) {
        if (inIMPollMessage != null) {
            if (inIMPollMessage.type == IMPollMessage.TYPE.JSON) {
                JSONObject json = (JSONObject) inIMPollMessage.data;
                imNewCount = IMNewCount.parseIMNewCountByJSON(json);
            }

            inIMPollMessage.data = null;
            this.imResult = inIMPollMessage;
        }
    }

    @Override
    public String toString() {
        return "imResult = " + imResult.toString() + (imNewCount != null ? imResult.toString() : "imNewCount == null");
    }
}
