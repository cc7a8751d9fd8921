/*
 * A type with no fields and only a no-argument constructor.
 */
package app.vision.service.call;

public class CallAppInfo {

    public CallAppInfo() {
    }
}
