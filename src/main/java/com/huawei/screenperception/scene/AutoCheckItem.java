/*
 * Models one entry of a check list. It carries a position, a total and a checked flag, and only
 * callers set these through the setters. Its checkOn and checkOff send the same id-plus-value
 * Commands as a standalone check box. They leave the checked flag untouched, so the flag shows the
 * last value set, not the last command sent.
 */
package com.huawei.screenperception.scene;

public class AutoCheckItem extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisCheckItem";
    private int position;
    private int total;
    private boolean checked;

    public AutoCheckItem(ViewNode root) {
        super(root);
        this.widgetType = "AutoAnalysisCheckItem";
    }

    public boolean isChecked() {
        return checked;
    }

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return position;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void checkOn(String value) {
        ScreenLogger.debug("AutoAnalysisCheckItem", "widgets checkOn: %s", value);
        Command taskInfo = new Command("cmdCheckOn", getId(), value, null);
        CommandSender.getInstance().addTask(taskInfo);
    }

    public void checkOff(String value) {
        ScreenLogger.debug("AutoAnalysisCheckItem", "widgets checkOff: %s", value);
        Command taskInfo = new Command("cmdCheckOff", getId(), value, null);
        CommandSender.getInstance().addTask(taskInfo);
    }
}
