/*
 * Pairs a text string with its Rect; the constructor overwrites both field defaults, even with
 * null.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

public class TextRegion {
    private String text = "";
    private Rect rect = new Rect();

    public TextRegion(String text, Rect rect) {
        this.text = text;
        this.rect = rect;
    }

    public String getText() {
        return this.text;
    }

    public Rect getRect() {
        return this.rect;
    }
}
