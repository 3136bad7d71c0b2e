/*
 * Turns a poll reply whose data is a JSON array into a list of parsed IMData items. The
 * constructor skips entries that parse to null, then clears the reply's raw data and keeps the
 * reply in imPollMessage so its error fields stay readable.
 */
package com.oblalor.android.webim.data;

import java.util.Vector;

import org.json.JSONArray;

public class IMPollData {

    public IMPollMessage imPollMessage = null;
    /**
     * Stays null when the reply is not an array or the array is empty, so callers must test for
     * null rather than for an empty vector.
     */
    public Vector<IMData> imDataVector = null;

    public IMPollData(IMPollMessage inIMPollMessage) {
        if (inIMPollMessage != null) {
            if (inIMPollMessage.type == IMPollMessage.TYPE.JSON_ARRAY) {
                JSONArray talkdetailsArray = (JSONArray) inIMPollMessage.data;
                if (talkdetailsArray != null && talkdetailsArray.length() > 0) {
                    imDataVector = new Vector<IMData>();
                    int size = talkdetailsArray.length();
                    for (int i = 0; i < size; i++) {
                        IMData item = IMData.parseData(talkdetailsArray.optJSONObject(i));
                        if (item != null) {
                            imDataVector.add(item);
                        }
                    }
                }
            }
            inIMPollMessage.data = null;
            this.imPollMessage = inIMPollMessage;
        }
    }

    @Override
    public String toString() {
        return "imResult = " + imPollMessage.toString() + (imDataVector != null ? "size = " + imDataVector.size()
                : "talkdetails == null");
    }
}
