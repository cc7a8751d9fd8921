package app.callback;

/**
 * Marker for the holders that the disconnect service reports back through.
 */
public interface DisconnectListener {
}
