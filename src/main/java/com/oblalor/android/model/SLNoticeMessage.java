/*
 * Holds one received message with a string id and a long _id, title, content, type, its
 * SLNoticeInfo and a read flag.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLNoticeMessage implements Serializable
{
    public static final long serialVersionUID = -4899452726203839521L;

    public static final int MSG_UNREAD = 0;
    public static final int MSG_READ = 1;

    public String id;
    public long _id;
    public String title;
    public String content;
    public int type;
    public SLNoticeInfo mNoticeInfo;
    /**
     * New messages start unread (MSG_UNREAD, 0) until unread is set to MSG_READ.
     */
    public int unread = MSG_UNREAD;

    @Override
    public String toString() {
        return "SLNoticeMessage{" +
                "id='" + id + '\'' +
                ", _id=" + _id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", mNoticeInfo=" + mNoticeInfo +
                ", unread=" + unread +
                '}';
    }
}
