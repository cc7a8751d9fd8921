/*
 * Wraps a scrollable list node with two scroll-direction flags that start false and change only
 * through their setters. anchorRect returns the forward flag and isScrollBackward the backward
 * one.
 */
package com.huawei.screenperception.scene;

public class SlideListWidget extends AutoAnalysisWidget {
    private boolean scrollBackward = false;
    private boolean scrollForward = false;

    public SlideListWidget(ViewNode accessNode) {
        super(accessNode);
        this.widgetType = "AutoAnalysisSlideList";
    }

    public boolean anchorRect() {
        return this.scrollForward;
    }

    public boolean isScrollBackward() {
        return this.scrollBackward;
    }

    public void setScrollForward(boolean scrollForward) {
        this.scrollForward = scrollForward;
    }

    public void setScrollBackward(boolean scrollBackward) {
        this.scrollBackward = scrollBackward;
    }
}
