package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.os.SystemClock;

/**
 * Long-presses the node whose content matches the click text.
 */
public class LongClickAction extends BaseAction {

    private static final String TAG = "LongClickAction";

    private boolean isTop = false;

    private String className = "";

    private AutoAnalysisWidget clickBase;

    private Rect clickRect;

    private String clickText;

    /**
     * text must be non-null, since toString runs on it at once. supplier 2 is the value handed to
     * retry when no target is found.
     */
    public LongClickAction(Object text, boolean top, String className) {
        this.clickText = text.toString();
        this.isTop = top;
        this.className = className;
        this.supplier = 2;
    }

    private void getIntegratedData() {
        // Presses the rect from the last identify in execute for 5000 ms, so execute must have set
        // clickRect first.
        clickBase.pressAndHold("", clickRect, 5000);
    }

    @Override
    public boolean execute() {
        if (discriminator == null) {
            success = false;
            return false;
        }
        ScreenLogger.debug(TAG, "click text: " + clickText);
        discriminator.identify(fetchNodesWithSupplier(), clickText, className, false, isTop);
        this.clickBase = discriminator.getBaseNode();
        this.clickRect = discriminator.getBaseRect();
        // The page may not be ready yet, identify once more
        if (clickBase == null) {
            SystemClock.sleep(800);
            discriminator.identify(fetchNodesWithSupplier(), clickText, className, false, isTop);
            this.clickBase = discriminator.getBaseNode();
            this.clickRect = discriminator.getBaseRect();
        }
        ScreenLogger.debug(TAG, "mClickBase: " + clickBase + ", mClickRect:" + clickRect);
        // A missing node or a missing rect both count as not found. A retry happens only while
        // retryCount is above zero; otherwise the action fails.
        if (clickBase == null || clickRect == null) {
            if (this.retryCount > 0) {
                return retry(this.supplier);
            } else {
                success = false;
                return false;
            }
        }
        ScreenLogger.debug(TAG, "find click base: " + clickBase);
        SystemClock.sleep(200);
        CommandSender.getInstance().setDetecting(true);
        CommandSender.getInstance().setScreenOff(false);
        // The press runs through runAndWaitUpdate, and its return value becomes both success and
        // the result.
        success = runAndWaitUpdate(this::getIntegratedData, 62);
        return success;
    }

    @Override
    public boolean preRunCheck() {
        if (discriminator == null) {
            ScreenLogger.warn(TAG, "preRunCheck Discriminator is null, false");
            return false;
        } else {
            // Matching here uses contains, not equals, like execute, so both checks see the same
            // candidates.
            discriminator.identify(fetchNodesWithSupplier(), clickText, className, false, isTop);
            return discriminator.getBaseNode() != null && discriminator.getBaseRect() != null;
        }
    }

    @Override
    public boolean postRunCheck() {
        if (discriminator == null) {
            ScreenLogger.warn(TAG, "postRunCheck Discriminator is null, false");
            return false;
        } else {
            discriminator.identify(fetchNodesWithSupplier(), clickText, className, false, isTop);
            // The check passes when the target is gone or its rect differs from the one that was
            // pressed. An unchanged rect counts as failure.
            return discriminator.getBaseNode() == null || !discriminator.getBaseRect().equals(this.clickRect);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LongClickAction{");
        sb.append("mClickText='").append(this.clickText).append('\'');
        sb.append(", mIsTop=").append(this.isTop);
        sb.append(", mClickBase=").append(this.clickBase);
        sb.append(", mClickRect=").append(this.clickRect);
        sb.append(", mClassName='").append(this.className).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
