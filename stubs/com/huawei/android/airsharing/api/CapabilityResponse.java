package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's capability answer: result code (1 granted) and display id.
 */
public class CapabilityResponse {
    private final int resultCode;

    private final int displayId;

    public CapabilityResponse(int resultCode, int displayId) {
        this.resultCode = resultCode;
        this.displayId = displayId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getDisplayId() {
        return displayId;
    }
}
