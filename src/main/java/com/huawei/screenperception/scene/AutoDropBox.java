/*
 * Wraps a view node as a drop-box widget, setting only its widget type string.
 */
package com.huawei.screenperception.scene;

public class AutoDropBox extends AutoAnalysisWidget {
    public AutoDropBox(ViewNode root) {
        super(root);
        this.widgetType = "AutoAnalysisDropBox";
    }

    public void expand() {

    }

    public void collapse() {

    }
}
