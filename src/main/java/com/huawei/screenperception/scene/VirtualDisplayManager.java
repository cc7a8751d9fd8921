/*
 * A lazily created singleton facade that forwards virtual-display work to VirtualDisplayManager2
 * and listener registration to DisplayListenerManager. createVirtualDisplay passes on only the
 * application context, and for a null context it logs an error instead of forwarding.
 */
package com.huawei.screenperception.scene;

import android.content.Context;
import android.view.Display;

public class VirtualDisplayManager {
    private String tag = "HwVirtualDisplayManager";

    public static VirtualDisplayManager getInstance() {
        // InstanceHolder is initialized on the first call here, so the instance is created once,
        // with JVM class-initialization guarding it instead of explicit locking.
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static final VirtualDisplayManager INSTANCE = new VirtualDisplayManager();

        private InstanceHolder() {

        }
    }

    public Display getDisplay() {
        return VirtualDisplayManager2.getInstance().getDisplay();
    }

    /**
     * 显示状态变更回调接口
     */
    public interface DisplayListener {
        /**
         * Implementations are registered and removed through DisplayListenerManager via
         * registerListener and unregisterListener.
         */
        void onDisplayAdded(int displayId);

        void onDisplayRemoved(int displayId);
    }

    public void destroyVirtualDisplay() {
        VirtualDisplayManager2.getInstance().releaseVirtualDisplay();
    }

    public void refreshVirtualDisplay() {
        if (VirtualDisplayManager2.getInstance() != null) {
            VirtualDisplayManager2.getInstance().isVirtualDisplayVisible();
        }
    }

    public void createVirtualDisplay(Context context) {
        if (context != null) {
            // Forwards the application context, so VirtualDisplayManager2 never receives the
            // caller's shorter-lived context.
            VirtualDisplayManager2.getInstance().createVirtualDisplay(context.getApplicationContext());
        } else {
            ScreenLogger.error(tag, "createVirtualDisplay context is null");
        }
    }

    public void unregisterListener(DisplayListener displayScreenListener) {
        DisplayListenerManager.getInstance().unregisterListener(displayScreenListener);
    }

    public void setMirrorEnabled(boolean enabled) {
        if (VirtualDisplayManager2.getInstance() != null) {
            VirtualDisplayManager2.getInstance().setVirtualDisplayVisible(enabled);
        }
    }

    /**
     * Returns whatever VirtualDisplayManager2 reports for opening packageName on the given
     * display.
     */
    public boolean startApp(int currentDisplayId, String packageName) {
        return VirtualDisplayManager2.getInstance().openAppOnDisplay(currentDisplayId, packageName);
    }

    public void registerListener(DisplayListener displayScreenListener) {
        DisplayListenerManager.getInstance().registerListener(displayScreenListener);
    }
}
