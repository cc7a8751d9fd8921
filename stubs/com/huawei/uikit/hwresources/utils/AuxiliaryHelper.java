package com.huawei.uikit.hwresources.utils;

import android.content.Context;

/**
 * Stand-in for the UI kit's accessibility helper: the font scale comes from the configuration.
 */
public final class AuxiliaryHelper {
    private AuxiliaryHelper() {
    }

    public static float getFontSize(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }
}
