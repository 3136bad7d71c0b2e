/*
 * Turns chat objects (IMData talk summaries, ExIMMsg and IMMessage messages) into ContentValues
 * and selection strings and runs them through the single IMProvider against the talk-list and
 * message Uris. Saving a batch stores each message first, then upserts the talk summary with the
 * number of messages stored as its new-message count. Before any talk summary is saved, talks are
 * deleted one by one while the user has 300 or more. Deleting a talk removes its summary row and,
 * only when that removed something, its messages. A message row keeps its payload as one
 * serialized list in "contents", so changing one message means reading, editing and rewriting that
 * whole list.
 */
package com.oblalor.android.exwebim.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.exwebim.IMDataHelper;
import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.im.data.ExIMMsg;
import com.oblalor.im.data.IMMessage;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class IMSQLHelper {
    private static IMSQLHelper instance;

    /**
     * Lazily created under the class lock; the public methods then lock on this one instance, so
     * calls made through it run one at a time.
     */
    public static synchronized IMSQLHelper getInstance() {
        if (instance == null) {
            instance = new IMSQLHelper();
        }
        return instance;
    }

    /**
     * Returns how many messages were stored; 0 when the user id is empty or there are no messages,
     * in which case nothing is written.
     */
    public synchronized int saveMsgAndUserList(Context context, String userID, IMData data) {
        int ret = 0;
        if (TextUtils.isEmpty(userID) || data == null || data.msgs == null || data.msgs.size() == 0) {
            return ret;
        }
        String talkID = data.getTalkId(context);

        // With no talk id no message is saved, but the summary is still upserted with a
        // new-message count of 0.
        if (!TextUtils.isEmpty(talkID)) {
            ret = 0;
            for (ExIMMsg msg : data.msgs) {
                // saveMsg returns a non-null Uri when the provider inserted or updated the row.
                if (saveMsg(context, userID, talkID, msg) != null) {
                    ret++;
                }
            }
        }
        // Set before buildValues so the summary carries it; the provider's upsert adds it to the
        // stored count, so two saves of 2 messages each leave 4.
        data.msgNewCount = ret;
        // 更新会话列表
        ContentValues values = IMUserListTable.buildValues(context, userID, data);
        if (values == null) {
            return ret;
        }

        // Trimming runs before the insert, so after the upsert the list can hold up to 300 talks.
        deleteTheOldestTalkDetailWhenGreaterThanLimit(context, userID);
        IMProvider.getInstance().insert(IMUserListTable.CONTENT_URI, values);
        return ret;
    }

    /**
     * Deletes one talk per pass and re-reads the list until fewer than 300 remain; if a deletion
     * fails, for example because of an empty talk id, trimming stops for this call.
     */
    private void deleteTheOldestTalkDetailWhenGreaterThanLimit(Context context, String userID) {
        Vector<IMData> allDetails = IMUserListTable.getIMUserList(context, userID);
        // Each pass reads the list again from the database, so 302 talks take three deletions and
        // four reads before the size drops to 299.
        if (allDetails != null && allDetails.size() >= 300) {
            if (deleteTheOldestTalkDetails(context, allDetails)) {
                // 递归调用，直到数量低于上限
                deleteTheOldestTalkDetailWhenGreaterThanLimit(context, userID);
            }
        }
    }

    /**
     * 删除向量中最老的一个 IMData
     */
    public synchronized boolean deleteTheOldestTalkDetails(Context context, Vector<IMData> allDetails) {
        // Returns true only when a talk was deleted from the database and removed from the vector.
        if (allDetails == null || allDetails.size() <= 0) {
            return false;
        }
        // Reorders the caller's vector by IMData's natural order; the element that sorts last is
        // the one deleted.
        Collections.sort(allDetails);
        // 取出最后一个IMData
        IMData data = allDetails.lastElement();
        if (data == null) {
            return false;
        }
        // 开始删除
        String userID = IMDataHelper.getUserID(context);
        String talkID = data.getTalkId(context);
        if (TextUtils.isEmpty(talkID)) {
            return false;
        }
        if (!deleteTalkDetails(context, userID, talkID)) {
            return false;
        }
        // 删除完清除本条数据
        allDetails.removeElement(data);
        return true;
    }

    /**
     * Returns the provider's row Uri, or null when an id or the message is missing or the write
     * failed; an existing row with the same user, talk and msgId is overwritten.
     */
    public synchronized Uri saveMsg(Context context, String userID, String talkID, ExIMMsg msg) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID) || msg == null) {
            return null;
        }
        // 系统消息：content中第一个#号前的数字表示原来的类型
        String tempContent = msg.content;
        if (msg.sysMsgType > 0) {
            // Example: sysMsgType 3 and content "hi" store "3#hi".
            tempContent = msg.sysMsgType + "#" + tempContent;
        }
        ContentValues values = new ContentValues();
        values.put("userId", userID);
        values.put("talkId", talkID);
        values.put("msgId", msg.msgId);
        values.put("fromUser", msg.fromUserId);
        values.put("content", tempContent);
        values.put("updateTime", msg.updateTime);
        values.put("contents", Utils.getSerializedBytes(msg.contents));
        return IMProvider.getInstance().insert(IMChatTable.CONTENT_URI, values);
    }

    public synchronized int getAllNewMsgCount(Context context, String userID) {
        int ret = 0;
        if (TextUtils.isEmpty(userID)) {
            return ret;
        }
        StringBuilder where = IMUserListTable.buildSelection(userID);
        if (TextUtils.isEmpty(where)) {
            return ret;
        }
        // Counting is delegated to IMUserListTable using the selection for this user; an empty
        // selection returns 0 without a query.
        ret = IMUserListTable.getNewCount(context, where);
        return ret;
    }

    public synchronized int getNewMsgCount(Context context, String userID, String talkID) {
        int ret = 0;
        if (TextUtils.isEmpty(userID)) {
            return ret;
        }
        StringBuilder where = IMUserListTable.buildSelection(userID, talkID);
        if (TextUtils.isEmpty(where)) {
            return ret;
        }
        ret = IMUserListTable.getNewCount(context, where);
        return ret;
    }

    /**
     * Returns true only when at least one talk-list row was deleted; the message rows are then
     * deleted without checking the count.
     */
    public synchronized boolean deleteTalkDetails(Context context, String userID, String talkID) {
        boolean ret = false;
        String where = null;
        if (TextUtils.isEmpty(userID)) {
            return ret;
        }
        StringBuilder buf = IMUserListTable.buildSelection(userID, talkID);
        // When the selection comes back empty, where stays null and the provider delete matches
        // every talk-list row.
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        int rowCount = IMProvider.getInstance().delete(IMUserListTable.CONTENT_URI, where, null);
        if (rowCount > 0) {
            ret = true;
            buf = IMChatTable.buildSelection(userID, talkID);
            // If the message selection is empty, the talk-list selection built above is reused for
            // the message table.
            if (!TextUtils.isEmpty(buf)) {
                where = buf.toString();
            }
            IMProvider.getInstance().delete(IMChatTable.CONTENT_URI, where, null);
        }
        return ret;
    }

    /**
     * Rewrites the rows matching msgId without the messages of baseData's type, and deletes the
     * rows only when no message remains. Removing by index while moving forward skips the element
     * right after each removed one.
     */
    public synchronized int deleteTalkMsg(int msgId, IMMessage baseData, Context context) {
        // Returns the provider's row count: from the update when some messages remain, otherwise
        // from the delete, and -1 when the provider caught an exception.
        String where = IMChatTable.buildSelection(msgId).toString();
        List<IMMessage> msgs = IMChatTable.getMsgs(context, where);
        if (null != msgs) {
            for (int i = 0; i < msgs.size(); ++i) {
                IMMessage msg = msgs.get(i);
                if (null != msg) {
                    // baseData is dereferenced for each non-null message, so a null baseData
                    // throws NullPointerException to the caller.
                    if (msg.mType == baseData.mType) {
                        msgs.remove(msg);
                    }
                }
            }

            if (!msgs.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("contents", Utils.getSerializedBytes(msgs));
                return IMProvider.getInstance().update(IMChatTable.CONTENT_URI, values, where, null);
            }
        }
        return IMProvider.getInstance().delete(IMChatTable.CONTENT_URI, where, null);
    }

    /**
     * Same two-step delete as deleteTalkDetails but with a selection on the user only, covering
     * all of that user's talks and messages.
     */
    public synchronized boolean deleteAllTalkDetails(Context context, String userID) {
        boolean ret = false;
        String where = null;
        if (TextUtils.isEmpty(userID)) {
            return ret;
        }
        StringBuilder buf = IMUserListTable.buildSelection(userID);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        int rowCount = IMProvider.getInstance().delete(IMUserListTable.CONTENT_URI, where, null);
        if (rowCount > 0) {
            ret = true;
            buf = IMChatTable.buildSelection(userID);
            if (!TextUtils.isEmpty(buf)) {
                where = buf.toString();
            }
            IMProvider.getInstance().delete(IMChatTable.CONTENT_URI, where, null);
        }
        return ret;
    }

    /**
     * Returns null for an empty user or talk id; otherwise whatever IMChatTable.list reads.
     */
    public synchronized Vector<ExIMMsg> getMsgsByTalkId(Context context, String userID, String talkID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return null;
        }
        return IMChatTable.list(context, userID, talkID);
    }

    /**
     * Returns the provider's Uri or null; goes through the provider's upsert, so an incoming
     * msgNewCount is added to the stored one.
     */
    public synchronized Uri saveTalkDetails(Context context, String userID, IMData data) {
        Uri ret = null;
        if (TextUtils.isEmpty(userID)) {
            return ret;
        }
        ContentValues values = IMUserListTable.buildValues(context, userID, data);
        if (values == null) {
            return ret;
        }

        deleteTheOldestTalkDetailWhenGreaterThanLimit(context, userID);
        ret = IMProvider.getInstance().insert(IMUserListTable.CONTENT_URI, values);
        return ret;
    }

    /**
     * Same as the IMData overload but builds the row from a user name and an ExColumnData item.
     */
    public synchronized Uri saveTalkDetails(Context context, String userID, String userName, IMUserListTable.ExColumnData item) {
        Uri ret = null;
        if (TextUtils.isEmpty(userID)) {
            return ret;
        }

        ContentValues values = IMUserListTable.buildValues(context, userID, userName, item);
        if (values == null) {
            return ret;
        }

        deleteTheOldestTalkDetailWhenGreaterThanLimit(context, userID);
        ret = IMProvider.getInstance().insert(IMUserListTable.CONTENT_URI, values);
        return ret;
    }

    public synchronized ExIMMsg getLastMsg(Context context, String userID, String talkID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return null;
        }
        return IMChatTable.getLastMsg(context, userID, talkID);
    }

    /**
     * Unlike the upsert path this replaces the stored count: -1 is written as 0 and any other
     * value as given; returns true when a row changed.
     */
    public synchronized boolean updateTalkDetailsMsgNewCount(Context context, String userID, String talkID, int newCount) {
        boolean ret = false;
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return ret;
        }
        String where = null;
        StringBuilder buf = IMUserListTable.buildSelection(userID, talkID);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        ContentValues values = IMUserListTable.buildValues(context, newCount == -1 ? 0 : newCount);
        int rowCount = IMProvider.getInstance().update(IMUserListTable.CONTENT_URI, values, where, null);
        if (rowCount > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Only the contact-name value built by IMUserListTable is written; the result of the update is
     * ignored.
     */
    public synchronized void updateTalkDetailsContractName(Context context, String userID, String talkID, String contractName) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return;
        }
        String where = null;
        StringBuilder buf = IMUserListTable.buildSelection(userID, talkID);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        ContentValues values = IMUserListTable.buildValues(context, contractName);
        IMProvider.getInstance().update(IMUserListTable.CONTENT_URI, values, where, null);
    }

    /**
     * Rows are chosen by user, talk and updateTime; the message's msgId and serialized contents
     * replace the stored ones.
     */
    public synchronized void updateMsg(Context context, String userID, String talkID, long updateTime, ExIMMsg msg) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return;
        }

        String where = null;
        StringBuilder buf = IMChatTable.buildSelection(userID, talkID, updateTime);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        ContentValues values = new ContentValues();
        values.put("msgId", msg.msgId);
        values.put("contents", Utils.getSerializedBytes(msg.contents));
        IMProvider.getInstance().update(IMChatTable.CONTENT_URI, values, where, null);
    }

    /**
     * Replaces the whole serialized message list of the matching rows with chatMessages.
     */
    public synchronized void updateMsg(Context context, String userID, String talkID, long updateTime, List<IMMessage> chatMessages) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return;
        }
        String where = null;
        StringBuilder buf = IMChatTable.buildSelection(userID, talkID, updateTime);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        ContentValues values = new ContentValues();
        values.put("contents", Utils.getSerializedBytes(chatMessages));
        IMProvider.getInstance().update(IMChatTable.CONTENT_URI, values, where, null);
    }

    /**
     * An empty selection writes nothing, so this overload never updates the table without a
     * condition.
     */
    public synchronized void updateMsg(String where, List<IMMessage> chatMessages) {
        if (TextUtils.isEmpty(where)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("contents", Utils.getSerializedBytes(chatMessages));
        IMProvider.getInstance().update(IMChatTable.CONTENT_URI, values, where, null);
    }

    /**
     * Returns null for an empty user or talk id; otherwise the deserialized message list of the
     * rows matching user, talk and updateTime.
     */
    public synchronized List<IMMessage> getMsgs(Context context, String userID, String talkID, long updateTime) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return null;
        }
        String where = null;
        StringBuilder buf = IMChatTable.buildSelection(userID, talkID, updateTime);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        return IMChatTable.getMsgs(context, where);
    }

    public synchronized void updateMsg(Context context, String userID, String talkID, long updateTime, IMMessage baseData) {
        // getMsgs returns null for empty ids, so nothing is written in that case.
        List<IMMessage> chatMessages = getMsgs(context, userID, talkID, updateTime);
        if (null != chatMessages) {
            for (int i = 0; i < chatMessages.size(); ++i) {
                IMMessage msg = chatMessages.get(i);
                if (null != msg) {
                    // Each message with baseData's mType is swapped for baseData at the same
                    // index; remove followed by add keeps the size, so the loop visits every
                    // element.
                    if (msg.mType == baseData.mType) {
                        chatMessages.remove(msg);
                        chatMessages.add(i, baseData);
                    }
                }
            }
            updateMsg(context, userID, talkID, updateTime, chatMessages);
        }
    }

    public synchronized void remarkContractName(Context context, String userID, String talkID, String remarkContractName) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID)) {
            return;
        }
        String where = null;
        // Selects with buildItemSelection rather than buildSelection, so the rows matched can
        // differ from the other talk-list updates.
        StringBuilder buf = IMUserListTable.buildItemSelection(userID, talkID);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        ContentValues values = new ContentValues();
        values.put("remarkContractName", remarkContractName);
        IMProvider.getInstance().update(IMUserListTable.CONTENT_URI, values, where, null);
    }

    public synchronized void updateTalkDetail(Context context, String userID, String talkID, IMData detailBase) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(talkID) || detailBase == null) {
            return;
        }
        String where = null;
        StringBuilder buf = IMUserListTable.buildSelection(userID, talkID);
        if (!TextUtils.isEmpty(buf)) {
            where = buf.toString();
        }
        ContentValues values = new ContentValues();
        // The whole IMData is serialized into the talkDetails column, replacing the stored copy in
        // the matching rows.
        values.put("talkDetails", Utils.getSerializedBytes(detailBase));
        IMProvider.getInstance().update(IMUserListTable.CONTENT_URI, values, where, null);
    }
}
