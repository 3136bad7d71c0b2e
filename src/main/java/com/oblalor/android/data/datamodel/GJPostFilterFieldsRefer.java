/*
 * Holds one reference option's display text and value, read from the "Text" and "Value" keys; a
 * null JSON object leaves both null.
 */
package com.oblalor.android.data.datamodel;

import org.json.JSONObject;

public class GJPostFilterFieldsRefer {

    private static final String KEY_TEXT = "Text";

    private static final String KEY_VALUE = "Value";

    public String refText;

    public String refValue;

    public GJPostFilterFieldsRefer(JSONObject refer) {
        if (refer != null) {
            refText = refer.optString(KEY_TEXT);
            refValue = refer.optString(KEY_VALUE);
        }
    }
}
