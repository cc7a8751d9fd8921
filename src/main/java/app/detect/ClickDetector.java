/*
 * Hooks the view found from the context so that its clicks dispatch the detector's click trigger
 * into the state machine held by Detector. init installs one of three hooks: a ClickProxy swapped
 * by reflection into View's ListenerInfo when the view already has click listeners, otherwise an
 * AdapterClickHook on an AdapterView, otherwise a TouchListenerProxy that dispatches on ACTION_UP.
 * Each hook calls the app's listener first and dispatches only while hasNextState is true. destroy
 * dismisses the state machine first, then puts back whichever listener was saved.
 */
package app.detect;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.QRBMode.Type;
import com.huawei.qrb.trigger.ClickTrigger;
import com.huawei.qrb.trigger.Trigger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.reflect.ReflectUtil;
import norviria.log.HiLogger;
import norviria.log.ViewFinder;

/**
 * 点击检测器, 检测view点击
 *
 */
public class ClickDetector extends Detector {
    static final String TAG = "a";

    /**
     * 点击Trigger
     */
    Trigger trigger = new ClickTrigger();

    /**
     * Set only when init wrapped a click listener; destroy reads the saved listener from it and
     * then clears it.
     */
    private ClickProxy clickProxy;

    private TouchListenerProxy touchProxy;

    /**
     * The AdapterView's item listener saved by init before AdapterClickHook replaces it; when
     * null, the hook only dispatches.
     */
    OnItemClickListener adapterListener;

    /**
     * ClickDetector构造函数
     *
     * @param context 上下文
     * @param type    Detector类型
     */
    public ClickDetector(QRBContext context, Type type) {
        super(context, type);
    }

    @Override
    public void destroy() {
        HiLogger.info(TAG, "destroy detector");

        super.destroy();

        // super.destroy has already dismissed the state machine, so with no view found only the
        // listener restore is skipped.
        final View view = ViewFinder.findView(context);
        if (view == null) {
            return;
        }
        boolean isAdapter = false;
        // An AdapterView still holding the item hook gets its item listener set back to the saved
        // one, which is null when the app had none.
        if (view instanceof AdapterView
                && ((AdapterView) view).getOnItemClickListener() instanceof AdapterClickHook) {
            isAdapter = true;
            ((AdapterView) view).setOnItemClickListener(adapterListener);
            adapterListener = null;
        }

        if (isAdapter) {
            HiLogger.info(TAG, "restore onItemClickListener");
        }

        if (clickProxy != null) {
            view.setOnClickListener(clickProxy.getOriginalListener());
            clickProxy = null;
        }

        if (touchProxy != null) {
            view.setOnTouchListener(touchProxy.getTouchListener());
            touchProxy = null;
        }
    }

    @Override
    public void init() {
        HiLogger.info(TAG, "init detector");
        View view = ViewFinder.findView(context);
        if (view == null) {
            HiLogger.info(TAG, "initDetector view is null");
            return;
        }
        TouchCallback callback;
        if (view.hasOnClickListeners()) {
            HiLogger.info(TAG, "initDetector has onClickListener");

            HiLogger.info(TAG, "hook onClick listener");

            // The click listener is read and replaced directly in View's internal ListenerInfo, so
            // the proxy takes the original's place without calling setOnClickListener.
            Method getListenerInfoMethod = ReflectUtil.findMethod(View.class, "getListenerInfo");
            Object listenerInfo = ReflectUtil.invokeMethod(view, getListenerInfoMethod);
            Field clickListenerField = ReflectUtil.findField("android.view.View$ListenerInfo",
                    "mOnClickListener");
            Object originalListener = ReflectUtil.readFieldValue(clickListenerField, listenerInfo);
            // A null original still gets a ClickProxy that only dispatches; a value of another
            // type is left as it is, so no hook is installed and clickProxy stays null.
            if (originalListener != null
                    && !(originalListener instanceof View.OnClickListener)) {
                HiLogger.info(TAG, "field value is not instance of onclick listener");
            } else {
                clickProxy = new ClickProxy((OnClickListener) originalListener);
                ReflectUtil.writeFieldValue(clickListenerField, listenerInfo, clickProxy);
            }
        } else if (view instanceof AdapterView) {
            HiLogger.info(TAG, "process adapterView");
            AdapterView adapterView = (AdapterView) view;
            adapterListener = adapterView.getOnItemClickListener();
            adapterView.setOnItemClickListener(new AdapterClickHook(this));
        } else {
            // Gives the proxy this detector so that it can check hasNextState and dispatch trigger
            // on ACTION_UP.
            callback = new TouchCallback() {
                @Override
                public ClickDetector getDetector() {
                    return ClickDetector.this;
                }
            };
            Method getListenerInfoMethod = ReflectUtil.findMethod(View.class, "getListenerInfo");
            Object listenerInfo = ReflectUtil.invokeMethod(view, getListenerInfoMethod);
            Field touchListenerField = ReflectUtil.findField("android.view.View$ListenerInfo",
                    "mOnTouchListener");
            Object originalListener = ReflectUtil.readFieldValue(touchListenerField, listenerInfo);
            if (originalListener != null
                    && !(originalListener instanceof View.OnTouchListener)) {
                HiLogger.info(TAG, "field value is not instance of onTouch listener");
            } else {
                touchProxy = new TouchListenerProxy(callback, (OnTouchListener) originalListener);
                ReflectUtil.writeFieldValue(touchListenerField, listenerInfo, touchProxy);
            }
        }
    }

    /**
     * Lets a TouchListenerProxy reach the ClickDetector whose trigger it dispatches.
     */
    public interface TouchCallback {
        /**
         * 获取所属的点击检测器
         *
         * @return 点击检测器
         */
        ClickDetector getDetector();
    }

    /**
     * ClickProxy
     *
     */
    class ClickProxy implements OnClickListener {
        private OnClickListener originalListener;

        public ClickProxy(OnClickListener originalListener) {
            this.originalListener = originalListener;
        }

        public OnClickListener getOriginalListener() {
            return originalListener;
        }

        @Override
        public void onClick(View view) {
            // The app's click behaviour runs first and runs whatever the state, so the hook adds
            // dispatching without removing any.
            if (originalListener != null) {
                originalListener.onClick(view);
            }

            if (!hasNextState()) {
                HiLogger.info(TAG, "does not have next state");
                return;
            }
            HiLogger.info(TAG, "hooked listener proxy onEvent");
            dispatchTrigger(trigger);
        }
    }
}
