package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.os.SystemClock;

import java.util.List;

/**
 * 点击操作类
 *
 */
public class ClickAction extends BaseAction {
    private static final String TAG = "ClickAction";
    private String clickText;
    private boolean isTop = false;
    private AutoAnalysisWidget clickBase;
    private Rect clickRect;
    // 远程点击的位置区域偏移量
    private int topOffset;
    private int leftOffset;
    private String className = "";
    private boolean needEquals = false;

    // 是否使用本地点击
    private boolean localClick = false;

    /**
     * clickText must be non-null, since toString() is called on it. Supplier defaults to 2, and
     * both offsets to 0, which means no adjustment.
     */
    public ClickAction(Object clickText, boolean isTop, String className) {
        this.clickText = clickText.toString();
        this.isTop = isTop;
        this.className = className;
        supplier = 2;
        this.topOffset = 0;
        this.leftOffset = 0;
    }

    private void adjustClickRect() {

        // A zero topOffset skips the adjustment and avoids dividing by zero. Otherwise top moves
        // up by top/topOffset (integer division), the rect becomes 5 tall, and it shifts by
        // leftOffset. Example: top 400, topOffset 8, leftOffset 10 gives top 350, bottom 355, left
        // and right +10.
        if (topOffset != 0) {
            clickRect.top -= clickRect.top / topOffset;
            clickRect.bottom = clickRect.top + 5;
            clickRect.left += leftOffset;
            clickRect.right += leftOffset;
            ScreenLogger.info(TAG, "mClickRect.top: " + clickRect.top + "mClickRect.left: " + clickRect.left + "mClickRect.right: " + clickRect.right + "mClickRect.bottom: " + clickRect.bottom + " mTopOffset:" + topOffset + " mLeftOffset:" + leftOffset);
        }
    }

    private void performClick() {
        clickBase.clickAt("", clickRect);
    }

    public void setOffsets(int top, int left) {
        topOffset = top;
        leftOffset = left;
    }

    public void setTopOffset(int top) {
        topOffset = top;
    }

    @Override
    public boolean execute() {
        if (discriminator == null) {
            ScreenLogger.info(TAG, "mDiscriminator is null: " + clickText);
            success = false;
            return false;
        }

        ScreenLogger.info(TAG, "click text: " + clickText + ", mClickRect：" + clickRect);
        // Remote mode reads the rect from the discriminator on each run. Local mode keeps a rect
        // once set, and adjustClickRect shifts that kept rect again on every execute.
        discriminator.identify(fetchNodesWithSupplier(), clickText, className, needEquals, isTop);
        clickBase = discriminator.getBaseNode();

        if (!localClick || clickRect == null) {
            clickRect = discriminator.getBaseRect();
        }

        if (clickBase == null) {
            // One extra lookup after 800 ms before falling back to retry().
            SystemClock.sleep(800);
            discriminator.identify(fetchNodesWithSupplier(), clickText, className, needEquals, isTop);
            clickBase = discriminator.getBaseNode();

            if (!localClick || clickRect == null) {
                clickRect = discriminator.getBaseRect();
            }
        }

        ScreenLogger.info(TAG, "mClickBase: " + clickBase + ", mClickRect:" + clickRect);
        // A remote click counts as success only if a package-entered update arrives within 3 s of
        // the click.
        if (clickBase != null && clickRect != null && !localClick) {
            ScreenLogger.info(TAG, "find click base: " + clickBase);
            adjustClickRect();
            SystemClock.sleep(SLEEP_MS);

            success = runAndWaitUpdate(() -> performClick(), 3);

            return success;
        }

        if (clickRect != null && localClick) {
            ScreenLogger.info(TAG, "run LocalClick: " + clickRect);
            adjustClickRect();
            // A local click is queued as a cmdClick command carrying the rect as text; success is
            // set without waiting for any result.
            Command cmd = new Command("cmdClick", 0, null, null, ScreenUtil.rectToString(clickRect));
            CommandSender.getInstance().addTask(cmd);
            CommandSender.getInstance().startTaskWithListener(null, false);
            success = true;
            return true;
        }

        // retry() refreshes widgets and re-enters execute() until retryCount reaches 0.
        if (retryCount > 0) {
            return retry(supplier);
        }

        success = false;
        return false;
    }

    public void setLocalClick(boolean localClick) {
        this.localClick = localClick;
    }

    @Override
    public boolean preRunCheck() {

        // Local clicks skip the lookup; fetchNodes would block until a page is available.
        if (localClick) {
            return true;
        }

        if (discriminator == null) {
            ScreenLogger.warn(TAG, "preRunCheck Discriminator is null, false");
            return false;
        }

        List<AutoAnalysisWidget> nodes = fetchNodes(supplier);
        discriminator.identify(nodes, clickText, className, needEquals, isTop);

        // 如果找不到控件，则前条件判断失败
        return discriminator.getBaseNode() != null && discriminator.getBaseRect() != null;
    }

    @Override
    public boolean postRunCheck() {
        if (localClick) {
            return true;
        }

        if (discriminator == null) {
            ScreenLogger.warn(TAG, "postRunCheck Discriminator is null, false");
            return false;
        }

        List<AutoAnalysisWidget> nodes = fetchNodes(supplier);
        // Passes when the widget is gone or its rect differs from clickRect, the rect used for the
        // click.
        discriminator.identify(nodes, clickText, className, needEquals, isTop);

        // 如果找到控件，并且控件区域没有发生改变，则后条件判断失败
        return !(discriminator.getBaseNode() != null
                && discriminator.getBaseRect().equals(clickRect));
    }

    @Override
    public String toString() {
        return "ClickAction{" +
                "mClickText='" + clickText + '\'' +
                ", mIsTop=" + isTop +
                ", mClickBase=" + clickBase +
                ", mClickRect=" + clickRect +
                ", mClassName='" + className + '\'' +
                ", mIsNeedEquals=" + needEquals +
                ", mIsLocalClick=" + localClick +
                ", mTopOffset=" + topOffset +
                ", mLeftOffset=" + leftOffset +
                ", mIsOptional=" + optional +
                ", mSupplier=" + supplier +
                '}';
    }

    public void setNeedEquals(boolean needEquals) {
        this.needEquals = needEquals;
    }
}
