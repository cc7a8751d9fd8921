/*
 * ListView for the survey questions that lays out every row at full height and filters touches.
 * Move events are consumed before the list handles them, so the list never scrolls itself. A tap
 * whose finger lifts over a different row than it went down on is dropped.
 */
package com.huawei.qrb.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view that measures all its items and ignores move events.
 *
 */
public class QuestionListView extends ListView {
    private int lastDownPosition;

    public QuestionListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getActionMasked already strips the pointer index, so the extra mask changes nothing.
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // pointToPosition returns INVALID_POSITION (-1) when the point is not over a row.
                lastDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: down on row 2 and up on row 3 clears the pressed state and consumes the
                // event, so neither row receives a click. A cancel is handled the same way.
                if (pointToPosition((int) ev.getX(), (int) ev.getY()) != lastDownPosition) {
                    setPressed(false);
                    invalidate();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return true;
            default:
                return super.dispatchTouchEvent(ev);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
        // AT_MOST, ListView then measures every child, so the measured height equals the full
        // content height rather than one screen.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }
}
