package app.callback;

/**
 * Receives connection state, release, landscape window mode changes and error text.
 */
public interface ServiceCallback {
    void onConnected();

    void onDisconnected();

    void onRelease();

    void onLandscapeWindowModeChanged(boolean isLandscapeWindowMode);

    void onError(String error);

}
