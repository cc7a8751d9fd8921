package app.vision.kit.engine.base;

/**
 * Stand-in for the HiAI vision client's asynchronous result handler.
 */
public interface ResultHandler<T> {
    void onResult(T result);

    void onError(int errorCode);
}
