/*
 * Holds one call record: caller and receiver, labels, rating, mobile number, timestamps and a dial
 * count.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLDialLog implements Serializable {
    public int _id;
    public String username;
    public String caller;//拨打人
    public String userid;
    public String receiver;//被拨打人
    public String label;
    public String price_label;
    /**
     * evaluation is a float, so toString prints values such as 4.5.
     */
    public float evaluation;
    public String mobile;
    /**
     * createAt and requiredAt are longs, unlike the string times in SLBooking, and toString prints
     * them as raw numbers.
     */
    public long createAt;
    public long requiredAt;
    public int dialCount;

    @Override
    public String toString() {
        return "SLDialLog{" +
                "_id=" + _id +
                ", username='" + username + '\'' +
                ", caller='" + caller + '\'' +
                ", userid='" + userid + '\'' +
                ", receiver='" + receiver + '\'' +
                ", label='" + label + '\'' +
                ", price_label='" + price_label + '\'' +
                ", evaluation=" + evaluation +
                ", mobile='" + mobile + '\'' +
                ", createAt=" + createAt +
                ", requiredAt=" + requiredAt +
                '}';
    }
}
