/*
 * Splits the result of sending a message into the talk it belongs to and the message itself, read
 * from the "talk" and "msg" members of one JSON object.
 */
package com.oblalor.android.webim.data;

import org.json.JSONObject;

public class IMPollSendMsg {

    private static final String KEY_TALK = "talk";

    private static final String KEY_MSG = "msg";

    public IMTalk talk = null;

    public IMMsg msg = null;

    public static final IMPollSendMsg parseTalkDetails(JSONObject talk_msg_json_o) {

        IMPollSendMsg talkDetails = null;
        if (talk_msg_json_o != null) {
            talkDetails = new IMPollSendMsg();

            JSONObject talk_json_o = talk_msg_json_o.optJSONObject(KEY_TALK);
            if (talk_json_o != null) {
                talkDetails.talk = IMTalk.parseIMTalk(talk_json_o);
            }

            JSONObject msg_json_o = talk_msg_json_o.optJSONObject(KEY_MSG);
            // talk stays null when its object is absent, but msg_json_o is passed on even when
            // null, so IMMsg.parseIMMsg decides that case.
            talkDetails.msg = IMMsg.parseIMMsg(msg_json_o);
        }
        return talkDetails;
    }
}
