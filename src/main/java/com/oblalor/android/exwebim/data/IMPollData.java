/*
 * Wraps a poll result and, when its payload is a JSON array, the conversations parsed from it. The
 * constructor parses each array element with IMData.parseData, then clears the payload and keeps
 * the result object.
 */
package com.oblalor.android.exwebim.data;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMPollData {

    public IMPollMessage imPollMessage;

    public Vector<IMData> imDataVector;

    public IMPollData(final IMPollMessage pImResult) {
        super();
        if (null != pImResult) {
            if (pImResult.type == IMPollMessage.TYPE.JSON_ARRAY) {
                final JSONArray jsonArr = (JSONArray) pImResult.data;
                // imDataVector stays null for a non-array payload or an empty array; elements that
                // parse to null are skipped.
                if (null != jsonArr && jsonArr.length() > 0) {
                    imDataVector = new Vector<IMData>();
                    final int length = jsonArr.length();
                    for (int i = 0; i < length; ++i) {
                        final JSONObject jsonObj = jsonArr.optJSONObject(i);
                        final IMData imData = IMData.parseData(jsonObj);
                        if (null != imData) {
                            imDataVector.add(imData);
                        }
                    }
                }
            }
            // The raw payload is dropped once parsed, so later readers of imPollMessage see data
            // as null.
            pImResult.data = null;
            imPollMessage = pImResult;
        }
    }

    @Override
    public String toString() {
        return "imResult = "
                + imPollMessage.toString()
                + (imDataVector != null ? "size = " + imDataVector.size()
                : "talkdetails == null");
    }
}
