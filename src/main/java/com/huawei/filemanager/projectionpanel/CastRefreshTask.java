/*
 * Runnable that, when run, refreshes the cast manager reached through the host's activity; the
 * host is fixed at construction.
 */
package com.huawei.filemanager.projectionpanel;

public final class CastRefreshTask implements Runnable {
    public final AppCastWindowActivity.CastRefreshHost host;

    @Override
    public final void run() {
        this.host.activity.castManager.refresh();
    }

    public CastRefreshTask(AppCastWindowActivity.CastRefreshHost host) {
        this.host = host;
    }
}
