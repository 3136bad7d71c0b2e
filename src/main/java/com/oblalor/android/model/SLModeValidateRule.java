/*
 * Holds a named validation rule string attached to an SLMode; nothing here evaluates the rule.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLModeValidateRule implements Serializable {
    public String name;
    public String rule;

    @Override
    public String toString() {
        return "SLModeValidateRule{" +
                "name='" + name + '\'' +
                ", rule='" + rule + '\'' +
                '}';
    }
}
