package com.huawei.qrb.api;

/**
 * Told when the user acted on a shown report action.
 */
public interface StateCallback {
    /**
     * State changed
     *
     * @param context context of the watched view
     * @param mode    mode it was registered with
     * @param stateId new state, 0 once the bubble was tapped
     */
    void onStateChanged(QRBContext context, QRBMode mode, int stateId);
}
