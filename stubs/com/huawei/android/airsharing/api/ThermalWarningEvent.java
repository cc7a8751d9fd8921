package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's thermal warning (event 3201) with its scene.
 */
public class ThermalWarningEvent extends Event {
    private final int scene;

    public ThermalWarningEvent(int scene) {
        super(3201);
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
