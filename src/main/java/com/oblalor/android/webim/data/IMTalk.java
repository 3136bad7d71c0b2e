/*
 * Models a conversation from the WebIM API: parseIMTalk copies each known field from a JSON
 * object, with absent keys falling back to empty strings and zeros. toJson builds the small object
 * that names the talk, and readObject restores fields from a binary stream in a fixed order. The
 * channel field separates post talks from friend talks using the two constants.
 */
package com.oblalor.android.webim.data;

import android.text.TextUtils;

import com.oblalor.android.data.datamode.Serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * WebIM API 中的talk数据格式
 *
 */
public class IMTalk implements Serialized, Serializable {

    private static final long serialVersionUID = 3053062025326766429L;

    /**
     * post 的channel 固定为 0
     */
    public static final int CHANNEL_POST = 0;

    /**
     * 好友 的channel 固定为 1000
     */
    public static final int CHANNEL_FRIEND = 1000;

    public String talkId = "";

    public String fromTalkId = "";

    public String toTaklId = "";

    public String fromUserId = "";

    public String toUserId = "";

    public String postId = "";

    public long updateTime = 0;

    public int msgCount = 0;

    public int msgNewCount = 0;

    public int channel = 0; // 是门户，还是 好友的channel

    public static IMTalk parseIMTalk(JSONObject json) {
        IMTalk talk = null;
        if (json != null) {
            // Any non-null JSON gives a talk, even one with no id; the only null result is for
            // null input.
            talk = new IMTalk();
            talk.talkId = json.optString("id");
            talk.fromTalkId = json.optString("fromTalkId");
            talk.toTaklId = json.optString("toTalkId");
            talk.fromUserId = json.optString("fromUserId");
            talk.toUserId = json.optString("toUserId");
            talk.postId = json.optString("postId");
            talk.updateTime = json.optLong("updateTime");
            talk.msgCount = json.optInt("msgCount");
            talk.msgNewCount = json.optInt("msgNewCount");
            talk.channel = json.optInt("channel");
        }
        return talk;
    }

    public String toJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // The talk ID pair is written only when both are present and differ; otherwise the object
        // holds just the channel. For example, from "a", to "b" and channel 0 give
        // {"fromTalkId":"a","toTalkId":"b","channel":"0"}.
        if (!TextUtils.isEmpty(fromTalkId) && !TextUtils.isEmpty(toTaklId) && !fromTalkId.equals(toTaklId)) {
            sb.append("\"fromTalkId\":").append("\"" + fromTalkId + "\"");
            sb.append(",").append("\"toTalkId\":").append("\"" + toTaklId + "\"");
            sb.append(",");
        }

        // channel is written as a quoted string even though the field is an int.
        sb.append("\"channel\":").append("\"" + channel + "\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeObject(DataOutputStream dos) throws IOException {

    }

    @Override
    public void readObject(DataInputStream dis) throws IOException {
        // Stream layout read here: six UTF strings, then updateTime as a long, then msgCount,
        // msgNewCount and channel as ints.
        this.talkId = dis.readUTF();
        this.fromTalkId = dis.readUTF();
        this.toTaklId = dis.readUTF();
        this.fromUserId = dis.readUTF();
        this.toUserId = dis.readUTF();
        this.postId = dis.readUTF();
        this.updateTime = dis.readLong();
        this.msgCount = dis.readInt();
        this.msgNewCount = dis.readInt();
        this.channel = dis.readInt();
    }
}
