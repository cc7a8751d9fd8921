/*
 * ScrollView whose touch scrolling can be switched off with setScrollEnable. When it is off,
 * onTouchEvent consumes every event without scrolling. Scrolls made from code are not affected.
 */
package com.huawei.qrb.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The custom QuestionScrollView can custom if need it scroll.
 *
 */
public class QuestionScrollView extends ScrollView {

    /**
     * Starts enabled, so the view behaves as a plain ScrollView until setScrollEnable(false) is
     * called.
     */
    private boolean scrollEnabled = true;

    public QuestionScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollEnable(boolean enabled) {
        scrollEnabled = enabled;
    }
}
