/*
 * Represents a scrollable image strip. Each scroll method sends one system page-slide task,
 * limited to the strip's bounds as a string, with the direction chosen by the horizontal flag.
 */
package com.huawei.screenperception.scene;

public class AutoImageList extends AutoAnalysisWidget {

    private boolean horizontal = true;

    public AutoImageList(ViewNode root) {
        super(root);
        this.widgetType = "AutoAnalysisImageList";
    }

    /**
     * Backward slides to the left page when horizontal and to the up page otherwise. scrollForward
     * mirrors this with right and down.
     */
    public void scrollBackward() {
        if (this.horizontal) {
            CommandSender.getInstance().addSystemTaskWithKeywords("control.slideLeftPage", null,
                    ScreenUtil.rectToString(this.getBounds()));
        } else {
            CommandSender.getInstance().addSystemTaskWithKeywords("control.slideUpPage", null,
                    ScreenUtil.rectToString(this.getBounds()));
        }
    }

    public void scrollForward() {
        if (this.horizontal) {
            CommandSender.getInstance().addSystemTaskWithKeywords("control.slideRightPage", null,
                    ScreenUtil.rectToString(this.getBounds()));
        } else {
            CommandSender.getInstance().addSystemTaskWithKeywords("control.slideDownPage", null,
                    ScreenUtil.rectToString(this.getBounds()));
        }
    }
}
