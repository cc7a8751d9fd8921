/*
 * Holds one text item of a widget: a TYPE_ code, its text, a clickable flag, bounds and a level,
 * all set only in the constructor, with no setters. toString shows only the text, the clickable
 * flag and the rect.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

public class WidgetProperty {
    public static final int TYPE_BUTTON = 1;
    public static final int TYPE_EDIT = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_LIST = 4;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_UNKNOWN = -1;
    private boolean clickable;
    private int level = 1;
    private Rect rect;
    private String text;
    private int type;

    /**
     * Defaults are TYPE_UNKNOWN, empty text, not clickable, an empty Rect and level 0. The field
     * initializer of 1 never survives, since both constructors assign level.
     */
    public WidgetProperty() {
        this(TYPE_UNKNOWN, "", false, new Rect(), 0);
    }

    public WidgetProperty(int type, String text, boolean clickable, Rect rect, int level) {
        this.type = type;
        this.text = text;
        this.clickable = clickable;
        this.rect = rect;
        this.level = level;
    }

    public int getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public Rect getRect() {
        return this.rect;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public String toString() {
        return "str:" + this.text + " isClickable:" + this.clickable + " rect:" + this.rect;
    }
}
