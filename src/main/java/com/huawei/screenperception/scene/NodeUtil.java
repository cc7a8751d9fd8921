package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.inspector.WindowInspector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * View helpers shared by the content sensor, the view tree and the slide checks.
 */
public class NodeUtil {
    private static final String TAG = "NodeUtil";

    private NodeUtil() {
    }

    /**
     * The shown window root views of this process on the display, optionally only those of one
     * package; empty when there are none.
     */
    public static List<View> getTopDecorViews(String packageName, int displayId) {
        List<View> result = new ArrayList<>();
        for (View view : WindowInspector.getGlobalWindowViews()) {
            Display display = view.getDisplay();
            if (view.isShown() && display != null && display.getDisplayId() == displayId
                    && (packageName == null || packageName.equals(view.getContext().getPackageName()))) {
                result.add(view);
            }
        }
        return result;
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static boolean hasTouchListener(View view) {
        Object listenerInfo = readField(view, "mListenerInfo");
        return listenerInfo != null && readField(listenerInfo, "mOnTouchListener") != null;
    }

    /**
     * True when no part of the view lies inside the root's rect.
     */
    public static boolean isViewClipped(View view, Rect rootRect) {
        return !Rect.intersects(getViewRect(view), rootRect);
    }

    /**
     * The named field of the view (or of one of its classes) as text; null when it is absent.
     */
    public static String getFieldValue(View view, String fieldName) {
        Object value = readField(view, fieldName);
        return value == null ? null : value.toString();
    }

    public static boolean isRectInside(Rect inner, Rect outer) {
        return inner != null && outer != null && outer.contains(inner);
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static Object readField(Object object, String fieldName) {
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException | RuntimeException e) {
                ScreenLogger.warn(TAG, "read field failed: " + fieldName);
                return null;
            }
        }
        return null;
    }
}
