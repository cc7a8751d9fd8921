/*
 * Detects flings on the context's view and dispatches a SlideTrigger that carries the direction.
 * init builds a GestureDetector around one SlideGestureListener. It also wraps the view's touch
 * listener, read from View's ListenerInfo by reflection, in a TouchListenerProxy that feeds each
 * event to the gesture detector after the app's listener. destroy drops the gesture objects,
 * passes the proxy to ViewFinder.restore and then ends the state machine.
 */
package app.detect;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.QRBMode.Type;
import com.huawei.qrb.trigger.SlideTrigger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.reflect.ReflectUtil;
import norviria.log.HiLogger;
import norviria.log.ViewFinder;

/**
 * 屏幕（滑动）检测器
 */
public class SlideDetector extends Detector {
    private static final String TAG = "e";

    private TouchListenerProxy touchProxy;
    private GestureDetector gestureDetector;

    /**
     * One listener per SlideDetector, kept until destroy clears it.
     */
    private SlideGestureListener sharedGestureListener;

    /**
     * SlideDetector 构造函数
     *
     * @param context 上下文对象
     * @param type    Detector类型
     */
    public SlideDetector(QRBContext context, Type type) {
        super(context, type);
    }

    @Override
    public void destroy() {
        gestureDetector = null;
        sharedGestureListener = null;

        ViewFinder.restore(context, touchProxy);
        touchProxy = null;
        super.destroy();
    }

    @Override
    public void init() {
        // Both the view reference and the Android context are needed; without either, init returns
        // with no hook and touchProxy stays null.
        final WeakReference<View> viewRef = context.getViewRef();
        if (viewRef == null) {
            return;
        }
        Context androidContext = context.getContext();
        View view = viewRef.get();
        if (androidContext == null || view == null) {
            return;
        }

        // The listener is created once and reused if init runs again, while a new GestureDetector
        // is built each time.
        if (sharedGestureListener == null) {
            sharedGestureListener = new SlideGestureListener();
        }
        gestureDetector = new GestureDetector(androidContext, sharedGestureListener);

        Method getListenerInfoMethod = ReflectUtil.findMethod(View.class, "getListenerInfo");
        Object listenerInfo = ReflectUtil.invokeMethod(view, getListenerInfoMethod);
        Field touchListenerField = ReflectUtil.findField("android.view.View$ListenerInfo",
                "mOnTouchListener");
        Object originalListener = ReflectUtil.readFieldValue(touchListenerField, listenerInfo);
        // A value of another type leaves the touch listener unchanged; a null one gets a proxy
        // that only feeds the gesture detector.
        if (originalListener != null
                && !(originalListener instanceof OnTouchListener)) {
            HiLogger.info(TAG, "field value is not instance of onTouch listener");
        } else {
            touchProxy = new TouchListenerProxy(gestureDetector,
                    (OnTouchListener) originalListener);
            ReflectUtil.writeFieldValue(touchListenerField, listenerInfo, touchProxy);
        }
    }

    private class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
        SlideGestureListener() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With no next state the fling goes to the default handling and nothing is dispatched.
            if (!hasNextState()) {
                return SlideGestureListener.super.onFling(e1, e2, velocityX, velocityY);
            }

            // The axis with the larger movement wins, and a tie counts as vertical; from (100,200)
            // to (40,210), |dx| is 60 and |dy| is 10, so the fling is horizontal, and it is LEFT
            // because 100 > 40.
            boolean flingHorizontal = Math.abs(e1.getX() - e2.getX())
                    > Math.abs(e1.getY() - e2.getY());

            SlideTrigger trigger = new SlideTrigger();
            if (flingHorizontal) {
                if (e1.getX() > e2.getX()) {
                    HiLogger.info(TAG, "onFling slide left");
                    trigger.setDirection(SlideTrigger.Direction.LEFT);
                } else {
                    HiLogger.info(TAG, "onFling slide right");
                    trigger.setDirection(SlideTrigger.Direction.RIGHT);
                }
            } else {
                // Android screen y grows downward, so a start lower than the end means UP; equal y
                // values give DOWN.
                if (e1.getY() > e2.getY()) {
                    HiLogger.info(TAG, "onFling slide up");
                    trigger.setDirection(SlideTrigger.Direction.UP);
                } else {
                    HiLogger.info(TAG, "onFling slide down");
                    trigger.setDirection(SlideTrigger.Direction.DOWN);
                }
            }
            dispatchTrigger(trigger);
            // The base SimpleOnGestureListener returns false, so the fling is not reported as
            // handled.
            return SlideGestureListener.super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
