package com.huawei.screenperception.scene;

/**
 * Hands message action codes (MessageConstants.CODE_*) to the activator that owns the
 * notifications. That activator (type 1001) is not part of this build, so a code finds no owner.
 */
public class MessageActionDispatcher {
    private static final String TAG = "MessageActionDispatcher";

    private static final MessageActionDispatcher INSTANCE = new MessageActionDispatcher();

    private MessageActionDispatcher() {
    }

    public static MessageActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int code) {
        ScreenLogger.warn(TAG, "no owner for action " + code);
    }
}
