/*
 * Wraps a view's OnTouchListener and adds one detector role chosen by the constructor: a
 * GestureDetector for SlideDetector, a ClickDetector callback, or a TimerDetector handler with its
 * lock. Fields for the other roles stay null. onTouch calls the wrapped listener first, then runs
 * whichever role is set, and returns the wrapped listener's result, so the view's own handling is
 * unchanged.
 */
package app.detect;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import norviria.log.HiLogger;

/**
 * TouchListenerProxy
 *
 */
public class TouchListenerProxy implements OnTouchListener {
    private GestureDetector gestureDetector;
    private OnTouchListener touchListener;
    private ClickDetector.TouchCallback callback;

    private Handler handler;
    private Object lock;
    private static final String TAG = TouchListenerProxy.class.getSimpleName();

    /**
     * TouchListenerProxy构造函数
     *
     * @param gestureDetector GestureDetector
     * @param touchListener   TouchListener
     */
    public TouchListenerProxy(GestureDetector gestureDetector, OnTouchListener touchListener) {
        this.gestureDetector = gestureDetector;
        this.touchListener = touchListener;
    }

    /**
     * TouchListenerProxy构造函数
     *
     * @param callback      TouchCallback
     * @param touchListener TouchListener
     */
    public TouchListenerProxy(ClickDetector.TouchCallback callback,
                              OnTouchListener touchListener) {
        this.callback = callback;
        this.touchListener = touchListener;
    }

    /**
     * TouchListenerProxy构造函数
     *
     * @param handler       handler
     * @param touchListener TouchListener
     * @param object        Object
     */
    public TouchListenerProxy(Handler handler, OnTouchListener touchListener, Object object) {
        this.handler = handler;
        this.touchListener = touchListener;
        this.lock = object;
    }

    public OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        HiLogger.info(TAG, "enter onTouch");

        boolean consumed = false;
        if (touchListener != null) {
            // The wrapped listener's return value is passed back from onTouch, so the view
            // handles the event only when that listener did not consume it.
            consumed = touchListener.onTouch(v, event);
        }

        // Only ACTION_UP counts, so one tap dispatches at most once, and hasNextState is checked
        // again for each tap.
        if (callback != null && event.getAction() == MotionEvent.ACTION_UP) {
            HiLogger.info(TAG, "onTouch callback");
            ClickDetector clickDetector = callback.getDetector();
            HiLogger.info(ClickDetector.TAG, "hookOnTouchListener callback");
            if (!clickDetector.hasNextState()) {
                HiLogger.info(ClickDetector.TAG, "hasn't next state");
            } else {
                HiLogger.info(ClickDetector.TAG, "onTouch ACTION_UP onEvent");
                clickDetector.dispatchTrigger(clickDetector.trigger);
            }
        }

        if (gestureDetector != null) {
            // Every event is fed, DOWN included, because GestureDetector needs the whole sequence
            // to recognise a fling.
            gestureDetector.onTouchEvent(event);
        }

        // Only the timer constructor sets lock, so the click and gesture roles return here.
        if (lock == null) {
            return consumed;
        }
        // This is TimerDetector's lock, so the reset cannot interleave with handleTimeout or
        // destroy.
        synchronized (lock) {
            if (handler == null) {
                return consumed;
            }

            HiLogger.info(TAG, "send no action timeout message delay");
            // A touch of any action pushes the idle timeout back to a full 10000 ms from now.
            handler.removeMessages(TimerDetector.NO_ACTION_TIMEOUT);
            handler.sendMessageDelayed(handler.obtainMessage(TimerDetector.NO_ACTION_TIMEOUT),
                    TimerDetector.NO_ACTION_INTERVAL);
            return consumed;
        }
    }
}
