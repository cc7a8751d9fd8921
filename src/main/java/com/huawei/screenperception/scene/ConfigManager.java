/*
 * Holds process-wide settings for the screen perception work in one lazily created shared
 * instance: the app context, a display context, the target display id, a component, source text
 * and a timestamp. Each of these is set and read through plain accessors, with no locking beyond
 * the creation of the instance. Four feature checks return fixed values. One check reads a shared
 * preference through the stored app context, and another reads a system property. Helpers fetch a
 * window manager from a context and read a display's full physical size.
 */
package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.Optional;

public class ConfigManager {

    private static final String KEY_PERCEPTION_ICON_ENABLE = "perception_icon_enable";

    private static final int DEFAULT_MODE = 0;

    private static final String TAG = "ConfigManager";

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object and not a half-initialised one.
     */
    private static volatile ConfigManager instance;

    private Context appContext = null;

    private Context displayContext = null;

    /**
     * Starts at 0, which equals DEFAULT_MODE, so isDefaultMode is true until setDisplayId stores
     * another value.
     */
    private int displayId;

    private ComponentName component;

    private String sourceText = "";

    private boolean initialized;

    private long timestamp;

    public static ConfigManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building their own instance.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public ComponentName getComponent() {
            return component;
        }

    public int getDisplayId() {
            return displayId;
        }

    public Context getDisplayContext() {
        return displayContext;
    }

    public String getSourceText() {
        return sourceText;
    }

    public boolean isFeatureEnabled() {
        return  true;
    }

    public boolean isFreeWakeUpPhone() {
        // Precondition: setAppContext must have been given a non-null context first, or this call
        // throws NullPointerException. A missing key reads as false.
        SharedPreferences mSharedPreferences =
            getAppContext().getSharedPreferences("hicar_settings", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("freeWakeUpPhoneSp", false);
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Off: a click on a widget's whole bounds goes to its anchor point instead.
     */
    public boolean isRectClickEnabled() {
        return false;
    }

    public boolean isWebEditEnabled() {
        return true;
    }

    /**
     * True while the work runs on the default display rather than the app-mode display.
     */
    public boolean isDefaultMode() {
        return displayId == DEFAULT_MODE;
    }

    public String getPackageName() {
        // Returns null instead of throwing when no app context has been stored yet.
        return getAppContext() == null ? null : getAppContext().getPackageName();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isPerceptionIconEnabled() {
        return  SystemPropertiesEx.getBoolean(KEY_PERCEPTION_ICON_ENABLE, false);
    }

    public void setAppContext(Context context) {
            this.appContext = context;
        }

    public Optional<WindowManager> getWindowManager(Context ctx) {
            // Empty for a null context, and also when the service returned is not a WindowManager.
            if (ctx == null) {
                return Optional.empty();
            }
            Object o = ctx.getSystemService(Context.WINDOW_SERVICE);
            return o instanceof WindowManager ? Optional.of((WindowManager) o) : Optional.empty();
        }

    public void setComponent(ComponentName component) {
            this.component = component;
        }

    public void setDisplayId(int displayId) {
            this.displayId = displayId;
        }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public int getRealWidth(Display display) {
        if (display != null) {
            Point point = new Point();
            // getRealSize fills the point with the whole display size, not only the area left to
            // the app. A null display gives 0 instead of throwing.
            display.getRealSize(point);
            return point.x;
        } else {
            return 0;
        }
    }

    public void setDisplayContext(Context displayContext) {
            this.displayContext = displayContext;
        }

    public int getRealHeight(Display display) {
        if (display != null) {
            Point point = new Point();
            // Same as getRealWidth but takes the y part of the size; a null display gives 0.
            display.getRealSize(point);
            return point.y;
        } else {
            return 0;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
