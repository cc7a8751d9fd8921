/*
 * Redirects activity launches in the current process to a chosen display. It does this by using
 * reflection to swap the framework's cached activity manager binder for a dynamic proxy.
 * installHook chooses between the activity task manager path and the older activity manager path,
 * and with the fixed flags shown it takes the task manager path. Both paths replace the mInstance
 * of an android.util.Singleton with a proxy whose ActivityProxyHandler fills in launch options for
 * startActivity and then forwards every call to the saved original. hookActivityThread separately
 * installs a callback on the main handler of the ActivityThread, which rewrites transaction
 * intents that carry a target_intent extra. The other methods only log intents, bundles and
 * notifications.
 */
package com.huawei.screenperception.scene;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class HookHelper {

    private static final String TAG = "HookHelper";

    /**
     * Must run before the launches it should redirect. Each call wraps whatever binder the
     * singleton holds at that moment, so a second call wraps the first proxy. The outer proxy then
     * fills the options slot first and the inner one sees it filled, so the displayId of the
     * latest call wins.
     */
    public static void installHook(int displayId) {
        if (isHookDisabled()) {
            hookActivityManager(displayId);
        } else {
            hookActivityTaskManager(displayId);
        }
    }

    /**
     * Gets the live binder through getService or getDefault, which also makes the singleton create
     * its instance. The hook then swaps that instance for a proxy that forwards to the binder.
     */
    private static void hookActivityManager(int displayId) {
        try {
            Object hookObj;
            Class<?> hookClass;
            // useModernActivityManager always returns true, so the getService and
            // IActivityManagerSingleton names are the ones used.
            if (useModernActivityManager()) {
                hookClass = Class.forName("android.app.ActivityManager");
                hookObj = hookClass.getDeclaredMethod("getService").invoke(null);
            } else {
                hookClass = Class.forName("android.app.ActivityManagerNative");
                hookObj = hookClass.getDeclaredMethod("getDefault").invoke(null);
            }
            Class<?> classIActivityManager = Class.forName("android.app.IActivityManager");
            ActivityProxyHandler handler = new ActivityProxyHandler(hookObj, displayId);
            // The proxy implements only IActivityManager, and every call made through it reaches
            // ActivityProxyHandler.invoke.
            Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                    new Class<?>[]{classIActivityManager},
                    handler);
            Field field;
            Object hookObject = null;
            if (useModernActivityManager()) {
                field = hookClass.getDeclaredField("IActivityManagerSingleton");
            } else {
                field = hookClass.getDeclaredField("gDefault");
            }
            field.setAccessible(true);
            // The field is static and hookObject is still null at this point, so this reads the
            // singleton object itself.
            hookObject = field.get(hookObject);
            Class<?> singletonClass = Class.forName("android.util.Singleton");
            Field mInstance = singletonClass.getDeclaredField("mInstance");
            mInstance.setAccessible(true);
            // After this, the singleton hands the proxy to framework code that asks for the
            // activity manager, so those calls pass through the handler.
            mInstance.set(hookObject, proxy);
        } catch (Exception ex) {
            // A missing class, method or field, or denied access, is logged here and leaves the
            // framework's binder as it was.
            ex.printStackTrace();
            ScreenLogger.info(TAG, "Exception:" + ex);
        }
    }

    private static boolean useModernActivityManager() {
        return true;
    }

    private static boolean isHookDisabled() {
        return false;
    }

    private static void hookActivityTaskManager(int displayId) {
        try {
            Class<?> activityTaskManager = Class.forName("android.app.ActivityTaskManager");
            Field iActivityTaskManagerSingleton = activityTaskManager.getDeclaredField("IActivityTaskManagerSingleton");
            iActivityTaskManagerSingleton.setAccessible(true);
            // Static field, so null is the receiver. The value is the singleton holder and not yet
            // the binder.
            Object singleton = iActivityTaskManagerSingleton.get(null);

            Class<?> singletonClazz = Class.forName("android.util.Singleton");
            Field iActivityTaskManagerField = singletonClazz.getDeclaredField("mInstance");
            iActivityTaskManagerField.setAccessible(true);

            // Reads the stored binder straight from mInstance rather than through the singleton's
            // getter. This original object is what the proxy forwards to.
            Object iActivityTaskManager = iActivityTaskManagerField.get(singleton);

            Class<?> iActivityTaskManagerClazz = Class.forName("android.app.IActivityTaskManager");
            ActivityProxyHandler proxyForActivityManger = new ActivityProxyHandler(iActivityTaskManager, displayId);
            Object proxy2 = Proxy.newProxyInstance(
                    Thread.currentThread().getContextClassLoader(),
                    new Class[]{iActivityTaskManagerClazz},
                    proxyForActivityManger);
            // From here on, calls to the task manager in this process go through the proxy and the
            // display redirection.
            iActivityTaskManagerField.set(singleton, proxy2);
            ScreenLogger.info(TAG, "hook activity task manager success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ScreenLogger.info(TAG, "hookAMSAfter28: success");
    }

    /**
     * Logs every extra at warn level with its runtime class name. An intent with no extras logs
     * only a null marker, and a key mapped to null is logged as such.
     */
    private static void printIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            ScreenLogger.info(TAG, "printIntent: null");
            return;
        }
        ScreenLogger.warn(TAG, "printIntent "
                + "intent:" + intent.toString()
                + ", bundle:" + bundle.toString()
                + ", size:" + bundle.size());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                String type = value.getClass().getName();
                if (value instanceof String) {
                    ScreenLogger.warn(TAG, "printIntent "
                            + "key:" + key + ",value:" + (String) value
                            + ", value type:" + type
                            + ", getTypeName:" + bundle.get(key).getClass().getTypeName());
                } else {
                    ScreenLogger.warn(TAG, "printIntent "
                            + "key:" + key + ",value:" + value
                            + ", value type:" + type
                            + ", getTypeName:" + bundle.get(key).getClass().getTypeName());
                }
            } else {
                ScreenLogger.warn(TAG, "printIntent "
                        + "key:" + key + ",value is null");
            }
        }
    }

    /**
     * Logs every entry at info level with its runtime class name. A null bundle logs only a marker
     * and returns.
     */
    public static void printBundle(Bundle bundle) {
        if (bundle == null) {
            ScreenLogger.info(TAG, "printBundle: null");
            return;
        }
        ScreenLogger.info(TAG, "printBundle "
                + "bundle:" + bundle.toString()
                + ", size:" + bundle.size());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                String type = value.getClass().getName();
                ScreenLogger.info(TAG, "printBundle "
                        + "key:" + key + ",value:" + value
                        + ", value type:" + type
                        + ", getTypeName:" + bundle.get(key).getClass().getTypeName());
            } else {
                ScreenLogger.info(TAG, "printBundle "
                        + "key:" + key + ",value is null");
            }
        }
    }

    /**
     * Installed as the mCallback of the ActivityThread's handler, so Handler dispatch calls it
     * before the handler's own handleMessage.
     */
    public static class HCallbackHandler implements Handler.Callback {
        private final String tag = "HCallback";

        private Handler originalHandler;

        public HCallbackHandler(Handler h) {
            originalHandler = h;
        }

        @Override
        public boolean handleMessage(Message message) {
            // Only messages with what equal to 159 are inspected. Their obj must carry an
            // mActivityCallbacks list, or the reflection exception is logged and the message still
            // goes on unchanged.
            switch (message.what) {
                case 159: {
                    Object obj = message.obj;
                    Field mActivityCallbacks;
                    try {
                        mActivityCallbacks = obj.getClass().getDeclaredField("mActivityCallbacks");
                        mActivityCallbacks.setAccessible(true);
                        List<Object> list = (List<Object>) mActivityCallbacks.get(obj);
                        // For each callback item, reads its mIntent. If that intent has a
                        // target_intent parcelable extra, copies that extra's component onto the
                        // intent, so the launch resolves to the component named inside the extra.
                        // If an item has no mIntent field, the loop stops at that item.
                        for (int i = 0; list != null && i < list.size(); i++) {
                            Object clientTransactionItem = list.get(i);
                            Field clientIntent = clientTransactionItem.getClass().getDeclaredField("mIntent");
                            clientIntent.setAccessible(true);
                            Intent intent = (Intent) clientIntent.get(clientTransactionItem);
                            Intent targetIntent = intent.getParcelableExtra("target_intent");
                            if (targetIntent != null) {
                                intent.setComponent(targetIntent.getComponent());
                            }
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
            // The original handler always runs once. Returning true stops Handler from running its
            // own handleMessage a second time.
            originalHandler.handleMessage(message);
            return true;
        }
    }

    /**
     * target is the real binder that every call is forwarded to. displayId is the display used for
     * launches that arrive without options.
     */
    public static class ActivityProxyHandler implements InvocationHandler {
        Object target;
        int displayId;

        public ActivityProxyHandler(Object target, int displayId) {
            this.target = target;
            this.displayId = displayId;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ScreenLogger.info(TAG, "method 28:" + method.getName()
                    + ", Build.VERSION:" + Build.VERSION.SDK_INT);
            Object obj = null;
            try {
                // Only startActivity is changed; every other method is forwarded with its
                // arguments as they came.
                if ("startActivity".equals(method.getName())) {
                    ScreenLogger.info(TAG, "ready to startActivity");
                    Intent intent = null;
                    Bundle bundle = null;
                    for (Object object : args) {
                        ScreenLogger.info(TAG, "invoke: object=" + object);
                        if (object instanceof Intent) {
                            intent = (Intent) object;
                        }
                        if (object instanceof Bundle) {
                            bundle = (Bundle) object;
                        }
                    }
                    // Index of the options Bundle among startActivity's arguments: 9, or 10 from
                    // Android 11 on.
                    int optionsId = 9;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        optionsId = 10;
                    }
                    // Fills only an empty options slot, so options a caller passed, including its
                    // own launch display, are kept. For example, on Android 11 with displayId 2
                    // and args[10] null, args[10] becomes a Bundle from ActivityOptions asking for
                    // display 2. An argument array shorter than the slot index is forwarded
                    // unchanged.
                    for (int i = 0; i < args.length; ++i) {
                        if ((i == optionsId) && ((Bundle) args[i] == null)) {
                            ActivityOptions options = ActivityOptions.makeBasic();
                            options.setLaunchDisplayId(this.displayId);
                            args[i] = options.toBundle();
                            ScreenLogger.info(TAG, "displayId:" + this.displayId);
                        }
                    }
                }
                // Exceptions are logged and rethrown; the caller gets the target's own exception.
                obj = method.invoke(target, args);
            } catch (Exception ex) {
                ScreenLogger.errorWithThrowable(TAG, "invoke Exception: ", ex);
                throw ex instanceof InvocationTargetException ? ((InvocationTargetException) ex).getCause() : ex;
            }
            return obj;
        }
    }

    /**
     * Reads the process's current ActivityThread from its static field, then that thread's mH
     * handler, then sets the handler's mCallback. Any callback already set there is replaced.
     * Unlike installHook, reflection failures are thrown to the caller.
     */
    public static void hookActivityThread() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> clazzActivityThread = Class.forName("android.app.ActivityThread");
        Field filedCurrentActivityThread = clazzActivityThread.getDeclaredField("sCurrentActivityThread");
        filedCurrentActivityThread.setAccessible(true);
        Object activityThread = filedCurrentActivityThread.get(null);//当前应用的ActivityThread
        Field handleField = clazzActivityThread.getDeclaredField("mH");
        handleField.setAccessible(true);
        Handler handle = (Handler) handleField.get(activityThread);//当前应用的mH这个handler

        Field callField = Handler.class.getDeclaredField("mCallback");
        callField.setAccessible(true);
        callField.set(handle, new HCallbackHandler(handle));
    }

    /**
     * Precondition: sbn must be non-null. Logs one header line at error level, then the
     * notification's fields at debug level. The string keys read from extras are the standard
     * Notification extra keys for title, sub text, text, summary and info text.
     */
    public static void logNotification(StatusBarNotification sbn) {
        ScreenLogger.error(TAG, "*****************  new onNotificationPosted  *****************");
        ScreenLogger.debug(TAG, "getNotification:" + sbn.getNotification().toString());
        ScreenLogger.debug(TAG, "tickerText:" + sbn.getNotification().tickerText);
        ScreenLogger.debug(TAG, "getLargeIcon:" + sbn.getNotification().getLargeIcon());
        ScreenLogger.debug(TAG, "getSmallIcon:" + sbn.getNotification().getSmallIcon());
        ScreenLogger.debug(TAG, "getBadgeIconType:" + sbn.getNotification().getBadgeIconType());
        ScreenLogger.debug(TAG, "getSettingsText:" + sbn.getNotification().getSettingsText());
        ScreenLogger.debug(TAG, "actions:" + sbn.getNotification().actions);
        ScreenLogger.debug(TAG, "describeContents:" + sbn.getNotification().describeContents());
        ScreenLogger.debug(TAG, "number:" + sbn.getNotification().number);
        ScreenLogger.debug(TAG, "extras:" + sbn.getNotification().extras);
        ScreenLogger.debug(TAG, "tickerView:" + sbn.getNotification().tickerView);
        ScreenLogger.debug(TAG, "contentView:" + sbn.getNotification().contentView);
        ScreenLogger.debug(TAG, "contentView:" + sbn.getNotification().toString());
        if (sbn.getNotification().extras != null) {
            ScreenLogger.debug(TAG, "extras EXTRA_TITLE:" + sbn.getNotification().extras.getString("android.title"));
            ScreenLogger.debug(TAG, "extras EXTRA_SUB_TEXT:" + sbn.getNotification().extras.getString("android.subText"));
            ScreenLogger.debug(TAG, "extras EXTRA_TEXT:" + sbn.getNotification().extras.getString("android.text"));
            ScreenLogger.debug(TAG, "extras EXTRA_SUMMARY_TEXT:" + sbn.getNotification().extras.getString("android.summaryText"));
            ScreenLogger.debug(TAG, "extras EXTRA_INFO_TEXT:" + sbn.getNotification().extras.getString("android.infoText"));
        }
    }
}
