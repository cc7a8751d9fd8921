package app.vision.common;

/**
 * Stand-in for the HiAI vision client's connection listener.
 */
public interface OcrServiceListener {
    void onConnected();

    void onDisconnected();
}
