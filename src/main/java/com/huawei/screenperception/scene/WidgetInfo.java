/*
 * Holds a snapshot of one widget's index, text, value, hint, label, bounds and enabled flag. These
 * are set once in the constructor and read through getters, with no setters. toString prints
 * "AutoCore" and the index, then the other six values in braces. For example, index 2, text "OK",
 * value "1", null hint, label and bounds, and enabled true print
 * "AutoCore2:{OK,1,null,null,null,true}".
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

public class WidgetInfo {
    private int index;
    private String text;
    private String value;
    private String hint;
    private String label;
    private Rect bounds;
    private boolean enabled;

    public WidgetInfo(int index, String text, String value, String hint, String label, Rect bounds, boolean enabled) {
        this.index = index;
        this.text = text;
        this.value = value;
        this.hint = hint;
        this.label = label;
        this.bounds = bounds;
        this.enabled = enabled;
    }

    public int getIndex() {
        return this.index;
    }

    public String getText() {
        return this.text;
    }

    public String getValue() {
        return this.value;
    }

    public String getHint() {
        return this.hint;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns the stored Rect object itself, so changes made to it through this reference show up
     * here.
     */
    public Rect getBounds() {
        return this.bounds;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        return "AutoCore" + this.index + ":{" + this.text + "," + this.value + "," + this.hint + "," + this.label + "," + this.bounds + "," + this.enabled + '}';
    }
}
