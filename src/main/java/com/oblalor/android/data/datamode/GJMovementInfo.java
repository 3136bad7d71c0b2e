/*
 * Holds a notice's title, notice text and message, plus an optional extension of type and value
 * read from JSON.
 */
package com.oblalor.android.data.datamode;

import org.json.JSONObject;

public class GJMovementInfo {

    public String title;
    public String notice;
    public String message;
    public Extention extention;

    @Override
    public boolean equals(Object o) {
        boolean isTheSame = false;
        if (o != null && o instanceof GJMovementInfo) {
            GJMovementInfo tmp = (GJMovementInfo) o;
            // Only title and notice decide equality; message and extention are ignored.
            if (tmp.title.equals(title) && tmp.notice.equals(notice)) {
                isTheSame = true;
            }
        }
        return isTheSame;
    }

    /**
     * Inner, not static, so it is built from an outer instance, as in info.new Extention(obj); a
     * null obj leaves type and value null.
     */
    public class Extention {
        String KEY_TYPE = "type";
        String KEY_VALUE = "value";
        public static final String TYPE_CLASS = "class";
        public static final String TYPE_ACTION = "action";
        public static final String TYPE_URL = "url";

        public String type;
        public String value;

        public Extention(JSONObject obj) {
            if (obj != null) {
                type = obj.optString(KEY_TYPE);
                value = obj.optString(KEY_VALUE);
            }
        }

        public Extention() {
        }
    }

}
