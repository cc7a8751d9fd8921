/*
 * Callback contract whose single completion hook defaults to doing nothing.
 */
package app.callback;

public interface Listener {

    default void onComplete() {
    }
}
