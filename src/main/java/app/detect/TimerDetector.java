/*
 * Detects spans without touches on the context's view and dispatches a TimeTickTrigger for each
 * one. init starts a HandlerThread whose Handler gets a NO_ACTION_TIMEOUT message after 10000 ms.
 * It also installs a TouchListenerProxy that re-posts that message on every touch, so the message
 * fires only after 10 s without touches. handleTimeout dispatches and re-arms on the handler
 * thread; lock is shared with the proxy so that timeouts, touch resets and destroy do not
 * interleave.
 */
package app.detect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.View.OnTouchListener;

import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.QRBMode.Type;
import com.huawei.qrb.trigger.TimeTickTrigger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.reflect.ReflectUtil;
import norviria.log.HiLogger;
import norviria.log.ViewFinder;

/**
 * 停留检测器
 *
 */
public class TimerDetector extends Detector {
    private static final String TAG = "g";
    /**
     * Idle span in milliseconds before a tick; each TimeTickTrigger also carries this value.
     */
    static final int NO_ACTION_INTERVAL = 10000;
    /**
     * Added after a tick, so the next tick waits 10000 + 5000 = 15000 ms unless a touch resets the
     * wait to 10000.
     */
    private static final int MSG_ACTION_INTERVAL = 5000;
    static final int NO_ACTION_TIMEOUT = 1;
    private HandlerThread handlerThread;
    private Handler handler;
    private Object lock;
    private TouchListenerProxy touchProxy;

    /**
     * TimerDetector构造函数
     *
     * @param context 上下文对象
     * @param type    Detector类型
     */
    public TimerDetector(QRBContext context, Type type) {
        super(context, type);
        lock = new Object();
        HiLogger.info(TAG, "TimerDetector constructed");
    }

    /**
     * Runs on the handler thread for each message; a null handler means destroy has already run,
     * so a late message is dropped.
     */
    static void handleTimeout(TimerDetector outer, Message msg) {
        synchronized (outer.lock) {
            if (outer.handler == null) {
                HiLogger.info(TAG, "handler has been destroyed");
                return;
            }

            // With no next state nothing is dispatched, but the timeout is re-armed at 10000 ms so
            // that detection can resume later.
            if (!outer.hasNextState()) {
                outer.handler.removeMessages(NO_ACTION_TIMEOUT);
                outer.handler.sendMessageDelayed(outer.handler.obtainMessage(NO_ACTION_TIMEOUT),
                        NO_ACTION_INTERVAL);
                HiLogger.info(TAG, "hasn't next state");
                return;
            }

            if (outer.hasNextState() && msg.what == NO_ACTION_TIMEOUT) {
                HiLogger.info(TAG, "process NO_ACTION_TIMEOUT msg");
                outer.dispatchTrigger(new TimeTickTrigger(NO_ACTION_INTERVAL));
                // Removing before sending keeps at most one timeout pending.
                outer.handler.removeMessages(NO_ACTION_TIMEOUT);
                outer.handler.sendMessageDelayed(outer.handler.obtainMessage(NO_ACTION_TIMEOUT),
                        NO_ACTION_INTERVAL + MSG_ACTION_INTERVAL);
            }
        }
    }

    @Override
    public void destroy() {
        HiLogger.info(TAG, "destroy detector");

        synchronized (lock) {
            // init可能因view为空提前返回, 此时handler未创建
            if (handler != null) {
                handler.removeMessages(NO_ACTION_TIMEOUT);
                // Quitting the looper ends the HandlerThread; handler is set to null under the
                // lock so that handleTimeout stops.
                handlerThread.getLooper().quit();
                handler = null;
            }
        }

        // The proxy is handed to ViewFinder.restore and dropped even when init never created one.
        ViewFinder.restore(context, touchProxy);
        touchProxy = null;
        super.destroy();
    }

    @Override
    public void init() {
        HiLogger.info(TAG, "init detector");

        WeakReference<View> viewRef = context.getViewRef();
        if (viewRef == null) {
            return;
        }

        View view = viewRef.get();
        if (view == null) {
            return;
        }

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleTimeout(TimerDetector.this, msg);
                super.handleMessage(msg);
            }
        };

        // The timer is armed before the touch hook, so if the listener cannot be wrapped, ticks
        // still come every 10000 ms and then every 15000 ms, with no resets.
        handler.removeMessages(NO_ACTION_TIMEOUT);
        handler.sendMessageDelayed(handler.obtainMessage(NO_ACTION_TIMEOUT), NO_ACTION_INTERVAL);

        Method getListenerInfoMethod = ReflectUtil.findMethod(View.class, "getListenerInfo");
        Object listenerInfo = ReflectUtil.invokeMethod(view, getListenerInfoMethod);
        Field touchListenerField = ReflectUtil.findField("android.view.View$ListenerInfo",
                "mOnTouchListener");
        Object originalListener = ReflectUtil.readFieldValue(touchListenerField, listenerInfo);
        if (originalListener != null
                && !(originalListener instanceof View.OnTouchListener)) {
            HiLogger.info(TAG, "field value is not instance of onTouch listener");
        } else {
            touchProxy = new TouchListenerProxy(handler,
                    (OnTouchListener) originalListener, lock);
            ReflectUtil.writeFieldValue(touchListenerField, listenerInfo, touchProxy);
        }
    }

}
