package app.callback;

/**
 * Receives connection state, release, busy-flag changes and error text.
 */
public interface ServiceCallback {
    void onConnected();

    void onDisconnected();

    void onRelease();

    void onBusyChanged(boolean isBusy);

    void onError(String error);

}
