/*
 * Runnable that, when run, asks the activity reached through its host to close its cast window;
 * the host is fixed at construction.
 */
package com.huawei.filemanager.projectionpanel;

public final class CastWindowCloseTask implements Runnable {
    public final AppCastWindowActivity.CastWindowHost host;

    @Override
    public final void run() {
        host.activity.closeCastWindow();
    }

    public CastWindowCloseTask(AppCastWindowActivity.CastWindowHost host) {
        this.host = host;
    }
}
