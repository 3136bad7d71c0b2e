/*
 * Describes one form field: its mode, field name, title, control and data types, whether it is
 * required, a validation rule and a list of selectable reference values.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLMode implements Serializable
{
    public String mode;
    public String fieldName;
    public String title;
    public String controlType;
    public String dataType;
    /**
     * required is a boolean; toString prints it quoted as 'true' or 'false'.
     */
    public boolean required;

    public SLModeValidateRule mValidateRule;
    public ArrayList<SLModeReferData> mReferDataList;

    @Override
    public String toString() {
        return "SLMode{" +
                "mode='" + mode + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", title='" + title + '\'' +
                ", controlType='" + controlType + '\'' +
                ", dataType='" + dataType + '\'' +
                ", required='" + required + '\'' +
                ", mValidateRule=" + mValidateRule +
                ", mReferDataList=" + mReferDataList +
                '}';
    }
}
