package com.huawei.screenperception.scene;

import android.os.SystemClock;

/**
 * SleepAction
 */
public class SleepAction extends BaseAction {
    private long mSleepTimeMs;

    public SleepAction(long mSleepTimeMs) {
        this.mSleepTimeMs = mSleepTimeMs;
        // No need to retry
        this.retryCount = 0;
    }

    @Override
    public boolean execute() {
        // Blocks the calling thread, which in ActionGroup is the pool thread. It always returns
        // true, so it never fails a group.
        SystemClock.sleep(mSleepTimeMs);
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SleepAction{");
        sb.append("mSleepTimeMs=").append(this.mSleepTimeMs);
        sb.append('}');
        return sb.toString();
    }
}
