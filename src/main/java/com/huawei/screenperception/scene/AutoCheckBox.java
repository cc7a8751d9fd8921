/*
 * Represents a check box. checkOn and checkOff each log the value and pass one Command, built from
 * a command name, this widget's id and that value, to CommandSender.getInstance(). Neither method
 * changes any local state.
 */
package com.huawei.screenperception.scene;

public class AutoCheckBox extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisCheckBox";

    public AutoCheckBox(ViewNode root) {
        super(root);
        this.widgetType = "AutoAnalysisCheckBox";
    }

    public void checkOn(String value) {
        ScreenLogger.debug("AutoAnalysisCheckBox", "widgets checkOn: %s", value);
        Command taskInfo = new Command("cmdCheckOn", getId(), value, null);

        CommandSender.getInstance().addTask(taskInfo);
    }

    public void checkOff(String value) {
        ScreenLogger.debug("AutoAnalysisCheckBox", "widgets checkOff: %s", value);
        Command taskInfo = new Command("cmdCheckOff", getId(), value, null);
        CommandSender.getInstance().addTask(taskInfo);
    }
}
