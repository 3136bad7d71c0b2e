/*
 * Holds one chat message with its id, sender, text and update time, plus local send-state flags.
 * parseIMMsg builds it from server JSON, toJson writes back only the content and time, and equals
 * and hashCode use the message id alone.
 */
package com.oblalor.android.exwebim.data;

import android.content.Context;

import com.oblalor.android.exwebim.IMDataHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class IMMsg implements Serializable {

    private static final long serialVersionUID = 2105269720790260838L;

    public long msgId = 0;
    public String fromUserId = "";
    public String content = "";
    public long updateTime = 0;
    /** 此条消息对应的 talkId */
    public String talkId;
    public String userId;
    public int type;
    /** 系统消息类型 */
    public int sysMsgType;
    /** 发消息失败 */
    public boolean isSendFailed = false;
    /** 正在(重新)发送 */
    public boolean isReSended = false;

    public IMMsg() {
    }

    public IMMsg(final long pMsgId, final String pFromUserId,
            final String pContent, final long pUpdateTime) {
        msgId = pMsgId;
        fromUserId = pFromUserId;
        content = pContent;
        updateTime = pUpdateTime;
    }

    /**
     * Returns null when the JSON is null or its id is missing or 0, since optLong yields 0 for a
     * missing key.
     */
    public static IMMsg parseIMMsg(final JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        final long msgId = jsonObject.optLong("id");
        final String msgFromUid = jsonObject.optString("fromUserId");
        final String content = jsonObject.optString("content");
        final long updateTime = jsonObject.optLong("updateTime");
        if (msgId != 0) {
            final IMMsg msgTmp = new IMMsg(msgId, msgFromUid, content,
                    updateTime);
            msgTmp.sysMsgType = jsonObject.optInt("sysMsgType");
            return msgTmp;
        }
        return null;
    }

    public String toJson() {
        StringBuffer s = new StringBuffer();
        s.append("{");
        // Backslashes are escaped first so the backslashes added for quotes and control characters
        // are not doubled: a"b becomes a\"b.
        String ccontent = content.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
        s.append("\"content\":" + "\"" + ccontent + "\"");
        // An updateTime of -1 is left out of the output.
        if (updateTime != -1) {
            s.append(",");
            s.append("\"updateTime\":" + updateTime);
        }
        s.append("}");
        return s.toString();
    }

    public boolean isMe(final Context context) {
        boolean ctrl = false;
        final String userId = IMDataHelper.getUserID(context);
        // False when either id is null.
        if (null != userId && null != fromUserId) {
            ctrl = userId.equals(fromUserId);
        }
        return ctrl;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof IMMsg)) {
            return false;
        }
        IMMsg msg = (IMMsg) o;

        return (msgId == msg.msgId);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, consistent with equals
        // on msgId.
        return (int) (msgId ^ (msgId >>> 32));
    }

}
