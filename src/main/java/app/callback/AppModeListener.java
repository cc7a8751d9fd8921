package app.callback;

/**
 * Told when app cast mode stops.
 */
public interface AppModeListener {
    void onAppModeStopped();
}
