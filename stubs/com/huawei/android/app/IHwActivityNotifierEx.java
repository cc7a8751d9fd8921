package com.huawei.android.app;

import android.os.Bundle;

/**
 * Stand-in for the vendor activity notifier: the framework calls {@link #call} with the event.
 */
public class IHwActivityNotifierEx {
    public void call(Bundle extras) {
    }
}
