/*
 * Unwraps the common IM reply envelope: parseIMResult reads the "params" object and classifies its
 * "data" member as object, array or string, recording the kind in type. The poll wrapper classes
 * check type before casting data, and read the error number and both spellings of the error
 * message from here.
 */
package com.oblalor.android.webim.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM接口统一JSON格式
 *
 */

public class IMPollMessage {

    public static enum TYPE {
        JSON, JSON_ARRAY, STRING
    }

    public int errorNo = 0;

    public String errorMsg = "";

    public String error_msg = "";

    // JSONObject or JSONArray or String
    public Object data = null;

    public TYPE type = null;


    public static IMPollMessage parseIMResult(JSONObject json) {
        try {
            if (json != null) {
                // getJSONObject throws JSONException when "params" is missing or is not an object,
                // and the catch below turns that into a null return.
                JSONObject params = json.getJSONObject("params");
                if (params != null) {
                    IMPollMessage message = new IMPollMessage();
                    // Object is tried before array, and anything else falls through to optString,
                    // so a missing "data" key gives type STRING with an empty string.
                    if (params.optJSONObject("data") != null) {
                        message.data = params.optJSONObject("data");
                        message.type = TYPE.JSON;
                    } else if (params.optJSONArray("data") != null) {
                        message.data = params.optJSONArray("data");
                        message.type = TYPE.JSON_ARRAY;
                    } else {
                        message.data = params.optString("data");
                        message.type = TYPE.STRING;
                    }
                    message.errorMsg = params.optString("errormsg");
                    message.errorNo = params.optInt("errorno");
                    message.error_msg = params.optString("error_msg");
                    return message;
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("errorno = ").append(errorNo).append(" errorMsg = ").append(errorMsg).append("type = ")
                .append(type.name()).append("error_msg = ").append(error_msg);

        return sb.toString();
    }
}
