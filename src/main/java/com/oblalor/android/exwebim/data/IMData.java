/*
 * Models one private-message conversation parsed from the server: the two users, the related post,
 * the talk record and its messages. parseData fills the user, post and talk fields first, then
 * parses messages with a talk id that getTalkId derives from those fields, so that order matters.
 * The current user's id from IMDataHelper decides which side counts as the pair in getPairUserId,
 * getPairUser and getPairUserName. Conversations compare by their latest message time and are
 * equal when their derived talk ids match.
 */
package com.oblalor.android.exwebim.data;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.datamode.Serialized;
import com.oblalor.android.exwebim.IMDataHelper;
import com.oblalor.im.data.ExIMMsg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMData implements Serialized, Serializable, Comparable<IMData>{

    private static final long serialVersionUID = 4785068431110167522L;

    /** helper 用于接口返回 */
    private static final String KEY_FROM_USER = "fromUser";
    private static final String KEY_TO_USER = "toUser";
    private static final String KEY_MSG = "msg";
    private static final String KEY_MSGS = "msgs";
    private static final String KEY_POST = "post";
    private static final String KEY_TALK = "talk";

    /**私信发起方 */
    public IMUser fromUser;
    /**私信发起对象 */
    public IMUser toUser;
    public IMPost post;
    public IMTalk talk;
    public ExIMMsg msg;
    public Vector<ExIMMsg> msgs;
    public int msgNewCount; // 对话消息的未读个数
    public int imUserListId;

    /**
     * Set at the end of parseData from getPairUserName; empty until then.
     */
    public String pairName = "";
    public String remarkName = "";

    /**
     * Returns null when the text is not valid JSON; the exception is only printed.
     */
    public static IMData parseIMData(final String talksData) {
        IMData imData = null;
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(talksData);
            imData = parseData(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imData;
    }

    public static IMData parseData(final JSONObject jsonObject) {
        IMData imData = null;
        if (null == jsonObject) {
            return imData;
        }
        imData = new IMData();
        // Each nested object is optional; an absent key leaves its field null.
        JSONObject mJSONObject = jsonObject.optJSONObject(KEY_FROM_USER);
        if (null != mJSONObject) {
            imData.fromUser = IMUser.parseIMUser(mJSONObject);
        }
        mJSONObject = jsonObject.optJSONObject(KEY_TO_USER);
        if (null != mJSONObject) {
            imData.toUser = IMUser.parseIMUser(mJSONObject);
        }
        mJSONObject = jsonObject.optJSONObject(KEY_POST);
        if (null != mJSONObject) {
            imData.post = IMPost.parseIMPost(mJSONObject);
        }
        mJSONObject = jsonObject.optJSONObject(KEY_TALK);
        if (null != mJSONObject) {
            imData.talk = IMTalk.parseIMTalk(mJSONObject);
            if (null != imData.talk) {
                imData.msgNewCount = imData.talk.msgNewCount;
                // When the talk has no id but a post is present, one is built from the post:
                // userId 12 and postId 345 give "12-345", the form isMyPost splits on.
                if (TextUtils.isEmpty(imData.talk.talkId) && null != imData.post) {
                    imData.talk.talkId = imData.post.userId + "-" + imData.post.postId;
                }
            }
        }
        JSONArray jsonArraymsgs = jsonObject.optJSONArray(KEY_MSGS);
        if (null != jsonArraymsgs) {
            int len = jsonArraymsgs.length();
            if (len > 0) {
                // Items that are not objects or that parseIMMsg rejects are dropped, so msgs can
                // be shorter than the array; msgs stays null when the array is absent or empty.
                Vector<ExIMMsg> msgsTmp = new Vector<ExIMMsg>(len);
                for (int i = 0; i < len; ++i) {
                    JSONObject jsonItem = jsonArraymsgs.optJSONObject(i);
                    if (null == jsonItem) {
                        continue;
                    }
                    // getTalkId reads fromUser, toUser and talk, which is why those are parsed
                    // above before the messages.
                    ExIMMsg msgTmp = ExIMMsg.parseIMMsg(jsonItem, imData.getTalkId(GJApplication.getContext()));
                    if (null != msgTmp) {
                        msgsTmp.add(msgTmp);
                    }
                }
                msgsTmp.trimToSize();
                imData.msgs = msgsTmp;
            }
        }

        // Without a non-empty msgs list, msg falls back to the separate "msg" object.
        if (null != imData.msgs && imData.msgs.size() > 0) {
            imData.msg = imData.msgs.elementAt(0); // 最新
        } else { // 服务器可能没给 msgs
            mJSONObject = jsonObject.optJSONObject(KEY_MSG);
            imData.msg = ExIMMsg.parseIMMsg(mJSONObject, imData.getTalkId(GJApplication.getContext()));
        }
        imData.pairName = imData.getPairUserName(GJApplication.getContext());
        return imData;
    }

    /**
     * Names the other participant. With both users present it returns toUser's name if fromUser is
     * the current user, and fromUser's name otherwise. With only fromUser it returns that name;
     * otherwise it returns an empty string.
     */
    public String getPairUserName(final Context context) {
        String pairName = "";
        final String userId = IMDataHelper.getUserID(context);
        if (null != toUser && null != fromUser) {
            // fromUser.id must be non-null here, since equals is called on it.
            if (fromUser.id.equals(userId)) {
                pairName = toUser.name;
            } else {
                pairName = fromUser.name;
            }
        } else {
            if (null != fromUser) {
                pairName = fromUser.name;
            }
        }
        return pairName;
    }

    /**
     * 返回 talk.talkId、"0-0"、"pairId-userID" 或者 ""
     *
     * @param context
     * @return
     */
    public String getTalkId(final Context context) {
        String selfTalkId = "";
        // Channel 1000 keeps the server's talk id as is; other talks derive one. Pair id 77 with
        // own id 5 gives "77-5", and pair id "0" always gives "0-0".
        if (null != talk && talk.channel == 1000) {
            selfTalkId = talk.talkId;
        } else {
            final String pairId = getPairUserId(context);
            if ("0".equals(pairId)) {
                selfTalkId = "0-0";
            } else {
                final String selfId = IMDataHelper.getUserID(context);
                if (!TextUtils.isEmpty(pairId) && !TextUtils.isEmpty(selfId)) {
                    selfTalkId = pairId + "-" + selfId;
                }
            }
        }
        return selfTalkId;
    }

    /**
     * The pair is toUser when fromUser is the current user, otherwise fromUser; a missing user
     * gives an empty string.
     */
    public String getPairUserId(final Context context) {
        String pairId = "";
        final String userId = IMDataHelper.getUserID(context);
        if (null != fromUser && fromUser.id.equals(userId)) {
            pairId = (null != toUser) ? toUser.id : "";
        } else {
            pairId = null != fromUser ? fromUser.id : "";
        }
        return pairId;
    }

    /**
     * Builds the JSON by hand with fromUser always first, so fromUser must be set; msg,
     * msgNewCount and the names are not written.
     */
    public String toJSON() {
        StringBuffer s = new StringBuffer();
        s.append("{");
        s.append("\"fromUser\":" + fromUser.toJson());
        if (null != toUser) {
            s.append(",");
            s.append("\"toUser\":" + toUser.toJson());
        }
        if (null != post) {
            s.append(",");
            s.append("\"post\":" + post.toJson());
        }
        if (null != talk) {
            s.append(",");
            s.append("\"talk\":" + talk.toJson());
        }
        s.append(",");
        s.append("\"msgs\":[");
        // Messages are joined with commas and none after the last; a null or empty vector yields
        // "msgs":[].
        if (null != msgs && !msgs.isEmpty()) {
            int n = msgs.size();
            for (int i = 0; i < n - 1; ++i) {
                s.append(msgs.get(i).toJson());
                s.append(",");
            }
            s.append(msgs.get(msgs.size() - 1).toJson());
        }
        s.append("]");
        s.append("}");
        return s.toString();
    }

    /** 判断这个私信自己是否有发布帖子 */
    public boolean isMyPost(final Context context) {
        boolean isMyPost = false;
        // The current user id must be non-null, since equals is called on it.
        final String userId = IMDataHelper.getUserID(context);
        if (null != post) {
            isMyPost = userId.equals(post.userId);
        }
        if (!isMyPost && null != talk) { // 判断帖子用户
            // Takes the text before the first "-", so talk id "12-345" counts as this user's post
            // for user 12; talk.talkId must be non-null here.
            isMyPost = userId.equals(talk.talkId.split("-")[0]);
        }
        return isMyPost;
    }

    /**
     * 取得私信里的另一个用户的信息
     *
     * @param context
     * @return IMUser 详细信息
     */
    public IMUser getPairUser(final Context context) {
        IMUser pairUser = null;
        final String userId = IMDataHelper.getUserID(context);
        // Same side rule as getPairUserId, but returns the user object, which is null when that
        // side is missing.
        if (null != fromUser && fromUser.id.equals(userId)) {
            pairUser = toUser;
        } else {
            pairUser = fromUser;
        }
        return pairUser;
    }

    /**
     * 获取要删除的对话ID
     *
     * @param context
     * @return String[]
     */
    public String[] getDelTalkId(final Context context) {
        // Null when there is no talk. Otherwise it returns zero, one or two entries holding the
        // non-empty from and to talk ids, in that order.
        String[] arrTalkId = null;
        try {
            if (null != talk) {
                Vector<String> talkIdCache = new Vector<String>(0);
                if (!TextUtils.isEmpty(talk.fromTalkId)) {
                    talkIdCache.add(talk.fromTalkId);
                }
                if (!TextUtils.isEmpty(talk.toTaklId)) {
                    talkIdCache.add(talk.toTaklId);
                }
                talkIdCache.trimToSize();
                final int n = talkIdCache.size();
                arrTalkId = new String[n];
                for (int i = 0; i < n; ++i) {
                    arrTalkId[i] = talkIdCache.elementAt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrTalkId;
    }

    /***
     * 用于Serialized接口
     */
    @Override
    public void writeObject(DataOutputStream dos) throws IOException, NullPointerException {

    }

    @Override
    public void readObject(DataInputStream dis) throws IOException {
        // Fields are read in the fixed order talk, fromUser, toUser, post, so the stream must hold
        // them in that order; messages are not read.
        talk = new IMTalk();
        talk.readObject(dis);
        fromUser = new IMUser();
        fromUser.readObject(dis);
        toUser = new IMUser();
        toUser.readObject(dis);
        post = new IMPost();
        post.readObject(dis);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(IMData data) {
        Context context = GJApplication.getContext();
        // A null argument, or a missing msg on either side, compares as equal.
        if (data == null || data.msg == null || msg == null) {
            return 0;
        }

        // A conversation whose pair id is "0" sorts before all others; when the other one has it,
        // this one goes after.
        if ("0".equals(data.getPairUserId(context))) {
            return 1;
        }

        if ("0".equals(getPairUserId(context))) {
            return -1;
        }

        // Otherwise the later update time sorts first: this at 100 and data at 200 returns 1,
        // placing this after data.
        if (data.msg.updateTime > msg.updateTime) {
            return 1;
        } else if (data.msg.updateTime == msg.updateTime) {
            return 0;
        } else {
            return -1;
        }
    }

    /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof IMData)) {
            return false;
        }

        Context context = GJApplication.getContext();
        IMData data = (IMData) o;
        // Equality rests only on the derived talk ids, so two objects for the same pair are equal
        // whatever their messages.
        String talkId1 = data.getTalkId(context);
        String talkId2 = this.getTalkId(context);

        return talkId2.equals(talkId1);
    }

}
