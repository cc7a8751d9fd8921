/*
 * Reaches Android framework members that are not reachable through ordinary calls, using
 * reflection: ServiceManager lookups, the twelve-argument KeyEvent.obtain, user-scoped receiver
 * and content-observer registration, Notification.Builder.setAppName, and public String constants
 * on Context and Settings.Global. Each method resolves its Class and Method on first use and
 * stores them in the static fields, so later calls skip the lookup. deInit nulls every cached
 * handle, and the next call of any method resolves its handles again. The listed reflective
 * exceptions are caught and logged by type only, so callers get null, an empty string or a silent
 * no-op instead of an exception.
 */
package com.huawei.android.airsharing.reflect;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectTools {
    private static final IICLOG SLOG = IICLOG.getInstance();

    private static final String TAG = "ReflectTools";

    /**
     * Cached handle for Settings.Global, resolved by getGlobalString; the nested class needs the
     * "$" binary name for Class.forName.
     */
    private static Class<?> sSettingsGlobalClass = null;

    /**
     * Shared by checkService and getService, so whichever runs first resolves it for both.
     */
    private static Class<?> sServiceManagerClass = null;

    private static Class<?> sKeyEventClass = null;

    /**
     * Shared by getContextString and contextRegisterReceiverAsUser.
     */
    private static Class<?> sContextClass = null;

    private static Class<?> sContentResolverClass = null;

    private static Class<?> sNotificationBuilderClass = null;

    private static Method sGetService = null;

    private static Method sCheckService = null;

    private static Method sKeyEventObtain = null;

    private static Method sRegisterReceiverAsUser = null;

    private static Method sRegisterContentObserver = null;

    private static Method sSetAppName = null;

    /**
     * An instance is needed only for the three non-static registration and notification helpers;
     * the lookups are static.
     */
    public ReflectTools() {
    }

    /**
     * Same flow as getService, but this variant also logs the requested name when no binder comes
     * back, whether the lookup failed or simply returned nothing.
     */
    public static IBinder checkService(String name) {
        IBinder iBinder = null;
        try {
            if (sServiceManagerClass == null) {
                sServiceManagerClass = Class.forName("android.os.ServiceManager");
            }

            if (sCheckService == null) {
                sCheckService = sServiceManagerClass.getDeclaredMethod("checkService", new Class[] {
                    String.class
                });
            }

            // A null receiver is passed because the method is static; the result is kept only if
            // it is an IBinder.
            Object object = sCheckService.invoke(null, new Object[] {
                name
            });
            if (object instanceof IBinder) {
                iBinder = (IBinder)object;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        // Reached both after a caught exception and after a successful call that yielded null or a
        // non-binder.
        if (iBinder == null) {
            SLOG.e(TAG, "Can not find " + name + " from ServiceManager");
        }
        return iBinder;
    }

    /**
     * Only drops cached references; objects already returned to callers stay valid, and the next
     * call of any helper repeats its Class.forName and getDeclaredMethod.
     */
    public static void deInit() {
        sSettingsGlobalClass = null;

        sServiceManagerClass = null;

        sKeyEventClass = null;

        sContextClass = null;

        sContentResolverClass = null;

        sNotificationBuilderClass = null;

        sGetService = null;

        sCheckService = null;

        sKeyEventObtain = null;

        sRegisterReceiverAsUser = null;

        sRegisterContentObserver = null;

        sSetAppName = null;
    }

    /**
     * Returns "" for an empty or null key and also when the lookup fails, so callers cannot tell
     * those cases apart from the result alone.
     */
    public static String getContextString(String key) {
        String value = "";
        if (TextUtils.isEmpty(key)) {
            return value;
        }

        try {
            if (sContextClass == null) {
                sContextClass = Class.forName("android.content.Context");
            }

            // For a static field the argument to Field.get is ignored, so String.class has no
            // effect there; an instance field would make get throw IllegalArgumentException, which
            // is caught.
            Object object = sContextClass.getField(key).get(String.class);
            // String.valueOf turns a null field value into the text "null" rather than null, and a
            // non-String constant into its string form.
            value = String.valueOf(object);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }
        return value;
    }

    /**
     * Unlike getContextString, an empty key yields "" but a failed lookup yields null, because
     * value starts as null and is only set on success.
     */
    public static String getGlobalString(String key) {
        String value = null;
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            if (sSettingsGlobalClass == null) {
                sSettingsGlobalClass = Class.forName("android.provider.Settings$Global");
            }
            Object object = sSettingsGlobalClass.getField(key).get(String.class);
            value = String.valueOf(object);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }
        return value;
    }

    /**
     * Returns null without logging the name when the lookup fails or yields no binder; use
     * checkService for the logging variant.
     */
    public static IBinder getService(String name) {
        IBinder iBinder = null;
        try {
            if (sServiceManagerClass == null) {
                sServiceManagerClass = Class.forName("android.os.ServiceManager");
            }

            if (sGetService == null) {
                sGetService = sServiceManagerClass.getDeclaredMethod("getService", new Class[] {
                    String.class
                });
            }
            Object object = sGetService.invoke(null, new Object[] {
                name
            });
            if (object instanceof IBinder) {
                iBinder = (IBinder)object;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return iBinder;
    }

    /**
     * The parameter order mirrors the hidden obtain overload exactly; the Class array below must
     * match it type for type, or getDeclaredMethod throws NoSuchMethodException and null is
     * returned.
     */
    public static KeyEvent keyEventObtain(long downTime, long eventTime, int action, int keyCode,
            int repeat, int metaState, int deviceId, int scanCode, int flags, int source,
            int displayId, String characters) {
        try {
            if (sKeyEventClass == null) {
                sKeyEventClass = Class.forName("android.view.KeyEvent");
            }
            if (sKeyEventObtain == null) {
                sKeyEventObtain = sKeyEventClass.getDeclaredMethod("obtain", new Class[] {
                    long.class, long.class, int.class, int.class, int.class, int.class,
                    int.class,
                    int.class, int.class, int.class, int.class, String.class
                });
            }

            // Primitive arguments are boxed into the Object array, and Method.invoke unboxes them
            // to match the long and int parameters.
            Object object = sKeyEventObtain.invoke(null, new Object[] {
                downTime, eventTime, action, keyCode, repeat, metaState, deviceId, scanCode,
                flags,
                source, displayId, characters
            });

            // Any non-KeyEvent result falls through to the final return null.
            if (object instanceof KeyEvent) {
                return (KeyEvent)object;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return null;
    }

    /**
     * Registers the observer for the given user id instead of the calling user; nothing is
     * returned, so a caught failure is visible only in the log.
     */
    public void contextRegisterContentObserver(ContentResolver cr, Uri uri,
            boolean notifyForDescendents, ContentObserver observer,
            int userHandle) {
        try {
            if (sContentResolverClass == null) {
                sContentResolverClass = Class.forName("android.content.ContentResolver");
            }

            if (sRegisterContentObserver == null) {
                // The lookup uses the int user-handle overload, distinct from the public
                // three-argument registerContentObserver.
                sRegisterContentObserver = sContentResolverClass.getDeclaredMethod(
                        "registerContentObserver", new Class[] {
                            Uri.class, boolean.class, ContentObserver.class, int.class
                        });
            }

            // The call runs on the caller's resolver instance, since registerContentObserver is an
            // instance method.
            sRegisterContentObserver.invoke(cr,
                    new Object[] {
                        uri, notifyForDescendents, observer, userHandle
                    });
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * Returns null at once for a null context; otherwise returns whatever registerReceiverAsUser
     * returned, which per the Context API is a matching sticky broadcast Intent or null.
     */
    public Intent contextRegisterReceiverAsUser(Context context, BroadcastReceiver receiver,
            UserHandle user, IntentFilter filter, String broadcastPermission,
            Handler scheduler) {
        Intent intent = null;
        if (context == null) {
            return intent;
        }

        try {
            if (sContextClass == null) {
                sContextClass = Class.forName("android.content.Context");
            }

            if (sRegisterReceiverAsUser == null) {
                // Context declares this method abstractly, and invoking the Method on a concrete
                // context dispatches to that subclass's implementation.
                sRegisterReceiverAsUser = sContextClass.getDeclaredMethod("registerReceiverAsUser",
                        new Class[] {
                            BroadcastReceiver.class, UserHandle.class, IntentFilter.class,
                            String.class,
                            Handler.class
                        });
            }

            // The five arguments are passed in the declared order; a null user or filter is passed
            // straight through to the framework.
            Object object = sRegisterReceiverAsUser.invoke(context,
                    new Object[] {receiver, user, filter, broadcastPermission, scheduler});

            if (object instanceof Intent) {
                intent = (Intent)object;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }

        return intent;
    }

    /**
     * Returns null for a null builder or on any caught failure, so callers should keep their own
     * builder reference rather than rely on the result.
     */
    public Notification.Builder notificationSetAppName(Notification.Builder notificationBuilder,
            String appName) {
        Notification.Builder builder = null;
        if (notificationBuilder == null) {
            return builder;
        }
        try {
            if (sNotificationBuilderClass == null) {
                sNotificationBuilderClass = Class.forName("android.app.Notification$Builder");
            }
            if (sSetAppName == null) {
                // The parameter type is CharSequence, and the String appName is accepted because
                // String implements it.
                sSetAppName = sNotificationBuilderClass.getDeclaredMethod("setAppName", new Class[] {
                    CharSequence.class
                });
            }

            Object object = sSetAppName.invoke(notificationBuilder, new Object[] {
                appName
            });
            // The builder is kept only when the call returns a Notification.Builder; any other
            // result leaves null.
            if (object instanceof Notification.Builder) {
                builder = (Notification.Builder)object;
            }
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return builder;
    }

}
