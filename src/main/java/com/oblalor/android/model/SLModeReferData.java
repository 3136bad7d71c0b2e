/*
 * Holds one text and value pair from an SLMode reference list, both as strings.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLModeReferData implements Serializable {
    public String text;
    public String value;

    @Override
    public String toString() {
        return "SLModeReferData{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
