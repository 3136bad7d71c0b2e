/*
 * Holds one notice's metadata: ids, url, int type, title, sign, begin and end times as strings,
 * several display and filter strings, and a nested SLNoticeExt.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLNoticeInfo implements Serializable
{
    /**
     * Declaring serialVersionUID pins the stream version, so adding a field does not by itself
     * break reading older serialized copies.
     */
    public static final long serialVersionUID = -4899452726203839520L;

    public String id;
    public String adverid;
    public String url;
    public int type;
    public String title;
    public String sign;
    public String begin_time;
    public String end_time;
    public String wap_login;
    public String filter_param;
    public String show_type;
    public String topic;
    public String tool_id;
    public String virture_id;
    /**
     * SLNoticeExt implements Serializable, so a notice serializes with its extension; toString
     * prints it through SLNoticeExt.toString wrapped in quotes.
     */
    public SLNoticeExt ext_info;

    @Override
    public String toString() {
        return "SLNoticeInfo{" +
                "id='" + id + '\'' +
                ", adverid='" + adverid + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", sign='" + sign + '\'' +
                ", ext_info='" + ext_info + '\'' +
                ", begin_time='" + begin_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", wap_login='" + wap_login + '\'' +
                ", filter_param='" + filter_param + '\'' +
                ", show_type='" + show_type + '\'' +
                ", topic='" + topic + '\'' +
                ", tool_id='" + tool_id + '\'' +
                ", virture_id='" + virture_id + '\'' +
                '}';
    }
}
