package com.huawei.utils;

/**
 * Runs the stop of the pending disconnect interface, if one is set.
 *
 */
public final class ProjectionStopTask implements Runnable {
    public final WirelessProjectionUtils manager;

    public ProjectionStopTask(WirelessProjectionUtils manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The interface may be cleared meanwhile, in which case this task does nothing.
        if (manager.disconnectInterface != null) {
            manager.disconnectInterface.onStop();
        }
    }
}
