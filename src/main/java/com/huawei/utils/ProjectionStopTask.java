package com.huawei.utils;

/**
 * Stops the projection client if it exists.
 *
 */
public final class ProjectionStopTask implements Runnable {
    public final WirelessProjectionUtils manager;

    public ProjectionStopTask(WirelessProjectionUtils manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The client may not exist yet, in which case this task does nothing.
        if (manager.projectionClient != null) {
            manager.projectionClient.stop();
        }
    }
}
