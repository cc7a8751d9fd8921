package com.huawei.screenperception.scene;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * The display the perceived apps run on: the app-mode display that DisplayUtils selected.
 */
public class VirtualDisplayManager2 {
    private static final VirtualDisplayManager2 INSTANCE = new VirtualDisplayManager2();

    private VirtualDisplayManager2() {
    }

    public static VirtualDisplayManager2 getInstance() {
        return INSTANCE;
    }

    public int getDisplayId() {
        return ConfigManager.getInstance().getDisplayId();
    }

    /**
     * Null before an app context is set or when the display is gone.
     */
    public Display getDisplay() {
        Context context = ConfigManager.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        return displayManager == null ? null : displayManager.getDisplay(getDisplayId());
    }
}
