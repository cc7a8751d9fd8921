package com.huawei.android.app;

import android.app.Activity;

/**
 * Stand-in for the vendor activity splitter (one app shown as two panes). This platform has no
 * activity splitter, so no activity is ever in split mode.
 */
public class IHwActivitySplitterImplEx {
    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
    }

    public boolean isSplitMode() {
        return false;
    }
}
