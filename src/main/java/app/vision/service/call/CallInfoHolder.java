/*
 * Its setCallAppInfo takes a CallAppInfo and has an empty body.
 */
package app.vision.service.call;

public class CallInfoHolder {

    public CallInfoHolder() {
    }

    public void setCallAppInfo(CallAppInfo callerInfoFromBundle) {
    }
}
