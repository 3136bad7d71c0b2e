/*
 * Turns raw server responses into the poll data types. Stream inputs become text through
 * getStringFromInputStream, and the text is parsed as JSON and passed to
 * IMPollMessage.parseIMResult. That result is wrapped in IMPollData, IMPollNewMsgCount or
 * IMPollGetTalks; parseSendMsgResult and parseGetUserStatus read their responses the same way.
 * Each method returns null for empty input or invalid JSON, printing the exception instead of
 * throwing.
 */
package com.oblalor.android.exwebim.data;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IMParser {

    /**
     * Valid JSON always yields an IMPollData, even if parseIMResult returns null, since IMPollData
     * accepts null and leaves its fields null.
     */
    public static IMPollData parseGetNotRecvMsgs(final String notRecvData) {
        if (!TextUtils.isEmpty(notRecvData)) {
            JSONObject json;
            try {
                json = new JSONObject(notRecvData);
                final IMPollMessage imResult = IMPollMessage
                        .parseIMResult(json);
                return new IMPollData(imResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** 解析 Service 流中的字符串 */
    public static final String parseStringFromSocket(final String content) {
        String retValue = null;
        if (!TextUtils.isEmpty(content)) {
            // Extracts the argument of a script callback, cutting at the first ");" after the
            // prefix: "…recvMsg({"a":1});" gives {"a":1}. Returns null when the prefix or the
            // closing ");" is absent.
            int start = content
                    .indexOf("window.parent.GJ.webim.cometMgr.recvMsg(");
            if (-1 != start) {
                int end = -1;
                // tmp starts right after the prefix, so end counted in tmp is directly the length
                // of the argument.
                String tmp = content.substring("window.parent.GJ.webim.cometMgr.recvMsg("
                        .length() + start);
                end = tmp.indexOf(");");
                if (-1 != end) {
                    retValue = tmp.substring(0, end);
                }
            }
        }
        return retValue;
    }

    public static final String getStringFromInputStream(final InputStream is) {
        StringBuffer sb = new StringBuffer("");
        if (null != is) {
            try {
                String line = "";
                BufferedReader buffErreader = new BufferedReader(
                        new InputStreamReader(is, "utf-8"));
                // readLine strips line breaks and none are added back, so multi-line input is
                // joined into one line; on a read error the text read so far is returned.
                while ((line = buffErreader.readLine()) != null) {
                    sb.append(line);
                }
                buffErreader.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /** 解析新消息数 */
    public static final IMPollNewMsgCount parseGetNewMsgCount(
            final InputStream is) {
        final String content = getStringFromInputStream(is);
        IMPollNewMsgCount s = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                IMPollMessage res = IMPollMessage.parseIMResult(json);
                s = new IMPollNewMsgCount(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /** 解析对话信息 */
    public static final IMPollGetTalks parseGetTalks(final InputStream is) {
        final String content = getStringFromInputStream(is);
        IMPollGetTalks talks = null;
        if (!TextUtils.isEmpty(content)) {
            JSONObject json;
            try {
                json = new JSONObject(content);
                final IMPollMessage imResult = IMPollMessage
                        .parseIMResult(json);
                talks = new IMPollGetTalks(imResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return talks;
    }

    public static final IMPollData parseGetNotRecvMsgs(final InputStream is) {
        final String content = getStringFromInputStream(is);
        return parseGetNotRecvMsgs(content);
    }

    public static final IMData parseSendMsgResult(final String responseResult) {
        if (!TextUtils.isEmpty(responseResult)) {
            JSONObject json;
            try {
                json = new JSONObject(responseResult);
                // The conversation sits under the "data" key; without it parseData receives null
                // and returns null.
                final JSONObject subJson = json.optJSONObject("data");
                return IMData.parseData(subJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Hashtable<String, Integer> parseGetUserStatus(
            final String msgContent) {
        if (!TextUtils.isEmpty(msgContent)) {
            try {
                final IMPollMessage imResult = IMPollMessage
                        .parseIMResult(new JSONObject(msgContent));
                // Only a result of type JSON is read, its data being an object keyed by user id;
                // any other type returns null.
                if (null != imResult
                        && imResult.type == IMPollMessage.TYPE.JSON) {
                    Hashtable<String, Integer> retUsersMap = null;
                    final JSONObject data = (JSONObject) imResult.data;
                    final Iterator<String> keys = data.keys();
                    if (null != keys) {
                        retUsersMap = new Hashtable<String, Integer>();
                        while (keys.hasNext()) {
                            final String userId = keys.next();
                            final JSONObject jUserInfo = data
                                    .optJSONObject(userId);
                            if (null != jUserInfo) {
                                // Each user id maps to the "status" int of its object, 0 when
                                // absent; keys whose value is not an object are skipped.
                                retUsersMap.put(userId,
                                        jUserInfo.optInt("status"));
                            }
                        }
                    }
                    return retUsersMap;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
