/*
 * Wraps a non-clickable seek-bar node whose progress, read once at construction, is returned by
 * anchorRect. adjustSeekBar queues one cmdTurnUpDown command with the given text and the value
 * converted by String.valueOf.
 */
package com.huawei.screenperception.scene;

public class SeekBarWidget extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisSeekBar";
    private float seekValue = 0.0f;

    public SeekBarWidget(ViewNode accessNode) {
        super(accessNode);
        this.widgetType = TAG;
        setClickable(false);
        this.seekValue = accessNode.getSeekBarProgress();
    }

    public float anchorRect() {
        return this.seekValue;
    }

    public void adjustSeekBar(String text, float seekBarValue) {
        ScreenLogger.debug(TAG, "widgets SeekBar: %s, seekBarValue: %f", text, seekBarValue);
        Command updateCmd = new Command("cmdTurnUpDown", getId(), text, String.valueOf(seekBarValue));
        CommandSender.getInstance().addTask(updateCmd);
    }
}
