/*
 * Wraps a switch node: switchOn and switchOff each log, then queue one command with the node id,
 * the given text and the bounds as a string. The two differ only in using cmdSwitchOn or
 * cmdSwitchOff.
 */
package com.huawei.screenperception.scene;

public class SwitchWidget extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisSwitch";

    public SwitchWidget(ViewNode accessNode) {
        super(accessNode);
        this.widgetType = TAG;
    }

    public void switchOn(String text) {
        ScreenLogger.debug(TAG, "widgets checkOn: %s", text);
        Command updateCmd = new Command("cmdSwitchOn", getId(), text, null, ScreenUtil.rectToString(getBounds()));
        CommandSender.getInstance().addTask(updateCmd);
    }

    public void switchOff(String text) {
        ScreenLogger.debug(TAG, "widgets checkOff: %s", text);
        Command updateCmd = new Command("cmdSwitchOff", getId(), text, null, ScreenUtil.rectToString(getBounds()));
        CommandSender.getInstance().addTask(updateCmd);
    }
}
