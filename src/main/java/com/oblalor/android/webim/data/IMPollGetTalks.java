/*
 * Parses a poll reply whose data is a JSON object into new-message counts and a list of talk
 * details. The constructor first reads the counts with IMNewCount, and reads the "talkdetails"
 * array only when that result reports a positive talkCount, skipping entries that IMData cannot
 * parse. Afterwards the raw data is cleared and the reply is kept in imResult for its error
 * fields.
 */
package com.oblalor.android.webim.data;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMPollGetTalks {

    public static final String KEY_MSGTOTALNEWCOUNT = "msgTotalNewCount";

    public static final String KEY_MSGTOTALCOUNT = "msgTotalCount";

    public static final String KEY_TALKDETAILS = "talkdetails";

    public static final String KEY_TALK_COUNT = "talkCount";

    public IMPollMessage imResult = null;

    public IMNewCount imNewCount = null;

    public Vector<IMData> talkdetails = null;

    public IMPollGetTalks(IMPollMessage inIMPollMessage) {
        if (inIMPollMessage != null) {
            if (inIMPollMessage.type == IMPollMessage.TYPE.JSON) {
                JSONObject json = (JSONObject) inIMPollMessage.data;
                if (json != null) {
                    imNewCount = IMNewCount.parseIMNewCountByJSON(json);
                    // A talkCount of zero or less leaves talkdetails null even when the array is
                    // present in the JSON.
                    if (imNewCount != null && imNewCount.talkCount > 0) {
                        JSONArray talkdetailsArray = json.optJSONArray(KEY_TALKDETAILS);
                        if (talkdetailsArray != null && talkdetailsArray.length() > 0) {
                            // talkCount only sets the starting capacity, so the vector still grows
                            // to the number of parseable entries; a count of 2 with 5 good entries
                            // yields 5 items.
                            talkdetails = new Vector<IMData>(imNewCount.talkCount);
                            int size = talkdetailsArray.length();
                            for (int i = 0; i < size; i++) {
                                IMData imData = IMData.parseData(talkdetailsArray.optJSONObject(i));
                                if (imData != null) {
                                    talkdetails.add(imData);
                                }
                            }
                        }
                    }
                }
            }
            inIMPollMessage.data = null;
            this.imResult = inIMPollMessage;
        }
    }

    @Override
    public String toString() {
        return "imResult = " + imResult.toString();
    }
}
