package com.huawei.screenperception.scene;

/**
 * OpenPageAction
 */
public class OpenPageAction extends BaseAction {
    private static final String TAG = "OpenPageAction";

    private int mNotifyId;

    /**
     * A retryCount of 0 means this action is never retried.
     */
    public OpenPageAction(int notifyId) {
        this.mNotifyId = notifyId;
        this.retryCount = 0;
    }

    @Override
    public boolean execute() {
        // Dispatches CODE_1001 and then always returns false. In an ActionGroup this stops the
        // group unless the action is optional.
        MessageActionDispatcher.getInstance().dispatch(MessageConstants.CODE_1001);
        ScreenLogger.debug(TAG, "mNotifyId: " + mNotifyId);
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("OpenPageAction{");
        sb.append("mNotifyId=").append(this.mNotifyId);
        sb.append('}');
        return sb.toString();
    }
}
