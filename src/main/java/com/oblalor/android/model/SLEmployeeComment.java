/*
 * Holds one comment left on a worker: author id, phone number, text, type code and creation time
 * as a string.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLEmployeeComment implements Serializable
{
    public String commentUserId;
    public String phonenumber;
    public String content;
    /**
     * commentType is an int code, yet toString wraps it in quotes like the string fields.
     */
    public int commentType;
    public String createAt;

    @Override
    public String toString() {
        return "SLEmployeeComment{" +
                "commentUserId='" + commentUserId + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", content='" + content + '\'' +
                ", commentType='" + commentType + '\'' +
                ", createAt='" + createAt + '\'' +
                '}';
    }
}
