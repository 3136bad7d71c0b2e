/*
 * Holds a login session: ids, name, token, session ids, a phone flag, credit and an SLUserInfo of
 * account counters.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLUser implements Serializable {
    public String loginId;
    public String loginName;
    public String token;
    public String sessionId;

    public String isPhone;
    public String wapSessionId;
    public String credit;

    public SLUserInfo userInfo;

    @Override
    public String toString() {
        // toString leaves out token and sessionId, so logging this object does not print them.
        return "SLUser{" +
                "loginId='" + loginId + '\'' +
                ", loginName='" + loginName + '\'' +
                ", isPhone='" + isPhone + '\'' +
                ", wapSessionId='" + wapSessionId + '\'' +
                ", credit='" + credit + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }
}
