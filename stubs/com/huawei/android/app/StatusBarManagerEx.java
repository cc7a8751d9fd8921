package com.huawei.android.app;

import android.app.StatusBarManager;
import android.content.Context;

/**
 * Stand-in for the vendor StatusBarManagerEx, on the platform's hidden StatusBarManager.
 */
public final class StatusBarManagerEx {
    private StatusBarManagerEx() {
    }

    public static void collapsePanels(Context context) {
        StatusBarManager manager = context.getSystemService(StatusBarManager.class);
        if (manager != null) {
            manager.collapsePanels();
        }
    }
}
