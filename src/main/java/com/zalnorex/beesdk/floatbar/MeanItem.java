/*
 * Holds one menu entry's numeric type, key and label, each set on its own; an unset type reads as
 * 0 and unset strings as null.
 */
package com.zalnorex.beesdk.floatbar;

/**
 * One entry of the float menu
 */
public class MeanItem {
    private int type;
    private String key;
    private String label;

    public void setType(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
