/*
 * Reads descriptive strings from a View: its resource entry name, content description, hint,
 * matching class name and text. Every method except getClassNameIfInstance returns "" instead of
 * null. Resource ids whose name lookup failed are remembered in a static set shared by all
 * callers, so later calls skip the lookup.
 */
package com.huawei.screenperception.scene;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class ViewHelper {
    private static final String TAG = "Content_ViewHelper";
    private static final int INITIAL_CAPACITY = 10;
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Holds ids that threw NotFoundException; once it grows past MAX_CACHE_SIZE, it is emptied
     * entirely instead of trimmed.
     */
    private static Set<Integer> missingResourceIds = new HashSet(INITIAL_CAPACITY);

    private ViewHelper() {
    }

    public static String getResourceName(View view) {
        String result;
        Resources res = view.getContext().getResources();
        int id = view.getId();
        if (missingResourceIds.contains(Integer.valueOf(id))) {
            return "";
        }
        // A negative id, such as View.NO_ID, has no resource entry, so no lookup is attempted.
        if (id < 0) {
            result = "";
        } else {
            try {
                result = res.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                missingResourceIds.add(Integer.valueOf(id));
                if (missingResourceIds.size() > MAX_CACHE_SIZE) {
                    missingResourceIds.clear();
                }
                result = "";
            }
        }
        return result;
    }

    public static String getContentDescription(View view) {
        CharSequence str;
        CharSequence cs = view.getContentDescription();
        if (cs != null) {
            str = cs;
        } else {
            str = "";
        }
        return str.toString();
    }

    public static String getHintText(View view) {
        String text = null;
        if ((view instanceof TextView) && ((TextView) view).getHint() != null) {
            text = ((TextView) view).getHint().toString();
        }
        if (text != null) {
            return text;
        }
        return "";
    }

    /**
     * Loads className through the view's own class loader without running its static initializers.
     * It returns the class name only when the view is an instance of that class or one of its
     * subclasses.
     */
    public static String getClassNameIfInstance(View view, String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className, false, view.getClass().getClassLoader());
            ScreenLogger.warn(TAG, "pqr0:get Class with " + className + " and " + view);
        } catch (ClassNotFoundException e) {
            ScreenLogger.warn(TAG, "Can not  not not  get Class with " + className + " and " + view);
        }
        if (clazz == null || !clazz.isInstance(view)) {
            return null;
        }
        return clazz.getName();
    }

    /**
     * Prefers a TextView's text. Otherwise it uses what NodeUtil.getFieldValue returns for
     * fallbackField, and it gives "" when neither is available.
     */
    public static String getTextOrFallback(View view, String fallbackField) {
        String retVal = null;
        if ((view instanceof TextView) && ((TextView) view).getText() != null) {
            retVal = ((TextView) view).getText().toString();
        } else if (fallbackField != null) {
            retVal = NodeUtil.getFieldValue(view, fallbackField);
        }
        if (retVal != null) {
            return retVal;
        }
        return "";
    }
}
